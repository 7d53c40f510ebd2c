package tracking

/** Hang-up reason codes that the call-end event reports. */
object HangUpReasons {
    @JvmStatic
    fun leaveRoom(): Int = 4
}
