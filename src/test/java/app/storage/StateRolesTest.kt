/*
 * Tests five MultiRoleHolder roles. They are a per-thread value, getting and replacing a view
 * model in a ViewModelStore, removing one saveable value provider, a record that reports done when
 * its state or its parent's state changes, and a walk down and up a layout node tree.
 * onOtherThread runs a block on a new thread and joins it, so the result is set before it returns.
 */
package app.storage

import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.Owner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import extras.CreationExtras
import functions.ValueProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import saveable.SaveableRegistry
import state.ValueState
import viewmodel.ViewModelKey

@RunWith(RobolectricTestRunner::class)
class StateRolesTest {

    open class Model : ViewModel() {
        /**
         * Set by onCleared, so tests can see that a replaced model was cleared.
         */
        var cleared = false

        override fun onCleared() {
            cleared = true
        }
    }

    class OtherModel : Model()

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
        // A fresh thread starts with no value, so get returns null.
        assertNull(onOtherThread { holder.get() })
    }

    @Test
    fun viewModelIsMadeOnceAndReplacedByClass() {
        val store = ViewModelStore()
        val keys = ArrayList<Any?>()
        val requeried = ArrayList<ViewModel>()
        val factory = object : ViewModelProvider.OnRequeryFactory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Records the key the holder puts into the extras, to check that it is passed
                // along.
                keys.add(extras.map[ViewModelKey.INSTANCE])
                return modelClass.getDeclaredConstructor().newInstance()
            }

            override fun onRequery(viewModel: ViewModel) {
                requeried.add(viewModel)
            }
        }
        val holder = MultiRoleHolder(store, factory, CreationExtras())
        // The first call creates the model through the factory and stores it under the key.
        val model = holder.getViewModel("key", Model::class) as Model
        assertSame(model, store.map["key"])
        assertEquals(listOf("key"), keys)
        assertSame(model, holder.getViewModel("key", Model::class))
        // A second request for the same class returns the stored model and reports it to onRequery
        // instead of creating a new one.
        assertEquals(listOf(model), requeried)

        // Asking for a different class under the same key clears the old model and stores a new
        // one.
        val other = holder.getViewModel("key", OtherModel::class)
        assertTrue(other is OtherModel)
        assertTrue(model.cleared)
        assertSame(other, store.map["key"])
    }

    @Test
    fun factoryWithOnlyOldestCreateWorks() {
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.getDeclaredConstructor().newInstance()
        }
        // A factory that only implements create(Class) must still produce the model.
        assertTrue(MultiRoleHolder(ViewModelStore(), factory, CreationExtras()).getViewModel("k", Model::class) is Model)
    }

    @Test
    fun unregisterRemovesOneProvider() {
        val registry = SaveableRegistry()
        val first = ValueProvider { 1 }
        val second = ValueProvider { 2 }
        registry.valueProviders["key"] = mutableListOf(first, second)
        // Only the given provider is removed. The key stays while others remain, and is dropped
        // once its list is empty.
        MultiRoleHolder(registry, "key", first).unregister()
        assertEquals(listOf(second), registry.valueProviders["key"])
        MultiRoleHolder(registry, "key", second).unregister()
        assertFalse(registry.valueProviders.containsKey("key"))
    }

    @Test
    fun stateRecordIsDoneWhenStateOrParentChanges() {
        val parentState = ValueState("a")
        val state = ValueState("b")
        // The record watches state and links to a parent record that watches parentState.
        val record = MultiRoleHolder(state, MultiRoleHolder(parentState, null))
        assertFalse(record.isDone())
        state.value = "c"
        assertTrue(record.isDone())
        state.value = "b"
        // Setting the starting value back makes the record not done again, so done depends on the
        // current value, not on whether a write happened.
        assertFalse(record.isDone())
        parentState.value = "z"
        // A change in the parent's state alone is enough.
        assertTrue(record.isDone())
    }

    @Test
    fun nodeWalk() {
        var invalidated = 0
        val root = LayoutNode(object : Owner {
            override fun invalidate() {
                invalidated++
            }
        })
        root.children.add(LayoutNode(null))
        val walk = MultiRoleHolder(root)
        // down pushes each value to become current, and up returns to the previous one.
        walk.down("a")
        walk.down("b")
        assertEquals("b", walk.getCurrent())
        walk.up()
        assertEquals("a", walk.getCurrent())
        walk.clear()
        // clear goes back to the root and removes the root's children.
        assertSame(root, walk.getCurrent())
        assertTrue(root.children.isEmpty())
        // With nothing pushed, up throws.
        assertThrows(IllegalStateException::class.java) { walk.up() }
        walk.invalidateOwner()
        assertEquals(1, invalidated)
        // A node without an owner must be invalidated without throwing.
        MultiRoleHolder(LayoutNode(null)).invalidateOwner()
    }
}
