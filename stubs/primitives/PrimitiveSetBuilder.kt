// Replaces the primitive set builder of an outside crypto library.
package primitives

import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import keys.PrefixKey
import keys.PrimitiveEntry

class PrimitiveSetBuilder {
    // null once built
    var entries: ConcurrentHashMap<Any?, Any?>? = null
    var entriesInOrder: ArrayList<Any?>? = null
    var primitiveClass: Class<*>? = null
    var annotations: Any? = null
    var primaryEntry: Any? = null

    /**
     * Takes a key of any status, unlike Tink, which throws a GeneralSecurityException for a key
     * that is not ENABLED.
     */
    fun addPrimitive(fullPrimitive: Any?, legacyPrimitive: Any?, key: Keyset.Key, isPrimary: Boolean) {
        val entries = this.entries ?: throw IllegalStateException("addPrimitive cannot be called after build")
        val entry = PrimitiveEntry(fullPrimitive, legacyPrimitive, key.getKeyId(), key.getOutputPrefixType())
        val prefix = when (key.getOutputPrefixType()) {
            OutputPrefixType.TINK -> ByteBuffer.allocate(5).put(1.toByte()).putInt(key.getKeyId()).array()
            OutputPrefixType.LEGACY, OutputPrefixType.CRUNCHY -> ByteBuffer.allocate(5).put(0.toByte()).putInt(key.getKeyId()).array()
            OutputPrefixType.RAW -> ByteArray(0)
            else -> throw IllegalStateException("unknown output prefix type")
        }
        @Suppress("UNCHECKED_CAST")
        (entries.getOrPut(PrefixKey(prefix)) { ArrayList<PrimitiveEntry>() } as MutableList<PrimitiveEntry>).add(entry)
        entriesInOrder!!.add(entry)
        if (isPrimary) {
            primaryEntry = entry
        }
    }
}
