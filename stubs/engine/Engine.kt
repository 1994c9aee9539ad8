// Replaces the resource and engine types of an outside image loading library.
package engine

/** A loaded value. */
fun interface Resource {
    fun get(): Any
}

class EngineJob

class Engine
