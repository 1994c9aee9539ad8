// Replaces the lazy value factory of an outside library.
package com.bumptech.glide

object d_2 {
    @JvmStatic
    fun <T> F(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> {
        return lazy(mode, initializer)
    }
}
