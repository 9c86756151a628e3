/*
 * Declares the PayPal activation carousel texts and details body on top of the country links from
 * QrcInfoProvider, plus a static factory so callers depend on the interface alone.
 */
package com.zalsavel.android.qrc.paypal.activation;

import android.content.Context;
import com.zalsavel.android.auth.TorlatroAuth;
import com.zalsavel.android.commons.util.ExternalConfig;
import com.zalsavel.android.qrc.ui.activation.QrcInfoProvider;

/** PayPal's activation texts (string resource ids) and links for the merchant's country. */
public interface PayPalQrcInfoProvider extends QrcInfoProvider {
    int getActivationCarouselText1();

    int getActivationCarouselText4();

    String getDetailsBody();

    /**
     * Arguments go straight to PayPalQrcInfoProviderImpl in the order config, auth, context.
     */
    static PayPalQrcInfoProvider create(ExternalConfig config, TorlatroAuth auth, Context context) {
        return new PayPalQrcInfoProviderImpl(config, auth, context);
    }
}
