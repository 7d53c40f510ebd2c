package app.constants

object FragmentType {
    @JvmStatic
    fun liveRoom(): String = "live_room"
    @JvmStatic
    fun getRulesPage(): String = "rules_page"
    const val levelRules = "level_rules"
    const val extraCoins = "extra_coins"
    const val threesomeCall = "threesome_call"
    const val avatar = "avatar"
    const val assistGirl = "assist_girl"
    const val levelTask = "level_task"
    const val vipRules = "vip_rules"
    const val privilegeRules = "privilege_rules"
    const val ruleTypePage = "rule_type_page"
    const val questionRules = "question_rules"
    const val wealthLevel = "wealth_level"
}
