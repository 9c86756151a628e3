package com.zalsavel.android.qrc.paypal.activation

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.paypal.DEV_FLAG_SIMULATE_US

/** The merchant's country; US when the developer flag simulates a US user, null without a user. */
fun getCountryId(auth: TorlatroAuth, config: ExternalConfig): CountryId? =
    if (config.getBoolean(DEV_FLAG_SIMULATE_US, false)) {
        CountryId.US
    } else {
        (auth.userConfig as? Success)?.value?.userInfo?.countryId
    }
