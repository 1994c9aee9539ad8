// Replaces the font resource loader of an outside support library.
package fonts

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat

object FontResources {
    /** Loads the font resource [id] in [style] and tells [callback] of it. */
    @JvmStatic
    fun loadFont(
        context: Context,
        id: Int,
        value: TypedValue,
        style: Int,
        callback: ResourcesCompat.FontCallback?,
        isRequestFromLayoutInflator: Boolean,
        isCachedOnly: Boolean
    ): Typeface? {
        context.resources.getValue(id, value, true)
        val typeface = Typeface.create(context.resources.getFont(id), style)
        callback?.onFontRetrieved(typeface)
        return typeface
    }
}
