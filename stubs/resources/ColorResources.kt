// Replaces the colour resource loader of an outside support library.
package resources

import android.content.Context
import android.content.res.ColorStateList

object ColorResources {
    /** The colour state list of [id], resolved against the context's theme. */
    @JvmStatic
    fun getColorStateList(context: Context, id: Int): ColorStateList? {
        return context.getColorStateList(id)
    }
}
