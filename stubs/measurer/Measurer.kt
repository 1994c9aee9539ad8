// Replaces the widget measurer of an outside layout library; callers hand it in.
package measurer

import constraint.ConstraintWidget
import measure.Measure

interface Measurer {
    fun measure(widget: ConstraintWidget, measure: Measure)
}
