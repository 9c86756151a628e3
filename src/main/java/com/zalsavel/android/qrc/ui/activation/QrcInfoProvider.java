package com.zalsavel.android.qrc.ui.activation;

import java.util.Map;

/** The texts and links the QR-code screens show for the merchant's country. */
public interface QrcInfoProvider {
    /** The URL of each link; null where the country has none. */
    Map<QrcLinkType, String> getLinks();
}
