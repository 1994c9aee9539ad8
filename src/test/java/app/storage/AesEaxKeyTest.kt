/*
 * Checks the key that a MultiRoleHolder builds from Tink AES-EAX parameters, key bytes, an id
 * requirement and a trailing 0. The key must keep what it was given and derive its output prefix
 * from the variant and id. Inputs that do not fit together must throw GeneralSecurityException.
 */
package app.storage

import com.google.crypto.tink.aead.AesEaxParameters
import java.security.GeneralSecurityException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import support.Holder
import util.Bytes

class AesEaxKeyTest {
    private val keyBytes = ByteArray(16) { it.toByte() }

    private fun parameters(variant: AesEaxParameters.Variant, keySize: Int = 16) = AesEaxParameters.builder()
        .setKeySizeBytes(keySize).setIvSizeBytes(16).setTagSizeBytes(16).setVariant(variant).build()

    /**
     * A null key skips the Holder entirely, so the builder gets no key bytes at all.
     */
    private fun build(parameters: AesEaxParameters?, id: Int?, key: ByteArray? = keyBytes) =
        MultiRoleHolder(parameters, key?.let { Holder(Bytes.copyFrom(it)) }, id, 0).build()

    @Test
    fun keyHoldsWhatItWasBuiltFrom() {
        val parameters = parameters(AesEaxParameters.Variant.TINK)
        val key = build(parameters, 0x01020304)
        assertSame(parameters, key.parameters)
        assertArrayEquals(keyBytes, key.keyBytes.data)
        assertEquals(0x01020304, key.idRequirement)
        // A TINK prefix is the byte 1 followed by the id in big-endian order, so 0x01020304 gives
        // 1, 1, 2, 3, 4.
        assertArrayEquals(byteArrayOf(1, 1, 2, 3, 4), key.outputPrefix.data)
    }

    @Test
    fun prefixFollowsVariant() {
        // CRUNCHY uses a leading 0 instead of 1 with the same id bytes. NO_PREFIX with no id gives
        // an empty prefix.
        assertArrayEquals(byteArrayOf(0, 1, 2, 3, 4), build(parameters(AesEaxParameters.Variant.CRUNCHY), 0x01020304).outputPrefix.data)
        assertArrayEquals(ByteArray(0), build(parameters(AesEaxParameters.Variant.NO_PREFIX), null).outputPrefix.data)
    }

    @Test
    fun badInputIsRejected() {
        val tink = parameters(AesEaxParameters.Variant.TINK)
        // In order, these are: a 32-byte key size against 16 key bytes, TINK without an id,
        // NO_PREFIX with an id, no parameters, and no key bytes. Each one must throw.
        for (call in listOf(
            { build(parameters(AesEaxParameters.Variant.TINK, 32), 1) },
            { build(tink, null) },
            { build(parameters(AesEaxParameters.Variant.NO_PREFIX), 1) },
            { build(null, 1) },
            { build(tink, 1, null) }
        )) {
            assertThrows(GeneralSecurityException::class.java) { call() }
        }
    }
}
