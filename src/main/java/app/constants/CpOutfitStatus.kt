package app.constants

object CpOutfitStatus {
    const val opened = "opened"
}
