// Replaces the shared drawable manager of an outside support library.
package androidx.appcompat.widget

import android.content.Context
import android.graphics.drawable.Drawable
import drawables.DrawableResources

class ResourceManagerInternal {
    /** The drawable of [id], themed by the context; an unknown id throws. */
    fun getDrawable(context: Context, id: Int, failIfNotKnown: Boolean): Drawable? {
        return DrawableResources.getDrawable(context, id)
    }
}

class AppCompatDrawableManager {
    @JvmField
    val resourceManager = ResourceManagerInternal()

    companion object {
        private val shared = AppCompatDrawableManager()

        @JvmStatic
        fun get(): AppCompatDrawableManager {
            return shared
        }
    }
}
