package analytics

/** Hang-up reason codes that the call-end event reports. */
object HangUpReason {
    const val userHangUp = 1
    const val oppositeLeave = 2

    /** Reason of a call that ends from this side without a more specific cause. */
    @JvmStatic
    fun current(): Int = userHangUp
}
