// Replaces the client call parts and listener tasks of an outside RPC library that the project hands events through.
package transport

import app.storage.MultiRoleHolder
import io.grpc.CallOptions
import io.grpc.ClientCall.Listener
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.internal.StreamListener.MessageProducer
import java.util.concurrent.Executor

/** The transport's stream of a call. */
interface ClientStream {
    fun appendTimeoutInsight(insight: InsightBuilder)
}

class ClientCall(
    val callExecutor: Executor,
    val method: MethodDescriptor<*, *>,
    val callOptions: CallOptions,
    val stream: ClientStream
)

/** Collects details for an error description, printed as [a, b=c]. */
class InsightBuilder(val kind: Int) {
    private val parts = ArrayList<String>()

    fun appendKeyValue(key: String, value: Any?): InsightBuilder {
        parts.add("$key=$value")
        return this
    }

    override fun toString(): String {
        return parts.joinToString(", ", "[", "]")
    }
}

private fun observer(holder: MultiRoleHolder): Listener<Any?> {
    return holder.primary as Listener<Any?>
}

/** Hands headers, or each message of a producer, to the holder's observer. */
class ListenerTask private constructor(
    private val holder: MultiRoleHolder,
    private val headers: Metadata?,
    private val producer: MessageProducer?
) : Runnable {

    constructor(holder: MultiRoleHolder, headers: Metadata) : this(holder, headers, null)

    constructor(holder: MultiRoleHolder, producer: MessageProducer) : this(holder, null, producer)

    override fun run() {
        if (headers != null) {
            observer(holder).onHeaders(headers)
            return
        }
        while (true) {
            val message = producer!!.next() ?: return
            // Each message reaches onMessage as produced, neither parsed nor closed, unlike gRPC,
            // which parses and closes it.
            observer(holder).onMessage(message)
        }
    }
}

class ReadyTask(private val holder: MultiRoleHolder) : Runnable {

    override fun run() {
        observer(holder).onReady()
    }
}

class CloseTask(private val holder: MultiRoleHolder, private val status: Status, private val trailers: Metadata) : Runnable {

    override fun run() {
        observer(holder).onClose(status, trailers)
    }
}
