package constants

object TabTypes {
    const val defaultType = "default_type"
}
