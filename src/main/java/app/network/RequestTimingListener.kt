/*
 * Builds a per-call timeline of OkHttp network events for debugging. FACTORY creates one listener
 * per Call with a sequential id, a start time and a tracked flag. Each event callback goes through
 * recordEvent, which logs the event and appends its offset in seconds to a shared buffer. When
 * callEnd or callFailed reaches a tracked call, the whole timeline and the total duration are
 * logged as one line.
 */
package app.network

import com.example.config.DebugLogger
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * startNanos is a System.nanoTime reading, so every offset is measured from listener creation, not
 * wall-clock time.
 */
class RequestTimingListener(
    private val callId: Long,
    url: HttpUrl,
    private val startNanos: Long,
    private val isTracked: Boolean
) : EventListener() {

    private val log = StringBuilder(url.toString()).append(" ").append(callId).append(":")

    init {
        // The division by 1e9 turns nanoseconds into seconds; startNanos is read just before
        // construction, so this offset is tiny and gets six decimals instead of the later three.
        val elapsed = (System.nanoTime() - startNanos) / 1e9
        // Locale.CHINA keeps a dot as the decimal separator whatever the device locale is.
        val startEntry = String.format(Locale.CHINA, "%.6f-%s", elapsed, "app_start")
        log.append(startEntry).append(";")
    }

    /**
     * Each event is logged on its own under request_time for every call; only the final summary
     * depends on isTracked.
     */
    private fun recordEvent(eventName: String) {
        val elapsedNanos = System.nanoTime() - startNanos
        DebugLogger.debug("request_time", "recordEventLog: $eventName")
        // For example, 1,234,567,890 ns elapsed becomes "1.235-dnsStart;".
        log.append(String.format(Locale.CHINA, "%.3f-%s", elapsedNanos / 1e9, eventName)).append(";")
        // The collected timeline is only written out once a tracked call has finished
        if ((eventName.equals("callEnd", ignoreCase = true) || eventName.equals("callFailed", ignoreCase = true)) && isTracked) {
            // This equals the last entry's offset, so it is the call's total duration, e.g.
            // "0.842".
            val timeCount = String.format(Locale.CHINA, "%.3f", elapsedNanos / 1e9)
            DebugLogger.debug("request_time_log", "recordEventLog: $log timeCount:$timeCount")
        }
    }

    /**
     * Each override calls the no-op base method and then records its event name; only the names
     * "callEnd" and "callFailed" (ignoring case) trigger the summary.
     */
    override fun callEnd(call: Call) {
        super.callEnd(call)
        recordEvent("callEnd")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        recordEvent("callFailed")
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        recordEvent("callStart")
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        recordEvent("connectEnd")
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        recordEvent("connectFailed")
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        recordEvent("connectStart")
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        recordEvent("connectionAcquired")
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        recordEvent("connectionReleased")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        recordEvent("dnsEnd")
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        recordEvent("dnsStart")
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        recordEvent("requestBodyEnd")
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        recordEvent("requestBodyStart")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        recordEvent("requestHeadersEnd")
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        recordEvent("requestHeadersStart")
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        recordEvent("responseBodyEnd")
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        recordEvent("responseBodyStart")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        recordEvent("responseHeadersEnd")
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        recordEvent("responseHeadersStart")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        recordEvent("secureConnectEnd")
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        recordEvent("secureConnectStart")
    }

    companion object {
        /**
         * A single shared factory serves the client, so idCounter is global: ids start at 1 and
         * stay unique across threads.
         */
        val FACTORY: Factory = object : Factory {
            private val idCounter = AtomicLong(1)
            override fun create(call: Call): EventListener {
                val nextId = idCounter.getAndIncrement()
                // This is a plain substring test on the full URL, so a match in the path or the
                // query, such as ".../user/sendMsg?x=1", counts.
                val tracked = (call.request().url.toString().contains("chat/load") || call.request().url.toString().contains("user/sendMsg"))
                // The nanoTime read here is this call's zero point.
                return RequestTimingListener(nextId, call.request().url, System.nanoTime(), tracked)
            }
        }
    }
}
