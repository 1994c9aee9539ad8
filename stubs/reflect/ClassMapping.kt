// Replaces the class reference helpers of an outside runtime library.
package reflect

import kotlin.jvm.internal.e_2

object ClassMapping {
    @JvmStatic
    fun getJavaClass(kclass: e_2): Class<*> {
        return kclass.jClass
    }
}
