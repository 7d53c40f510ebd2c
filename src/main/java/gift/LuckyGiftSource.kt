package gift

object LuckyGiftSource {
    const val chat = "chat"
}
