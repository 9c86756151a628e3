/*
 * Chooses PayPal QRC info texts and links by country, using whatever getCountryId returns for the
 * held auth and external config. The carousel getters hand back string resource ids for callers to
 * resolve, while getDetailsBody and the link URL getters turn ids into strings with the context.
 * No country is cached: each getter calls getCountryId again, so getLinks performs four lookups.
 * Only US has dedicated texts, and terms URLs are defined just for GB, DE, FR, IT and ES.
 */
package com.zalsavel.android.qrc.paypal.activation

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

internal class PayPalQrcInfoProviderImpl(
  private val externalConfig: ExternalConfig,
  private val auth: TorlatroAuth,
  private val context: Context
) : PayPalQrcInfoProvider {

  override fun getActivationCarouselText1(): Int {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.US -> R.string.paypal_qrc_activation_carousel_text1_us
        else -> R.string.paypal_qrc_activation_carousel_text1
      }
    }
  }

  /**
   * Returns a resource id only; the US check yields the US variant, and every other value, listed
   * or not, falls to the default.
   */
  override fun getActivationCarouselText4(): Int {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.US -> R.string.paypal_qrc_activation_carousel_text4_us
        else -> R.string.paypal_qrc_activation_carousel_text4
      }
    }
  }

  /**
   * Unlike the carousel getters, this resolves the id, so it needs a usable context at call time.
   */
  override fun getDetailsBody(): String {
    val bodyId = getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.US -> R.string.paypal_qrc_activation_details_body_us
        else -> R.string.paypal_qrc_activation_details_body
      }
    }

    return context.getString(bodyId)
  }

  /**
   * All four keys appear even when their URLs are null; for DE every entry is filled, and for US
   * only READ_MORE is.
   */
  override fun getLinks(): Map<QrcLinkType, String?> {
    return mapOf(
      QrcLinkType.READ_MORE to getReadMoreUrl(),
      QrcLinkType.GENERAL_TERMS to getGeneralTermsUrl(),
      QrcLinkType.PAYMENT_TERMS to getPaymentsTermsUrl(),
      QrcLinkType.PRIVACY_TERMS to getPrivacyTermsUrl()
    )
  }


  private fun getGeneralTermsUrl(): String? {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.GB -> R.string.paypal_qrc_url_general_terms_uk
        CountryId.DE -> R.string.paypal_qrc_url_general_terms_de
        CountryId.FR -> R.string.paypal_qrc_url_general_terms_fr
        CountryId.IT -> R.string.paypal_qrc_url_general_terms_it
        CountryId.ES -> R.string.paypal_qrc_url_general_terms_es
        else -> null
      }
    }?.let {
      context.getString(it)
    }
  }

  /**
   * A null resource id for unlisted countries short-circuits ?.let, so getString is not called and
   * the method returns null.
   */
  private fun getPaymentsTermsUrl(): String? {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.GB -> R.string.paypal_qrc_url_payment_terms_uk
        CountryId.DE -> R.string.paypal_qrc_url_payment_terms_de
        CountryId.FR -> R.string.paypal_qrc_url_payment_terms_fr
        CountryId.IT -> R.string.paypal_qrc_url_payment_terms_it
        CountryId.ES -> R.string.paypal_qrc_url_payment_terms_es
        else -> null
      }
    }?.let {
      context.getString(it)
    }
  }

  private fun getPrivacyTermsUrl(): String? {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.GB -> R.string.paypal_qrc_url_privacy_terms_uk
        CountryId.DE -> R.string.paypal_qrc_url_privacy_terms_de
        CountryId.FR -> R.string.paypal_qrc_url_privacy_terms_fr
        CountryId.IT -> R.string.paypal_qrc_url_privacy_terms_it
        CountryId.ES -> R.string.paypal_qrc_url_privacy_terms_es
        else -> null
      }
    }?.let {
      context.getString(it)
    }
  }

  /**
   * The only URL getter with a US case; for a country that no branch names, it returns null.
   */
  private fun getReadMoreUrl(): String? {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.US -> R.string.paypal_qrc_url_read_more_us
        CountryId.GB -> R.string.paypal_qrc_url_read_more_uk
        CountryId.DE -> R.string.paypal_qrc_url_read_more_de
        CountryId.FR -> R.string.paypal_qrc_url_read_more_fr
        CountryId.IT -> R.string.paypal_qrc_url_read_more_it
        CountryId.ES -> R.string.paypal_qrc_url_read_more_es
        else -> null
      }
    }?.let {
      context.getString(it)
    }
  }
}
