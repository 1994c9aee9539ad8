/*
 * Keeps an RSA key pair in the Android key store under a per-package alias, and uses its private
 * half to unwrap an AES key. The constructor loads the store and generates the pair only when the
 * alias is missing, so later instances reuse the same pair. unwrap takes its cipher from getCipher
 * and its parameters from getParameterSpec, which here are null. Its transformation has to match
 * the ECB block mode and PKCS1 padding the pair was generated with.
 */
package app.storage

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher

/** The RSA key pair in the Android key store that wraps the storage's AES key. */
class KeyCipher(context: Context) {
    /**
     * Built from the package name, so each app gets its own key store entry.
     */
    val keyAlias: String = context.packageName + ".MultiRoleHolderKey"
    private val keyStore = KeyStore.getInstance(KEY_STORE)

    init {
        // A KeyStore must be loaded before any other call on it. This store takes no input stream,
        // so the argument is null.
        keyStore.load(null)
        if (!keyStore.containsAlias(keyAlias)) {
            val spec = KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build()
            val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE)
            generator.initialize(spec)
            generator.generateKeyPair()
        }
    }

    fun getCipher(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding")
    }

    fun getParameterSpec(): AlgorithmParameterSpec? {
        return null
    }

    /** Unwraps [wrapped] with the private key into the AES key. */
    fun unwrap(wrapped: ByteArray): Key {
        // Fetches the key with a null password. The cast fails if the alias holds anything other
        // than a private key.
        val privateKey = keyStore.getKey(keyAlias, null) as PrivateKey
        val cipher = getCipher()
        cipher.init(Cipher.UNWRAP_MODE, privateKey, getParameterSpec())
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY)
    }

    companion object {
        private const val KEY_STORE = "AndroidKeyStore"
    }
}
