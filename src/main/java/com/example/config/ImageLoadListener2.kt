package com.example.config

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.model.AuthorCacheDao
import com.example.config.model.util.GreenDaoManager
import app.network.ApiProvider

/**
 * Glide 图片加载监听器
 * 功能：接收 Glide 图片加载成功和失败的回调事件，
 * 并支持自定义成功/失败回调接口进行扩展处理。
 * @param authorId 作者ID，用于统计和缓存操作。
 * @param url 图片URL，便于记录和调试。
 * @param callback 自定义回调接口，用于成功和失败处理。
 */
abstract class ImageLoadListener2(
  private val authorId: Long?,
  private val url: String,
  private var callback: LoadCallback?
) : RequestListener<Drawable> {

  /**
   * 回调接口，用于自定义图片加载结果的后续处理。
   */
  interface LoadCallback {
    /**
     * 图片加载成功后触发。
     */
    fun onSuccess()

    /**
     * 图片加载失败后触发。
     */
    fun onFailure()
  }

  /**
   * 处理图片加载失败事件。
   * @param e Glide 图片加载异常信息。
   * @param model 图片加载模型。
   * @param target 图片视图目标。
   * @param isFirstResource 是否为第一个资源。
   * @return 始终返回 false，由 Glide 继续更新目标
   */
  override fun onLoadFailed(
      e: GlideException?,
      model: Any?,
      target: Target<Drawable>,
      isFirstResource: Boolean
  ): Boolean {
    // Only positive author ids with non-file URLs are reported. A file: URL is local, so its
    // failure triggers a cache cleanup instead.
    if (authorId != null && authorId > 0 && !url.startsWith("file:")) {
      AppLogger.debug("url,error", "$authorId,$url")
      ApiProvider.reportLoadError("author", "$authorId", ChannelInfo.getUserId(), "$url", e?.localizedMessage ?: "")
    }
    callback?.onFailure()

    // 本地文件加载失败时删除作者缓存
    if (url.startsWith("file:") && authorId != null) {
      // The delete is queued on the serial thread and runs after this callback returns.
      ThreadUtil.runOnSerialThread {
        deleteAuthorCache(this@ImageLoadListener2)
      }
    }
    // Returning false lets Glide carry on with its own failure handling, such as the error
    // placeholder.
    return false
  }

  /**
   * 删除指定作者ID对应的缓存记录。
   * @param listener ImageLoadListener2 实例。
   */
  private fun deleteAuthorCache(listener: ImageLoadListener2) {
    val authorCacheDao =
        GreenDaoManager.getInstance().getmDaoSession().authorCacheDao
    // authorId is matched as a string. Only the first matching row is deleted, even when several
    // match.
    val authorCache =
        authorCacheDao?.queryBuilder()?.where(AuthorCacheDao.Properties.AuthorId
            .eq(listener.authorId?.toString()))?.build()?.list()

    if (authorCache != null && authorCache.isNotEmpty()) {
      AppLogger.debug("url,delete", "${listener.authorId},${listener.url}")
      authorCacheDao.delete(authorCache[0])
    }
  }

  /**
   * 图片加载成功后触发的回调。
   * @param resource 图片加载的资源。
   * @param model 图片加载模型。
   * @param target 图片视图目标。
   * @param dataSource 数据源。
   * @param isFirstResource 是否为第一个资源。
   * @return 始终返回 false，由 Glide 继续更新目标
   */
  override fun onResourceReady(
      resource: Drawable,
      model: Any,
      target: Target<Drawable>,
      dataSource: DataSource,
      isFirstResource: Boolean
  ): Boolean {
    // 处理图片加载成功的逻辑
    val imageSize = resource?.toBitmap()?.byteCount
    // For a drawable that is not a bitmap, toBitmap draws into a new bitmap just to read its size.
    // A null resource logs "null".
    AppLogger.debug("img:Size:", imageSize.toString())
    callback?.onSuccess()
    return false
  }
}
