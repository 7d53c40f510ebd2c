package analytics

object TaskNames {
    const val sevenDays = "seven_days"
}
