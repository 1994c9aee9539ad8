// Replaces a failure type and an emoji sequence callback of outside libraries.
package rpc

import emoji.EmojiCallback
import emoji.EmojiRasterizer

class UncheckedFailure(message: String, cause: Throwable?) : RuntimeException(message, cause)

/** Marks the emoji that spans the whole of [text] as excluded (bit 2 of its cache). */
class SequenceCallback(val text: String, val kind: Int) : EmojiCallback {

    override fun handleEmoji(chars: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer?): Boolean {
        if (start == 0 && end == text.length && rasterizer != null) {
            rasterizer.cache = rasterizer.cache or 4
        }
        return true
    }

    override fun getResult(): Any? {
        return null
    }
}
