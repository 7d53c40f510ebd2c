package app.constants

object GenerateStatus {
    const val completed = "completed"
    const val finished = "finished"
    const val generating = "generating"
    const val success = "success"
}
