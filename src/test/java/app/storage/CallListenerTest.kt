/*
 * Drives a MultiRoleHolder that sits between a transport ClientCall and a gRPC Listener. The
 * call's executor only appends tasks to queue, so the test decides when events are delivered.
 * observer records each callback as a string in events and keeps the status and trailers it was
 * closed with. The stream stub supplies the insight text that a deadline-driven close must end
 * with. The tests check delivery order, which method types get onReady, and how a cancel past the
 * deadline is reported.
 */
package app.storage

import io.grpc.CallOptions
import io.grpc.ClientCall.Listener
import io.grpc.Deadline
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.internal.ClientStreamListener.RpcProgress
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import transport.ClientCall
import transport.ClientStream
import transport.InsightBuilder

class CallListenerTest {
    private val queue = ArrayList<Runnable>()
    private val events = ArrayList<String>()
    /**
     * Status and trailers from the last onClose. Stays null until a close is delivered.
     */
    private var closedWith: Pair<Status, Metadata>? = null

    private val observer = object : Listener<Any?>() {
        override fun onHeaders(headers: Metadata) {
            events.add("headers")
        }

        override fun onMessage(message: Any?) {
            events.add("message " + String((message as InputStream).readBytes()))
        }

        override fun onReady() {
            events.add("ready")
        }

        override fun onClose(status: Status, trailers: Metadata) {
            events.add("close " + status.code)
            closedWith = status to trailers
        }
    }

    private val stream = object : ClientStream {
        override fun appendTimeoutInsight(insight: InsightBuilder) {
            insight.appendKeyValue("remote_addr", "local")
        }
    }

    private fun listener(type: MethodDescriptor.MethodType, deadline: Deadline? = null): MultiRoleHolder {
        val marshaller = object : MethodDescriptor.Marshaller<Any?> {
            override fun stream(value: Any?): InputStream = ByteArrayInputStream(ByteArray(0))

            // parse hands back the raw stream, so onMessage can read the bytes the test supplied.
            override fun parse(stream: InputStream): Any? = stream
        }
        val method = MethodDescriptor.newBuilder(marshaller, marshaller).setType(type).setFullMethodName("test/call").build()
        // A null deadline gives the default case with no deadline.
        val call = ClientCall({ queue.add(it) }, method, CallOptions.DEFAULT.withDeadline(deadline), stream)
        return MultiRoleHolder(call, observer)
    }

    private fun runQueue() {
        queue.forEach { it.run() }
        queue.clear()
    }

    @Test
    fun eventsReachObserverThroughExecutor() {
        val listener = listener(MethodDescriptor.MethodType.BIDI_STREAMING)
        val messages = listOf("a", "b").map { ByteArrayInputStream(it.toByteArray()) }.iterator()
        listener.headersRead(Metadata())
        // The producer returns each message in turn and then null, which ends the batch. Both
        // messages must reach the observer in order.
        listener.messagesAvailable { if (messages.hasNext()) messages.next() else null }
        listener.onReady()
        listener.closed(Status.OK, RpcProgress.PROCESSED, Metadata())
        // No callback has run yet, because each was only queued.
        assertEquals(emptyList<String>(), events)
        runQueue()
        assertEquals(listOf("headers", "message a", "message b", "ready", "close OK"), events)
    }

    @Test
    fun readyOnlyForStreamingRequests() {
        // UNARY and SERVER_STREAMING calls send a single request, so onReady must queue nothing
        // for them. A CLIENT_STREAMING call queues one task.
        listener(MethodDescriptor.MethodType.UNARY).onReady()
        listener(MethodDescriptor.MethodType.SERVER_STREAMING).onReady()
        assertEquals(0, queue.size)
        listener(MethodDescriptor.MethodType.CLIENT_STREAMING).onReady()
        assertEquals(1, queue.size)
    }

    @Test
    fun cancelAfterDeadlineIsDeadlineExceeded() {
        val trailers = Metadata()
        trailers.put(Metadata.Key.of("k", Metadata.ASCII_STRING_MARSHALLER), "v")
        // A deadline one second in the past has already expired. A CANCELLED close must therefore
        // become DEADLINE_EXCEEDED, with the stream's insight appended and new, empty trailers.
        listener(MethodDescriptor.MethodType.UNARY, Deadline.after(-1, TimeUnit.SECONDS)).closed(Status.CANCELLED, RpcProgress.PROCESSED, trailers)
        runQueue()
        val (status, emptyTrailers) = closedWith!!
        assertEquals(Status.Code.DEADLINE_EXCEEDED, status.code)
        assertTrue(status.description, status.description!!.endsWith("[remote_addr=local]"))
        assertTrue(emptyTrailers.keys().isEmpty())

        // With an hour left, the deadline has not passed, so the original status and the same
        // trailers object come through unchanged.
        listener(MethodDescriptor.MethodType.UNARY, Deadline.after(1, TimeUnit.HOURS)).closed(Status.CANCELLED, RpcProgress.PROCESSED, trailers)
        runQueue()
        assertEquals(Status.Code.CANCELLED, closedWith!!.first.code)
        assertSame(trailers, closedWith!!.second)
    }
}
