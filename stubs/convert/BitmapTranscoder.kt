// Replaces the bitmap to bytes transcoder of an outside image loading library.
package convert

import android.graphics.Bitmap
import engine.Resource
import java.io.ByteArrayOutputStream
import loading.Options
import transcode.ResourceTranscoder

class BitmapTranscoder(private val format: Bitmap.CompressFormat, private val quality: Int) : ResourceTranscoder {

    override fun transcode(resource: Resource, options: Options): Resource? {
        val out = ByteArrayOutputStream()
        (resource.get() as Bitmap).compress(format, quality, out)
        // The input resource is left as it is; Glide's bitmap to bytes transcoder recycles it.
        val bytes = out.toByteArray()
        return Resource { bytes }
    }
}
