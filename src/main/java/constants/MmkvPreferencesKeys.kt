package constants

object MmkvPreferencesKeys {
    @JvmStatic
    fun getSKU_USER_COIN(): String = "s_ku_user_coin"
}
