package com.zalsavel.android.qrc.venmo.activation

import android.content.Context
import com.zalsavel.android.qrc.ui.activation.QrcInfoProvider
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

/** Venmo's links; Venmo publishes none of them in the app, so every link is absent. */
interface VenmoQrcInfoProvider : QrcInfoProvider {
    companion object {
        fun create(context: Context): VenmoQrcInfoProvider = object : VenmoQrcInfoProvider {
            override fun getLinks(): Map<QrcLinkType, String?> = QrcLinkType.values().associateWith { null }
        }
    }
}
