package medal

object GiftTipStatus {
    const val IDLE = "idle"
    const val SHOWING = "showing"
    const val DONE = "done"
}
