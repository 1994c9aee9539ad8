// Replaces function types of an outside library.
package functions

/** Gives the value to save. */
fun interface ValueProvider {
    fun provide(): Any?
}

interface ResultHandler
