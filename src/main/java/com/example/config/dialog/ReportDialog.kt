/*
 * Shows a full-screen dialog for reporting an author. It restores the author id, scene and content
 * from a bundle and builds one radio button per configured report type. On submit, the checked
 * button's tag becomes the reason. Live-scene reports with either of two reject reasons go to
 * RxBus subscribers; all others are sent to the server and close the hosting activity.
 */
package com.example.config.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.ViewCompat
import app.constants.ProfileKeys
import app.constants.RejectReason
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.databinding.PopuReportBinding
import com.example.config.model.ReportModel
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

class ReportDialog : BaseDialogFragment() {
    /**
     * Stores the inputs in the arguments bundle under the three keys below, which are the same
     * keys getIntentData reads.
     */
    companion object ReportDialogFactory{
        const val UDID = "UDID"
        const val SCENE = "SCENE"
        const val REPORT_CONTENT = "REPORT_CONTENT"

        @JvmStatic
        fun newInstance(udid:String,scene:String?,reportContent:String = ""): ReportDialog {
            val releaseFragment = ReportDialog()
            releaseFragment.arguments = Bundle().apply {
                putString(UDID, udid)
                putString(SCENE,scene)
                putString(REPORT_CONTENT,reportContent)
            }
            return releaseFragment
        }
    }
    /**
     * The sentinel -1 marks a missing author, and the submit handler refuses to report while it is
     * set.
     */
    var udid: String = "-1"
    /**
     * Set from the checked button's tag and never cleared, so a reason from an earlier submit
     * persists if nothing is checked later.
     */
    var reason:String = ""
    var scene: String = "profile"
    var reportContent: String = ""
    private var binding: PopuReportBinding? = null
    /**
     * With a null bundle the field defaults stay, and missing keys fall back to the same defaults.
     */
    override fun getIntentData(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            udid = it.getString(UDID,"-1")
            scene = it.getString(SCENE,"profile")
            reportContent = it.getString(REPORT_CONTENT,"")
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopuReportBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun initView() {
        binding?.allCl?.singleClick {
            dismiss()
        }
        binding?.report?.singleClick {
            if(udid == "-1"){
                ToastUtils.showToast("Wrong author information")
                return@singleClick
            }
            // RadioGroup returns -1 when nothing is checked, and findViewById(-1) finds no view,
            // so reason is left unchanged in that case.
            val id: Int? = binding?.group?.checkedRadioButtonId
            if (id != null) {
                val rb: RadioButton? = binding?.group?.findViewById(id)
                rb?.tag?.let {
                    reason =  it.toString()
                }
            }
            if (reason.isEmpty()){
                ToastUtils.showToast("Please select a reason")
                return@singleClick
            }
            // These reports are not sent from here: a ReportModel goes to REPORT_CHILD_AUTHOR
            // subscribers, and only the dialog closes, leaving the activity open.
            if (scene == ProfileKeys.live && (reason== RejectReason.firstReason() || reason== RejectReason.secondReason()) ) {
                val model = ReportModel(udid, reason, binding?.editMsg?.text?.toString(), scene)
                RxBus.get().post("REPORT_CHILD_AUTHOR", model)
                dismiss()
                return@singleClick
            }
            // Other reports are sent directly, then the host activity is finished before the
            // dialog is dismissed.
            ApiProvider.reportAuthor(udid, reason, binding?.editMsg?.text?.toString(),scene,reportContent)
            RxBus.get().post("REPORT_AUTHOR", udid)
            activity?.finish()
            dismiss()
        }

        // Without a context, config or non-empty map, the buttons declared in the layout remain.
        val context = context ?: return
        val configData = CommonConfig.AccountManager.getInstance().getConfigData() ?: return
        val mutableMap = configData.reportTypeMap ?: return
        if (mutableMap.isEmpty()) return

        // One radio button per configured report type, tagged with its key
        binding?.group?.removeAllViews()
        // Ids count up from 1 so checkedRadioButtonId maps back to a built button. For example,
        // entries a to Spam and b to Abuse give ids 1 and 2, tags a and b, and texts Spam and
        // Abuse.
        var i = 1
        for (entry in mutableMap.entries) {
            val radio = RadioButton(context)
            val layoutParams = RadioGroup.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT
            )
            layoutParams.topMargin = DensityUtils.dp(20f)
            radio.id = i
            radio.buttonDrawable = context.getDrawable(R.drawable.popup_report_rb_select)
            radio.tag = entry.key
            radio.layoutParams = layoutParams
            radio.text = entry.value.toString()
            radio.setTextColor(Color.WHITE)
            radio.textDirection = View.TEXT_DIRECTION_LTR
            // RTL direction puts the selector drawable on the right, while the LTR text direction
            // keeps the label reading left to right.
            ViewCompat.setLayoutDirection(
                radio,
                ViewCompat.LAYOUT_DIRECTION_RTL
            )
            binding?.group?.addView(radio)
            i++
        }
    }

    /**
     * MATCH_PARENT for both dimensions makes the window fill the screen.
     */
    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

}
