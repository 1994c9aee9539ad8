// Replaces the emoji matching types of an outside emoji library.
package emoji

import android.text.TextPaint
import flatbuffer.MetadataItem

/** One emoji of the metadata; [cache] holds the glyph state (bits 0-1) and the exclusion bit (bit 2). */
class EmojiRasterizer(private val item: MetadataItem) {
    @JvmField
    var cache: Int = 0

    fun getMetadataItem(): MetadataItem {
        return item
    }
}

/** Walks the emoji trie one code point at a time. */
class EmojiStateMachine(private val root: EmojiNode) {
    // 1: not walking, 2: walking a sequence
    @JvmField
    var state: Int = 1
    @JvmField
    var currentNode: Any? = root
    @JvmField
    var depth: Int = 0
    @JvmField
    var flushNode: Any? = null
    @JvmField
    var lastCodepoint: Int = 0

    constructor() : this(EmojiNode())

    fun reset() {
        state = 1
        currentNode = root
        depth = 0
    }

    fun isEmojiPresentation(): Boolean {
        val data = (currentNode as EmojiNode).data
        if (data != null) {
            // field 1 of the item, a bool: the emoji has default emoji presentation
            val item = data.getMetadataItem()
            val offset = item.offset(6)
            if (offset != 0 && item.buffer.get(offset + item.position).toInt() != 0) {
                return true
            }
        }
        return lastCodepoint == 0xFE0F
    }
}

class GlyphChecker(@JvmField val paint: TextPaint) {
    companion object {
        @JvmField
        val builderCache = ThreadLocal<StringBuilder>()
    }
}

/** Gets each emoji that is found; returning false stops the search. */
interface EmojiCallback {
    fun handleEmoji(chars: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer?): Boolean

    fun getResult(): Any?
}

/** Marks the text of one emoji. */
class EmojiSpan
