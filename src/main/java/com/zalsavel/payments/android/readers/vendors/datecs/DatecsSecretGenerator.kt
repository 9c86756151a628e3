package com.zalsavel.payments.android.readers.vendors.datecs

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.SecureRandom
import org.spongycastle.jce.ECNamedCurveTable

/**
 * The block whose AES encryption under a key gives the key's check value (KCV).
 */
val KCV_INPUT = ByteArray(16)

/**
 * One side of the pairing key agreement: ECDH keys, the confirm value and nonce exchange, the
 * six-digit check value both sides show, and the session key with its check value.
 */
interface DatecsSecretGenerator {
    /**
     * Our public key, compressed (33 bytes).
     */
    fun getPublicKey(): ByteArray

    /**
     * False when the key is not a point of the curve.
     */
    fun remotePublicKey(publicKey: ByteArray): Boolean

    fun confirmValue(): ByteArray
    fun remoteConfirmValue(value: ByteArray)
    fun getNonce(): ByteArray

    /**
     * True when the remote nonce matches the confirm value the remote side sent before.
     */
    fun validate(pairNonce: ByteArray): Boolean

    fun confirmCode(): Int
    fun secret(): ByteArray
    fun secretKCV(): ByteArray
}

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
