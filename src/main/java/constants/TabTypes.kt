package constants

object TabTypes {
    const val defaultType = "all" // CardTypes.all: the first tab lists all cards
}
