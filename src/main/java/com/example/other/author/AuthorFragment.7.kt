package com.example.other.author

import app.analytics.LogKeys
import app.analytics.UserSession
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.SystemUtil
import com.example.config.ToastUtils
import com.example.config.adapter.CardDetailFragmentAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AuthorOtherBean
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.model.gift.GiftInfo
import com.example.config.view.BuyEasyPopupNew
import com.example.other.chat.detail.ChatDetailActivity
import app.constants.CancelKeys
import app.constants.EntryChannelKeys
import app.constants.ProfileKeys
import io.reactivex.disposables.CompositeDisposable
import app.network.ApiProvider
import org.json.JSONObject

class AuthorFragment : BasePayFragment(), AuthorView {

    var adChoicesContainer: LinearLayout? = null
    var adRequestPopu: PopupWindow? = null
    var adView: View? = null
    var avatarLoadFailed = false
    var blocked = false
    var cardDetailFragmentAdapter: CardDetailFragmentAdapter? = null
    var cardId: Int? = null
    var followModule: FollowModule? = null
    var giftPanDialog: GiftPanDialog2? = null
    var hasAddItemGap = false
    private var isFollowBtn = false
    var liked = false
    var liveController: LiveController? = null
    var loading: Dialog? = null
    var momentsLayout: View? = null
    var otherAdapter: AuthorOtherAdapter? = null
    var recommendAdapter: AuthorRecommendAdapter? = null
    var swipePos = 0
    var unlockPopup: BuyEasyPopupNew? = null
    var consumptionSecondPreviousPageBak: String? = null
    var consumptionPreviousPageBak: String? = null
    var consumptionTriggerPageBak: String? = null
    var swipeVideoUrl: String? = null
    var sourceChannel: String? = null
    var label: String? = null
    var showAvatarFirst: Boolean? = null
    var stayProfileLongRunnable: Runnable? = null
    var followStatus: String? = null
    var otherList: List<AuthorOtherBean>? = null
    var authorId: String? = null
    var authorUdid: String? = null
    var whatsappAccount: String? = null
    var authorAvator: String? = null
    var authorName: String? = null
    var videoId: String? = null
    var argFrom: String? = null
    var authorType: String? = null
    var authorAge: String? = null
    val data: ArrayList<Video> = ArrayList<Video>()
    val giftData: ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean> =
        ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()
    var authorCallback: AuthorAdapter.Callback? = null

    private fun updateReportedOverlay(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space. All four views
        // always switch together.
        val visibility = if (show) View.VISIBLE else View.GONE
        binding?.reportedHeaderMask?.visibility = visibility
        binding?.reportedUnderReview?.visibility = visibility
        binding?.reportedRemove?.visibility = visibility
        binding?.reportedRemoveUnderline?.visibility = visibility
    }

    /**
     * Only these two buy types trigger a request; any other value does nothing.
     */
    override fun clickEnough() {
        val buyType = getBuyType()
        if (buyType == "coinsPerWhatsapp") {
            presenter?.getWhatsapp(authorId)
        } else if (buyType == "unlockAuthor") {
            presenter?.unlockAuthor(authorId)
        }
    }

    override fun getmCompositeDisposable(): CompositeDisposable {
        return compositeDisposable
    }

    /**
     * Missing author or profile values become empty strings, so the model never carries nulls.
     */
    fun getConsumeLogModel(girl: com.example.config.model.Girl?): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = authorId ?: ""
        consumeLogModel.girlCountry = girl?.locale ?: ""
        consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
        return consumeLogModel
    }

    override fun getPAGE(): String = "author"

    override fun hideLoading() {
        loading?.dismiss()
    }

    /**
     * Hiding the like state is the same as showing the unliked state.
     */
    override fun hideLike() {
        showUnLike()
    }

    fun hideSoftInput() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    companion object {
        private val pageUrl: String

        private fun onAuthorIconClick(fragment: AuthorFragment, integer: ImageView) {
            val activity: FragmentActivity? = fragment.getActivity()
            if (activity != null) {
                PopuWindowsHint.showReportWithContent(
                    activity,
                    fragment.authorId,
                    integer,
                    fragment.authorType,
                    ProfileKeys.getProfile(),
                    fragment.presenter?.getGirl()?.locale ?: "",
                    EntryChannelKeys.getOther(),
                    fragment.blocked,
                    fragment.presenter.getGirl()?.liked,
                    "",
                    {
                        // This is set before the status check, so it is set even when the status
                        // matches neither value and no request goes out.
                        fragment.isFollowBtn = true
                        // The status is matched against exact strings; null or any other value
                        // sends no follow request.
                        if ("Followed" == fragment.followStatus) {
                            if (fragment.followModule != null) {
                                fragment.followModule!!.follow(
                                    FollowModule.FollowType.UNFOLLOW,
                                    fragment.authorId,
                                    fragment.presenter?.getGirl()?.locale ?: "",
                                    fragment.presenter?.getGirl()?.nickname ?: ""
                                )
                            }
                        } else if ("Follow" == fragment.followStatus) {
                            if (fragment.followModule != null) {
                                fragment.followModule!!.follow(
                                    FollowModule.FollowType.FOLLOW,
                                    fragment.authorId,
                                    fragment.presenter?.getGirl()?.locale ?: "",
                                    fragment.presenter?.getGirl()?.nickname ?: ""
                                )
                            }
                            // This runs on every "Follow" click, even when no follow module exists
                            // and no request was sent.
                            val activity = fragment.getActivity()
                            if (activity != null) {
                                SystemUtil.afterFollow(activity)
                            }
                        }
                    },
                    { isBlocked: Boolean ->
                        fragment.blocked = isBlocked
                        // The flag is assigned first so that the refreshed view reads the new
                        // blocked value.
                        fragment.setBlockedState()
                    })
            }
        }

        private fun onUnblockClick(fragment: AuthorFragment, integer: TextView) {
            ApiProvider.updateBlockState(
                fragment.authorId,
                fragment.authorType,
                CancelKeys.getCancel()
            )
            // The local state is cleared as soon as the request is issued, without waiting for its
            // result.
            fragment.blocked = false
            fragment.setBlockedState()
        }

        private fun onChatClick(fragment: AuthorFragment, integer: LinearLayout) {
            // Without a loaded profile there is nothing to pass to the chat screen, so the click
            // ends with a toast and no navigation.
            if (fragment.presenter.getGirl() == null) {
                ToastUtils.showToast("Load ad failed ,please try again")
                return
            }
            // Restore the saved consumption pages, then shift the page history for the chat screen
            SensorLogReporter.setPreviousPageAlt(fragment.consumptionSecondPreviousPageBak)
            SensorLogReporter.setPreviousPageDefault(fragment.consumptionPreviousPageBak)
            SensorLogReporter.setTriggerPageDefault(fragment.consumptionTriggerPageBak)
            // First and second page names come from the session before the defaults below are
            // overwritten.
            SensorLogReporter.setSecondPageName(UserSession.getLastPageName())
            SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
            // This reads the previous page restored just above, so it must stay after the restore;
            // moving it earlier would shift a stale page into the alternate slot.
            SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
            SensorLogReporter.setPreviousPageDefault(UserSession.getLastPageName())
            SensorLogReporter.setTriggerPageDefault(UserSession.getCurrentPageName())
            val intent = Intent(fragment.getContext(), ChatDetailActivity::class.java)
            val bundle = Bundle()
            // The author id must be set by now; a null here throws before the chat screen opens.
            bundle.putString(ChatDetailActivity.getParam1Key(), fragment.authorId!!)
            bundle.putString(
                ChatDetailActivity.getParam2Key(),
                fragment.presenter.getGirl()?.nickname
            )
            bundle.putString(
                ChatDetailActivity.getParam3Key(),
                fragment.presenter.getGirl()?.avatarList?.get(0)?.url
            )
            bundle.putSerializable(ChatDetailActivity.Companion.getDataKey(), fragment.presenter.getGirl())
            bundle.putString(
                ChatDetailActivity.getParam11Key(),
                fragment.authorType
            )
            // Only these two author types get the gender extra; for any other type the key is left
            // out.
            if ("chatGirl" == fragment.authorType || "mock" == fragment.authorType) {
                bundle.putString(ChatDetailActivity.getParam12Key(), "female")
            }
            intent.putExtras(bundle)
            fragment.startActivity(intent)

            // The chat screen has already been started, so a failure while building the click
            // event is only printed and never blocks navigation.
            try {
                val event = JSONObject()
                event.put(LogKeys.elementKey(), "message")
                event.put(LogKeys.elementTypeKey(), "BUTTON")
                event.put(LogKeys.actionKey(), "REDIRECT")
                event.put("author_id_str", fragment.authorId)
                event.put("page_url", pageUrl)
                event.put(
                    "page_url_parameter",
                    "author_id=" + fragment.authorId
                )
                UiLogHandler.getInstance().reportClick(event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
