/*
 * Translates chat messages and free text into the device language. It tries several sources in
 * order: a translation already on the item, one embedded in the item's JSON content, a SQLite
 * cache keyed by the MD5 of the source text, and finally a remote translate API called through
 * RxJava. Results go back through callbacks, and successful API results are written to the cache
 * so the same text is not requested again. translateItem holds one shared Mutex while it checks
 * these sources, but the API response arrives after the lock has been released, because subscribe
 * returns immediately. translateText follows the same cache-then-API path without the lock and
 * without touching chat items.
 */
package com.example.config

import android.text.Html
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.model.translate.TranslateModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.net.api.Api
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.network.ApiProvider

/**
 * Unified translation utility. Handles caching, network translation
 * and mutex-based serialization.
 */
object TranslateUtils {

    private const val TAG = "TranslateUtils"

    /**
     * This value is read once when the object is initialised, so a later system language change is
     * only picked up after refreshLanguage is called.
     */
    private var currentLanguage: String = SystemUtil.getLanguage()
    fun getTargetLanguage(): String {
        val lang = currentLanguage.lowercase()
        // The comparison ignores case, but the original casing is returned for other languages.
        // For example, "IN" becomes "id" while "EN" stays "EN".
        return if (lang == "in") "id" else currentLanguage
    }

    fun refreshLanguage() {
        currentLanguage = SystemUtil.getLanguage()
    }

    /**
     * This is nullable, and every chat-item write goes through ?., so those writes are silently
     * skipped when it is null.
     */
    private val chatItemDao: ChatItemDao? =
        GreenDaoManager.getInstance().getmDaoSession().chatItemDao

    private val translateCacheDao: TranslateCacheModelDao =
        GreenDaoManager.getInstance().getmDaoSession().translateCacheModelDao

    /**
     * A single Mutex is shared by all translateItem calls, so their source lookups never
     * interleave.
     */
    private val mutex = Mutex()

    // ===== Chat Item Translation =====

    /**
     * Translate a single chat item. Uses an existing translation first,
     * then the translation stored in the content, then the cache and the API.
     */
    @Suppress("DEPRECATION")
    suspend fun translateItem(
        msg: ChatItem,
        callBack: (String) -> Unit,
        fromSocket: Boolean
    ) {
        // withLock unlocks in a finally block, so the early returns below also release the lock.
        mutex.withLock {
            if (!msg.translateStr.isNullOrEmpty()) {
                callBack(msg.translateStr)
                // Only calls that do not come from the socket set the switch status. Socket-driven
                // translations leave it unchanged.
                if (!fromSocket) msg.setSwitchStatus(true)
                // The database write is queued on the serial thread, so it does not run while the
                // lock is held.
                ThreadUtil.runOnSerialThread { saveChatItem(msg) }
                return
            }

            // If the content is empty or fails to parse, parsed stays a fresh ChatContentModel,
            // and its default text is what gets hashed and translated.
            var parsed = ChatContentModel()
            if (msg.content.isNotEmpty()) {
                try {
                    val gson = CommonConfig.getInstance().getGson()!!
                    parsed = gson.fromJson(msg.content, ChatContentModel::class.java)
                    // A translation stored inside the content JSON is copied onto the item and
                    // persisted, which avoids a cache or network lookup.
                    if (msg.translateStr.isNullOrEmpty() && !parsed.translateStr.isNullOrEmpty()) {
                        msg.translateStr = parsed.translateStr
                        callBack(msg.translateStr)
                        if (!fromSocket) msg.setSwitchStatus(true)
                        ThreadUtil.runOnSerialThread { saveChatItemAfterCache(msg) }
                        return
                    }
                } catch (ex: Exception) {
                    // A parse failure is logged and reported, then execution falls through to the
                    // cache and API steps.
                    DebugLogger.errorWithThrowable(TAG, msg.content, ex)
                    CrashReport.postCatchedException(Throwable("chat msg:${msg.content}"))
                }
            }

            // The MD5 of the source text is the cache key shared with translateText and with both
            // cache writers. The !! throws if md5 returns null.
            val hash = Md5Hash.md5(parsed.text)!!

            // Check SQLite cache first
            val cached = queryCachedTranslations(hash)
            // When several cache rows share the hash, the first one returned is used.
            if (cached.isNotEmpty()) {
                msg.translateStr = cached[0].translateStr
                callBack(msg.translateStr)
                if (!fromSocket) msg.setSwitchStatus(true)
                ThreadUtil.runOnSerialThread { saveChatItemAfterTranslation(msg) }
                return
            }

            // Cache miss — call API
            ApiProvider.getApi()
                .translate(Api.getTranslateKey(), parsed.text, Api.getTranslateFormat(), getTargetLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { translateResponse ->
                        onTranslateResponse(msg, callBack, fromSocket, parsed, hash, translateResponse)
                    },
                    { throwable ->
                        onTranslateError(throwable)
                    }
                )
        }
    }

    /**
     * Translate a single chat item asynchronously (fire-and-forget on Main dispatcher).
     */
    fun translateAsync(
        msg: ChatItem,
        callBack: (String) -> Unit,
        fromSocket: Boolean = true
    ) {
        // A new scope is created per call and is not tied to any lifecycle. Because fromSocket
        // defaults to true here, the switch status is not set.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch {
            translateItem(msg, callBack, fromSocket)
        }
    }

    // ===== Fallback Text Translation =====

    /**
     * Translate arbitrary text. Checks SQLite cache first, then calls API.
     */
    fun translateText(
        text: String?,
        callBack: (String) -> Unit,
        onError: (() -> Unit)?
    ) {
        // For null or empty text the method returns without invoking either callBack or onError.
        if (text.isNullOrEmpty()) return
        CoroutineScope(Dispatchers.Main).launch {
            // This uses the same hash key as translateItem, so cached results are shared between
            // the two paths.
            val hash = Md5Hash.md5(text)!!
            val cached = queryCachedTranslations(hash)
            if (cached.isNotEmpty()) {
                callBack(cached[0].translateStr)
                return@launch
            }
            // The API runs on the IO scheduler, and its response or error is delivered on the main
            // thread.
            ApiProvider.getApi()
                .translate(Api.getTranslateKey(), text, Api.getTranslateFormat(), getTargetLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { resp -> onFallbackResponse(callBack, onError, text, hash, resp) },
                    { e -> onFallbackError(onError, e) }
                )
        }
    }

    // ===== SQLite Cache Query =====

    suspend fun queryCachedTranslations(
        hash: String
    ): List<TranslateCacheModel> = withContext(Dispatchers.IO) {
        // The query runs on the IO dispatcher and returns every row whose MsgMd5 equals the hash.
        getTranslateCacheDao().queryBuilder()
            .where(TranslateCacheModelDao.Properties.MsgMd5.eq(hash))
            .list()
    }

    fun getTranslateCacheDao() = this.translateCacheDao

    // ===== Internal Response Handlers =====

    private fun onTranslateResponse(
        msg: ChatItem,
        callBack: (String) -> Unit,
        fromSocket: Boolean,
        parsedContent: ChatContentModel,
        hash: String,
        response: TranslateModel?
    ) {
        // Only the first translation is used. A null or empty response shows a toast and never
        // invokes callBack.
        if (!response?.data?.translations.isNullOrEmpty()) {
            // Html.fromHtml decodes HTML entities in the API text, so "&amp;" becomes "&".
            val translated = Html.fromHtml(response!!.data!!.translations!![0].translatedText).toString()
            msg.translateStr = translated
            callBack(translated)
            if (!fromSocket) msg.setSwitchStatus(true)
            // The cache write happens on a pool thread after the callback, so the caller sees the
            // result before it is persisted.
            ThreadUtil.runOnPoolThread {
                cacheTranslation(msg, parsedContent, hash, response.data!!.translations!!)
            }
            DebugLogger.debug("translate", "success")
        } else {
            // On this path msg.translateStr is left unchanged.
            ToastUtils.showToast("Translate failed")
        }
    }

    /**
     * Network errors are only logged and shown as a toast, and callBack is never invoked.
     */
    private fun onTranslateError(throwable: Throwable) {
        DebugLogger.debug("translate", "${throwable.localizedMessage}")
        ToastUtils.showToast("Translate failed")
    }

    private fun onFallbackResponse(
        callBack: (String) -> Unit,
        onError: (() -> Unit)?,
        originalText: String,
        hash: String,
        response: TranslateModel?
    ) {
        // Unlike the chat-item path, an empty response also invokes onError, so callers can react
        // to failure.
        if (!response?.data?.translations.isNullOrEmpty()) {
            val translated = Html.fromHtml(response!!.data!!.translations!![0].translatedText).toString()
            callBack(translated)
            ThreadUtil.runOnPoolThread {
                saveTranslationCache(originalText, hash, translated)
            }
            DebugLogger.debug("translate", "success")
        } else {
            ToastUtils.showToast("Translate failed")
            onError?.invoke()
        }
    }

    private fun onFallbackError(onError: (() -> Unit)?, throwable: Throwable) {
        DebugLogger.debug("translate", "${throwable.localizedMessage}")
        ToastUtils.showToast("Translate failed")
        onError?.invoke()
    }

    // ===== DAO Helpers =====

    @Suppress("DEPRECATION")
    private fun cacheTranslation(
        msg: ChatItem,
        parsedContent: ChatContentModel,
        hash: String,
        translations: List<TranslateModel.DataBean.TranslationsBean>
    ) {
        // The item is persisted with its new translateStr first. Then a cache row keyed by the
        // hash stores the decoded first translation.
        chatItemDao?.insertOrReplace(msg)
        val cacheModel = TranslateCacheModel().apply {
            this.msg = parsedContent.text
            msgMd5 = hash
            translateStr = Html.fromHtml(translations[0].translatedText).toString()
        }
        translateCacheDao.insertOrReplace(cacheModel)
    }

    /**
     * This caches the original input text, whereas cacheTranslation stores parsedContent.text.
     */
    private fun saveTranslationCache(text: String, hash: String, translatedText: String) {
        val model = TranslateCacheModel().apply {
            msg = text
            msgMd5 = hash
            this.translateStr = translatedText
        }
        getTranslateCacheDao().insertOrReplace(model)
    }

    /**
     * All three savers perform the same insertOrReplace and do nothing when chatItemDao is null.
     */
    private fun saveChatItem(msg: ChatItem) = chatItemDao?.insertOrReplace(msg)

    private fun saveChatItemAfterCache(msg: ChatItem) = chatItemDao?.insertOrReplace(msg)

    private fun saveChatItemAfterTranslation(msg: ChatItem) = chatItemDao?.insertOrReplace(msg)
}
