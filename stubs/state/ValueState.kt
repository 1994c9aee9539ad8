// Replaces a value state of an outside UI library.
package state

class ValueState(@JvmField var value: Any?)
