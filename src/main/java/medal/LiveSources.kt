package medal

object LiveSources {
    const val defaultSource = "default_source"
}
