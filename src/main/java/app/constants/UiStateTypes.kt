package app.constants

object UiStateTypes {
    @JvmStatic
    fun getTipHide(): String = "tip_hide"
    @JvmStatic
    fun getSkillHide(): String = "skill_hide"
    @JvmStatic
    fun getGiftHide(): String = "gift_hide"
    const val countdownTipType = "countdown_tip_type"
    @JvmStatic
    fun skillMessage(): String = "skill_message"
    @JvmStatic
    fun getCurrentState(): String = "current_state"
}
