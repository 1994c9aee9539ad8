// Replaces the header parsing helper of an outside image loading library.
package headers

import bitmap.BufferedImageStream
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import loading.HeaderParser
import pool.ArrayPool

object HeaderParserUtils {
    /** Asks each parser from the stream's start; the first answer other than UNKNOWN wins. */
    @JvmStatic
    fun getType(arrayPool: ArrayPool, stream: BufferedImageStream, parsers: List<*>): ImageType {
        try {
            for (parser in parsers) {
                stream.reset()
                val type = (parser as HeaderParser).getType(stream)
                if (type != ImageType.UNKNOWN) {
                    return type
                }
            }
            return ImageType.UNKNOWN
        } finally {
            stream.reset()
        }
    }
}
