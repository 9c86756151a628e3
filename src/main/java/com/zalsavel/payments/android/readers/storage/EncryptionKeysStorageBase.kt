/*
 * Maps reader tags to key store aliases: every public operation appends ":KEY" to the tag and
 * delegates to getKey, addKey or deleteKey, which subclasses implement against keyStore.
 * encryption gives null when no key is stored for the tag, and otherwise a ChannelEncryptionImpl
 * around it.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGenerator
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSecretGeneratorImpl
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey

abstract class EncryptionKeysStorageBase(
        val keyStore: KeyStore
) : EncryptionKeysStorage {

    abstract fun getKey(alias: String): SecretKey?
    abstract fun addKey(alias: String, key: ByteArray)
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    abstract fun deleteKey(alias: String)

    override fun add(tag: String, key: ByteArray) {
        addKey(tag + ":KEY", key)
    }

    /**
     * A new generator is created on every call; nothing is cached.
     */
    override fun secretGenerator(): DatecsSecretGenerator = DatecsSecretGeneratorImpl()

    override fun encryption(tag: String): ChannelEncryption? {
        return getKey(tag + ":KEY")?.let { ChannelEncryptionImpl(it) }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun remove(tag: String) {
        deleteKey(tag + ":KEY")
    }
}
