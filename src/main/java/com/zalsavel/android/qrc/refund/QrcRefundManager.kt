/*
 * Builds a QrcRefundManager whose service factory, for each reference string it is given, derives
 * a client that carries a ReferenceInterceptor for that reference and creates a QrcService for the
 * payment type and id.
 */
package com.zalsavel.android.qrc.refund

import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.ReferenceInterceptor
import com.zalsavel.android.qrc.network.create
import com.torlatro.android.sdk.core.auth.AuthenticationManager
import java.util.UUID
import okhttp3.OkHttpClient

fun QrcRefundManager.Companion.create(
    authenticationManager: AuthenticationManager,
    qrcPaymentType: QrcPaymentType,
    id: UUID,
    okHttpClient: OkHttpClient,
    log: Log
): QrcRefundManager = QrcRefundManagerImpl(authenticationManager, serviceFactory = {
    val httpClient = okHttpClient.newBuilder().addInterceptor(ReferenceInterceptor(it)).build()
    QrcService.create(qrcPaymentType, id, httpClient, log)
})
