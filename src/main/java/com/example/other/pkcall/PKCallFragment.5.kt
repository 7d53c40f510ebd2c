package com.example.other.pkcall

import app.analytics.ItemTypes
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.example.config.runOnMainThreadDelayed
import com.example.other.pkcall.adapter.PKCallChatAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import app.constants.BackgroundModes
import app.constants.SwitchActions
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoRoomConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import keyboard.KeyboardHeightListener
import app.network.ApiProvider
import org.json.JSONObject

class PKCallFragment: BaseViewPagerFragment(), KeyboardHeightListener {

    private var tCallId: String? = null
    private var roomId: String? = null
    private var hasPermission = false
    private var engine: ZegoExpressEngine? = null
    private var threesomeJoinedResult: ThreesomeJoinedResult? = null
    private var selectedGirl: UserInfo? = null
    private val TAG: String = PKCallFragment::class.java.simpleName

    companion object {
        fun newInstance(bundle: Bundle?): PKCallFragment {
            val fragment = PKCallFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun onGirl2MoreClick(imageViewIt: ImageView) {
        activity?.let { activityIt ->
            PopuWindowsHint.showAnchoredMenu(activityIt, imageViewIt, { menuItem ->
                when (menuItem) {
                    SwitchActions.remove -> {
                        val title =
                            resources.getString(R.string.threesome_remove_host_title)
                        val message =
                            resources.getString(R.string.threesome_remove_host_desc)
                        val okButton =
                            resources.getString(R.string.threesome_remove_host_ok)
                        val cancelButton =
                            resources.getString(R.string.threesome_remove_host_cancel)
                        val dialog = PopuWindowsHint.createPopu(activityIt, title, message,
                            okButton, cancelButton, {
                                // g2Info is read when the dialog is confirmed, not when the menu
                                // opened; if it has been cleared meanwhile, nothing is sent.
                                val gInfo = threesomeJoinedResult?.g2Info ?: return@createPopu
                                kickThreesome(gInfo, "g2")
                            })
                        dialog?.showAt(imageViewIt, activityIt, "PKCallFragment ivTopMoreGirl2")
                    }

                    SwitchActions.switch -> {
                        // Switching reuses the join button's own click handling.
                        binding?.ivJoinGirl2?.performClick()
                    }
                }
            })
        }
    }

    private fun girlContainer1Click() {
        showGiftPanDialog(threesomeJoinedResult?.g1Info)
    }

    private fun girlContainer2Click() {
        showGiftPanDialog(threesomeJoinedResult?.g2Info)
    }

    private fun selectGirl1() {
        binding?.tvGirlSelect?.text = threesomeJoinedResult?.g1Info?.nickname ?: ""
        binding?.tvGirlSelect?.setTextColor(Color.parseColor("#ffff3ef5"))
        binding?.tvGirlSelect?.visibility = View.VISIBLE
        selectedGirl = threesomeJoinedResult?.g1Info
    }

    private fun selectGirl2() {
        binding?.tvGirlSelect?.text = threesomeJoinedResult?.g2Info?.nickname ?: ""
        binding?.tvGirlSelect?.setTextColor(Color.parseColor("#ff64faff"))
        binding?.tvGirlSelect?.visibility = View.VISIBLE
        selectedGirl = threesomeJoinedResult?.g2Info
    }

    private fun hideLoading() {
        binding?.svgaThreesomeLoading?.y(true)
        binding?.clLoading?.visibility = View.GONE
    }

    private fun goHangOut(imageViewIt: ImageView) {
        activity?.let { activityIt ->
            val desc = resources.getString(R.string.threesome_verify_close__desc)
            val okButton = resources.getString(R.string.ok)
            val cancelButton = resources.getString(R.string.cancel)
            val dialog = PopuWindowsHint.createPopu(activityIt, "", desc, okButton, cancelButton, {
                goFinishHangOut()
            })
            dialog?.showAt(imageViewIt, activityIt, "PKCallFragment ivHangOut")
        }
    }

    private fun goFinishHangOut() {
        finish(quitReason = BackgroundModes.manually, quitReasonLog = ItemTypes.typeOne)
    }

    private fun insertMsg(msg: LiveMessage, isSend: Boolean) {
        // Messages arriving before the adapter is set are dropped and the list is not scrolled.
        if (binding?.chatList?.adapter != null) {
            val adapter = binding?.chatList?.adapter as PKCallChatAdapter
            adapter.insertMsg(msg, isSend)
            msgListScrollToBottom()
        }
    }

    private fun kickThreesome(gUserInfo: UserInfo, gType: String) {
        DebugLogger.info(TAG, "kickThreesome")
        // Without a call id or the target's udid, no request is made.
        val tcallId = tCallId ?: return
        val gUdid = gUserInfo.udid ?: return
        ApiProvider.apiService().kickThreesome(tcallId, gUdid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Code 0 is success and updates the layout for that slot; any other code only
                // shows the server message. A failed request changes nothing on screen.
                if (it.code == 0) {
                    removeGirlUpdate(gType)
                } else {
                    it.msg?.let { msgIt -> ToastUtils.showToast(msgIt) }
                }
            }, {})
    }

    private fun loginRoom() {
        val config = ZegoRoomConfig()
        // Asks the room to report other users entering and leaving.
        config.isUserStatusNotify = true
        // With no room id, nothing is joined.
        roomId?.let { idIt->
            ZegoEngineHolder.joinRoom(idIt, config)
        }
    }

    private fun logoutRoom() {
        val curRoomId = roomId ?: return
        // The call's room is kept when it is the host's own room, so ending the call does not drop
        // the user out of it.
        if (CommonConfig.instance.hostRoomId == curRoomId) {
            DebugLogger.debug(TAG, "主房间号连麦结束不能退出 roomId:$curRoomId")
            return
        }
        engine?.logoutRoom(curRoomId)
    }

    private fun msgListScrollToBottom(isForceSrcoll: Boolean = false) {
        DebugLogger.info(TAG, "isForceSrcoll:$isForceSrcoll")
        // Posted so the scroll runs after the list has taken in the newly inserted item; binding
        // is read again inside because the view may be gone by then.
        binding?.chatList?.post {
            val recyclerView = binding?.chatList ?: return@post
            val adapter = recyclerView.adapter as PKCallChatAdapter
            if (isForceSrcoll) {
                // Forced scrolling jumps to the last item wherever the user is in the list.
                recyclerView.scrollToPosition(adapter.itemCount - 1)
            } else {
                // Only follow new messages when the list is already near its end
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // Stays pinned only when the last visible row is within three of the end; with 20
                // items, positions 17 to 19 count as the bottom.
                val isBottom = lastVisibleItemPosition >= adapter.itemCount - 3
                if (isBottom) {
                    recyclerView.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }
    }

    private fun permissionCheck() {
        // When permissions are missing, the hint appears after 500 ms. Granting sets
        // hasPermission; refusing, in the system prompt or the hint, ends the fragment with reason
        // typeFive.
        if (checkOrRequestPermission().not()) {
            runOnMainThreadDelayed({
                activity?.let { activityIt->
                    PopuWindowsHint.showPermissionHint(
                        activityIt,
                        {
                            val ss = SystemUtil.requiredPermissions()
                            RxPermissions(this).request(*ss).subscribe { b1 ->
                                val jsonObject = JSONObject()
                                // A failure while logging the result does not stop the grant or
                                // denial from being handled.
                                try {
                                    jsonObject.put("task_result", b1)
                                    UiLogHandler.instance.trackTask(Tasks.REQUEST_PERMISSION, jsonObject)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (!b1) {
                                    // On denial, app settings are opened before the fragment
                                    // closes, so the user can grant the permissions there.
                                    context?.let { SystemUtil.openAppSettings(it) }
                                    hasPermission = false
                                    finish(BackgroundModes.manually, ItemTypes.typeFive)
                                } else {
                                    hasPermission = true
                                }
                            }
                        }, {
                            hasPermission = false
                            finish(BackgroundModes.manually, ItemTypes.typeFive)
                        }
                    )
                }
            }, 500L)
        } else {
            hasPermission = true
        }
    }

    private fun previewUserCamera() {
        // Preview starts only once permissions are known to be granted; textureUser must exist by
        // then or this throws.
        if (hasPermission) {
            val canvas =
                ZegoCanvas(binding?.textureUser!!)
            canvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreview(canvas)
        }
    }
}
