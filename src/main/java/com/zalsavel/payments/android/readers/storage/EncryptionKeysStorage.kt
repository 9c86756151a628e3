package com.zalsavel.payments.android.readers.storage

import android.content.Context
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGenerator
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import org.spongycastle.jce.provider.BouncyCastleProvider

/**
 * The session keys agreed with the paired readers, by reader tag.
 */
interface EncryptionKeysStorage {
    fun add(tag: String, key: ByteArray)

    /**
     * A new generator for one pairing exchange.
     */
    fun secretGenerator(): DatecsSecretGenerator

    /**
     * Null when no key is stored for the tag.
     */
    fun encryption(tag: String): ChannelEncryption?

    fun remove(tag: String)

    companion object {
        fun create(context: Context, password: String): EncryptionKeysStorage =
            EncryptionKeysStorageV14(context, password, KeyStore.getInstance("BKS", BouncyCastleProvider()))
    }
}

/**
 * Encrypts the frames of a reader's channel with its session key.
 */
interface ChannelEncryption {
    fun encrypt(data: ByteArray): ByteArray
    fun decrypt(data: ByteArray): ByteArray
}

/**
 * AES-CBC with PKCS#7 padding; each message starts with its random 16-byte IV.
 */
class ChannelEncryptionImpl(private val key: SecretKey) : ChannelEncryption {
    private val random = SecureRandom()

    override fun encrypt(data: ByteArray): ByteArray {
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return iv + cipher.doFinal(data)
    }

    override fun decrypt(data: ByteArray): ByteArray {
        if (data.size < IV_SIZE) throw ArrayIndexOutOfBoundsException("Message is shorter than its IV")
        val cipher = Cipher.getInstance(TRANSFORMATION)
        return try {
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data, 0, IV_SIZE))
            cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
        } catch (e: GeneralSecurityException) {
            throw IOException("Can't decrypt the message", e)
        }
    }

    private companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        const val IV_SIZE = 16
    }
}
