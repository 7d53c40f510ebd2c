package app.popup

/** The two answers of a call confirmation popup. */
interface CallPopupListener {
    fun onConfirm()

    fun onCancel()
}
