/*
 * Holds the payment settings for a currency as an immutable value. The tipping methods hand back a
 * new instance with only the gratuity part rebuilt, or the same instance when there is nothing to
 * change. serialize and the companion deserialize share one binary layout: currency code, a
 * counted list of method configs, the account type flag, then installments and gratuity, each
 * behind a presence boolean. Gratuity stores only its type code, minimum version, max percentage
 * and cents flag. On read, its availability, enabled state and percent presets are rebuilt from
 * the user and the tipping settings storage.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.payment.PaymentMethodConfiguration
import com.zalsavel.payments.android.payment.tipping.TippingSettingsStorage
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.util.Currency

class PaymentConfiguration(
    val currency: Currency,
    internal val configs: List<PaymentMethodConfiguration>,
    internal val accountTypeSelectionEnabled: Boolean,
    internal val installmentConfig: Installments?,
    val gratuityConfiguration: Gratuity?
) {
    /**
     * Only a Percent-style gratuity is touched. A null gratuity, or an Extra or Total style,
     * returns this unchanged. The given percentages replace the presets wholesale, and every other
     * field is copied across.
     */
    internal fun updateTippingPresets(percentages: List<Int>): PaymentConfiguration {
        if (gratuityConfiguration == null || gratuityConfiguration.style !is GratuityRequestType.Percent) return this

        val newGratuityConfig = Gratuity(
            GratuityRequestType.Percent(percentages),
            gratuityConfiguration.isAvailable,
            gratuityConfiguration.isEnabled,
            gratuityConfiguration.minimumVersion,
            gratuityConfiguration.maxPercentage,
            gratuityConfiguration.allowCents
        )
        return PaymentConfiguration(
            this.currency,
            this.configs,
            this.accountTypeSelectionEnabled,
            this.installmentConfig,
            newGratuityConfig
        )
    }

    /**
     * Returns the same instance when there is no gratuity or tipping is already on, so repeated
     * calls build nothing new.
     */
    internal fun enableTipping(): PaymentConfiguration {
        if (gratuityConfiguration == null || gratuityConfiguration.isEnabled) return this

        val newGratuityConfig = Gratuity(
            gratuityConfiguration.style,
            gratuityConfiguration.isAvailable,
            true,
            gratuityConfiguration.minimumVersion,
            gratuityConfiguration.maxPercentage,
            gratuityConfiguration.allowCents
        )
        return PaymentConfiguration(
            this.currency,
            this.configs,
            this.accountTypeSelectionEnabled,
            this.installmentConfig,
            newGratuityConfig
        )
    }

    /**
     * Mirror of enableTipping: returns the same instance when there is no gratuity or tipping is
     * already off.
     */
    internal fun disableTipping(): PaymentConfiguration {
        if (gratuityConfiguration == null || !gratuityConfiguration.isEnabled) return this

        val newGratuityConfig = Gratuity(
            gratuityConfiguration.style,
            gratuityConfiguration.isAvailable,
            false,
            gratuityConfiguration.minimumVersion,
            gratuityConfiguration.maxPercentage,
            gratuityConfiguration.allowCents
        )
        return PaymentConfiguration(
            this.currency,
            this.configs,
            this.accountTypeSelectionEnabled,
            this.installmentConfig,
            newGratuityConfig
        )
    }

    /**
     * The write order here is the read order in deserialize, field for field. Adding, removing or
     * reordering a field on one side breaks reading on the other.
     */
    @Throws(IOException::class)
    fun serialize(out: DataOutputStream) {
        out.writeUTF(currency.currencyCode)

        // The count goes first so deserialize knows how many configs to read. An empty list writes
        // just the int 0.
        out.writeInt(configs.size)
        configs.forEach {
            it.serialize(out)
        }

        out.writeBoolean(accountTypeSelectionEnabled)

        // A leading boolean tells the reader whether an installments block follows. Without it, a
        // null config could not be told apart from the next field.
        if (installmentConfig != null) {
            out.writeBoolean(true)
            installmentConfig.serialize(out)
        } else {
            out.writeBoolean(false)
        }

        if (gratuityConfiguration != null) {
            out.writeBoolean(true)
            gratuityConfiguration.serialize(out)
        } else {
            out.writeBoolean(false)
        }
    }

    companion object {
        /**
         * user and tippingSettingsStorage are not read from the stream. They are needed to rebuild
         * the gratuity's per-user state.
         */
        @Throws(IOException::class)
        fun deserialize(
            inp: DataInputStream,
            user: UserInfo,
            tippingSettingsStorage: TippingSettingsStorage
        ): PaymentConfiguration {
            val currencyCode = inp.readUTF()
            val currency = try {
                Currency.getInstance(currencyCode)
            } catch (e: IllegalArgumentException) {
                val msg = "Failed to parse currency $currencyCode"
                Log.paymentConfiguration.e(msg, HealthMonitorException(
                    "payment-config-deserialize", msg, e))
                // An unknown currency code is logged with a health-monitor exception, then
                // rethrown as IOException. Callers therefore see only the declared exception type.
                throw IOException(e)
            }

            // readInt runs once to build the range, and map then reads that many configs in order.
            // A zero or negative count gives an empty range, so no configs are read.
            val configs = (0 until inp.readInt()).map {
                PaymentMethodConfiguration.deserialize(inp)
            }

            val accountTypeSelectionEnabled = inp.readBoolean()

            val installmentConfig = if (inp.readBoolean()) Installments.deserialize(
                inp
            ) else null

            // Reading the gratuity consults the storage and the user, so the result reflects their
            // current settings rather than those at write time.
            val gratuityConfig = if (inp.readBoolean()) Gratuity.deserialize(
                inp,
                user,
                tippingSettingsStorage
            ) else null
            return PaymentConfiguration(
                currency,
                configs,
                accountTypeSelectionEnabled,
                installmentConfig,
                gratuityConfig
            )
        }
    }

    /**
     * Written as the minimum as a long, the option count, then each option as an int. For example,
     * minimum 5000 with options [3, 6] writes 5000, 2, 3, 6.
     */
    class Installments(val minimum: Long, val options: IntArray) {
        @Throws(IOException::class)
        fun serialize(out: DataOutputStream) {
            out.writeLong(minimum)
            out.writeInt(options.size)
            options.forEach {
                out.writeInt(it)
            }
        }

        companion object {
            @Throws(IOException::class)
            fun deserialize(inp: DataInputStream): Installments {
                val minimum = inp.readLong()
                // The size read here sets the array length directly. A negative value makes
                // IntArray throw NegativeArraySizeException.
                val optionsSize = inp.readInt()
                val options = IntArray(optionsSize)
                for (i in 0 until optionsSize) {
                    options[i] = inp.readInt()
                }

                return Installments(minimum, options)
            }
        }
    }

    /**
     * isAvailable and isEnabled are never written by serialize. They are always recomputed on read
     * from the user's features and the tipping settings storage.
     */
    class Gratuity(
        val style: GratuityRequestType,
        val isAvailable: Boolean,
        val isEnabled: Boolean,
        internal val minimumVersion: String,
        val maxPercentage: Int,
        val allowCents: Boolean
    ) {
        @Throws(IOException::class)
        fun serialize(out: DataOutputStream) {
            // Only the style's kind is stored as an int code. Percent options are not written,
            // because deserialize reloads them from storage.
            val type = when (style) {
                is GratuityRequestType.Extra -> TYPE_EXTRA
                is GratuityRequestType.Total -> TYPE_TOTAL
                is GratuityRequestType.Percent -> TYPE_PERCENT
            }

            out.writeInt(type)
            out.writeUTF(minimumVersion)
            out.writeInt(maxPercentage)
            out.writeBoolean(allowCents)
        }

        companion object {
            /**
             * These codes are the stored form of the style. Changing a value makes data already
             * written decode as a different style, or fail.
             */
            private const val TYPE_EXTRA = 1
            private const val TYPE_TOTAL = 2
            private const val TYPE_PERCENT = 3

            @Throws(IOException::class)
            fun deserialize(inp: DataInputStream, user: UserInfo, tippingSettingsStorage: TippingSettingsStorage): Gratuity {
                val type = when (val typeValue = inp.readInt()) {
                    TYPE_EXTRA -> GratuityRequestType.Extra
                    TYPE_TOTAL -> GratuityRequestType.Total
                    // Percent presets come from tipping storage keyed by the user's UUID, not from
                    // the stream.
                    TYPE_PERCENT -> GratuityRequestType.Percent(tippingSettingsStorage.getTippingPercentages(user.userUUID))
                    else -> {
                        // Any other code aborts the whole configuration read.
                        throw IOException("Unknown gratuity type $typeValue")
                    }
                }

                val minimumVersion = inp.readUTF()
                val maxPercentage = inp.readInt()
                val allowCents = inp.readBoolean()
                // Availability is true only when the user's feature set contains the GRATUITY
                // flag.
                val isAvailable = user.features.contains("GRATUITY")
                val isEnabled = tippingSettingsStorage.isTippingEnabled(user.userUUID)
                return Gratuity(type, isAvailable, isEnabled, minimumVersion, maxPercentage, allowCents)
            }
        }
    }
}
