package app.constants

object AnimTypeKeys {
    @JvmStatic
    fun getLuckyAnimOne(): String = "lucky_anim_one"
    @JvmStatic
    fun getLuckyAnimTwo(): String = "lucky_anim_two"
    @JvmStatic
    fun getLuckyAnimThree(): String = "lucky_anim_three"
    @JvmStatic
    fun firstLuckyGiftName(): String = "first_lucky_gift_name"
    @JvmStatic
    fun secondLuckyGiftName(): String = "second_lucky_gift_name"
    @JvmStatic
    fun thirdLuckyGiftName(): String = "third_lucky_gift_name"
    @JvmStatic
    fun getCrystalShoes(): String = "crystal_shoes"
    @JvmStatic
    fun getLaserBall(): String = "laser_ball"
    @JvmStatic
    fun getPenghua(): String = "penghua"
    @JvmStatic
    fun getRing(): String = "ring"
    @JvmStatic
    fun getCastle(): String = "castle"
    @JvmStatic
    fun getBieshu(): String = "bieshu"
    @JvmStatic
    fun getYacht(): String = "yacht"
    @JvmStatic
    fun getFerrari(): String = "ferrari"
    @JvmStatic
    fun getAirplane(): String = "airplane"
    @JvmStatic
    fun getHeadwear(): String = "headwear"
    @JvmStatic
    fun getHandbag(): String = "handbag"
    @JvmStatic
    fun getBanana(): String = "banana"
    @JvmStatic
    fun getCannon(): String = "cannon"
    @JvmStatic
    fun getLampGold(): String = "lamp_gold"
    @JvmStatic
    fun getLampSilver(): String = "lamp_silver"
    @JvmStatic
    fun getLampCopper(): String = "lamp_copper"
    @JvmStatic
    fun getSmallFlower(): String = "small_flower"
    @JvmStatic
    fun getLollipop(): String = "lollipop"
    @JvmStatic
    fun getLittleBear(): String = "little_bear"
    @JvmStatic
    fun getCheerBeer(): String = "cheer_beer"
    @JvmStatic
    fun getRolex(): String = "rolex"
    @JvmStatic
    fun getWindChime(): String = "wind_chime"
    @JvmStatic
    fun getMeteorShower(): String = "meteor_shower"
    @JvmStatic
    fun getFerrisWheel(): String = "ferris_wheel"
    @JvmStatic
    fun getWishingBottle(): String = "wishing_bottle"
    @JvmStatic
    fun getFireworks(): String = "fireworks"
    @JvmStatic
    fun getDonut(): String = "donut"
    @JvmStatic
    fun getOctaveBox(): String = "octave_box"
    @JvmStatic
    fun getKiss(): String = "kiss"
    @JvmStatic
    fun getUndress(): String = "undress"
    @JvmStatic
    fun getSecretShow(): String = "secret_show"
    @JvmStatic
    fun getShower(): String = "shower"
    @JvmStatic
    fun getDanceShow(): String = "dance_show"
    @JvmStatic
    fun getSendHand(): String = "send_hand"
    @JvmStatic
    fun getSendTie(): String = "send_tie"
    @JvmStatic
    fun getSendRing(): String = "send_ring"
    @JvmStatic
    fun getSendGameMachine(): String = "send_game_machine"
    @JvmStatic
    fun getSendCrown(): String = "send_crown"
    @JvmStatic
    fun getSendKiss(): String = "send_kiss"
    @JvmStatic
    fun getSendFollow(): String = "send_follow"
    @JvmStatic
    fun getGoldLamp(): String = "gold_lamp"
    @JvmStatic
    fun getSilverLamp(): String = "silver_lamp"
    @JvmStatic
    fun getCopperLamp(): String = "copper_lamp"
    @JvmStatic
    fun getRareGiftName(): String = "rare_gift_name"
    @JvmStatic
    fun getEpicGiftName(): String = "epic_gift_name"
    @JvmStatic
    fun getLegendGiftName(): String = "legend_gift_name"
    @JvmStatic
    fun getMythGiftName(): String = "myth_gift_name"
    @JvmStatic
    fun getRainbowGiftName(): String = "rainbow_gift_name"
    @JvmStatic
    fun goldLampName(): String = "gold_lamp_name"
    @JvmStatic
    fun silverLampName(): String = "silver_lamp_name"
    @JvmStatic
    fun copperLampName(): String = "copper_lamp_name"
    @JvmStatic
    fun scaleInType(): String = "scale_in_type"
    @JvmStatic
    fun slideInType(): String = "slide_in_type"
    @JvmStatic
    fun fadeInType(): String = "fade_in_type"
    const val normalWinAnim = "normal_win_anim"
    const val bigWinAnim = "big_win_anim"
    const val bigAwardAnim = "big_award_anim"
    const val freeSpinAnim = "free_spin_anim"
    const val JACKPOT_WIN = "jackpot_win"
    const val BIG_WIN = "big_win"
    const val NORMAL_WIN = "normal_win"
    const val FREE_SPIN = "free_spin"
    @JvmStatic
    fun getFirstLuckyGift(): String = "first_lucky_gift"
    @JvmStatic
    fun getSecondLuckyGift(): String = "second_lucky_gift"
    @JvmStatic
    fun getThirdLuckyGift(): String = "third_lucky_gift"
    @JvmStatic
    fun getLuckyGiftName(): String = "lucky_gift_name"
    @JvmStatic
    fun getLuckyGiftNameAlt(): String = "lucky_gift_name_alt"
    @JvmStatic
    fun getLuckyGiftNameExtra(): String = "lucky_gift_name_extra"
    @JvmStatic
    fun firstBigLuckyGiftName(): String = "first_big_lucky_gift_name"
    @JvmStatic
    fun secondBigLuckyGiftName(): String = "second_big_lucky_gift_name"
    @JvmStatic
    fun thirdBigLuckyGiftName(): String = "third_big_lucky_gift_name"
    @JvmStatic
    fun getDefaultType(): String = "default_type"
}
