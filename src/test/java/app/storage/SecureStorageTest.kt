/*
 * Checks that a MultiRoleHolder built from a context and a KeyCipher keeps an AES key in shared
 * preferences, wrapped by KeyCipher, and encrypts with it. Before each test, the AndroidKeyStore
 * provider name is re-registered to AndroidKeyStoreProvider. Output is read as a 16-byte IV
 * followed by AES/CBC ciphertext, and decrypt reverses that layout.
 */
package app.storage

import android.content.Context
import java.security.Key
import java.security.Security
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureStorageTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE)
    private val input = ByteArray(20) { it.toByte() }

    @Before
    fun playDevice() {
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStoreProvider())
    }

    private fun decrypt(key: Key, encrypted: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(encrypted, 0, 16))
        return cipher.doFinal(encrypted, 16, encrypted.size - 16)
    }

    @Test
    fun keyIsStoredWrappedAndEncrypts() {
        val first = MultiRoleHolder(context, KeyCipher(context))
        val stored = prefs.getString(first.getPreferenceKey(), null)!!
        val encrypted = first.encrypt(input)
        // 20 input bytes pad to 32 under PKCS7, and adding the 16-byte IV gives 48.
        assertEquals(48, encrypted.size)
        assertArrayEquals(input, decrypt(first.tertiary as Key, encrypted))

        val second = MultiRoleHolder(context, KeyCipher(context))
        // A second instance reuses the stored wrapped key, so its output decrypts with the first
        // instance's key.
        assertEquals(stored, prefs.getString(first.getPreferenceKey(), null))
        assertArrayEquals(input, decrypt(first.tertiary as Key, second.encrypt(input)))
    }

    @Test
    fun storedKeyThatDoesNotUnwrapIsReplaced() {
        val holder = MultiRoleHolder(1)
        // This holder is used only for its preference key. A stored value that does not unwrap is
        // put there.
        prefs.edit().putString(holder.getPreferenceKey(), "bm90IGEga2V5").commit()
        val storage = MultiRoleHolder(context, KeyCipher(context))
        val stored = prefs.getString(holder.getPreferenceKey(), null)
        assertNotEquals("bm90IGEga2V5", stored)
        assertArrayEquals(input, decrypt(storage.tertiary as Key, storage.encrypt(input)))
        // The replacement in preferences is the new key wrapped by KeyCipher, so unwrapping it
        // gives back the key in use.
        assertEquals(storage.tertiary, KeyCipher(context).unwrap(android.util.Base64.decode(stored, 0)))
    }
}
