package app.constants

object SendScene {
    @JvmStatic
    fun getNoCancelScene(): String = "no_cancel_scene"
}
