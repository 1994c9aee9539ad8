/*
 * Tests reading a Tink keyset that is encrypted under a fixed AES-GCM master key, then turning it
 * into a primitive set through a stub wrapper. register installs the Aead config and a registry
 * whose wrapper returns the set itself, so tests can look entries up by output prefix. unregister
 * empties the registry after each test. The keyset holds a TINK-prefixed primary key with id
 * 0x01020304 and a RAW key with id 42. The tests check the error raised for an empty, wrongly
 * encrypted, corrupt, primary-less or wrapper-less keyset, comparing the message wherever one is
 * asserted.
 */
package app.storage

import com.google.crypto.tink.Aead
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.proto.AesGcmKey
import com.google.crypto.tink.proto.EncryptedKeyset
import com.google.crypto.tink.proto.KeyData
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.subtle.AesGcmJce
import java.security.GeneralSecurityException
import keys.KeysetReader
import keys.PrimitiveEntry
import keys.PrimitiveWrapper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import registry.MutablePrimitiveRegistry
import registry.PrimitiveRegistry

@RunWith(RobolectricTestRunner::class)
class KeysetTest {
    /**
     * Only this key can decrypt the keysets that encrypted produces.
     */
    private val master = AesGcmJce(ByteArray(16) { 7 })
    private val tinkBytes = ByteArray(16) { 1 }
    private val rawBytes = ByteArray(16) { 2 }
    private val plain = "hello".toByteArray()

    private val wrapper = object : PrimitiveWrapper {
        override fun getInputPrimitiveClass(): Class<*> = Aead::class.java

        // Returning the set unchanged lets tests cast it back to MultiRoleHolder and look inside.
        override fun wrap(primitiveSet: MultiRoleHolder): Any? = primitiveSet
    }

    private fun key(id: Int, bytes: ByteArray, prefix: OutputPrefixType, status: KeyStatusType = KeyStatusType.ENABLED) =
        Keyset.Key.newBuilder().setKeyId(id).setStatus(status).setOutputPrefixType(prefix).setKeyData(
            KeyData.newBuilder().setTypeUrl("type.googleapis.com/google.crypto.tink.AesGcmKey")
                .setValue(AesGcmKey.newBuilder().setKeyValue(ByteString.copyFrom(bytes)).build().toByteString())
                .setKeyMaterialType(KeyData.KeyMaterialType.SYMMETRIC)
        ).build()

    private fun keyset(primaryStatus: KeyStatusType = KeyStatusType.ENABLED) = Keyset.newBuilder().setPrimaryKeyId(0x01020304)
        .addKey(key(0x01020304, tinkBytes, OutputPrefixType.TINK, primaryStatus))
        .addKey(key(42, rawBytes, OutputPrefixType.RAW))
        .build()

    private fun encrypted(keysetBytes: ByteArray): KeysetReader {
        // An empty keyset is stored as empty ciphertext rather than encrypted, so the reader gets
        // no bytes at all.
        val ciphertext = if (keysetBytes.isEmpty()) ByteString.EMPTY else ByteString.copyFrom(master.encrypt(keysetBytes, ByteArray(0)))
        return KeysetReader(EncryptedKeyset.newBuilder().setEncryptedKeyset(ciphertext).build().toByteArray())
    }

    @Before
    fun register() {
        AeadConfig.register()
        // Replaces the global registry, so getPrimitive finds this wrapper for Aead.
        MutablePrimitiveRegistry.globalInstance.registry.set(PrimitiveRegistry(mapOf(Aead::class.java to wrapper)))
    }

    @After
    fun unregister() {
        MutablePrimitiveRegistry.globalInstance.registry.set(PrimitiveRegistry(emptyMap()))
    }

    @Test
    fun encryptedKeysetGivesPrimitiveSet() {
        val holder = MultiRoleHolder.readEncrypted(encrypted(keyset().toByteArray()), master)
        val info = holder.toString()
        // toString prints ids in decimal, where 0x01020304 is 16909060.
        assertTrue(info, info.contains("key_id: 16909060") && info.contains("key_id: 42"))

        val set = holder.getPrimitive(Aead::class.java) as MultiRoleHolder
        val tinkPrefix = byteArrayOf(1, 1, 2, 3, 4)
        // A TINK key is listed under 1 followed by its id in big-endian bytes.
        val tinkEntry = set.lookupByKey(tinkPrefix).single() as PrimitiveEntry
        val tinkCiphertext = AesGcmJce(tinkBytes).encrypt(plain, ByteArray(0))
        assertArrayEquals(plain, (tinkEntry.primitive as Aead).decrypt(tinkCiphertext, ByteArray(0)))
        // primitive works on bare ciphertext, while fullPrimitive expects the 5-byte prefix in
        // front.
        assertArrayEquals(plain, (tinkEntry.fullPrimitive as Aead).decrypt(tinkPrefix + tinkCiphertext, ByteArray(0)))
        // RAW keys are listed under the empty prefix.
        val rawEntry = set.lookupByKey(ByteArray(0)).single() as PrimitiveEntry
        assertArrayEquals(plain, (rawEntry.primitive as Aead).decrypt(AesGcmJce(rawBytes).encrypt(plain, ByteArray(0)), ByteArray(0)))
        // A prefix built from id 42 finds nothing, because that key is RAW and listed only under
        // the empty prefix.
        assertEquals(0, set.lookupByKey(byteArrayOf(0, 0, 0, 0, 42)).size)
    }

    @Test
    fun badKeysetsAreRejected() {
        fun message(block: () -> Any?) = assertThrows(GeneralSecurityException::class.java) { block() }.message
        assertEquals("empty keyset", message { MultiRoleHolder.readEncrypted(encrypted(ByteArray(0)), master) })
        assertThrows(GeneralSecurityException::class.java) {
            // A different master key cannot decrypt the keyset. Only the exception type is
            // checked.
            MultiRoleHolder.readEncrypted(encrypted(keyset().toByteArray()), AesGcmJce(ByteArray(16)))
        }
        assertEquals(
            "invalid keyset, corrupted key material",
            message { MultiRoleHolder.readEncrypted(encrypted(byteArrayOf(-1, -1, -1)), master) }
        )
        assertEquals(
            "keyset doesn't contain a valid primary key",
            message { MultiRoleHolder.fromKeyset(keyset(KeyStatusType.DISABLED)).getPrimitive(Aead::class.java) }
        )
        // Empties the registry early, so no wrapper is registered for Aead.
        unregister()
        assertEquals(
            "No wrapper found for " + Aead::class.java.name,
            message { MultiRoleHolder.fromKeyset(keyset()).getPrimitive(Aead::class.java) }
        )
    }
}
