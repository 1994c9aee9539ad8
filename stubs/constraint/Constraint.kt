// Replaces the constraint widgets of an outside layout library; the solver behind layout() is a plain stand-in.
package constraint

/** A widget; behaviours: 0 fixed, 1 wrap content, 2 match parent, 3 match constraints. */
open class ConstraintWidget {
    @JvmField
    val dimensionBehaviors = IntArray(2)
    @JvmField
    var dimensionRatio = 0.0f
    @JvmField
    val resolvedMatchConstraintDefault = IntArray(2)
    @JvmField
    var hasBaseline = false
    private var width = 0
    private var height = 0
    private var baselineDistance = 0

    fun getWidth(): Int {
        return width
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun getHeight(): Int {
        return height
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun getBaselineDistance(): Int {
        return baselineDistance
    }

    fun setBaselineDistance(distance: Int) {
        baselineDistance = distance
    }
}

class DependencyGraph {
    @JvmField
    var needBuildGraph = false
}

class ConstraintContainer : ConstraintWidget() {
    @JvmField
    var minWidth = 0
    @JvmField
    var minHeight = 0
    @JvmField
    var pass = 0
    @JvmField
    val children = ArrayList<ConstraintWidget>()
    @JvmField
    val dependencyGraph = DependencyGraph()
    // the pass of the last layout, -1 before any
    @JvmField
    var laidOutPass = -1

    /** Stand-in for the solver: only keeps the size within the minimums and records the pass. */
    fun layout() {
        setWidth(maxOf(getWidth(), minWidth))
        setHeight(maxOf(getHeight(), minHeight))
        laidOutPass = pass
    }
}
