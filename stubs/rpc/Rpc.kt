// grpc's call types under the names the project uses, and two small callback and failure types.
package rpc

import emoji.EmojiCallback
import emoji.EmojiRasterizer

typealias Status = io.grpc.Status
typealias StatusCode = io.grpc.Status.Code
typealias Metadata = io.grpc.Metadata
typealias MethodType = io.grpc.MethodDescriptor.MethodType
typealias CallListener = io.grpc.ClientCall.Listener<Any?>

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
