// Replaces the argument checks of an outside image loading library.
package checks

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T {
        if (value == null) {
            throw NullPointerException(message)
        }
        return value
    }
}
