package app.constants

object GameTypes {
    const val gift = "gift"
    const val TIGER = "tiger"
    const val slotType = "slot_type"
    const val carRaceType = "car_race_type"
    const val webType = "web_type"
    const val firstType = "first_type"
    const val secondType = "second_type"
    const val tigerGame = "tiger_game"
    const val gameCenter = "game_center"
    @JvmStatic
    fun getRacerType(): String = "racer_type"
    @JvmStatic
    fun getGreedyType(): String = "greedy_type"
    @JvmStatic
    fun getLotteryType(): String = "lottery_type"
    @JvmStatic
    fun getThreesomeType(): String = "threesome_type"
    @JvmStatic
    fun getEmpty(): String = "empty"
    const val none = "none"
    @JvmStatic
    fun getLuckyType(): String = "lucky_type"
}
