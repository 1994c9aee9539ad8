// Replaces the shared drawable manager and the font callback of an outside support library.
package androidx.appcompat.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class ResourceManager {
    /** The drawable of [id]; an unknown id throws when [failIfNotKnown], else gives null. */
    fun d(context: Context, id: Int, failIfNotKnown: Boolean): Drawable? {
        return try {
            context.getDrawable(id)
        } catch (e: Resources.NotFoundException) {
            if (failIfNotKnown) {
                throw e
            }
            null
        }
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
