package helper

object NetworkHelper {
    @JvmStatic
    fun networkType(): String = "network_type"
}
