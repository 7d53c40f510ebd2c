package app.constants

/**
 * Where a gift was sent from. A gift model carries one of these in giftSource, and the logs and
 * the cancel rules branch on it.
 */
object GiftSource {
    /** The skill gift that a host's video or live view offers. */
    const val skill = "skill"
    const val luckySource = "lucky"
    const val menuSource = "menu"
    const val chatSource = "chat"
    const val entranceSource = "entrance"
    const val special = "special"
    const val pack = "pack"
    const val roomSource = "room"
    /** A gift that came from a clickable chat message rather than from the panel. */
    const val clickableSource = "clickable"
    const val externalSource = "external"
}
