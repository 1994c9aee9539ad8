// Replaces the view model, its store and its factories of an outside lifecycle library.
package androidx.lifecycle

import extras.CreationExtras
import kotlin.reflect.KClass

/** A view model. */
open class s0_2 {

    protected open fun onCleared() {}

    fun `clear$lifecycle_viewmodel_release`() {
        onCleared()
    }
}

/** The view models by key. */
class x0_2 {
    @JvmField
    val a = LinkedHashMap<String, s0_2>()
}

/** Makes view models; each form by default hands on to the older one. */
interface u0_2 {
    fun create(modelClass: KClass<*>, extras: CreationExtras): s0_2 {
        @Suppress("UNCHECKED_CAST")
        return create(modelClass.java as Class<s0_2>, extras)
    }

    fun <T : s0_2> create(modelClass: Class<T>, extras: CreationExtras): T {
        return create(modelClass)
    }

    fun <T : s0_2> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException("create is not implemented by " + javaClass.name)
    }
}

/** A factory that is also told of each stored model it is asked for again. */
interface w0_2 : u0_2 {
    fun a(model: s0_2)
}
