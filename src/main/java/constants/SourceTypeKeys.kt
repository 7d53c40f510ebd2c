package constants

object SourceTypeKeys {
    const val buyKey = "buy_key"
}
