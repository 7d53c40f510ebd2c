package constants

object ChannelSource {
    @JvmStatic
    fun getMomentTab(): String = "moment_tab"
    const val sourceChannel = "source_channel"
    @JvmStatic
    fun matchChannel(): String = "match_channel"
    const val forwardedChannel = "forwarded_channel"
}
