package tab

/** One tab of the home screen's bottom bar: its name, shown title and its two icons. */
class TabEntity(@JvmField var name: String) {
    /** Whether the bar draws the marker line under this tab. */
    @JvmField
    var lineVisible = false

    var title: String = name
        private set
    var unselectedIcon = 0
        private set
    var selectedIcon = 0
        private set

    fun updateTitle(title: String) {
        this.title = title
    }

    fun updateIcon(icon: Int) {
        unselectedIcon = icon
    }

    fun updatePressedIcon(icon: Int) {
        selectedIcon = icon
    }
}
