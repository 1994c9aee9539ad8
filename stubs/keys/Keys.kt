// Replaces the keyset helpers of an outside crypto library; the work is handed on to Tink.
package keys

import app.storage.MultiRoleHolder
import com.google.crypto.tink.Key
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.KeysetInfo
import com.google.crypto.tink.proto.OutputPrefixType
import com.google.crypto.tink.shaded.protobuf.ByteString
import java.io.ByteArrayInputStream
import java.io.InputStream

/** Reads a serialised keyset from its bytes. */
class KeysetReader(bytes: ByteArray) {
    val stream: InputStream = ByteArrayInputStream(bytes)
}

class KeyEntry(val key: Key)

object KeysetUtil {
    @JvmStatic
    fun getKeysetInfo(keyset: Keyset): KeysetInfo {
        val info = KeysetInfo.newBuilder().setPrimaryKeyId(keyset.getPrimaryKeyId())
        for (key in keyset.getKeyList()) {
            info.addKeyInfo(
                KeysetInfo.KeyInfo.newBuilder()
                    .setTypeUrl(key.getKeyData().getTypeUrl())
                    .setStatus(key.getStatus())
                    .setOutputPrefixType(key.getOutputPrefixType())
                    .setKeyId(key.getKeyId())
            )
        }
        return info.build()
    }
}

object Registry {
    /** The primitive from a key manager of Tink's legacy registry. */
    @JvmStatic
    fun getPrimitive(typeUrl: String, value: ByteString, primitiveClass: Class<*>): Any? {
        return com.google.crypto.tink.Registry.getPrimitive(typeUrl, value, primitiveClass)
    }

    /** The primitive that Tink's internal registry builds from a parsed key. */
    @JvmStatic
    fun getFullPrimitive(key: Key, primitiveClass: Class<*>): Any? {
        return com.google.crypto.tink.internal.MutablePrimitiveRegistry.globalInstance().getPrimitive(key, primitiveClass)
    }
}

/** A key's output prefix, compared by content so that it can key a map. */
class PrefixKey(bytes: ByteArray) {
    private val bytes = bytes.copyOf()

    override fun equals(other: Any?): Boolean {
        return other is PrefixKey && bytes.contentEquals(other.bytes)
    }

    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }
}

/** One key's primitives in a primitive set: the full one and the legacy one, either may be null. */
class PrimitiveEntry(
    val fullPrimitive: Any?,
    val primitive: Any?,
    val keyId: Int,
    val outputPrefixType: OutputPrefixType
)

/** Turns a primitive set into the primitive a caller asked for; registered by the program that uses it. */
interface PrimitiveWrapper {
    fun getInputPrimitiveClass(): Class<*>

    fun wrap(primitiveSet: MultiRoleHolder): Any?
}
