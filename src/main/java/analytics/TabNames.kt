package analytics

object TabNames {
    @JvmStatic
    fun hot(): String = "hot"
    @JvmStatic
    fun like(): String = "like"
    @JvmStatic
    fun live(): String = "live"
    @JvmStatic
    fun newTab(): String = "new_tab"
    @JvmStatic
    fun other(): String = "other"
}
