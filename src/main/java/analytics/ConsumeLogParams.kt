package analytics

object ConsumeLogParams {
    @JvmStatic
    fun scene(): String = "scene"
}
