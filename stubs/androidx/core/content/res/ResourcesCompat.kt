// Replaces the font callback of an outside support library.
package androidx.core.content.res

import android.graphics.Typeface

object ResourcesCompat {

    /** Told of a font once it is loaded. */
    interface FontCallback {
        /**
         * In the support library FontCallback is an abstract class that also has
         * onFontRetrievalFailed.
         */
        fun onFontRetrieved(typeface: Typeface)
    }
}
