package app.constants

object PrivacyTypes {
    @JvmStatic
    fun getStranger(): String = "stranger"
    @JvmStatic
    fun getUnfollowed(): String = "unfollowed"
    @JvmStatic
    fun getAnyone(): String = "anyone"
    @JvmStatic
    fun getInvisibleEveryone(): String = "invisible_everyone"
    @JvmStatic
    fun getInvisibleUnfollowed(): String = "invisible_unfollowed"
}
