// Replaces the view model, its store and its factories of an outside lifecycle library.
package androidx.lifecycle

import extras.CreationExtras
import kotlin.reflect.KClass

/** A view model. */
open class ViewModel {

    protected open fun onCleared() {}

    fun `clear$lifecycle_viewmodel_release`() {
        // Only calls onCleared; the lifecycle library also closes the model's closeables first.
        onCleared()
    }
}

/** The view models by key. */
class ViewModelStore {
    @JvmField
    val map = LinkedHashMap<String, ViewModel>()
}

object ViewModelProvider {

    /** Makes view models; each form by default hands on to the older one. */
    interface Factory {
        fun create(modelClass: KClass<*>, extras: CreationExtras): ViewModel {
            @Suppress("UNCHECKED_CAST")
            return create(modelClass.java as Class<ViewModel>, extras)
        }

        fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return create(modelClass)
        }

        fun <T : ViewModel> create(modelClass: Class<T>): T {
            throw UnsupportedOperationException("create is not implemented by " + javaClass.name)
        }
    }

    /** A factory that is also told of each stored model it is asked for again. */
    interface OnRequeryFactory : Factory {
        fun onRequery(viewModel: ViewModel)
    }
}
