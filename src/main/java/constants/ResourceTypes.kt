package constants

object ResourceTypes {
    const val ANIMATION = "animation"
}
