/*
 * Shows a bottom sheet grid of girls fetched with loadThreesomeGirlList and sends
 * inviteGirlThreesome for the one tapped. create writes the arguments into a bundle, and
 * getIntentData copies them into fields. initView builds the three-column grid and calls loadData,
 * which fills both the adapter and girlData; the click handler then looks up the tapped girl in
 * girlData by position. Requests run on the io scheduler and their results are handled on the main
 * thread. Each server response closes the sheet, but a failed request closes it only while the
 * fragment is still added.
 */
package com.example.other.pkcall.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import app.network.ApiProvider
import player.PlayerManager
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.Girl
import com.example.config.model.threesome.ThreesomeInviteGirlData
import com.example.config.singleClick
import com.example.other.databinding.DialogSelectPkGirlBinding
import com.example.other.pkcall.adapter.SelectPkGirlDialogAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.content.DialogInterface

/**
 * @Desc: 选择PK女孩底部弹窗
 */
class SelectPkGirlBottomSheetDialog : BaseBottomSheetDialog(){
    private var binding: DialogSelectPkGirlBinding?= null

    private var adapter: SelectPkGirlDialogAdapter?= null

    private var callingGirlId: String? = null
    private var tcallId: String? = null
    private var girlRole: String? = null
    private var topic: String? = null
    private var invitingGirlId: String? = null

    /**
     * Maps a clicked position back to a Girl. It is replaced only when a nonempty list arrives, so
     * after an empty reload it still holds the previous list while the grid is hidden.
     */
    private var girlData: MutableList<Girl> = mutableListOf()


    /**
     * Called only when the invite response has code 0, with the girlRole argument, the response
     * data and the tapped girl, just before the sheet is dismissed. If it is null, the success is
     * only shown as a toast.
     */
    var inviteResultSuccess: ((girlRole: String?,inviteGirlData: ThreesomeInviteGirlData?, girl: Girl?) -> Unit)? = null

    override fun setPeekHeight(): Int {
        // 458 dp is converted to pixels, so the peek height scales with screen density.
        return DensityUtils.dp2px(458f)
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    override fun getIntentData(bundle: Bundle?) {
        // A null bundle leaves all five fields null, and each is later sent to the API as an empty
        // string.
        bundle?.let {
            callingGirlId = it.getString(PARAM_CALLING_GIRL_ID)
            tcallId = it.getString(PARAM_T_CALL_ID)
            girlRole = it.getString(PARAM_GIRL_ROLE)
            topic = it.getString(PARAM_TOPIC)
            invitingGirlId = it.getString(PARAM_INVITING_GIRL_ID)
        }
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        binding = DialogSelectPkGirlBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        adapter = SelectPkGirlDialogAdapter(com.example.other.R.layout.item_pk_girl_layout, mutableListOf())
        adapter?.setOnItemClickListener { _, _, position ->
            if (position < girlData.size) {
                val girl = girlData[position]
                if (girl != null) {
                    // Tapping the girl already in the call is rejected before any request is sent.
                    // A null or empty callingGirlId turns this check off, and the next check works
                    // the same way for invitingGirlId.
                    if (!callingGirlId.isNullOrEmpty() && girl.udid == callingGirlId) {
                        ToastUtils.showToastRes(R.string.threesome_some_fail)
                        return@setOnItemClickListener
                    }
                    if (!invitingGirlId.isNullOrEmpty() && girl.udid == invitingGirlId) {
                        ToastUtils.showToastRes(R.string.threesome_inviting_fail)
                        return@setOnItemClickListener
                    }
                    // Null arguments are sent as empty strings rather than left out.
                    ApiProvider.getApi().inviteGirlThreesome(
                        girl.udid,
                        callingGirlId ?: "",
                        tcallId ?: "",
                        girlRole ?: "",
                        topic ?: ""
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Code 0 is the only success case. Any other code shows the server's
                            // msg, falling back to the generic failure text when msg is null.
                            if (it.code == 0) {
                                ToastUtils.showToast(getString(R.string.threesome_invite_success))
                                inviteResultSuccess?.invoke(girlRole,it.data, girl)
                            } else {
                                ToastUtils.showToast(it.msg ?: getString(R.string.failed))
                            }
                            dismissAllowingStateLoss()
                        }) {
                            // On the error path, isAdded is checked before getString and the
                            // dismissal, so a request that fails after the sheet is gone shows
                            // nothing.
                            if (isAdded) {
                                ToastUtils.showToast(getString(R.string.failed))
                                dismissAllowingStateLoss()
                            }
                        }
                }
            }
        }
        binding?.girlRv?.layoutManager = GridLayoutManager(context,3)
        binding?.girlRv?.adapter = adapter

        binding?.switchButton?.singleClick {
            // This reruns loadData with the same arguments, so whether the grid changes depends
            // only on the server's answer.
            loadData()
        }
        loadData()
    }

    private fun loadData() {
        // The spinner is shown before each request and hidden on both success and error.
        binding?.progressBar?.isVisible = true
        ApiProvider.getApi().loadThreesomeGirlList(
            callingGirlId ?: ""
            ,6
            ,tcallId ?: ""
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                binding?.progressBar?.isVisible = false
                val girlList = it.itemList
                // A null or empty list swaps the grid for the empty view and leaves the adapter,
                // girlData and the players untouched.
                if (girlList.isNullOrEmpty()) {
                    binding?.emptyCl?.isVisible = true
                    binding?.girlRv?.isVisible = false
                } else {
                    binding?.emptyCl?.isVisible = false
                    binding?.girlRv?.isVisible = true

                    if (!girlList.isNullOrEmpty()) {
                        // Players are released before the old items are cleared, and only when new
                        // items have arrived.
                        PlayerManager.releaseAll()
                        adapter?.data?.clear()
                        adapter?.addData(girlList)
                        girlData = girlList
                    }
                }

            }) {
                binding?.progressBar?.isVisible = false
            }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        adapter?.onDestroy()
    }

    companion object {

        @JvmStatic
        fun newInstance(callingGirlId: String?, tcallId: String?, girlRole: String?, topic: String?, invitingGirlId: String?): SelectPkGirlBottomSheetDialog {
            return create(callingGirlId, tcallId, girlRole, topic, invitingGirlId)
        }
        const val PARAM_CALLING_GIRL_ID = "PARAM_CALLING_GIRL_ID"
        const val PARAM_T_CALL_ID = "PARAM_T_CALL_ID"
        const val PARAM_GIRL_ROLE = "PARAM_GIRL_ROLE"
        const val PARAM_TOPIC = "PARAM_TOPIC"
        const val PARAM_INVITING_GIRL_ID = "PARAM_INVITING_GIRL_ID"

        /**
         * invitingGirlId defaults to null, which turns off the already-inviting check in the click
         * handler; newInstance always passes it explicitly.
         */
        fun create(callingGirlId: String?, tcallId: String?, girlRole: String?, topic: String?, invitingGirlId: String?=null): SelectPkGirlBottomSheetDialog {
            val dialogFragment = SelectPkGirlBottomSheetDialog()

            val bundle = Bundle().apply {
                putString(PARAM_CALLING_GIRL_ID, callingGirlId)
                putString(PARAM_T_CALL_ID, tcallId)
                putString(PARAM_GIRL_ROLE, girlRole)
                putString(PARAM_TOPIC, topic)
                putString(PARAM_INVITING_GIRL_ID, invitingGirlId)
            }

            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

}
