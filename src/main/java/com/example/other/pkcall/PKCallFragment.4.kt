package com.example.other.pkcall

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.analytics.ItemTypes
import app.constants.BackgroundModes
import app.constants.SwitchActions
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppLogger
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.follow.FollowModule
import com.example.config.model.Girl
import com.example.config.model.threesome.ThreesomeInviteGirlData
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.example.other.pkcall.dialog.SelectPkGirlBottomSheetDialog
import keyboard.KeyboardHeightListener

// This section of the PKCall fragment class holds the argument key accessors and the factory
// in its companion, plus the handlers for the message input, the girl slots, the follow and
// join buttons, and the more menu. It uses these members declared in other sections:
//   private const val ARG_TCALLID: String
//   private const val ARG_USERUDID: String
//   private const val ARG_ROOMID: String
//   private const val ARG_STREAMID: String
//   private const val ARG_AVATAR1: String
//   private const val ARG_AVATAR2: String
//   private const val ARG_1V1_REMAIN_TIME: String
//   val binding: FragmentPkCallBinding?
//   private fun kickThreesome(gUserInfo: UserInfo, roleType: String)
//   private fun release(quitReason: String, quitReasonLog: Int)
//   private fun sendFollowMsg(girlInfo: UserInfo?)
//   private fun sendMsg()
//   private fun threesomeCallingShow1(girl: Girl)
//   private fun threesomeCallingShow2(girl: Girl)
//   private fun toPlayVideoActivity(girl: Girl)
class PKCallFragment: BaseViewPagerFragment(), KeyboardHeightListener {

    private var threesomeJoinedResult: ThreesomeJoinedResult? = null
    private var tCallId: String? = null
    private var invitingGirl1: Girl? = null
    private var invitingGirl2: Girl? = null
    // Assigned during construction
    private val TAG: String
    private var followModule: FollowModule? = null

    companion object {
        /**
         * Expose the private argument keys so callers can build the bundle passed to newInstance9.
         */
        fun getArg1v1RemainTime(): String{
            return ARG_1V1_REMAIN_TIME
        }

        fun getArgAvatar1(): String{
            return ARG_AVATAR1
        }

        fun getArgAvatar2(): String{
            return ARG_AVATAR2
        }

        fun getArgRoomId(): String{
            return ARG_ROOMID
        }

        fun getArgStreamId(): String{
            return ARG_STREAMID
        }

        fun getArgTCallId(): String{
            return ARG_TCALLID
        }

        fun getArgUserUdid(): String{
            return ARG_USERUDID
        }

        /**
         * A null bundle leaves the fragment without arguments.
         */
        fun newInstance9(arg1: Bundle?): PKCallFragment {
            val pkCallFragment = PKCallFragment()
            pkCallFragment.arguments = arg1

            return pkCallFragment
        }

        private fun onInputTouch(pkCallFragment: PKCallFragment, view: View, motionEvent: MotionEvent): Boolean {
            pkCallFragment.binding?.inputMsg?.isFocusable = true
            pkCallFragment.binding?.inputMsg?.isFocusableInTouchMode = true
            pkCallFragment.binding?.inputMsg?.requestFocus()
            // Returning false leaves the touch unconsumed, so the field's own handling, such as
            // cursor placement, still runs after focus is granted.
            return false
        }

        private fun onSendMsgClick(pkCallFragment: PKCallFragment, imageViewIt: ImageView) {
            pkCallFragment.sendMsg()
        }

        private fun onFollowGirl1Click(pkCallFragment: PKCallFragment, view: ImageView) {
            // A null result or g1Info makes toString() produce the text "null" for each of these
            // fields.
            pkCallFragment.followModule?.follow(FollowModule.FollowType.FOLLOW, pkCallFragment.threesomeJoinedResult?.g1Info?.udid.toString(),
                    pkCallFragment.threesomeJoinedResult?.g1Info?.country.toString(),
                    pkCallFragment.threesomeJoinedResult?.g1Info?.nickname.toString())
            // Hidden right after the follow call so repeated taps do not follow again.
            pkCallFragment.binding?.ivFollowGirl1?.visibility = View.GONE
            pkCallFragment.sendFollowMsg(pkCallFragment.threesomeJoinedResult?.g1Info)
        }

        private fun onFollowGirl2Click(pkCallFragment: PKCallFragment, view: ImageView) {
            pkCallFragment.followModule?.follow(FollowModule.FollowType.FOLLOW, pkCallFragment.threesomeJoinedResult?.g2Info?.udid.toString(),
                    pkCallFragment.threesomeJoinedResult?.g2Info?.country.toString(),
                    pkCallFragment.threesomeJoinedResult?.g2Info?.nickname.toString())
            pkCallFragment.binding?.ivFollowGirl2?.visibility = View.GONE
            pkCallFragment.sendFollowMsg(pkCallFragment.threesomeJoinedResult?.g2Info)
        }

        private fun onInviteGirl1Click(pkCallFragment: PKCallFragment, view: ImageView) {
            // A non-null pending girl blocks a second invite for this slot. onGirl1Invited sets
            // it, and a null girl from the callback leaves the slot unblocked.
            if (pkCallFragment.invitingGirl1 != null) {
                ToastUtils.showToastRes(R.string.threesome_inviting)
                return
            }
            // The dialog gets the other slot's joined girl (g2Info) and pending girl
            // (invitingGirl2), so it knows who already fills or is heading to slot two. A missing
            // result passes an empty udid and topic.
            val fragment = SelectPkGirlBottomSheetDialog.create(pkCallFragment.threesomeJoinedResult?.g2Info?.udid ?: "", pkCallFragment.tCallId, "g1", pkCallFragment.threesomeJoinedResult?.callTopic ?: "", pkCallFragment.invitingGirl2?.udid)
            fragment?.setInviteResultSuccess { value: String?, resumeCallId: ThreesomeInviteGirlData?, girl: Girl? ->
                Companion.onGirl1Invited(pkCallFragment, value, resumeCallId, girl)
            }
            // The dialog is shown only while the host activity is alive. Showing it through the
            // fragment manager after the activity starts finishing can throw.
            if (pkCallFragment.activity != null && pkCallFragment.activity?.isFinishing == false &&
                    pkCallFragment.activity?.isDestroyed == false) {
                fragment?.show(pkCallFragment.childFragmentManager, "SelectPkGirlBottomSheetDialog")
            }
        }

        private fun onGirl1Invited(
            pkCallFragment: PKCallFragment,
            value: String?,
            resumeCallId: ThreesomeInviteGirlData?,
            girl: Girl?,
        ) {
            // Set before anything else so taps during the rest of this handler hit the inviting
            // guard.
            pkCallFragment.invitingGirl1 = girl
            // The girl currently in slot one is kicked before the invited girl's calling state is
            // shown. With no joined result, no kick happens.
            pkCallFragment.threesomeJoinedResult?.g1Info?.let {
                pkCallFragment.kickThreesome(it, "g1")
            }
            girl?.let {
                pkCallFragment.threesomeCallingShow1(it)
            }
            pkCallFragment.binding?.ivJoinGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvInviteGirl1?.visibility = View.GONE
            // Both go-back buttons are hidden, not just slot one's, once any invite succeeds.
            pkCallFragment.binding?.tvGoBackGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvConnectStatusGirl1?.visibility = View.VISIBLE
        }

        private fun onJoinGirl1Click(pkCallFragment: PKCallFragment, textView: TextView) {
            // Routes through ivJoinGirl1's click listener so the text and icon share one path.
            pkCallFragment.binding?.ivJoinGirl1?.performClick()
        }

        private fun onGoBackGirl1Click(pkCallFragment: PKCallFragment, textViewIt: TextView) {
            AppLogger.info(pkCallFragment.TAG, "tv_go_back_girl1")
            // The call is released before the 1v1 video screen opens and this activity finishes.
            // The activity finishes even when g1Info is missing or transformGirl returns null,
            // which means no new screen opens.
            pkCallFragment.release(BackgroundModes.Back1v1, ItemTypes.Type6)
            pkCallFragment.threesomeJoinedResult?.g1Info?.let {
                Girl.transformGirl(it)?.let { girl1 ->
                    pkCallFragment.toPlayVideoActivity(girl1)
                }
            }
            pkCallFragment.activity?.finish()
        }

        private fun onInviteGirl2Click(pkCallFragment: PKCallFragment, view: ImageView) {
            if (pkCallFragment.invitingGirl2 != null) {
                ToastUtils.showToastRes(R.string.threesome_inviting)
                return
            }
            // Mirror of slot one: passes slot one's joined and pending girls.
            val fragment = SelectPkGirlBottomSheetDialog.create(pkCallFragment.threesomeJoinedResult?.g1Info?.udid ?: "", pkCallFragment.tCallId, "g2", pkCallFragment.threesomeJoinedResult?.callTopic ?: "", pkCallFragment.invitingGirl1?.udid)
            fragment?.setInviteResultSuccess { value: String?, resumeCallId: ThreesomeInviteGirlData?, girl: Girl? ->
                Companion.onGirl2Invited(pkCallFragment, value, resumeCallId, girl)
            }
            if (pkCallFragment.activity != null && pkCallFragment.activity?.isFinishing == false &&
                    pkCallFragment.activity?.isDestroyed == false) {
                fragment?.show(pkCallFragment.childFragmentManager, "SelectPkGirlBottomSheetDialog")
            }
        }

        private fun onGirl2Invited(
            pkCallFragment: PKCallFragment,
            value: String?,
            resumeCallId: ThreesomeInviteGirlData?,
            girl: Girl?,
        ) {
            // Same guard rule as invitingGirl1, for slot two.
            pkCallFragment.invitingGirl2 = girl
            pkCallFragment.threesomeJoinedResult?.g2Info?.let {
                pkCallFragment.kickThreesome(it, "g2")
            }
            girl?.let {
                pkCallFragment.threesomeCallingShow2(it)
            }
            pkCallFragment.binding?.ivJoinGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvInviteGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl2?.visibility = View.GONE
            pkCallFragment.binding?.tvGoBackGirl1?.visibility = View.GONE
            pkCallFragment.binding?.tvConnectStatusGirl2?.visibility = View.VISIBLE
        }

        private fun onJoinGirl2Click(pkCallFragment: PKCallFragment, textView: TextView) {
            pkCallFragment.binding?.ivJoinGirl2?.performClick()
        }

        private fun onGoBackGirl2Click(pkCallFragment: PKCallFragment, textViewIt: TextView) {
            AppLogger.info(pkCallFragment.TAG, "tv_go_back_girl2")
            pkCallFragment.release(BackgroundModes.Back1v1, ItemTypes.Type6)
            pkCallFragment.threesomeJoinedResult?.g2Info?.let {
                Girl.transformGirl(it)?.let { girl2 ->
                    pkCallFragment.toPlayVideoActivity(girl2)
                }
            }
            pkCallFragment.activity?.finish()
        }

        /**
         * Nothing is shown when the fragment is detached and activity is null.
         */
        private fun onMoreGirl1Click(pkCallFragment: PKCallFragment, imageViewIt: ImageView) {
            pkCallFragment.activity?.let { context ->
                PopuWindowsHint.showMorePopup(context,imageViewIt) { type ->
                    onMoreItemSelected(pkCallFragment, context, imageViewIt, type)
                }
            }
        }

        private fun onMoreItemSelected(pkCallFragment: PKCallFragment, activityIt: FragmentActivity, imageViewIt: ImageView, type: String) {
            AppLogger.info(pkCallFragment.TAG, "type:$type")
            // Only Remove and Switch are handled. Any other type is only logged.
            if(type == SwitchActions.Remove) {
                val title = pkCallFragment.resources.getString(R.string.threesome_remove_host_title);
                val description = pkCallFragment.resources.getString(R.string.threesome_remove_host_desc);
                val ok = pkCallFragment.resources.getString(R.string.threesome_remove_host_ok);
                val cancel = pkCallFragment.resources.getString(R.string.threesome_remove_host_cancel);
                PopuWindowsHint.showConfirmPopup(activityIt, title, description, ok, cancel) { onRemoveHostConfirmed(pkCallFragment) }?.show(imageViewIt, activityIt, "PKCallFragment ivTopMoreGirl1")
            }else if(type == SwitchActions.Switch){
                // Switch reuses slot one's join action.
                pkCallFragment.binding?.ivJoinGirl1?.performClick()
            }
        }

        private fun onRemoveHostConfirmed(pkCallFragment: PKCallFragment) {
            // 确认，踢掉主播
            pkCallFragment.threesomeJoinedResult?.g1Info?.let {
                pkCallFragment.kickThreesome(it, "g1")
            }
        }
    }
}
