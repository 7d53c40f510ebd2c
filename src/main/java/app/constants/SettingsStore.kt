package app.constants

/** Preference names that the web pages and the hot-girls list store their values under. */
object SettingsStore {
    /** Suffix of a chat value that a web page stores under its own key. */
    @JvmStatic
    fun getChatKey(): String = "_chat"

    /** Key of the settings path that a web page stores. */
    @JvmStatic
    fun getSettingKey(): String = "web_setting_path"

    /** Store that keeps the last message index read per author. */
    @JvmStatic
    fun getPrefsName(): String = "msg_index_store"
}
