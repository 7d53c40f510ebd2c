package constants

object SourceKeys {
    const val authorSource = "author_source"
}
