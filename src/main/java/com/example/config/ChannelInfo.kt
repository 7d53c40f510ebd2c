/*
 * Keeps the persistent user id used by the ad SDK and by error reports. It is read from
 * preferences at startup; if empty, the device id is used, or an MD5 of a random UUID replaces a
 * known fixed id, and the setter writes the result back. The renamed accessors give Java callers
 * distinct method names.
 */
package com.example.config

import android.text.TextUtils
import app.constants.PrefKeys
import java.util.UUID

/**
 * The type Channel info.
 */
object ChannelInfo {
    @JvmField
    val instance: ChannelInfo = this

    /**
     * Every assignment, including the one in init, is persisted by this setter.
     */
    var userId: String = PrefKeys.getValue(PrefKeys.EnvKeys.userIdKey(), "").toString()
        set(id){
            field=id
            PrefKeys.setValue(PrefKeys.EnvKeys.userIdKey(), id)
        }

    /**
     * First six characters, four asterisks, then last six; a 32-character id shows 16 characters.
     */
    val maskedUserId: String
        get() =
            userId.substring(0, 6) + "****" + userId.substring(userId.length - 6, userId.length)

    @JvmName("userIdOf")
    fun getUserId(): String = userId

    @JvmName("updateUserId")
    fun setUserId(id: String) {
        userId = id
    }

    @JvmName("maskedUserIdOf")
    fun getMaskedUserId(): String = maskedUserId

    init {
        if (TextUtils.isEmpty(userId)) {
            var newUserId = DeviceIdUtil.getDeviceId(AppContextHolder.appContext).toString()

            // this fixed hash as device id is replaced by a random id
            if (newUserId == "0f607264fc6318a92b9e13c65db7cd3c") {
                val tempUserId = UUID.randomUUID().toString().replace("-", "")
                // If hashing fails, the current time in milliseconds is used as the id instead.
                newUserId = try {
                    Md5Hash.md5(tempUserId)!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    java.lang.Long.valueOf(System.currentTimeMillis()).toString()
                }
            }

            // The id is also stored under the ad key in MmkvPreferences.
            MmkvPreferences.getDefault().putString(PrefKeys.AdKeysHolder.adKey(), newUserId)
            userId = newUserId
        }
    }
}
