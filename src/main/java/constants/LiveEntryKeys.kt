package constants

object LiveEntryKeys {
    const val authorPage = "author_page"
}
