package app.constants

object AuthorView {
    const val landingApp = "landing_app"
    const val defaultApp = "default_app"
    const val gameApp = "game_app"
    const val weatherApp = "weather_app"
    const val mapApp = "map_app"
    const val walletApp = "wallet_app"
    const val messageApp = "message_app"
    const val readApp = "read_app"
    const val rocketApp = "rocket_app"
    const val shieldApp = "shield_app"
}
