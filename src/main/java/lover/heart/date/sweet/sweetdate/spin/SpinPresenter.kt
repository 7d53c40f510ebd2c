package lover.heart.date.sweet.sweetdate.spin

/**
 * The pick wheel of SpinFragmentNew: each spin uses one of the day's picks and turns up new girls
 * (SpinPresenterImpl).
 */
interface SpinPresenter {
    /** Spins: uses a pick and loads the girls it turns up. */
    fun spin()

    /** Loads how many picks are used and left, and when the next one comes. */
    fun loadGirlPickData()

    /** Loads new girls for the wheel without using a pick, once the wait for one is over. */
    fun loadGirlList()
}
