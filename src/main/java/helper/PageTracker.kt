package helper

object PageTracker {
    @JvmStatic
    fun currentPage(): String = "current_page"
}
