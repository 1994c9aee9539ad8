// Replaces a flatbuffer table accessor of an outside emoji library.
package flatbuffer

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A flatbuffer table that starts at [position] in [buffer]. */
class MetadataItem(buffer: ByteBuffer, @JvmField val position: Int) {
    @JvmField
    val buffer: ByteBuffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)

    /** The field's offset from the table's start, read from its vtable; 0 when the field is absent. */
    fun offset(vtableOffset: Int): Int {
        val vtable = position - buffer.getInt(position)
        return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
    }
}
