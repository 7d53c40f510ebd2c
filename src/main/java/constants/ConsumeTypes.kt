package constants

object ConsumeTypes {
    @JvmStatic
    fun unlockPhoto(): String = "unlock_photo"
}
