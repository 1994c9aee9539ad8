// Replaces the buffered image stream and the bitmap resource of an outside image loading library.
package bitmap

import android.graphics.Bitmap
import engine.Resource
import java.io.BufferedInputStream
import java.io.InputStream
import pool.ArrayPool
import pool.BitmapPool

/**
 * Keeps every byte it reads, so that [reset] goes back to the start. Its buffer comes from the
 * pool and goes back on [close]; the wrapped stream stays open, it belongs to whoever opened it.
 */
class BufferedImageStream(stream: InputStream, private val arrayPool: ArrayPool) : BufferedInputStream(stream) {

    init {
        buf = arrayPool.get(8192)
        mark(Int.MAX_VALUE)
    }

    override fun close() {
        val buffer = buf ?: return
        buf = null
        arrayPool.put(buffer)
    }
}

class BitmapResource private constructor(private val bitmap: Bitmap, val pool: BitmapPool) : Resource {

    override fun get(): Any {
        return bitmap
    }

    companion object {
        @JvmStatic
        fun obtain(pool: BitmapPool, bitmap: Bitmap): BitmapResource {
            return BitmapResource(bitmap, pool)
        }
    }
}
