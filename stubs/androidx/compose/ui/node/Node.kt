// Replaces a layout node and its owner of an outside UI library.
package androidx.compose.ui.node

/** The host that draws the nodes. */
interface Owner {
    fun invalidate()
}

class a_2(@JvmField var t: Owner?) {
    @JvmField
    val children = ArrayList<a_2>()

    /** Removes all children. */
    fun J() {
        children.clear()
    }
}
