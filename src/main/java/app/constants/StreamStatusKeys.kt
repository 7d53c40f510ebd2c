package app.constants

object StreamStatusKeys {
    const val living = "living"
    const val liveEnd = "live_end"
}
