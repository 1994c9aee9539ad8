// Replaces the byte array and bitmap pools of an outside image loading library.
package pool

/** Byte arrays kept for reuse. */
class ArrayPool {
    private val arrays = ArrayList<ByteArray>()

    @Synchronized
    fun get(size: Int): ByteArray {
        val index = arrays.indexOfFirst { it.size >= size }
        return if (index >= 0) arrays.removeAt(index) else ByteArray(size)
    }

    @Synchronized
    fun put(array: ByteArray) {
        arrays.add(array)
    }
}

class BitmapPool
