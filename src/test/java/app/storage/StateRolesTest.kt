package app.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateRolesTest {

    private fun onOtherThread(block: () -> Any?): Any? {
        var result: Any? = null
        val thread = Thread { result = block() }
        thread.start()
        thread.join()
        return result
    }

    @Test
    fun threadValueIsKeptPerThread() {
        val holder = MultiRoleHolder(19)
        holder.set("main")
        assertEquals("other", onOtherThread {
            holder.set("other")
            holder.get()
        })
        assertEquals("main", holder.get())
        assertNull(onOtherThread { holder.get() })
    }
}
