// Replaces a text range of an outside library.
package range

class Range {
    @JvmField
    var start = 0
    @JvmField
    var end = 0
    @JvmField
    var length = 0
}

object RangeDefaults {
    const val START = -1
    const val END = -1
}
