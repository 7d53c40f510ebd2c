/*
 * Shows a full-screen dialog for reporting a square post. The checked radio button sets a reason
 * string, and submitting sends the post id, reason and optional message to the server on an IO
 * thread. Success is announced over RxBus with the post on the main thread, and failure shows a
 * toast.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.network.ApiProvider
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.databinding.PopuReportBinding
import com.example.config.model.MomentsModelList
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus

class SquareReportDialog : BaseDialogFragment() {
    var momentsModelList: MomentsModelList? = null
    /**
     * Stays "sex" until the radio group reports a change, so submitting without touching the group
     * reports that reason.
     */
    var reason:String = "sex"
    private var binding: PopuReportBinding? = null
    /**
     * Reads the post under MOMENTSMODELLIST, the key newInstance writes. With a null bundle the
     * post stays null, and submit shows an error toast instead.
     */
    override fun getIntentData(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            momentsModelList = it.getSerializable(MOMENTSMODELLIST) as MomentsModelList
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopuReportBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun initView() {

        binding?.report?.singleClick {
            if(momentsModelList == null){
                ToastUtils.showToast("Wrong author information")
                return@singleClick
            }
            // The dialog is dismissed right after subscribing, so the success or failure callback
            // runs after it has closed.
            ApiProvider.getApi().squareReport(momentsModelList!!.id,reason,binding?.editMsg?.text?.toString(),"square")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    RxBus.get().post("REPORT_SQUARE",momentsModelList)
                },{
                    ToastUtils.showToast("Report failed, please try again")
                })
            dismiss()
        }
        // Maps each known button id to its reason; any other id, including -1 when the check is
        // cleared, yields "other".
        binding?.group?.setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.sexy){
                reason = "sex"
                return@setOnCheckedChangeListener
            }
            if(checkedId == R.id.religion){
                reason = "religion"
                return@setOnCheckedChangeListener
            }
            if(checkedId == R.id.violence){
                reason = "violence"
                return@setOnCheckedChangeListener
            }
            if(checkedId == R.id.fake){
                reason = "fake"
                return@setOnCheckedChangeListener
            }
            if(checkedId == R.id.language){
                reason = "language"
                return@setOnCheckedChangeListener
            }
            if(checkedId == R.id.content_rb){
                reason = "content"
                return@setOnCheckedChangeListener
            }
            reason = "other"
        }
    }

    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    companion object SquareReportDialogFactory {
        const val MOMENTSMODELLIST = "MOMENTSMODELLIST"
        /**
         * Wraps the post in the arguments bundle under the key that getIntentData reads back.
         */
        @JvmStatic
        fun newInstance(momentsModelList: MomentsModelList): SquareReportDialog {
            val releaseFragment = SquareReportDialog()
            releaseFragment.arguments = Bundle().apply {
                putSerializable(MOMENTSMODELLIST, momentsModelList)
            }
            return releaseFragment
        }
    }
}
