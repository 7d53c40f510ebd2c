/*
 * Keeps decoded SVGA animations in memory and decodes them from files, letting only one decode per
 * key run at a time. Entries marked forever go into a size-bounded LRU cache weighed by dimensions
 * and frame count, while the others are held only through weak references and may be collected at
 * any time. The load function checks both caches, decodes the file on the IO dispatcher and stores
 * the result before returning it. loadAsync wraps load for callers without coroutines, and clear
 * releases and drops every cached entity.
 */
package com.example.config.view.svgaframe

import android.content.Context
import android.util.LruCache
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object SvgaCache {
    /**
     * The limit is in weigh units, not bytes; entries are evicted least recently used first once
     * the summed weights pass it.
     */
    private val memoryCache = object : LruCache<String, SVGAVideoEntity>(50 * 1024 * 1024) {   // 你可以根据需要调大调小
        override fun sizeOf(key: String, value: SVGAVideoEntity): Int = weigh(value)
    }
    private val weakCache = ConcurrentHashMap<String, WeakReference<SVGAVideoEntity>>()
    private val loadingKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    private fun weigh(item: SVGAVideoEntity): Int {
        val w = item.videoSize.width.toInt()
        val h = item.videoSize.height.toInt()
        val frames = item.frames
        // For example, 100x100 with 20 frames gives 100*100*4*20/10 = 80000; the floor of 1 keeps
        // zero-sized items from weighing nothing.
        return (w * h * 4 * frames / 10).coerceAtLeast(1)
    }

    fun get(key: String): SVGAVideoEntity? {
        // The LRU entry wins; a weak entry yields null once collected.
        return memoryCache.get(key) ?: weakCache[key]?.get()
    }

    /**
     * 同步加载（带 singleflight）
     * @param isForever 是否永久缓存
     */
    suspend fun load(
        context: Context,
        key: String,
        file: File,
        isForever: Boolean
    ): SVGAVideoEntity? {
        get(key)?.let { return it }

        // add returns false if another caller is already decoding this key, so this caller polls
        // up to ten times at 100 ms and then returns whatever is cached, possibly null.
        if (!loadingKeys.add(key)) {
            repeat(10) {
                get(key)?.let { return it }
                delay(100)
            }
            return get(key)
        }

        return try {
            withContext(Dispatchers.IO) {
                suspendCancellableCoroutine<SVGAVideoEntity?> { cont ->
                    try {
                        val loader = SVGAParser(context)
                        loader.decodeFromInputStream(
                            FileInputStream(file),
                            key,
                            object : SVGAParser.ParseCompletion {
                                override fun onComplete(videoItem: SVGAVideoEntity) {
                                    // Storing before resuming lets callers polling for this key
                                    // see the result.
                                    put(key, videoItem, isForever)
                                    // The isActive check keeps a cancelled or already resumed
                                    // continuation from being resumed again.
                                    if (cont.isActive) cont.resume(videoItem)
                                }
                                override fun onError() {
                                    if (cont.isActive) cont.resume(null)
                                }
                            },
                            true
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (cont.isActive) cont.resume(null)
                    }
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike, so a later call can retry the key.
            loadingKeys.remove(key)
        }
    }

    /**
     * 异步加载接口，避免协程。
     * @param isForever 是否永久缓存
     */
    fun loadAsync(
        context: Context,
        key: String,
        file: File,
        isForever: Boolean,
        callback: (SVGAVideoEntity?) -> Unit
    ) {
        // The callback runs on the main thread and gets null when loading fails.
        GlobalScope.launch(Dispatchers.IO) {
            val item = load(context, key, file, isForever)
            withContext(Dispatchers.Main) {
                callback(item)
            }
        }
    }

    fun put(key: String, entity: SVGAVideoEntity, isForever: Boolean) {
        if (isForever) {
            memoryCache.put(key, entity)
        } else {
            weakCache[key] = WeakReference(entity)
        }
    }

    fun clear() {
        // The snapshot is a copy, so clearing each entity is not disturbed by the eviction that
        // follows.
        memoryCache.snapshot().values.forEach { it.clear() }
        memoryCache.evictAll()
        weakCache.forEach { (_, ref) -> ref.get()?.clear() }
        weakCache.clear()
    }
}
