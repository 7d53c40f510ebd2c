package tracking

object EventParams {
    @JvmStatic
    fun entrance(): String = "entrance"
}
