package app.constants

/** Source channels that a profile page is opened with, as its logs report them. */
object ProfileSourceChannels {
    /** Opened from a list or card without a more specific channel. */
    const val otherChannel = "other"

    /** Opened from a chat or a fan-group post, where the sender's device opened it. */
    const val chatChannel = "chat"
}
