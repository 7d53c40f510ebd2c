package constants

object PassTypes {
    @JvmStatic
    fun getRoyal(): String = "royal"
    @JvmStatic
    fun getElite(): String = "elite"
}
