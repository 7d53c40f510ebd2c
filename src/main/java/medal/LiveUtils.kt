package medal

object LiveUtils {
    @JvmStatic
    fun getNoWallCarnival(): String = "no_wall_carnival"
    @JvmStatic
    fun getNoWallQuiz(): String = "no_wall_quiz"
    @JvmStatic
    fun getLuckyGiftWindow(): String = "lucky_gift_window"
}
