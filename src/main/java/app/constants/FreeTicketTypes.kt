package app.constants

object FreeTicketTypes {
    const val live = "live"
    @JvmStatic
    fun getLiveStatus(): String = "live_status"
    const val badgeLiveStatus = "badge_live_status"
    const val PK = "pk"
    const val adminType = "admin_type"
    const val assistantType = "assistant_type"
}
