/*
 * Covers two separate MultiRoleHolder roles. The first is a constraint-layout helper that picks
 * out children, measures a widget through a Measurer, and sets the container's size. The second
 * makes reflective calls to optional methods on an SSLSocket, matched by name, return type and
 * parameter types. The socket test also checks how missing methods and exceptions from the target
 * method surface through invoke, invokeOptional and invokeWithoutCheckedException.
 */
package app.storage

import constraint.ConstraintContainer
import constraint.ConstraintWidget
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import measure.Measure
import measurer.Measurer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeasureAndSocketTest {

    private fun widget(horizontal: Int, vertical: Int) = ConstraintWidget().apply {
        dimensionBehaviors[0] = horizontal
        dimensionBehaviors[1] = vertical
    }

    @Test
    fun widgetsAreMeasuredAndSolved() {
        val container = ConstraintContainer()
        // The two widgets with behaviour 3 on one axis are expected in secondary. The middle
        // child, with behaviours 0 and 1, is left out.
        val variable = listOf(widget(3, 0), widget(0, 3))
        container.children.addAll(listOf(variable[0], widget(0, 1), variable[1]))
        val holder = MultiRoleHolder(container)
        holder.updateHierarchy(container)
        assertEquals(variable, holder.secondary)
        // Updating the hierarchy must mark the dependency graph for rebuilding.
        assertTrue(container.dependencyGraph.needBuildGraph)

        val widget = widget(3, 3).apply {
            setWidth(10)
            setHeight(20)
            dimensionRatio = 1.5f
            resolvedMatchConstraintDefault[0] = 4
        }
        var seen = ""
        val measurer = object : Measurer {
            override fun measure(widget: ConstraintWidget, measure: Measure) {
                seen = "${measure.horizontalBehavior} ${measure.verticalBehavior} ${measure.horizontalDimension} ${measure.verticalDimension} ${measure.measureStrategy}"
                measure.measuredWidth = 30
                measure.measuredHeight = 40
                measure.measuredBaseline = 5
                measure.measuredHasBaseline = true
                measure.measuredNeedsSolverPass = true
            }
        }
        // The widget has behaviour 3 on both axes, yet the measurer must see 1 horizontally and 3
        // vertically. Sizes 10 and 20 and the strategy value pass through unchanged.
        assertTrue(holder.measure(2, widget, measurer))
        assertEquals("1 3 10 20 2", seen)
        // The measured width, height and baseline are copied onto the widget.
        assertEquals(listOf(30, 40, 5), listOf(widget.getWidth(), widget.getHeight(), widget.getBaselineDistance()))
        assertTrue(widget.hasBaseline)

        container.minWidth = -5
        container.minHeight = 7
        holder.solveLinearSystem(container, 3, 100, 200)
        // Width and height take 100 and 200. The negative minimum width becomes 0, the minimum
        // height of 7 stays, and laidOutPass records 3.
        assertEquals(listOf(100, 200, 0, 7, 3), listOf(container.getWidth(), container.getHeight(), container.minWidth, container.minHeight, container.laidOutPass))
    }

    @Test
    fun optionalSocketMethods() {
        val socket = SSLSocketFactory.getDefault().createSocket() as SSLSocket
        val stringType = arrayOf<Class<*>>(String::class.java)
        MultiRoleHolder(null, "setHostname", stringType, 0).invoke(socket, "example.com")
        // Because the return type matches, invoke returns the getter's value.
        assertEquals("example.com", MultiRoleHolder(String::class.java, "getHostname", null, 0).invoke(socket))
        // Asking for an Int return type on a String getter finds no method.
        assertNull(MultiRoleHolder(Int::class.java, "getHostname", null, 0).findMethod(socket.javaClass))

        val missing = MultiRoleHolder(null, "noSuchMethod", stringType, 0)
        assertNull(missing.findMethod(socket.javaClass))
        // A missing method makes invoke throw AssertionError, while invokeOptional silently does
        // nothing.
        assertThrows(AssertionError::class.java) { missing.invoke(socket, "x") }
        missing.invokeOptional(socket, "x")

        val rejecting = MultiRoleHolder(null, "setReceiveBufferSize", arrayOf<Class<*>>(Int::class.java), 0)
        // The socket rejects a negative buffer size, and both calls must rethrow that as
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { rejecting.invokeOptional(socket, -1) }
        assertThrows(IllegalArgumentException::class.java) { rejecting.invokeWithoutCheckedException(socket, -1) }
    }
}
