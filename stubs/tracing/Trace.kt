// Stands in for an outside tracing library's hooks: they mark where a task begins and record nothing.
package tracing

object Trace {
    @JvmStatic
    fun beginTask() {}

    @JvmStatic
    fun attachTag() {}

    @JvmStatic
    fun linkIn() {}
}
