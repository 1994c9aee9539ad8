// Replaces the shared drawable manager and the font callback of an outside support library.
package androidx.appcompat.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import drawables.DrawableResources

class ResourceManager {
    /** The drawable of [id], themed by the context; an unknown id throws. */
    fun d(context: Context, id: Int, failIfNotKnown: Boolean): Drawable? {
        return DrawableResources.getDrawable(context, id)
    }
}

class v_2 {
    @JvmField
    val a = ResourceManager()

    companion object {
        private val shared = v_2()

        @JvmStatic
        fun a(): v_2 {
            return shared
        }
    }
}

/** Told of a font once it is loaded. */
interface X_2 {
    fun onFontRetrieved(typeface: Typeface)
}
