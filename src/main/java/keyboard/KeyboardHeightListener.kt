package keyboard

/** Told by KeyboardHeightProvider whenever the soft keyboard's height changes. */
interface KeyboardHeightListener {
    /**
     * @param height the keyboard's height in pixels; 0 or less when it is closed
     * @param orientation the activity's Configuration orientation at that moment
     */
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
