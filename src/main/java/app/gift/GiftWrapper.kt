/*
 * Tracks a running combo count for one command: advance adds incoming counts and notifies the
 * listener, takeStep moves one unit from count to shown, and cancel makes later advances refuse.
 */
package app.gift

class GiftWrapper(cmd: GiftCommand) {
    val command: GiftCommand
    private var cancelled = false
    var count: Int
    // 记录当前已播放的次数
    var shown: Int = 0

    init {
        this.command = cmd
        this.count = cmd.info!!.count
    }

    var listener: GiftWrapperListener? = null

    interface GiftWrapperListener {
        fun onProgress(progress: Int)
    }

    fun advance(i: Int): Boolean {
        if (cancelled) {
            return false
        }

        var i = i
        // A zero or negative count still adds one, so a repeat with count 0 raises 5 to 6.
        if (i <= 0) i = 1
        count += i
        if (listener != null) {
            listener!!.onProgress(count)
        }
        return true
    }

    fun cancel() {
        cancelled = true
    }

    fun matches(cmd: GiftCommand?): Boolean {
        return command.equals(cmd)
    }

    fun takeStep(): Int {
        count--
        return ++shown
    }
}
