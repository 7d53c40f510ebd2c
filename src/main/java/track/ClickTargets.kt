package track

object ClickTargets {
    const val wealthLevel = "wealth_level"
}
