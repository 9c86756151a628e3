/*
 * Keeps reader keys in a password-protected KeyStore saved to datecs-reader.keychain in the app's
 * files directory. The constructor loads the file, or starts empty when there is none or it cannot
 * be read, so the store is initialized before any other method runs. Every add or delete rewrites
 * the whole file. One password protects both the file and each entry.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class EncryptionKeysStorageV14 @Throws(IOException::class, NoSuchAlgorithmException::class, CertificateException::class) constructor(
        context: Context,
        private val password: String,
        keyStore: KeyStore
) : EncryptionKeysStorageBase(keyStore) {

    private val keychainFile = File(context.filesDir, "datecs-reader.keychain")

    init {
        if (keychainFile.exists()) {
            try {
                // A wrong password or a corrupt file surfaces as IOException from load and takes
                // the reset path below.
                FileInputStream(keychainFile).use { keyStore.load(it, password.toCharArray()) }
            } catch (e: IOException) {
                // An unreadable keychain is discarded and replaced by an empty one
                keychainFile.delete()
                keyStore.load(null)
            }
        } else {
            keyStore.load(null)
        }
    }

    override fun addKey(alias: String, key: ByteArray) {
        val protectionParameter = KeyStore.PasswordProtection(password.toCharArray())
        // Raw key bytes are wrapped as an AES key, and an existing entry under the same alias is
        // replaced.
        keyStore.setEntry(alias,
                KeyStore.SecretKeyEntry(SecretKeySpec(key, "AES")),
                protectionParameter)

        FileOutputStream(keychainFile).use { keyStore.store(it, password.toCharArray()) }
    }

    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    override fun deleteKey(alias: String) {
        keyStore.deleteEntry(alias)
        FileOutputStream(keychainFile).use { keyStore.store(it, password.toCharArray()) }
    }

    override fun getKey(alias: String): SecretKey? {
        val protectionParameter = KeyStore.PasswordProtection(password.toCharArray())
        // A missing alias gives a null entry and so a null key.
        val entry = keyStore.getEntry(alias, protectionParameter) as KeyStore.SecretKeyEntry?
        return entry?.secretKey
    }
}
