package app.constants

object PayScenes {
    @JvmStatic
    fun unlockMoments(): String = "unlock_moments"
}
