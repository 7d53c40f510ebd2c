package medal

object BackpackKeys {
    const val defaultTab = "default_tab"
}
