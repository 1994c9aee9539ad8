// Replaces the view model key extra of an outside lifecycle library.
package viewmodel

class ViewModelKey private constructor() {
    companion object {
        @JvmField
        val INSTANCE = ViewModelKey()
    }
}
