package app.constants

object SourceChannel {
    const val channel = "channel"
    @JvmStatic
    fun coinsStore(): String = "coins_store"
    @JvmStatic
    fun getDefault(): String = "default"
    @JvmStatic
    fun getTask(): String = "task"
}
