package com.zalsavel.android.qrc.paypal.activation;

import com.zalsavel.android.qrc.ui.activation.QrcLinkType;
import java.util.Map;

/** PayPal's activation carousel texts (string resource ids), details and links. */
public interface PayPalQrcActivationInfoProvider {
    int getActivationCarouselText1();

    int getActivationCarouselText4();

    String getDetailsBody();

    Map<QrcLinkType, String> getActivationLinks();
}
