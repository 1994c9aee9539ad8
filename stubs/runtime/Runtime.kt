// Replaces the thread and error helpers of an outside UI runtime.
package runtime

import android.os.Looper

object Threads {
    val mainThreadId: Long
        get() = Looper.getMainLooper().thread.id
}

object Errors {
    @JvmStatic
    fun fail(message: String): Nothing {
        throw IllegalStateException(message)
    }
}
