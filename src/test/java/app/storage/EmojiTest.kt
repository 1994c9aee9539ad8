/*
 * Tests emoji lookup against a small EmojiMetadata. It holds a single code point, a
 * zero-width-joiner sequence, and the digit '1', whose entry lacks default emoji presentation.
 * find records the start-end of every span that findEmojiSegments reports to the callback, which
 * shows how the max count and variation selectors change matching. Other tests check that excluded
 * sequences set a bit in the rasterizer cache, and that the delete key removes a whole span.
 */
package app.storage

import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.view.KeyEvent
import emoji.EmojiCallback
import emoji.EmojiRasterizer
import emoji.EmojiSpan
import emoji.GlyphChecker
import flatbuffer.MetadataItem
import java.nio.ByteBuffer
import java.nio.ByteOrder
import metadata.EmojiMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sync.Lock

@RunWith(RobolectricTestRunner::class)
class EmojiTest {
    private val grinning = rasterizer(true)
    private val couple = rasterizer(true)
    private val metadata = EmojiMetadata().apply {
        add(intArrayOf(0x1F600), grinning)
        add(intArrayOf(0x1F468, 0x200D, 0x1F469), couple)
        add(intArrayOf('1'.code), rasterizer(false))
    }

    // a flatbuffer table whose field 1 (vtable offset 6) is the default emoji presentation flag
    private fun rasterizer(emojiPresentation: Boolean): EmojiRasterizer {
        val buffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putShort(0, 8).putShort(2, 8).putShort(4, 0).putShort(6, 4).putInt(8, 8)
        buffer.put(12, if (emojiPresentation) 1 else 0)
        return EmojiRasterizer(MetadataItem(buffer, 8))
    }

    private fun holder(excluded: Set<IntArray> = emptySet()) = MultiRoleHolder(metadata, Lock(14), GlyphChecker(TextPaint()), excluded)

    private fun find(text: String, max: Int = 10): Any? {
        val found = ArrayList<String>()
        val callback = object : EmojiCallback {
            override fun handleEmoji(chars: CharSequence, start: Int, end: Int, rasterizer: EmojiRasterizer?): Boolean {
                found.add("$start-$end")
                return true
            }

            override fun getResult(): Any? = found
        }
        return holder().findEmojiSegments(text, 0, text.length, max, true, callback)
    }

    @Test
    fun emojiAreFoundInText() {
        // Surrogate pairs count as two chars. The grinning face spans 1-3 and the three-code-point
        // couple spans 4-9 (2 + 1 + 2 chars). The trailing '1' has no emoji presentation, so it is
        // not reported.
        assertEquals(listOf("1-3", "4-9"), find("a\uD83D\uDE00b\uD83D\uDC68\u200D\uD83D\uDC69c1"))
    }

    @Test
    fun matchingRules() {
        // With max 1, the scan stops after the first match.
        assertEquals(listOf("1-3"), find("a\uD83D\uDE00b\uD83D\uDC68\u200D\uD83D\uDC69c1", 1))
        assertEquals(emptyList<String>(), find("1"))
        // U+FE0E asks for text presentation, so the grinning face is not reported.
        assertEquals(emptyList<String>(), find("\uD83D\uDE00\uFE0E"))
        // U+FE0F after '1' asks for emoji presentation, so '1' plus the selector is reported as
        // 0-2.
        assertEquals(listOf("0-2"), find("1\uFE0F"))
        // An emoji at the very end of the text is still found.
        assertEquals(listOf("1-3"), find("a\uD83D\uDE00"))
    }

    @Test
    fun excludedSequenceIsMarked() {
        holder(setOf(intArrayOf(0x1F600)))
        // Bit 4 of cache marks an excluded sequence. Only the excluded grinning face gets it.
        assertEquals(4, grinning.cache and 4)
        assertEquals(0, couple.cache and 4)
    }

    @Test
    fun deleteKeyRemovesWholeSpan() {
        val text = SpannableStringBuilder("a\uD83D\uDE00b")
        text.setSpan(EmojiSpan(), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val delete = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
        Selection.setSelection(text, 1, 3)
        // Delete with a ranged selection is not handled, so the call returns false.
        assertFalse(MultiRoleHolder.handleDeleteKey(text, delete, false))
        Selection.setSelection(text, 3)
        val shifted = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, KeyEvent.META_SHIFT_ON)
        // Delete with shift held is not handled either, and the text keeps all four chars.
        assertFalse(MultiRoleHolder.handleDeleteKey(text, shifted, false))
        assertEquals(4, text.length)
        // With the cursor just after the span, one delete removes both surrogate chars together.
        assertTrue(MultiRoleHolder.handleDeleteKey(text, delete, false))
        assertEquals("ab", text.toString())
    }
}
