package lover.heart.date.sweet.sweetdate.square.my

/**
 * Pages one user's moments, named by device id and udid, into a MomentsView.
 */
interface MomentsPresenter {
    /** Loads the user's moments again from the first page. */
    fun refresh(deviceId: String, userUdid: String)

    /** Loads the next page (the first while none is loaded). */
    fun loadMore(deviceId: String, userUdid: String)
}
