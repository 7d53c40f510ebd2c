package app.constants

object PkBonusType {
    const val USER = "user"
    const val MINI = "mini"
    const val NORMAL = "normal"
}
