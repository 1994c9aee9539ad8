/*
 * Checks MultiRoleHolder as a reader of theme attributes and as a cached source of the platform
 * locale list. The attribute test compares the holder's colour, drawable and font results against
 * what the context's theme gives for the same attributes. That includes a colour with no resource
 * behind it and an attribute the theme leaves unset. The locale test changes the default
 * LocaleList and restores it in finally, so later tests see the original.
 */
package app.storage

import android.os.LocaleList
import intl.TextLocale
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StyledAttributesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun themeAttributesResolveResources() {
        val attrs = intArrayOf(android.R.attr.textColorPrimary, android.R.attr.listDivider, android.R.attr.panelColorBackground, android.R.attr.fontFamily)
        // obtainStyledAttributes expects attribute ids in ascending order, so indices are looked
        // up only after sorting.
        attrs.sort()
        val holder = MultiRoleHolder.obtainStyledAttributes(context, null, attrs, 0)
        val textColor = attrs.indexOf(android.R.attr.textColorPrimary)
        val divider = attrs.indexOf(android.R.attr.listDivider)
        val unset = attrs.indexOf(android.R.attr.fontFamily)
        val theme = context.obtainStyledAttributes(attrs)

        val colors = holder.getColorStateList(textColor)!!
        assertTrue(colors.isStateful)
        // The list must match the one loaded from the same resource id.
        assertEquals(context.getColorStateList(theme.getResourceId(textColor, 0)).toString(), colors.toString())
        // a colour given as a value, with no resource behind it
        val panel = attrs.indexOf(android.R.attr.panelColorBackground)
        assertEquals(0, theme.getResourceId(panel, 0))
        // With no resource, the holder must build a list whose default is the raw colour.
        assertEquals(theme.getColor(panel, 0), holder.getColorStateList(panel)!!.defaultColor)
        val drawable = context.getDrawable(theme.getResourceId(divider, 0))!!.javaClass
        assertEquals(drawable, holder.getDrawable(divider)!!.javaClass)
        assertEquals(drawable, holder.getDrawableIfKnown(divider)!!.javaClass)
        // An unset attribute gives null from every drawable and font getter.
        assertNull(holder.getDrawable(unset))
        assertNull(holder.getDrawableIfKnown(unset))
        assertNull(holder.getFont(unset, 0, null))
        holder.recycle()
        theme.recycle()
    }

    @Test
    fun localeListFollowsPlatform() {
        val saved = LocaleList.getDefault()
        try {
            val holder = MultiRoleHolder(14)
            val first = holder.getLocale()
            assertEquals(saved.toLanguageTags(), first.list.joinToString(",") { ((it as TextLocale).platformValue.value as Locale).toLanguageTag() })
            // While the default is unchanged, the same object comes back.
            assertSame(first, holder.getLocale())
            LocaleList.setDefault(LocaleList(Locale.FRANCE, Locale.JAPAN))
            val changed = holder.getLocale()
            // After the default changes, a new list is built holding the new locales in order.
            assertNotSame(first, changed)
            assertEquals(listOf(Locale.FRANCE, Locale.JAPAN), changed.list.map { (it as TextLocale).platformValue.value })
        } finally {
            LocaleList.setDefault(saved)
        }
    }
}
