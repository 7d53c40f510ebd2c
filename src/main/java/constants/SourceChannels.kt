package constants

object SourceChannels {
    @JvmStatic
    fun getUnlockedRewardPopKey(): String = "unlocked_reward_pop_key"
    @JvmStatic
    fun getClaimGuidePopKey(): String = "claim_guide_pop_key"
    @JvmStatic
    fun getFirstShowGuideKey(): String = "first_show_guide_key"
    @JvmStatic
    fun getUnlockPassBtnKey(): String = "unlock_pass_btn_key"
}
