/*
 * Runs this side of a pairing with a Datecs reader. It combines ECDH on the prime256v1 curve,
 * AES-CMAC confirm values that check both sides hold the same keys, and a numeric confirm code
 * below 1000000. It also derives a 256-bit AES key with HKDF-SHA256 and gives that key a
 * three-byte check value. The key pair and nonce are created lazily, once per instance. Calls must
 * follow the exchange: remotePublicKey first, then the remote confirm value before validate, and
 * validate before confirmCode; out of order they throw IllegalStateException or return false.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import java.security.KeyFactory
import java.security.Security
import javax.crypto.KeyAgreement
import org.spongycastle.crypto.digests.SHA256Digest
import org.spongycastle.crypto.engines.AESEngine
import org.spongycastle.crypto.generators.HKDFBytesGenerator
import org.spongycastle.crypto.macs.CMac
import org.spongycastle.crypto.params.HKDFParameters
import org.spongycastle.crypto.params.KeyParameter
import org.spongycastle.jce.ECNamedCurveTable
import org.spongycastle.jce.interfaces.ECPublicKey
import org.spongycastle.jce.provider.BouncyCastleProvider
import org.spongycastle.jce.spec.ECPublicKeySpec

class DatecsSecretGeneratorImpl : DatecsSecretGenerator {
    init {
        // Position 1 makes this provider the first choice for the unqualified KeyAgreement lookup
        // below.
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }

    private val keyPair = lazy { createKeyPair() }

    private fun createSharedSecret(publicKey: ByteArray): ByteArray {
        val spec = ECNamedCurveTable.getParameterSpec("prime256v1")
        val ecPoint = spec.curve.decodePoint(publicKey)
        val pub = ECPublicKeySpec(ecPoint, spec)
        val fact = KeyFactory.getInstance("ECDH", "SC")
        val key = fact.generatePublic(pub)

        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(keyPair.value.private)
        agreement.doPhase(key, true)

        return agreement.generateSecret()
    }

    /**
     * The check value is the first 3 bytes of one AES block encryption of KCV_INPUT under the key;
     * only 32-byte keys are accepted.
     */
    fun kcv(key: ByteArray): ByteArray {
        if (key.size != 32) throw IllegalArgumentException("Invalid key size. Must be 256 bits")
        val dest = ByteArray(16)
        val engine = AESEngine()
        engine.init(true, KeyParameter(key))
        engine.processBlock(KCV_INPUT, 0, dest, 0)
        return dest.take(3).toByteArray()
    }

    /**
     * The trailing zero byte is part of the MAC input. validate computes this same value with the
     * two keys swapped to check the reader's side.
     */
    private fun computeConfirmValue(pkA: ByteArray, pkB: ByteArray, nonce: ByteArray): ByteArray {
        val confirmValue = ByteArray(16)

        val cmac = CMac(AESEngine())
        cmac.init(KeyParameter(nonce))
        cmac.update(pkA, 0, pkA.size)
        cmac.update(pkB, 0, pkB.size)
        cmac.update(0x00.toByte())
        cmac.doFinal(confirmValue, 0)

        return confirmValue
    }

    private fun computeConfirmCode(pkA: ByteArray, pkB: ByteArray, nA: ByteArray, nB: ByteArray): Long {
        val confirmValue = ByteArray(16)

        val cmac = CMac(AESEngine())
        cmac.init(KeyParameter(nA))
        cmac.update(pkA, 0, pkA.size)
        cmac.update(pkB, 0, pkB.size)
        cmac.update(nB, 0, nB.size)
        cmac.doFinal(confirmValue, 0)
        // Reads the last four MAC bytes as a big-endian unsigned 32-bit number; bytes 01 02 03 04
        // give 16909060, which confirmCode reduces to 909060.
        val code = ((confirmValue[12].toLong() and 0xFFL shl 24)
                or (confirmValue[13].toLong() and 0xFFL shl 16)
                or (confirmValue[14].toLong() and 0xFFL shl 8)
                or (confirmValue[15].toLong() and 0xFFL))

        return code
    }

    private val ourNonce = lazy { createOurNonce() }
    private var remoteConfirmValue: ByteArray? = null
    private var remotePublicKey: ByteArray? = null
    private var remoteNonce: ByteArray? = null
    private var secret: ByteArray? = null
    private val aesKey = lazy {
        // Derived once on first use; a later remotePublicKey call changes secret but not this
        // cached key.
        val s = secret ?: throw IllegalStateException("Secret must be generated first")
        val hkdf = HKDFBytesGenerator(SHA256Digest())
        hkdf.init(HKDFParameters(s, byteArrayOf(), "ENC".toByteArray()))

        val outputKeyMaterial = ByteArray(32)
        hkdf.generateBytes(outputKeyMaterial, 0, outputKeyMaterial.size)

        outputKeyMaterial
    }

    override fun confirmCode(): Int {
        val pu = keyPair.value.public as ECPublicKey

        val pkA = pu.q.rawXCoord.encoded
        val pkB = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")

        val nB = remoteNonce ?: throw IllegalStateException("Remote nonce value must be specified first")
        return (computeConfirmCode(pkA, pkB, ourNonce.value, nB) % 1000000).toInt()
    }

    override fun confirmValue(): ByteArray {
        val pu = keyPair.value.public as ECPublicKey

        val pkA = pu.q.rawXCoord.encoded
        val pkB = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        return computeConfirmValue(pkA, pkB, ourNonce.value)
    }

    override fun getNonce(): ByteArray {
        remotePublicKey ?: throw IllegalStateException("Pair public key value must be specified first")
        return ourNonce.value
    }

    override fun getPublicKey(): ByteArray {
        val pu = keyPair.value.public as ECPublicKey

        val point = pu.q
        val pkA = ByteArray(33)
        // Compressed point form: a 0x03 prefix for odd Y and 0x02 for even Y, followed by the X
        // coordinate.
        pkA[0] = if (point.affineYCoord.encoded.last() % 2 != 0) 0x03 else 0x02
        var i = 1
        for (b in point.affineXCoord.encoded) {
            pkA[i++] = b
        }
        return pkA
    }

    override fun remoteConfirmValue(value: ByteArray) {
        remoteConfirmValue = value
    }

    override fun remotePublicKey(publicKey: ByteArray) = try {
        secret = createSharedSecret(publicKey)
        // The secret is computed first, so a rejected key leaves both fields unchanged. Dropping
        // the first byte turns a 33-byte compressed key into its 32-byte X coordinate, the same
        // form as pkA.
        remotePublicKey = publicKey.drop(1).toByteArray()
        true
    } catch (e: IllegalArgumentException) { //invalid key
        Log.DatecsReaderV2.e("Invalid public key from the unit", e)
        false
    }

    override fun secret() = aesKey.value

    override fun secretKCV() = kcv(aesKey.value)

    override fun validate(pairNonce: ByteArray): Boolean {
        val pkB = remotePublicKey ?: throw IllegalStateException("Remote public key value must be specified first")
        val pkA = (keyPair.value.public as ECPublicKey).q.rawXCoord.encoded
        val clientConfirmValue = computeConfirmValue(pkB, pkA, pairNonce)

        // If no remote confirm value was stored, the result is false; the nonce is kept only on a
        // match, which confirmCode needs.
        return if (remoteConfirmValue?.contentEquals(clientConfirmValue) == true) {
            remoteNonce = pairNonce
            true
        }
        else false
    }
}
