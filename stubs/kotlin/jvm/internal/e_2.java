// Replaces the class reference of an outside runtime library; Java, as Kotlin may not declare classes in this package.
package kotlin.jvm.internal;

public final class e_2 {
    private final Class<?> jClass;

    public e_2(Class<?> jClass) {
        this.jClass = jClass;
    }

    public Class<?> getJClass() {
        return jClass;
    }

    /** Whether [value] is an instance of the class. */
    public boolean d(Object value) {
        return jClass.isInstance(value);
    }
}
