// Replaces the emoji metadata repository of an outside emoji library.
package metadata

import android.util.SparseArray
import emoji.EmojiNode
import emoji.EmojiRasterizer

/** The trie of emoji sequences. */
class EmojiMetadata {
    val root = EmojiNode()

    fun add(codePoints: IntArray, rasterizer: EmojiRasterizer) {
        var node = root
        for (cp in codePoints) {
            val children = node.children ?: SparseArray<EmojiNode>().also { node.children = it }
            node = children.get(cp) ?: EmojiNode().also { children.put(cp, it) }
        }
        node.data = rasterizer
    }
}
