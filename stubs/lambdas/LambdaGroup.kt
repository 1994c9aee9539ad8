// Replaces a compiled lambda class of an outside library: a function of no arguments over its receiver.
package lambdas

class LambdaGroup(val receiver: Any?, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        return receiver
    }
}
