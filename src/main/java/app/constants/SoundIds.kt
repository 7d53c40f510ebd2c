package app.constants

object SoundIds {
    @JvmStatic
    fun rollType(): String = "roll_type"
    @JvmStatic
    fun freeSpinType(): String = "free_spin_type"
    @JvmStatic
    fun getCoinsType(): String = "coins_type"
    @JvmStatic
    fun normalWinType(): String = "normal_win_type"
    @JvmStatic
    fun bigWinType(): String = "big_win_type"
    @JvmStatic
    fun jackpotType(): String = "jackpot_type"
    @JvmStatic
    fun getJackpotWinSound(): String = "jackpot_win_sound"
    @JvmStatic
    fun getFreeSpinSound(): String = "free_spin_sound"
    @JvmStatic
    fun getBigWinSound(): String = "big_win_sound"
    @JvmStatic
    fun getNormalWinSound(): String = "normal_win_sound"
    @JvmStatic
    fun getCoinSound(): String = "coin_sound"
}
