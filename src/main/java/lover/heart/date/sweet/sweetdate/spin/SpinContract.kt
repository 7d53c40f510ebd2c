package lover.heart.date.sweet.sweetdate.spin

/**
 * The wheel of SpinFragment: the girls it turns up and the daily count of spins, free up to the
 * day's limit and paid with coins after it (SpinPresenter2).
 */
interface SpinContract {
    fun loadGirlList()

    /** Shows the girls of the last load on the view again. */
    fun refreshUserInfo()

    /** Whether a free spin is left today. */
    fun canSpin(): Boolean

    /** Counts one spin of today. */
    fun incrementSpinCount()

    fun hasEnoughCoins(): Boolean

    /** Pays a spin with coins; false when the balance is short. */
    fun trySpinWithCoins(): Boolean
}
