package rolling

/** How far the rolling text's change has got, from 0 at the old text to 1 at the new one. */
class RollingState(private val value: Double) {
    fun progress(): Double = value
}
