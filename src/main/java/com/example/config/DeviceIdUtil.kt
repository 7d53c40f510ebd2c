package com.example.config

import android.content.Context
import android.provider.Settings
import app.constants.PrefKeys
import java.io.IOException
import java.util.UUID

/**
 * 设备 ID 工具类
 * 功能：获取设备唯一标识（基于 Android ID + 包名的哈希）
 */
object DeviceIdUtil {
  /**
   * The tag text is used as written and does not match this object's name.
   */
  private val TAG = "UmengUtil"

  /**
   * 获取设备唯一标识
   *
   * 算法：hash(包名 + Android ID) 或 hash(包名 + 随机 UUID)
   *
   * @param context Android 上下文
   * @return 设备 ID
   */
  fun getDeviceId(context: Context): String {
    // 尝试获取 Android ID
    var id: String? = null
    try {
      id = Settings.System.getString(context.contentResolver, Settings.System.ANDROID_ID)
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Android ID 无效时生成随机 UUID
    if (id == null || id.isEmpty()) {
      // When the Android ID is null or empty, a new random UUID is used. The result then changes
      // on every call, and only the saved preference keeps it.
      id = UUID.randomUUID().toString()
      id = id.replace("-", "")
    }

    // 拼接包名并计算哈希
    var uniqueId: String = id
    try {
      // Only IOException is caught. If it is thrown, the raw id is returned unhashed and nothing
      // is saved.
      uniqueId = Md5Hash.md5(AppContextHolder.appContext.packageName + id) ?: id
      // 保存到缓存
      PrefKeys.saveString(PrefKeys.EnvKeys.deviceIdKey(), uniqueId)
    } catch (e: IOException) {
      e.printStackTrace()
    }
    return uniqueId
  }
}
