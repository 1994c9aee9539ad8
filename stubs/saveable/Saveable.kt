// Replaces the saveable state registry of an outside UI library.
package saveable

import functions.ValueProvider

class SaveableRegistry {
    val valueProviders: MutableMap<String, MutableList<ValueProvider>> = LinkedHashMap()
}

interface RegistryEntry {
    fun unregister()
}
