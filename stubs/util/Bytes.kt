// Replaces an immutable byte sequence type from an outside library.
package util

class Bytes private constructor(val data: ByteArray) {

    override fun equals(other: Any?): Boolean {
        return other is Bytes && data.contentEquals(other.data)
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    companion object {
        @JvmStatic
        fun copyFrom(bytes: ByteArray): Bytes {
            return Bytes(bytes.copyOf())
        }
    }
}
