/*
 * Lets the user report a comment. newInstance stores the comment and a dialog type string in the
 * arguments, getIntentData restores them, and initView wires a radio group that sets the reason
 * and a report button that sends it. The request runs on an IO thread and its result is handled on
 * the main thread, where a success is broadcast on RxBus under a tag chosen by the dialog type.
 * The dialog dismisses right after subscribing, so it is already closed when the response arrives,
 * and a failure only shows a toast.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.constants.CommentKeys
import app.network.ApiProvider
import com.example.config.R
import com.example.config.databinding.PopuReportBinding
import com.example.config.model.CommentModelData
import com.example.config.singleClick
import com.example.config.ToastUtils
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 功能描述：举报
 */
class CommentReportDialog : BaseDialogFragment() {
    var commentModelData: CommentModelData? = null
    /**
     * Starts as "sex" so a report sent without touching the radio group still carries a reason;
     * the checked-change listener overwrites it.
     */
    var reason:String = "sex"
    /**
     * Compared with the CommentKeys values on success to pick the RxBus tag.
     */
    var type:String = ""
    companion object CommentReportArgsFactory {
        const val COMMENTMODELDATA = "COMMENTMODELDATA"
        const val DIALOGTYPE = "DIALOGTYPE"
        @JvmStatic
        fun newInstance(bean: CommentModelData, dialogType: String): CommentReportDialog {
            val dialog = CommentReportDialog()
            val bundle = Bundle()
            bundle.putSerializable(COMMENTMODELDATA, bean)
            bundle.putString(DIALOGTYPE, dialogType)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getIntentData(bundle: Bundle?) {
        bundle?.let {
            commentModelData = it.getSerializable(COMMENTMODELDATA) as CommentModelData
            type = it.getString(DIALOGTYPE,"")
        }
    }

    private var binding: PopuReportBinding? = null
    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopuReportBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.report?.singleClick {
            if (commentModelData == null){
                ToastUtils.showToast("Wrong author information")
                return@singleClick
            }
            // Sends the comment id, the selected reason, the free text from editMsg (null if
            // binding is gone) and the fixed kind "comment".
            ApiProvider.getApi().commentReport(commentModelData!!.id,reason,binding?.editMsg?.text?.toString(),"comment")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response->
                        if (type == CommentKeys.getCommentOne()){
                            // Posts the same commentModelData so subscribers to this tag can tell
                            // which comment was reported. A type matching neither key posts
                            // nothing.
                            RxBus.get().post("REPORT_COMMENT_ONE",commentModelData)
                        }else if (type == CommentKeys.getCommentTwo()){
                            RxBus.get().post("REPORT_COMMENT_TWO",commentModelData)
                        }
                    },
                    { error ->
                        ToastUtils.showToast("Report failed, please try again")
                    }
                )

            // Runs right after subscribing, not inside the callbacks, so the dialog closes before
            // the request finishes.
            dismiss()
        }

        // Each known radio id maps to its reason string, and any other checked id falls back to
        // "other".
        binding?.group?.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId){
                R.id.sexy -> reason = "sex"
                R.id.religion -> reason = "religion"
                R.id.violence -> reason = "violence"
                R.id.fake-> reason = "fake"
                R.id.language-> reason = "language"
                R.id.content_rb-> reason = "content"
                else -> reason = "other"
            }
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
