package com.zalsavel.android.auth.model

import com.zalsavel.payments.android.readers.core.ReaderModel
import java.util.Currency
import org.json.JSONArray
import org.json.JSONObject

enum class CountryId { AT, AU, BE, BR, CA, CH, DE, DK, ES, FI, FR, GB, IE, IT, MX, NL, NO, PL, PT, SE, US, UNKNOWN;
    companion object {
        fun of(code: String?): CountryId = values().firstOrNull { it.name == code?.uppercase() } ?: UNKNOWN
    }
}

enum class CurrencyId { AUD, BRL, CAD, CHF, DKK, EUR, GBP, MXN, NOK, PLN, SEK, USD, UNKNOWN;
    companion object {
        fun of(code: String?): CurrencyId = values().firstOrNull { it.name == code?.uppercase() } ?: UNKNOWN
    }
}

/** Payment types an organisation may be enabled for. */
enum class PaymentType { CARD, PAYPAL, VENMO, ALIPAY }

/** Per-feature settings of the organisation, e.g. "PAYPAL_QRC" to {"checkout": true}. */
class OrganizationSettings(val features: Map<String, Map<String, Any?>>) {
    fun hasFeature(name: String) = features.containsKey(name)
    fun isEnabled(feature: String, setting: String) = features[feature]?.get(setting) == true
}

class UserInfo(
    val userUUID: String,
    val organizationUUID: String,
    val publicName: String,
    val imageUrlTemplate: String?,
    val timeZoneId: String,
    val countryId: CountryId,
    val currency: CurrencyId,
    val infoHash: String,
    val features: List<String>,
    val betaFeatures: List<String>,
    val gratuityAmountMaxPercentage: String?,
    val terminalLocale: String?,
    val organizationSettings: OrganizationSettings?
)

/** Amount limits of one payment method, in minor units. */
class MethodLimits(val minTransactionAmount: Long?, val maxTransactionAmount: Long?)

class TransactionConfig(
    /** Per currency, the limits of each payment method. */
    val configByCurrency: Map<CurrencyId, Map<String, MethodLimits>>,
    /** Identifiers of the reader models the user may use. */
    val supportedReaders: List<String>,
    /** The reader models the user may pair. */
    val availableReaderModels: List<ReaderModel>
)

/** The signed-in user's configuration as the user-config endpoint gives it. */
class UserConfig(
    val userInfo: UserInfo,
    val transactionConfig: TransactionConfig,
    val userInfoHash: String,
    val transactionConfigHash: String
) {
    /** True when both hashes match, i.e. the configs carry the same content. */
    fun isHashEquals(other: UserConfig?): Boolean =
        other != null && other.userInfoHash == userInfoHash && other.transactionConfigHash == transactionConfigHash

    /** The user's currency, or null when it isn't a known ISO code. */
    fun toCurrency(): Currency? = try {
        Currency.getInstance(userInfo.currency.name)
    } catch (e: IllegalArgumentException) {
        null
    }

    companion object {
        fun fromJson(json: JSONObject): UserConfig {
            val info = json.getJSONObject("userInfo")
            val transaction = json.optJSONObject("transactionConfig") ?: JSONObject()
            val byCurrency = transaction.optJSONObject("configByCurrency") ?: JSONObject()
            return UserConfig(
                UserInfo(
                    userUUID = info.getString("userUUID"),
                    organizationUUID = info.optString("organizationUUID"),
                    publicName = info.optString("publicName"),
                    imageUrlTemplate = info.optString("imageUrlTemplate").ifEmpty { null },
                    timeZoneId = info.optString("timeZoneId", "UTC"),
                    countryId = CountryId.of(info.optString("countryId")),
                    currency = CurrencyId.of(info.optString("currency")),
                    infoHash = info.optString("infoHash"),
                    features = info.optJSONArray("features").toStrings(),
                    betaFeatures = info.optJSONArray("betaFeatures").toStrings(),
                    gratuityAmountMaxPercentage = info.optString("gratuityAmountMaxPercentage").ifEmpty { null },
                    terminalLocale = info.optString("terminalLocale").ifEmpty { null },
                    organizationSettings = info.optJSONObject("organizationSettings")?.let { settings ->
                        OrganizationSettings(settings.keys().asSequence().associateWith { feature ->
                            val values = settings.optJSONObject(feature) ?: JSONObject()
                            values.keys().asSequence().associateWith { values.opt(it) }
                        })
                    }
                ),
                TransactionConfig(
                    byCurrency.keys().asSequence().associate { currency ->
                        val methods = byCurrency.getJSONObject(currency)
                        CurrencyId.of(currency) to methods.keys().asSequence().associateWith { method ->
                            val limits = methods.getJSONObject(method)
                            MethodLimits(
                                limits.optLong("minTransactionAmount").takeIf { limits.has("minTransactionAmount") },
                                limits.optLong("maxTransactionAmount").takeIf { limits.has("maxTransactionAmount") }
                            )
                        }
                    },
                    transaction.optJSONArray("supportedReaders").toStrings(),
                    transaction.optJSONArray("availableReaderModels").toStrings()
                        .mapNotNull { id -> ReaderModel.values().find { it.hasIdentifier(id) } }
                ),
                json.optString("userInfoHash"),
                json.optString("transactionConfigHash")
            )
        }

        private fun JSONArray?.toStrings(): List<String> =
            if (this == null) emptyList() else (0 until length()).map { getString(it) }
    }
}
