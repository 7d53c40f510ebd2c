package analytics

object SignLogKeys {
    @JvmStatic
    fun getSource(): String = "source"
    @JvmStatic
    fun getAction(): String = "action"
    @JvmStatic
    fun getType(): String = "type"
    @JvmStatic
    fun getReward(): String = "reward"
}
