package helper

import app.constants.EntryChannelKeys
import sdk.SdkSettings

/** Channels named in the logs and by the config SDK. */
object ChannelHelper {
    /** The channel a match-x call is reported under. */
    @JvmStatic
    fun sourceChannel(): String = EntryChannelKeys.getMatchX()

    /** The merchant channel the config SDK was started for. */
    @JvmStatic
    fun getChannel(): String = SdkSettings.getMerchantId()
}
