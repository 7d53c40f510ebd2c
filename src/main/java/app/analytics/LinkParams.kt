package app.analytics

object LinkParams {
    const val defaultParams = "default_params"
    @JvmStatic
    fun recommendSource(): String = "recommend_source"
    @JvmStatic
    fun getChatListSource(): String = "chat_list_source"
    @JvmStatic
    fun getSource(): String = "source"
}
