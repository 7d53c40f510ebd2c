package app.constants

object PkResults {
    const val WIN = "win"
    const val DRAW = "draw"
    const val LOSE = "lose"
}
