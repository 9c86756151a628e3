/*
 * Picks country-specific text and link resources for the PayPal QRC activation screens, based on
 * what getCountryId returns for the held auth and external config. The carousel text getters
 * return resource ids for the caller to resolve, while the details body and the link URLs are
 * turned into strings here through the context. Every getter calls getCountryId again, so one
 * getActivationLinks call makes four lookups. US has its own texts, and the terms links exist only
 * for GB, DE, FR, IT and ES.
 */
package com.zalsavel.android.qrc.paypal.activation

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

internal class PayPalQrcActivationInfoProviderImpl(
  private val externalConfig: ExternalConfig,
  private val auth: TorlatroAuth,
  private val context: Context
) : PayPalQrcActivationInfoProvider {

  /**
   * Returns a string resource id, not text; any country other than US, including one not listed,
   * gets the generic variant.
   */
  override fun getActivationCarouselText1(): Int {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.US -> R.string.paypal_qrc_activation_carousel_text1_us
        else -> R.string.paypal_qrc_activation_carousel_text1
      }
    }
  }

  override fun getActivationCarouselText4(): Int {
    return getCountryId(auth, externalConfig).let {
      when (it) {
        CountryId.US -> R.string.paypal_qrc_activation_carousel_text4_us
        else -> R.string.paypal_qrc_activation_carousel_text4
      }
    }
  }

  /**
   * All four keys are always present, and a value is null when the country has no URL for that
   * link, e.g. US gets a read-more URL but null for all three terms links.
   */
  override fun getActivationLinks(): Map<QrcLinkType, String?> {
    return mapOf(
      QrcLinkType.READ_MORE to getReadMoreUrl(),
      QrcLinkType.GENERAL_TERMS to getGeneralTermsUrl(),
      QrcLinkType.PAYMENT_TERMS to getPaymentsTermsUrl(),
      QrcLinkType.PRIVACY_TERMS to getPrivacyTermsUrl()
    )
  }

  /**
   * Unlike the carousel getters, this resolves the id to text right away.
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
   * Countries outside GB, DE, FR, IT and ES give a null id, and ?.let then skips getString, so the
   * method returns null.
   */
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
   * Follows the terms getters but adds a US entry, so US returns a URL here while its terms links
   * stay null.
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
