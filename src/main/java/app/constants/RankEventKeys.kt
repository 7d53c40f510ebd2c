package app.constants

object RankEventKeys {
    @JvmStatic
    fun typeKey(): String = "type_key"
    @JvmStatic
    fun timeKey(): String = "time_key"
    @JvmStatic
    fun girlType(): String = "girl_type"
    @JvmStatic
    fun boyType(): String = "boy_type"
    @JvmStatic
    fun dayTime(): String = "day_time"
    @JvmStatic
    fun weekTime(): String = "week_time"
    @JvmStatic
    fun myRankTag(): String = "my_rank_tag"
}
