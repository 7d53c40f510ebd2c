/*
 * Builds and shows a full-screen report popup with one radio button per entry of the account
 * config's reportTypeMap. The chosen button's tag supplies the reason key. On report, the first
 * author id and a selected reason are required. Type "0" then sends the report through
 * ApiProvider, while other types only save the current time. Every id in authorId is then posted
 * on RxBus, the popup is dismissed and the callback is notified.
 */
package com.example.config.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.view.ViewCompat

import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

import app.constants.PrefKeys
import app.network.ApiProvider
import com.zyyoona7.popup.EasyPopup

object ReportPopup {

    interface ReportCallback { // 定义接口
        fun onReported()
    }
    /**
     * Only element 0 of authorId is checked and reported, but every element is broadcast
     * afterwards.
     */
    fun showReportDialog(
        context: Context,
        authorId: MutableList<String>,
        type: String,
        anchor: View,
        scene: String,
        onClickReportDialog: ReportCallback,
        reportContent: String = ""
    ) {
        // With focus and outside touch disabled, tapping outside does not dismiss the popup.
        val reportDialog = EasyPopup.create()
                .setContentView(context, R.layout.popu_report, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setFocusAndOutsideEnable(false)
                .apply()
        // Captured by the report click handler; it holds the selected map key, and empty means no
        // reason is chosen.
        var selectReason = ""
        val reportTypeMap =
                CommonConfig.AccountManager.getInstance().getConfigData()?.reportTypeMap
        // When the map is null or empty, the layout's own RadioGroup children stay as they are.
        if (reportTypeMap != null && reportTypeMap.isNotEmpty()) {
            reportDialog?.findViewById<RadioGroup>(R.id.group)?.removeAllViews()
            // Ids start at 1 and rise by one per entry, so with three entries the buttons get ids
            // 1, 2 and 3, each distinct and positive for checkedRadioButtonId.
            var id = 1
            reportTypeMap.forEach { entry ->
                val rb2 = RadioButton(context)
                val params2 = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                )
                params2.topMargin = DensityUtils.dpToPx(20f)
                rb2.id = id
                // 设置RadioButton的按钮样式
                rb2.setButtonDrawable(context.getDrawable(R.drawable.popup_report_rb_select))
                // The tag keeps the map key that is sent as the reason, while the text shows the
                // map value.
                rb2.tag = entry.key
                rb2.layoutParams = params2
                rb2.text = entry.value.toString()
                rb2.setTextColor(Color.WHITE)
                rb2.textDirection = View.TEXT_DIRECTION_LTR
                // RTL layout with LTR text puts the check drawable on the right while the text
                // still reads left to right.
                ViewCompat.setLayoutDirection(rb2, ViewCompat.LAYOUT_DIRECTION_RTL)
                reportDialog?.findViewById<RadioGroup>(R.id.group)?.addView(rb2)
                id += 1
            }

        }
        val editText = reportDialog?.findViewById<EditText>(R.id.edit_msg)
        reportDialog?.findViewById<View>(R.id.close)?.singleClick { reportDialog?.dismiss() }
        reportDialog?.findViewById<View>(R.id.report)?.let {
            it.singleClick {
                // An author id of "-1" stops the report with a toast.
                if (authorId[0] == "-1") {
                    ToastUtils.showToast("Wrong author information")
                    return@singleClick
                }
                // With nothing checked the group returns -1, findViewById finds no view, cb is
                // null and selectReason keeps its value.
                val checkId = reportDialog?.findViewById<RadioGroup>(R.id.group)?.checkedRadioButtonId ?: 0
                val cb =
                        reportDialog?.findViewById<RadioGroup>(R.id.group)?.findViewById<RadioButton>(checkId)
                cb?.tag?.let {
                    selectReason = cb.tag.toString()
                }
                if (selectReason.isEmpty()) {
                    ToastUtils.showToast("Please select a reason")
                    return@singleClick
                }
                if (type == "0") {
                    // Sends the first author id, the reason key, the optional typed message, the
                    // scene and reportContent.
                    ApiProvider.reportAuthor(authorId[0], selectReason, editText?.text?.toString(), scene, reportContent)
                } else {
                    // For other types no request is made here; only the current time is stored
                    // under the last-report key.
                    MmkvPreferences.getDefault().putLong(PrefKeys.SettingsStore.lastReportTimeKey(), System.currentTimeMillis())
                }
                authorId.forEach { id ->
                    RxBus.get().post("REPORT_AUTHOR", id)
                }
                reportDialog?.dismiss()
                onClickReportDialog.onReported() // 通知调用者举报已完成
            }
        }
        reportDialog?.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

}
