package com.zalsavel.payments.android.readers.vendors.datecs

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import org.spongycastle.jce.ECNamedCurveTable

/**
 * A fresh ECDH key pair on prime256v1.
 */
internal fun createKeyPair(): KeyPair =
    KeyPairGenerator.getInstance("ECDH", "SC").apply {
        initialize(ECNamedCurveTable.getParameterSpec("prime256v1"), SecureRandom())
    }.generateKeyPair()

/**
 * A random 128-bit nonce; it keys the AES-CMAC of the confirm values.
 */
internal fun createOurNonce(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }
