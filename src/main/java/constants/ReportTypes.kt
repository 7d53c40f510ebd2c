package constants

object ReportTypes {
    @JvmStatic
    fun host(): String = "host"
    @JvmStatic
    fun girl(): String = "girl"
}
