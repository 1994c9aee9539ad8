// Replaces the thread id map of an outside UI library.
package threadmap

/** Values by thread id, kept sorted by id. */
class ThreadMap(private val ids: LongArray, @JvmField val values: Array<Any?>) {

    /** The index of [id], or a negative number when it is missing. */
    fun find(id: Long): Int {
        return ids.binarySearch(id)
    }

    /** A copy with one more slot, for [id], which must be missing. */
    fun newWith(id: Long, value: Any?): ThreadMap {
        val at = -(find(id) + 1)
        val newIds = LongArray(ids.size + 1)
        val newValues = arrayOfNulls<Any?>(values.size + 1)
        ids.copyInto(newIds, 0, 0, at)
        ids.copyInto(newIds, at + 1, at)
        values.copyInto(newValues, 0, 0, at)
        values.copyInto(newValues, at + 1, at)
        newIds[at] = id
        newValues[at] = value
        return ThreadMap(newIds, newValues)
    }
}

object ThreadMaps {
    @JvmField
    val EMPTY = ThreadMap(LongArray(0), arrayOfNulls(0))
}
