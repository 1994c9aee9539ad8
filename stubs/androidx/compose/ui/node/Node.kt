// Replaces a layout node and its owner of an outside UI library.
package androidx.compose.ui.node

/** The host that draws the nodes. */
interface Owner {
    fun invalidate()
}

class LayoutNode(@JvmField var owner: Owner?) {
    @JvmField
    val children = ArrayList<LayoutNode>()

    /** Removes all children. */
    fun removeAll() {
        // Only clears the list; Compose also detaches each child from its owner.
        children.clear()
    }
}
