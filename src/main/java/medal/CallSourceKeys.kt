package medal

object CallSourceKeys {
    const val swipe = "swipe"
}
