/*
 * Declares the two learn-more strings of the PayPal payment info screen and a factory that passes
 * config, context and auth, in that order, to PayPalQrcPaymentInfoProviderImpl.
 */
package com.zalsavel.android.qrc.paypal.payment;

import android.content.Context;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.commons.util.ExternalConfig;

/** The "learn more" texts of the PayPal payment info screen. */
public interface PayPalQrcPaymentInfoProvider {
    String getLearnMoreBody();

    String getLearnMoreFooter();

    static PayPalQrcPaymentInfoProvider create(ExternalConfig config, Context context, TorlatroAuth auth) {
        return new PayPalQrcPaymentInfoProviderImpl(config, context, auth);
    }
}
