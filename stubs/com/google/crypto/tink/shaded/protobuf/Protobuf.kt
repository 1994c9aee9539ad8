// Short names for the parts of Tink's shaded protobuf that the project calls.
package com.google.crypto.tink.shaded.protobuf

typealias C_2 = InvalidProtocolBufferException

object o_2 {
    /** The empty extension registry. */
    @JvmStatic
    fun a(): ExtensionRegistryLite {
        return ExtensionRegistryLite.getEmptyRegistry()
    }
}
