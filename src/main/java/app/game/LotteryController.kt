package app.game

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import app.popup.PopupHelper
import com.example.config.model.GameOptionEntity
import com.example.config.view.lottery.GameTranslucenceView
import io.reactivex.disposables.CompositeDisposable

/**
 * The lottery game of a call screen: a 3x3 board of the call's prizes whose centre cell starts a
 * spin. The spin stops on one of the prizes still available, drawn at random, and the result
 * popup offers it: "accept" or "cancel" goes to the screen, which claims the prize and then calls
 * dismissResultPopup.
 */
class LotteryController(private val activity: Activity) {
    /** The screen's subscriptions, which the claims it makes for this game belong to. */
    var disposables: CompositeDisposable? = null

    private var board: GameTranslucenceView? = null
    private var prizes: List<GameOptionEntity>? = null
    private var girlId: String? = null
    private var callId: String? = null
    private var resultPopup: PopupWindow? = null

    /** Keeps the call's prizes for the next show, with the start button's entry in the board's centre cell. */
    fun loadPrizes(options: List<GameOptionEntity>?, girlId: String?, callId: String?) {
        prizes = options?.let { ArrayList(it).apply { add(4, GameOptionEntity()) } }
        this.girlId = girlId
        this.callId = callId
        board?.setPrizeEntities(prizes)
        board?.redraw()
    }

    fun show(
        container: ViewGroup,
        options: List<GameOptionEntity>?,
        girlId: String?,
        callId: String?,
        onResult: (GameOptionEntity, String) -> Unit,
        onDismiss: () -> Unit
    ) {
        loadPrizes(options, girlId, callId)
        val view = board ?: GameTranslucenceView(activity).also { board = it }
        if (view.parent !== container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.removeAllViews()
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        view.setPrizeEntities(prizes)
        view.setOnCenterBtnClick(object : GameTranslucenceView.CenterClickListener {
            override fun onClick() {
                val available = prizes?.filterIndexed { index, it -> index != 4 && !it.isDark } ?: emptyList()
                view.startLottery()
                if (available.isNotEmpty()) {
                    view.setLottery(available.random().id.toLong())
                }
            }

            override fun onEntityClick(entity: GameOptionEntity) {
            }
        })
        view.setOnTransferWinningListener(object : GameTranslucenceView.TransferListener {
            override fun onTransfer(entity: GameOptionEntity) {
                showResult(entity, onResult, onDismiss)
            }
        })
        view.redraw()
    }

    private fun showResult(prize: GameOptionEntity, onResult: (GameOptionEntity, String) -> Unit, onDismiss: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        dismissResultPopup()
        val popup = PopupHelper.createGameResultPopup(
            activity, prize,
            {
                onResult(prize, "cancel")
                resultPopup = null
                onDismiss()
            },
            { onResult(prize, "accept") }
        )
        resultPopup = popup
        popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0, "LotteryController result")
    }

    /** Closes the result popup once the screen has claimed the prize. */
    fun dismissResultPopup() {
        resultPopup?.dismiss()
        resultPopup = null
    }

    /** Lets the board take a new spin. */
    fun resetStartFlags() {
        board?.setStartFlags(false)
    }

    /** Stops the board and forgets the call's prizes, as when the call ends. */
    fun reset() {
        dismissResultPopup()
        board?.setStartFlags(false)
        (board?.parent as? ViewGroup)?.removeView(board)
        board = null
        prizes = null
        girlId = null
        callId = null
    }
}
