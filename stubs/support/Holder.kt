// Replaces a one-value holder from an outside library.
package support

class Holder(@JvmField val value: Any?)
