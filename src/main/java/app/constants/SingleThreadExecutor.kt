package app.constants

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A pool of poolSize named daemon threads over an unbounded queue, so tasks run in the order they
 * were handed in; idle threads end after keepAliveMs.
 */
class SingleThreadExecutor(poolSize: Int, keepAliveMs: Long, threadName: String) :
    ThreadPoolExecutor(
        poolSize, poolSize, keepAliveMs, TimeUnit.MILLISECONDS, LinkedBlockingQueue(),
        NamedThreadFactory(threadName)
    ) {
    init {
        allowCoreThreadTimeOut(true)
    }

    private class NamedThreadFactory(private val name: String) : ThreadFactory {
        private val count = AtomicInteger()

        override fun newThread(r: Runnable): Thread =
            Thread(r, name + "-" + count.incrementAndGet()).apply { isDaemon = true }
    }
}
