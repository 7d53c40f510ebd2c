package app.constants

object RankTypeConstants {
    const val thisWeek = "this_week"
    const val lastWeek = "last_week"
    const val thisMonth = "this_month"
    const val lastMonth = "last_month"
    const val defaultType = "default_type"
}
