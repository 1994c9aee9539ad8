// Replaces the view model creation extras of an outside lifecycle library.
package extras

open class CreationExtras {
    val map: MutableMap<Any, Any?> = LinkedHashMap()
}

class MutableCreationExtras(initial: CreationExtras) : CreationExtras() {
    init {
        map.putAll(initial.map)
    }
}
