package medal

object LiveListArgs {
    @JvmStatic
    fun getLiveListKey(): String = "live_list_key"
    @JvmStatic
    fun getShowMoreLivingKey(): String = "show_more_living_key"
}
