package constants

object DetailSources {
    @JvmStatic
    fun mySquare(): String = "my_square"
}
