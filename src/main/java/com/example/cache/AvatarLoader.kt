/*
 * Resolves and loads author avatars through ImageLoader2, keeping a GreenDao AuthorCache table
 * that holds the URL that last preloaded for each author. getIconUrl reads that table first. When
 * no row exists, it picks a URL from the author's AvatarBean list with nextUrl and preloads it
 * with loadIcon, whose success callback writes the row back on a pool thread. The loadAvatar*
 * methods load straight into an ImageView and attach one of the nested listeners. On a failure,
 * the listener posts the same kind of load again 100 ms later on the main thread with the next URL
 * of the list, and every listener except FallbackAvatarListener deletes the author's cache row
 * once the list is used up. Shared state is the singleton from getInstance, the DAO fetched once
 * in the companion, and the per-author maps below.
 */
package com.example.cache

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.ImageLoadListener
import com.example.config.ImageLoadListener2
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.AuthorCache
import com.example.config.model.AuthorCacheDao
import com.example.config.model.Girl.AvatarBean
import com.example.config.model.util.GreenDaoManager
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class AvatarLoader {
    private val tag = "IconUtil"

    val urlMap = ConcurrentHashMap<String, String>()
    private val pendingMap = ConcurrentHashMap<String, String>()

    /**
     * Records, per author id string, the URL whose preload in loadIcon last succeeded; a later
     * success for the same author overwrites it.
     */
    private val successUrls = ConcurrentHashMap<String, String>()
    /**
     * Per-author position in the AvatarBean list last handed out by nextUrl. No method of this
     * class removes an entry, so a position only moves forward for the life of the instance.
     */
    private val indexMap = ConcurrentHashMap<Int, Int>()

    /**
     * The first call for an author returns urls[0] and records index 0, and later calls advance
     * one step. Past the end it returns "" and leaves the index unchanged, so every later call for
     * that author also returns "". An empty list on the first call returns "" and records nothing.
     */
    private fun nextUrl(authorId: Int, urls: ArrayList<AvatarBean>): String {
        // Example with two URLs for author 7: successive calls return urls[0] (index 0), then
        // urls[1] (index 1), then "" with the index left at 1.
        return indexMap[authorId]?.let { index ->
            val nextIndex = index + 1
            if (urls.size > nextIndex) {
                indexMap[authorId] = nextIndex
                nextIndex.let { urls[it].url }
            } else {
                ""
            }
        } ?: run {
            val url = urls.getOrNull(0)?.url ?: return ""
            indexMap[authorId] = 0
            url
        }
    }


    @Synchronized
    fun resolveUrl(id: String, url: String): String {
        return url
    }

    /**
     * Matches rows on authorId.toString(), so a null id is compared as the text "null", and
     * deletes only the first row found. A missing DAO, a null query result or an empty result
     * leaves the table unchanged.
     */
    private fun deleteCache(authorId: String?) {
        val cacheList = authorCacheDao?.queryBuilder()?.where(
            AuthorCacheDao.Properties.AuthorId.eq(authorId.toString())
        )?.build()?.list() ?: return
        if (cacheList.isEmpty()) return else
            authorCacheDao?.delete(cacheList[0])
    }

    //将icon的url转为可加载的形式
    fun getIconUrl(authorId: String, urls: ArrayList<AvatarBean>): String {
        // A non-numeric id falls through to return "", and an id of zero or below returns ""
        // before any database work. Example: with urls [a, b] and no row, the first call returns a
        // and preloads it. If that preload succeeds, a row with url a is written and the next call
        // returns a from it; if it fails, no row is written and the next call returns b.
        authorId.toIntOrNull()?.let { id ->
            if (id <= 0) return ""
            val result = authorCacheDao?.queryBuilder()
                ?.where(AuthorCacheDao.Properties.AuthorId.eq(authorId))?.build()
                ?.let { query ->
                    val list = query.list()
                    if (list?.isNotEmpty() == true) {//若查询到缓存
                        if (list[0].path?.isNotBlank() == true) {
                            if (File(list[0].path).exists()) {//判断文件是否存在
                                "file://${list[0].path}"
                            } else list[0].url!!
                        } else list[0].url!!
                    } else {//若无缓存则用默认下载，图片加载成功后自行保存到缓存
                        // No row yet: the URL from nextUrl is both returned to the caller and
                        // preloaded, whatever nextUrl gives, including "" once the list is used
                        // up.
                        val url = nextUrl(authorId.toIntOrNull() ?: 0, urls)
                        loadIcon(authorId, url)
                        url
                    }
                }
            // result is null only when the DAO or the query chain is null, because the let block
            // above always yields a String; the same nextUrl-and-preload path then runs.
            return result ?: run {//无缓存，下载图片，加载成功自行保存到缓存
                val url = nextUrl(authorId.toIntOrNull() ?: 0, urls)
                loadIcon(authorId, url)
                url
            }
        }
        return ""
    }

    //通过glide加载icon
    @Synchronized
    private fun loadIcon(authorId: String, url: String) {
        // Preloads url into the image cache without any view, keeping source and transformed data
        // on disk (DiskCacheStrategy.ALL); the author row is persisted only when the load
        // succeeds.
        AppLogger.debug("url,5: ", authorId + "," + url)
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(url))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                    AppLogger.debug(tag, "failed,id:$authorId,$url")
                    // Returning false lets the request finish its normal failure handling; nothing
                    // is written to the table or to successUrls.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // The row is written off the callback thread. An existing first row for the
                    // author is updated in place, otherwise a new AuthorCache is inserted. path is
                    // not set here, so for rows created by this method getIconUrl answers from the
                    // url column.
                    ThreadUtil.runOnPoolThread {//Glide加载图片成功后，保存缓存
                        val query = getDao()?.queryBuilder()
                            ?.where(AuthorCacheDao.Properties.AuthorId.eq(authorId))?.build()
                        val list = query?.list()
                        val authorCache =
                            if (list == null || list.isEmpty()) AuthorCache() else list[0]
                        authorCache.authorId = authorId
                        authorCache.url = url
                        authorCache.updateTime = System.currentTimeMillis()
                        getDao()?.insertOrReplace(authorCache)
                    }
                    // 请求成功，保存成功结果
                    successUrls[authorId] = url
                    AppLogger.debug(tag, "success,id:$authorId,$url")
                    // Under the RequestListener contract, true marks the resource as handled, so
                    // the target's own onResourceReady is not called.
                    return true
                }
            })
            .preload()
    }

    companion object {
        @Volatile
        private var instance: AvatarLoader? = null

        private var authorCacheDao: AuthorCacheDao? = null

        /**
         * Runs once, when the companion is first initialized, so every AvatarLoader shares the one
         * DAO taken from GreenDaoManager's session.
         */
        init {
            authorCacheDao = GreenDaoManager.getInstance().getmDaoSession().authorCacheDao
        }

        fun getInstance(): AvatarLoader {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AvatarLoader()
                    }
                }
            }
            return instance!!
        }

        fun getDao(): AuthorCacheDao? {
            return authorCacheDao
        }
    }


    /**
     * Retry listener for loadAvatar's plain String list. Each retry builds a new listener whose
     * retryCount is recomputed with lastIndexOf. With [a, b, c], a failing a moves to b, b moves
     * to c, and c stops; a URL listed twice resumes after its last position. When the list is used
     * up, it returns false and deletes no cache row.
     */
    class FallbackAvatarListener(
        url: String, // 源 URL
        private val list: ArrayList<String>?,
        private val loader: AvatarLoader, // 所属 AvatarLoader 实例
        private val index: Int,
        private val view: ImageView,
        private val requestOption: RequestOptions,
        private val transitionOptions: DrawableTransitionOptions,
        timestamp: Long
    ) : ImageLoadListener(timestamp, url, null) {

        /**
         * retryCount starts at the position of this listener's URL in the list, or 0 when absent.
         */
        private var retryCount = list?.lastIndexOf(url)?.coerceAtLeast(0) ?: 0

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            // retryCount starts at this listener's URL in list, and each failure moves on to the
            // next URL in list. The retry is
            // posted 100 ms later on the main thread, and the base listener's result decides how
            // Glide treats this failure.
            retryCount++

            return if (!list.isNullOrEmpty() && list.size > retryCount) {
                // list[retryCount] is read when the posted block runs, 100 ms after this failure,
                // not at the moment of posting.
                ThreadUtil.runOnMainThreadDelayed({
                    loader.loadAvatar(
                        list[retryCount],
                        index,
                        list,
                        view,
                        requestOption,
                        transitionOptions
                    )
                }, 100)

                super.onLoadFailed(e, model, target, isFirstResource)
            } else {
                false
            }
        }

    }

    /**
     * Retry listener for loadAvatarWithRetry over AvatarBean urls. retryCount starts at the last
     * bean whose url equals this URL, or 0 when none match. With [a, b], a failure on a reloads
     * with b; a failure on b ends the chain and deletes the author's cache row on a pool thread.
     */
    class NextAvatarListener(
        url: String,
        private val list: ArrayList<AvatarBean>?,
        private val loader: AvatarLoader, // 所属 AvatarLoader 实例
        private val authorId: String?, // 作者 id
        private val view: ImageView,
        private val requestOption: RequestOptions,
        private val transitionOptions: DrawableTransitionOptions,
        timestamp: Long
    ) : ImageLoadListener2(timestamp, url, null) {

        private var retryCount = list?.indexOfLast { it.url == url }?.coerceAtLeast(0) ?: 0

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            retryCount++

            // 检查是否还有备用URL
            return if (!list.isNullOrEmpty() && list.size > retryCount) {
                // The next URL is read now, before posting, so the delayed block uses the value
                // fixed at this failure.
                val nextUrl = list[retryCount].url
                ThreadUtil.runOnMainThreadDelayed({
                    loader.loadAvatarWithRetry(
                        nextUrl,
                        authorId,
                        list,
                        view,
                        requestOption,
                        transitionOptions
                    )
                }, 100)

                super.onLoadFailed(e, model, target, isFirstResource)
            } else {
                // 所有URL都失败了
                ThreadUtil.runOnPoolThread { loader.deleteCache(authorId) }
                false
            }
        }
    }

    /**
     * Follows the same retry chain as NextAvatarListener, plus loadCallback: onSuccess runs before
     * the base handling on success, and onFailure runs on every failure of this request. Retries
     * go through loadAvatarWithRetry, so later URLs get a NextAvatarListener and the callback is
     * not called for them.
     */
    class CallbackAvatarListener(
        url: String,
        private val loadCallback: ImageLoadListener2.LoadCallback?,
        private val list: ArrayList<AvatarBean>?,
        private val loader: AvatarLoader, // 所属 AvatarLoader 实例
        private val authorId: String?, // 作者 id
        private val view: ImageView,
        private val requestOption: RequestOptions,
        private val transitionOptions: DrawableTransitionOptions,
        timestamp: Long
    ) : ImageLoadListener2(timestamp, url, null) {

        private var retryCount = list?.indexOfLast { it.url == url }?.coerceAtLeast(0) ?: 0


        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            if (loadCallback != null)
                loadCallback.onSuccess()
            return super.onResourceReady(resource, model, target, dataSource, isFirstResource)
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            if (loadCallback != null)
                loadCallback.onFailure()
            retryCount++

            // 检查是否还有备用URL
            return if (!list.isNullOrEmpty() && list.size > retryCount) {
                ThreadUtil.runOnMainThreadDelayed({
                    // retryCount is read again when the block runs, which is why the bounds check
                    // is repeated inside.
                    if (retryCount < list.size) {
                        loader.loadAvatarWithRetry(
                            list[retryCount].url,
                            authorId,
                            list,
                            view,
                            requestOption,
                            transitionOptions
                        )
                    }
                }, 100)

                super.onLoadFailed(e, model, target, isFirstResource)
            } else {
                // 所有URL都失败了
                ThreadUtil.runOnPoolThread { loader.deleteCache(authorId) }
                false
            }
        }
    }

    /**
     * Retry chain over a String list that restarts through loadAvatarTransition, so each retry
     * keeps the transition options. Like the AvatarBean listeners, it deletes the author's cache
     * row once no URL is left.
     */
    class TransitionAvatarListener(
        private val sourceUrl: String,
        private val list: ArrayList<String>?,
        private val loader: AvatarLoader, // 所属 AvatarLoader 实例
        private val authorId: String?, // 作者 id
        private val view: ImageView,
        private val requestOption: RequestOptions,
        private val transitionOptions: DrawableTransitionOptions,
        timestamp: Long
    ) : ImageLoadListener2(timestamp, sourceUrl, null) {

        private var retryCount = list?.lastIndexOf(sourceUrl)?.coerceAtLeast(0) ?: 0

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            AppLogger.debug("url,4-1", sourceUrl)
            retryCount++

            // 检查是否还有备用URL
            return if (!list.isNullOrEmpty() && list.size > retryCount) {
                val url = list[retryCount]
                ThreadUtil.runOnMainThreadDelayed({
                    loader.loadAvatarTransition(
                        url,
                        authorId,
                        list,
                        view,
                        requestOption,
                        transitionOptions
                    )
                }, 100)

                super.onLoadFailed(e, model, target, isFirstResource)
            } else {
                // 所有URL都失败了
                ThreadUtil.runOnPoolThread { loader.deleteCache(authorId) }
                false
            }
        }
    }

    /**
     * Loads rawUrl into view with no error drawable and no thumbnail, so failures are handled only
     * by FallbackAvatarListener. index is handed to the listener and also, as a Long, serves as
     * its timestamp.
     */
    fun loadAvatar(
        rawUrl: String?,
        index: Int,
        list: ArrayList<String>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions
    ) {
        // A null or empty URL shows the default round icon with the caller's options and
        // transition and attaches no listener, so no retry happens.
        if (rawUrl.isNullOrEmpty()) {//若url为空，直接加载默认头像
            ImageLoader2.with(AppContextHolder.appContext)
                .load(R.drawable.default_icon_round)
                .apply(requestOption)
                .transition(transitionOptions)
                .into(view)
            return
        }

        // 加载图片（使用自定义监听器）
        ImageLoader2.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(rawUrl))
            .listener(//索引自动+1
                FallbackAvatarListener(//失败切换下一个url
                    rawUrl,
                    list,
                    loader = this,
                    index,
                    view,
                    requestOption,
                    transitionOptions,
                    index.toLong()
                )
            )
            .apply(requestOption)
            .transition(transitionOptions)
            .into(view)

    }


    //加载头像，失败时依次尝试列表中的下一个url
    fun loadAvatarWithRetry(
        rawUrl: String?,
        authorId: String?,
        list: ArrayList<AvatarBean>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions
    ) {
        // With no URL, a positive placeholderId is shown in place of the default icon; no listener
        // is attached and no transition is applied.
        if (rawUrl.isNullOrEmpty()) {
            // 加载默认图（优先使用 placeholder）
            val defaultResId =
                if (requestOption.placeholderId > 0) requestOption.placeholderId else R.drawable.default_icon_round
            ImageLoader2.with(AppContextHolder.appContext)
                .load(defaultResId)
                .apply(requestOption)
                .into(view)
            return
        }

        // 1. 占位图作为缩略图
        val placeholder = ImageLoader2.with(AppContextHolder.appContext)
            .load(requestOption.placeholderId)
            .apply(requestOption)

        // 2. Error请求（仅 list 为 null 时使用）
        var index = -1
        // index ends as list.indexOf of the last bean whose url equals rawUrl, or -1 when none
        // match or list is null.
        list?.forEach {
            if (rawUrl == it.url) index = list.indexOf(it)
        }
        // A zero errorId means none was set, so the default icon is used.
        val errorId =
            requestOption.errorId.takeIf { it != 0 } ?: R.drawable.default_icon_round
        val errorCache = ImageLoader2.with(AppContextHolder.appContext)
            .load(
                errorId
            )
            .apply(requestOption)

        // 3. 加载主图片
        val authorIdStr = authorId?.toLongOrNull() ?: 0L
        val contextHolder = AppContextHolder
        val context = contextHolder.appContext
        // The elvis binds tighter than ==, so the test is index == (list?.size ?: -1). With list
        // null, both sides are -1 and errorCache is attached. With a list, index stays between -1
        // and size - 1 and never equals size, so a failure shows no error image and the listener's
        // retry takes over. authorIdStr, which is 0 for a non-numeric id, becomes the listener's
        // timestamp.
        ImageLoader2.with(context)
            .load(CacheKeyGlideUrl(rawUrl))
            .error(if (index == list?.size ?: -1) errorCache else null)
            .thumbnail(placeholder)
            .listener(
                NextAvatarListener(//错误切换下一个url
                    rawUrl,
                    list,
                    loader = this,
                    authorId,
                    view,
                    requestOption,
                    transitionOptions,
                    authorIdStr
                )
            )
            .apply(requestOption)
            .into(view)

    }

    //比loadAvatarWithRetry多个加载完成时的回调
    fun loadAvatarWithCallback(
        rawUrl: String?,
        authorId: String?,
        list: ArrayList<AvatarBean>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions,
        callback: ImageLoadListener2.LoadCallback
    ) {
        // Unlike loadAvatarWithRetry, an empty URL always shows the default icon, ignores
        // placeholderId, and never invokes the callback.
        if (rawUrl.isNullOrEmpty()) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(R.drawable.default_icon_round)
                .apply(requestOption)
                .into(view)
            return
        }


        // 1. 占位图作为缩略图
        val placeholder = ImageLoader2.with(AppContextHolder.appContext)
            .load(requestOption.placeholderId)
            .apply(requestOption)

        // 2. Error请求（仅 list 为 null 时使用）
        var index = -1
        list?.forEach {
            if (rawUrl == it.url) index = list.indexOf(it)
        }
        val errorId =
            requestOption.errorId.takeIf { it != 0 } ?: R.drawable.default_icon_round
        val errorCache = ImageLoader2.with(AppContextHolder.appContext)
            .load(
                errorId
            )
            .apply(requestOption)

        // 3. 加载主图片
        val authorIdStr = authorId?.toLongOrNull() ?: 0L
        val contextHolder = AppContextHolder
        val context = contextHolder.appContext
        // Uses the same error-image rule as loadAvatarWithRetry, so errorCache is attached only
        // when list is null; the callback is wired to this first URL's listener only.
        ImageLoader2.with(context)
            .load(CacheKeyGlideUrl(rawUrl))
            .error(if (index == list?.size ?: -1) errorCache else null)
            .thumbnail(placeholder)
            .listener(
                CallbackAvatarListener(//错误切换下一个url
                    rawUrl,
                    callback,
                    list,
                    loader = this,
                    authorId,
                    view,
                    requestOption,
                    transitionOptions,
                    authorIdStr
                )
            )
            .apply(requestOption)
            .into(view)
    }

    //动画加载
    fun loadAvatarTransition(
        rawUrl: String?,
        authorId: String?,
        list: ArrayList<String>?,
        view: ImageView,
        requestOption: RequestOptions,
        transitionOptions: DrawableTransitionOptions
    ) {
        // An empty URL shows the default icon with the transition, with no listener and no retry.
        if (rawUrl.isNullOrEmpty()) {
            ImageLoader2.with(AppContextHolder.appContext)
                .load(R.drawable.default_icon_round)
                .apply(requestOption)
                .transition(transitionOptions)
                .into(view)
            return
        }

        // 1. 占位图作为缩略图
        val placeholder = ImageLoader2.with(AppContextHolder.appContext)
            .load(requestOption.placeholderId)
            .apply(requestOption)
            .transition(transitionOptions)

        // 2. Error请求（仅 list 为 null 时使用）
        var index = -1
        // Strings compare by value, so index is the first position equal to rawUrl, while the
        // listener starts from the last one; the two differ only when the list repeats rawUrl.
        list?.forEach {
            if (rawUrl == it) index = list.indexOf(it)
        }
        val errorId =
            requestOption.errorId.takeIf { it != 0 } ?: R.drawable.default_icon_round
        val errorCache = ImageLoader2.with(AppContextHolder.appContext)
            .load(
                errorId
            )
            .apply(requestOption)
            .transition(transitionOptions)

        // 3. 加载主图片
        AppLogger.debug("url,4", rawUrl.toString())
        val authorIdStr = authorId?.toLongOrNull() ?: 0L
        val contextHolder = AppContextHolder
        val context = contextHolder.appContext
        // The transition is applied to the thumbnail, the error request and this main request
        // alike; as in the other loaders, errorCache is attached only when list is null.
        ImageLoader2.with(context)
            .load(CacheKeyGlideUrl(rawUrl))
            .error(if (index == list?.size ?: -1) errorCache else null)
            .thumbnail(placeholder)
            .listener(
                TransitionAvatarListener(
                    rawUrl,
                    list,
                    loader = this,
                    authorId,
                    view,
                    requestOption,
                    transitionOptions,
                    authorIdStr
                )
            )
            .apply(requestOption)
            .transition(transitionOptions)
            .into(view)
    }
}
