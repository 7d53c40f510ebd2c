/*
 * Carries a gift's display data and count, so matching commands with the same key merge even when
 * counts, messages or levels differ.
 */
package app.gift

class GiftInfo2(private val key: String?,
                 val avatar: String?,
                 val message: String?,
                 val count: Int,
                 private val pinned: Boolean
) {
    var level: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GiftInfo2) return false

        // 只用key判断
        return key == other.key
    }
}
