package app.constants

object SoundEffects {
    const val pauseSound = "pause_sound"
    const val normalWinSound = "normal_win_sound"
    const val bigWinSound = "big_win_sound"
    const val bigAwardSound = "big_award_sound"
    const val freeSpinSound = "free_spin_sound"
}
