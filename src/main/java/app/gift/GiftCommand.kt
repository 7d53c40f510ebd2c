/*
 * Identifies a gift event: two commands are equal when both their gift infos and their senders are
 * equal.
 */
package app.gift

class GiftCommand {
    companion object
    var info: GiftInfo2?  = null
    var sender: AnimationUserInfo? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GiftCommand) return false
        return info!!.equals(other.info) && this.sender == other.sender
    }
}
