// Replaces the serialization and primitive registries of an outside crypto library; parsing is handed on to Tink.
package registry

import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.Key
import com.google.crypto.tink.internal.MutableSerializationRegistry
import com.google.crypto.tink.internal.ProtoKeySerialization
import java.util.concurrent.atomic.AtomicReference
import keys.PrimitiveWrapper

class SerializationRegistry {

    fun parseKey(serialization: ProtoKeySerialization): Key {
        return MutableSerializationRegistry.globalInstance().parseKey(serialization, InsecureSecretKeyAccess.get())
    }

    companion object {
        @JvmField
        val globalInstance = SerializationRegistry()
    }
}

/** The registered wrappers, by the primitive class that each one gives. */
class PrimitiveRegistry(val wrappers: Map<Class<*>, PrimitiveWrapper>)

class MutablePrimitiveRegistry {
    val registry = AtomicReference(PrimitiveRegistry(emptyMap()))

    companion object {
        @JvmField
        val globalInstance = MutablePrimitiveRegistry()
    }
}
