package app.constants

object GiftPanType {
    @JvmStatic
    fun getDefaultPan(): String = "default_pan"
}
