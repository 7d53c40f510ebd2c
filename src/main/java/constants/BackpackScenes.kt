package constants

object BackpackScenes {
    @JvmStatic
    fun getBackPack(): String = "back_pack"
}
