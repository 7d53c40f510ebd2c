package tracking

object VipEntrances {
    @JvmStatic
    fun momentUnlock(): String = "moment_unlock"
}
