/*
 * Shows a full-screen, dimmed popup that reports how many tasks were completed and how many coins
 * were earned. It has one button that closes the popup and then notifies the caller. bindView
 * reads activity, taskCount and coinCount, so the constructor assigns them before it calls
 * setContext(...).apply().
 */
package com.example.config.view

import android.graphics.Color
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.config.R
import com.example.config.singleClick
import com.zyyoona7.popup.BasePopup

class  TipTaskCompletePop : BasePopup<TipTaskCompletePop> {
    private var tipInfoView: TextView? = null
    private var getButton: TextView? = null
    private var activity: FragmentActivity
    private var taskCount: String
    private var coinCount: String
    private var clickCallback: ClickCallback? = null
    private val tag = "TipTaskCompletePop"
    constructor(
        mContext: FragmentActivity, taskCount: String,
        coinCount: String, clickCallBack: ClickCallback
    ) : super() {
        activity = mContext
        this.taskCount = taskCount
        this.coinCount = coinCount
        clickCallback = clickCallBack
        setContext(mContext).apply()
    }

    override fun initAttributes() {
        setContentView(R.layout.pop_tip_task_complete, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Outside taps are disabled and the window is not focusable, so the button is the only
        // control shown. The screen behind is dimmed with black at 0.4.
        setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setDimValue(0.4F)
                .setDimColor(Color.BLACK)
    }

    override fun initViews(view: View?, popup: TipTaskCompletePop?) {
        bindView(view, popup as TipTaskCompletePop?)
    }

    protected fun bindView(view: View?, pop: TipTaskCompletePop?) {
        tipInfoView = findViewById(R.id.tip_info)
        getButton = findViewById(R.id.get_btn)
        // The string resource receives two HTML fragments that colour the counts #FF4444. For
        // example, taskCount "3" becomes <font color='#FF4444'>3 task</font>, and Html.fromHtml
        // turns that into a styled span.
        tipInfoView?.text = Html.fromHtml(activity.getString(
            R.string.tip_task_complete,
            "<font color='#FF4444'>${taskCount} task</font>",
            "<font color='#FF4444'>${coinCount} coins</font>"))
        getButton?.singleClick {
            // Dismissal happens before the callback, so the callback runs after the popup has been
            // asked to close.
            dismiss()
            clickCallback?.onClick()
        }
    }

    interface ClickCallback {
        fun onClick()
    }

    override fun onDismiss() {
        super.onDismiss()
    }
}
