// Replaces the transcoder types of an outside image loading library.
package transcode

import engine.Resource
import gif.GifDrawable
import loading.Options

interface ResourceTranscoder {
    fun transcode(resource: Resource, options: Options): Resource?
}

/** A GIF drawable to its bytes. */
class GifTranscoder : ResourceTranscoder {

    override fun transcode(resource: Resource, options: Options): Resource? {
        val bytes = (resource.get() as GifDrawable).data
        return Resource { bytes }
    }
}
