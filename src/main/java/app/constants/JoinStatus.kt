package app.constants

object JoinStatus {
    const val defaultStatus = "default_status"
}
