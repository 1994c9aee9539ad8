// Replaces the argument checks of an outside library.
package base

object Checks {
    @JvmStatic
    fun <T> checkNotNull(value: T?, name: String): T {
        if (value == null) {
            throw NullPointerException(name)
        }
        return value
    }
}
