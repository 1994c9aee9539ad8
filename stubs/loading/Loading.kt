// Replaces the header parser, load options and load source types of an outside image loading library.
package loading

import com.bumptech.glide.load.ImageHeaderParser.ImageType
import java.io.InputStream

/** Tells an image's type from its first bytes; callers hand these in. */
interface HeaderParser {
    fun getType(stream: InputStream): ImageType
}

class Options

class LoadSource
