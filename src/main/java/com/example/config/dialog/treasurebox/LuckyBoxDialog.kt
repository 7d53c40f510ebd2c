/*
 * Shows a lucky box dialog whose content comes from a fragment-scoped LuckyBoxViewModel and lets
 * the user join the box. newInstance stores the box, author id and author country; getIntentData
 * reads them back and seeds the view model. A join click runs join() and logs a sign-up event.
 * join either sends a logged-out user to login through an RxBus event and closes, or claims the
 * box over the network, then updates the view model and broadcasts the new box state on success.
 */
package com.example.config.dialog.treasurebox

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.constants.BoxTypeConstants
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.ToastUtils
import com.example.config.dialog.BaseDialogFragmentCompose
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.liveroom.LuckyBox
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LuckyBoxDialog : BaseDialogFragmentCompose() {

    companion object {
        const val PARAM_DATA = "PARAM_DATA"
        const val PARAM_AUTHOR_ID = "PARAM_AUTHOR_ID"

        const val PARAM_AUTHOR_COUNTRY = "PARAM_AUTHOR_COUNTRY"

        @JvmStatic  // 让 Java 能调用它像静态方法一样（不用写 LuckyBoxDialog.Companion.newInstance()）。
        fun newInstance(data: LuckyBox?, authorId: String?,authorCountry:String?): LuckyBoxDialog {
            val fragment = LuckyBoxDialog()
            val arguments = Bundle().apply {
                // Author id and country are stored only when data is non-null, so a null box gives
                // an empty bundle and all three fields read back as null.
                if (data != null) {
                    putSerializable(PARAM_DATA, data)
                    putString(PARAM_AUTHOR_ID, authorId)
                    putString(PARAM_AUTHOR_COUNTRY, authorCountry)
                }
            }
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * With a null box, the login check in join fails on the type comparison and the claim is
     * skipped, so joining does nothing.
     */
    var luckyBox: LuckyBox? = null
    var authorId: String? = null
    var authorCountry:String?=null

    private val luckyBoxViewModel: LuckyBoxViewModel by viewModels()

    override fun getIntentData(args: Bundle?) {
        // as? yields null for a missing or wrongly typed value instead of throwing.
        luckyBox = args?.getSerializable(PARAM_DATA) as? LuckyBox
        // setData runs only for a present box; otherwise the view model keeps its own initial
        // state.
        if (luckyBox != null){
            luckyBoxViewModel.setData(luckyBox!!)
        }
        authorId = args?.getString(PARAM_AUTHOR_ID)
        authorCountry = args?.getString(PARAM_AUTHOR_COUNTRY)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                LuckyBoxScreen(
                    luckyBoxViewModel = luckyBoxViewModel,
                    onJoinClick = {
                        join()
                        SensorLogReporter.logEvent(
                            SensorsLogSender.Events.SignUp_TreasureChest,
                            authorId ?: "",
                            authorCountry?: "",
                           luckyBox?.type ?: "",
                            CommonConfig.getInstance().getUserCountry(),
                            null
                        )
                    },
                    onCloseClick = { dismissAllowingStateLoss() }
                )
            }
        }
    }

    override fun getDialogAlpha(): Float = 0.4f

    override fun getDialogWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun getGravity(): Int = Gravity.CENTER

    private fun join(){
        // Login is needed only for a box whose type equals BoxTypeConstants.luckyBox and whose
        // comment is non-empty. Example: logged out, that type, comment "x" → a login event is
        // posted and the dialog closes without calling the API.
        if (!CommonConfig.getInstance().isLoggedIn() && luckyBox?.type == BoxTypeConstants.luckyBox && !luckyBox?.comment.isNullOrEmpty()){
            RxBus.get().post("SHOW_LOGIN_ACTIVITY", "")
            dismissAllowingStateLoss()
            return
        }

        // A null box or null id skips the claim entirely.
        luckyBox?.id?.toInt()?.let { id ->
            val observable = ApiProvider.getApi().claimLuckyBox(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
            observable.subscribe({ response ->
                when (response.code) {
                    // Code 1 is success: the view model is marked joined, the response's
                    // leave-room tips are stored on its box, and that box is broadcast.
                    1 -> {
                        luckyBoxViewModel.joined()
                        luckyBoxViewModel.luckyBox.leaveRoomTips = response.data?.leaveRoomTips
                        RxBus.get().post("UPDATE_LUCKY_BOX_STATUS", luckyBoxViewModel.luckyBox)
                    }
                    // Code 0 is ignored without any message.
                    0 -> {
                    }
                    else -> {
                        // Any other code shows the server message, if there is one.
                        response.msg?.let { ToastUtils.showToast(it) }
                    }
                }
            },  { throwable ->
                throwable.message?.let { ToastUtils.showToast(it) }
            })
        }
    }
}
