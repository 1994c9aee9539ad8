// Kotlin's lazy modes under the name the project uses.
package lazyinit

typealias LazyMode = LazyThreadSafetyMode
