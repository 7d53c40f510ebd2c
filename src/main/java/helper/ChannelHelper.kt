package helper

object ChannelHelper {
    @JvmStatic
    fun sourceChannel(): String = "source_channel"
}
