package constant

object WealthTabTypes {
    const val entranceTab = "entrance_tab"
}
