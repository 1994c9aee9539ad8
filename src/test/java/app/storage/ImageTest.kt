/*
 * Tests MultiRoleHolder in two roles. The first reads an image's type and bitmap from either an
 * InputStream or a ParcelFileDescriptor. A 3x2 bitmap compressed to PNG and to JPEG is the input,
 * and plain text must come back UNKNOWN. The second role transcodes drawables to bytes. A
 * BitmapDrawable must become PNG bytes, a GifDrawable's bytes must pass through, and any other
 * drawable must give null.
 */
package app.storage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import convert.BitmapTranscoder
import engine.Resource
import gif.GifDrawable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import loading.HeaderParser
import loading.Options
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pool.ArrayPool
import pool.BitmapPool
import transcode.GifTranscoder

@RunWith(RobolectricTestRunner::class)
class ImageTest {
    private val bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)

    private fun parser(type: ImageType, vararg magic: Int) = object : HeaderParser {
        override fun getType(stream: InputStream): ImageType {
            // Reads one byte per magic value and stops at the first mismatch, because all
            // short-circuits. Only a full match returns type.
            return if (magic.all { stream.read() == it }) type else ImageType.UNKNOWN
        }
    }

    // the first reads bytes and knows nothing, so the others only work on a rewound stream
    private val parsers = arrayListOf(parser(ImageType.GIF, 'G'.code), parser(ImageType.PNG, 0x89, 'P'.code), parser(ImageType.JPEG, 0xFF, 0xD8))

    private fun compressed(format: Bitmap.CompressFormat): ByteArray {
        val out = ByteArrayOutputStream()
        // PNG ignores the quality value of 100, while JPEG uses it.
        bitmap.compress(format, 100, out)
        return out.toByteArray()
    }

    private fun fromDescriptor(bytes: ByteArray): MultiRoleHolder {
        // The descriptor path needs a real file, so the bytes go to a temp file that is removed
        // when the JVM exits.
        val file = File.createTempFile("image", null)
        file.deleteOnExit()
        file.writeBytes(bytes)
        return MultiRoleHolder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), parsers, ArrayPool())
    }

    @Test
    fun imageTypeFromStreamAndDescriptor() {
        for ((format, type) in listOf(Bitmap.CompressFormat.PNG to ImageType.PNG, Bitmap.CompressFormat.JPEG to ImageType.JPEG)) {
            val bytes = compressed(format)
            // Both sources must report the same type and decode to the original 3x2 size.
            for (holder in listOf(MultiRoleHolder(ArrayPool(), ByteArrayInputStream(bytes), parsers), fromDescriptor(bytes))) {
                assertEquals(type, holder.getImageType())
                val decoded = holder.decodeBitmap(BitmapFactory.Options())!!
                assertEquals(3, decoded.width)
                assertEquals(2, decoded.height)
            }
        }
        val text = "not an image".toByteArray()
        // The text's first byte matches no parser's first magic byte, so every parser answers
        // UNKNOWN.
        assertEquals(ImageType.UNKNOWN, MultiRoleHolder(ArrayPool(), ByteArrayInputStream(text), parsers).getImageType())
        assertEquals(ImageType.UNKNOWN, fromDescriptor(text).getImageType())
    }

    @Test
    fun drawablesTranscodeToBytes() {
        val transcoder = MultiRoleHolder(BitmapPool(), BitmapTranscoder(Bitmap.CompressFormat.PNG, 100), GifTranscoder(), 0)
        val resources = RuntimeEnvironment.getApplication().resources
        val png = transcoder.transcode(Resource { BitmapDrawable(resources, bitmap) }, Options())!!.get() as ByteArray
        val decoded = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(3, decoded.width)
        assertEquals(2, decoded.height)
        val gif = "GIF89a".toByteArray()
        // GIF bytes must come back unchanged.
        assertArrayEquals(gif, transcoder.transcode(Resource { GifDrawable(gif) }, Options())!!.get() as ByteArray)
        // A ColorDrawable is neither a bitmap nor a GIF, so the result must be null.
        assertNull(transcoder.transcode(Resource { ColorDrawable() }, Options()))
    }
}
