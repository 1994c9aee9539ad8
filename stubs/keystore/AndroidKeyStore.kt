// Stands in for the device's "AndroidKeyStore": keys kept in memory, installed with Security.addProvider by whoever plays the device.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "In-memory stand-in of the device key store") {
    init {
        put("KeyStore.AndroidKeyStore", AndroidKeyStoreSpi::class.java.name)
        put("KeyPairGenerator.RSA", AndroidKeyPairGeneratorSpi::class.java.name)
    }

    /**
     * Keys live only in this process's memory and are lost when it ends, unlike the device store,
     * which keeps them across restarts.
     */
    companion object {
        // the device's keys, shared by every key store instance
        internal val pairs = ConcurrentHashMap<String, KeyPair>()
    }
}

/** A certificate that only carries its public key. */
class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {

    override fun getPublicKey(): PublicKey {
        return key
    }

    override fun getEncoded(): ByteArray {
        return key.encoded
    }

    /**
     * Checks nothing and never throws, unlike a real X.509 certificate, whose verify throws when
     * the signature does not match the key.
     */
    override fun verify(key: PublicKey) {}

    override fun verify(key: PublicKey, sigProvider: String) {}

    override fun toString(): String {
        return "PublicKeyCertificate(" + key.algorithm + ")"
    }
}

class AndroidKeyStoreSpi : KeyStoreSpi() {
    private val pairs = AndroidKeyStoreProvider.pairs

    override fun engineLoad(stream: InputStream?, password: CharArray?) {}

    override fun engineStore(stream: OutputStream?, password: CharArray?) {}

    override fun engineGetKey(alias: String, password: CharArray?): Key? {
        return pairs[alias]?.private
    }

    override fun engineGetCertificate(alias: String): Certificate? {
        return pairs[alias]?.let { PublicKeyCertificate(it.public) }
    }

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? {
        return engineGetCertificate(alias)?.let { arrayOf(it) }
    }

    /**
     * Always null, unlike the device store, which gives the entry's creation date.
     */
    override fun engineGetCreationDate(alias: String): Date? {
        return null
    }

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        throw UnsupportedOperationException("keys are made by the key pair generator")
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) {
        throw UnsupportedOperationException("keys are made by the key pair generator")
    }

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) {
        throw UnsupportedOperationException("keys are made by the key pair generator")
    }

    override fun engineDeleteEntry(alias: String) {
        pairs.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> {
        return Collections.enumeration(pairs.keys)
    }

    override fun engineContainsAlias(alias: String): Boolean {
        return pairs.containsKey(alias)
    }

    override fun engineSize(): Int {
        return pairs.size
    }

    override fun engineIsKeyEntry(alias: String): Boolean {
        return pairs.containsKey(alias)
    }

    override fun engineIsCertificateEntry(alias: String): Boolean {
        return false
    }

    override fun engineGetCertificateAlias(cert: Certificate): String? {
        return pairs.entries.firstOrNull { it.value.public == cert.publicKey }?.key
    }
}

/** Makes an RSA pair and keeps it under the alias of its KeyGenParameterSpec. */
class AndroidKeyPairGeneratorSpi : KeyPairGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null

    override fun initialize(keysize: Int, random: SecureRandom?) {
        throw UnsupportedOperationException("initialize with a KeyGenParameterSpec")
    }

    override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
        spec = params as KeyGenParameterSpec
    }

    override fun generateKeyPair(): KeyPair {
        val spec = this.spec ?: throw IllegalStateException("not initialized")
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
        val pair = generator.generateKeyPair()
        AndroidKeyStoreProvider.pairs[spec.keystoreAlias] = pair
        return pair
    }
}
