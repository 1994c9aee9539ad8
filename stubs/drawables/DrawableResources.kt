// Replaces the drawable resource loader of an outside support library.
package drawables

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableResources {
    /** The drawable of [id], resolved against the context's theme. */
    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? {
        return context.getDrawable(id)
    }
}
