package analytics

object AuthorView {
    @JvmStatic
    fun elementType(): String = "element_type"
    @JvmStatic
    fun elementName(): String = "element_name"
    @JvmStatic
    fun authorCountry(): String = "author_country"
    @JvmStatic
    fun actionType(): String = "action_type"
    @JvmStatic
    fun authorId(): String = "author_id"
}
