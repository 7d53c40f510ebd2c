package com.example.other.author

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.UserSession
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PopuWindows.HintPopup
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.LogParams
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.config.onSingleClick
import com.example.config.ToastUtils
import com.example.other.chat.fansContent.FansContentActivity
import com.example.other.databinding.FansContentsListLayoutBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tencent.bugly.crashreport.CrashReport
import event.FollowModel
import keyboard.KeyboardHeightListener
import app.constants.ChannelConfig
import java.util.ArrayList

// Part 11 of 13 of the NewAuthorFragment class. It holds the fields and the companion object,
// and the view callbacks that show fans contents, follow state, videos and recommendations,
// plus the actions that open author and video-call screens.
// Members used here and declared in other parts:
//   private val pageUrl: String
//   private val NEED_SHOW_PRIVILEGE_EXPIRED: String
//   private val ARG_PRIVILEGE_TYPE: String
//   private val SHOW_PRIVILEGE_POP: String
//   constructor NewAuthorFragment()
//   val binding: FragmentAuthorNewBinding?
//   fun toVideoCall(girl: Girl, z: Boolean, s: String?), the last two with default values
//   fun getPresenter(): AuthorPresenter
@StabilityInferred(parameters = 0)
class NewAuthorFragment : BasePayFragment(), AuthorView,
    KeyboardHeightListener {

    companion object {
        // Bundle keys, initialized together with the other keys of the companion
        private val ARG_DATA: String
        private val ARG_AUTHOR_ID: String
        private val ARG_AUTHOR_NAME: String
        private val ARG_AUTHOR_AVATOR: String
        private val ARG_AUTHOR_TYPE: String
        private val ARG_AUTHOR_UDID: String
        private val ARG_AUTHOR_AGE: String
        private val SWIPE_VIDEO_URL: String

        fun getArgPrivilegeType(): String = ARG_PRIVILEGE_TYPE

        fun getNeedShowPrivilegeExpired(): String = NEED_SHOW_PRIVILEGE_EXPIRED

        fun getPageUrl(): String = pageUrl

        fun getShowPrivilegePop(): String = SHOW_PRIVILEGE_POP

        fun newInstance(): NewAuthorFragment {
            // Gets an empty bundle, so arguments are not null for a fragment made without data.
            val fragment = NewAuthorFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        fun newInstance(bundle: Bundle?): NewAuthorFragment {
            val fragment = NewAuthorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var fansContentsLayout: View? = null

    private var followStatus = ""
    private var consumptionPreviousPageBak: String? = null
    private var consumptionSecondPreviousPageBak: String? = null
    private var consumptionTriggerPageBak: String? = null

    var authorType: String? = null
    var hasDestroy = false

    var giftPanDialog: GiftPanDialog2? = null
    private var recommendAdapter: AuthorRecommendAdapter? = null
    private var loading: Dialog? = null

    private val data: ArrayList<Video> = ArrayList()
    private var authorCallback: AuthorAdapter.Callback? = null

    fun showLoading() {
        // The dialog is created once and reused on every later call.
        if (loading == null) {
            loading = ViewUtils.getLoadingDialog(context!!, "", true)
        }

        loading?.show()
    }


    /**
     * Not followed: shows the follow button and hides the guard image.
     */
    fun showLike() {
        binding?.toFollowDefault?.visibility = View.VISIBLE
        binding?.guardImage?.visibility = View.GONE
        followStatus = "Follow"

    }

    /**
     * Followed: hides the follow button and shows the guard image.
     */
    fun showUnLike() {
        binding?.toFollowDefault?.visibility = View.GONE
        binding?.guardImage?.visibility = View.VISIBLE
        followStatus = "Followed"
    }

    fun showBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        param: ViewUtils.ClickCallBack,
        param1: BillingRepository.BuyCallBack
    ) {
        // A popup needs a live window, so nothing is shown for a finishing or destroyed activity.
        if (activity?.isFinishing!!) return
        if (activity?.isDestroyed!!) return

        val bepn = ViewUtils.createBuyEasyPopup(
            activity!!,
            "view_play",
            type,
            index,
            buyType,
            param,
            object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                }
            },
            param1,
            btnStr,
            notEnoughStr,
            notEnoughBtStr,
            buyReason,
            author_id,
            girlIconUrl,
            checkBoxStr,
            buyLabelStr,
            -1,
            locale = getPresenter().getGirl()?.locale ?: ""
        )
        // Show the popup at the bottom of the screen
        if (bepn != null) {
            // Any failure while showing is ignored, so the popup just does not appear.
            try {
                bepn.showAtLocation(binding?.message!!, Gravity.BOTTOM, 0, 0)
            } catch (ignore: Throwable) {
            }
        }
    }

    override fun showLikeResult(s: String) {
        ToastUtils.showToast(s)
    }

    override fun showError() {
        // The list is hidden only when nothing has loaded yet. Videos already shown stay visible
        // after a failed request.
        if (data.size == 0) {
            binding?.list?.visibility = View.GONE
            binding?.listLayout?.visibility = View.GONE
        }
    }

    override fun showFansContents(list: List<Girl.FansContentBean>?) {
        // Fans contents show only for users flagged safeUser and never for mock authors. Otherwise
        // the layout is left as it is.
        if (CommonConfig.getInstance().getRoomStatusData()?.safeUser == true && "mock" != authorType) {
            if (list.isNullOrEmpty()) {
                fansContentsLayout?.visibility = View.GONE
            } else if (fansContentsLayout == null && !hasDestroy) {
                val view = binding?.fansListVs?.inflate()
                fansContentsLayout = view
                val fansBinding = FansContentsListLayoutBinding.bind(view!!)
                fansContentsLayout?.visibility = View.VISIBLE
                fansBinding.fansList?.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                fansBinding.fansList?.isNestedScrollingEnabled = false
                fansBinding.fansList?.isFocusable = false
                fansBinding.fansList?.adapter = AuthorFansContentsAdapter(
                    list!!,
                    object : AuthorFansContentsAdapter.Callback {
                        override fun onItemClick(bean: Girl.FansContentBean) {
                            val intent = Intent(context, FansContentActivity::class.java)
                            intent.putExtra("ARG_PREVIOUS_PAGE", UserSession.getPreviousPage())
                            intent.putExtra("ARG_GIRL_DATA", getPresenter().getGirl())
                            startActivity(intent)
                        }
                    }
                )
                // A tap anywhere on the strip opens the same screen as a tap on one item.
                fansContentsLayout?.onSingleClick {
                    val intent = Intent(context, FansContentActivity::class.java)
                    intent.putExtra("ARG_PREVIOUS_PAGE", UserSession.getPreviousPage())
                    intent.putExtra("ARG_GIRL_DATA", getPresenter().getGirl())
                    startActivity(intent)
                }
            } else {
                fansContentsLayout?.visibility = View.VISIBLE
            }
        }
    }

    override fun showVideos(t: ArrayList<Video>) {
        if (binding?.list != null) {
            var adapter = binding?.list?.adapter
            // The adapter is built once, over the shared data list. If building fails, the error
            // is reported, these videos are dropped and the next call tries again.
            if (adapter == null) {
                var authorAdapter: AuthorAdapter? = null
                try {
                    authorAdapter = AuthorAdapter(
                        data,
                        getPresenter().getGirl()!!,
                        authorCallback,
                        ChannelConfig.getChannel(),
                        if ("mock" == authorType) CommonConfig.getInstance().getMockUnlockPrice()
                        else (getPresenter().getUnlockPrice() ?: 0)
                    )
                    binding?.list?.adapter = authorAdapter
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }
                adapter = authorAdapter
            }
            if (adapter != null) {
                (adapter as AuthorAdapter).insertVideos(t)
            }
        }
        // Visibility follows the shared data list rather than t, so an empty page keeps earlier
        // videos on screen.
        if (data.size != 0) {
            binding?.list?.visibility = View.VISIBLE
            binding?.listLayout?.visibility = View.VISIBLE
        } else {
            binding?.list?.visibility = View.GONE
            binding?.listLayout?.visibility = View.GONE
        }

    }

    override fun unlockView(girl: Girl) {
        // Nothing to unlock until the list view exists. An adapter that has not been set yet is
        // skipped as well.
        if (binding == null || binding!!.list == null) return
        val adapter = binding!!.list.adapter
        (adapter as AuthorAdapter?)?.unlockVideo(girl)
    }

    override fun showSendGiftSuccess(gift: GiftModel) {
        giftPanDialog?.decreaseStoreItem(gift)
    }

    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowModel) {
        // Stores the state on the girl first so later reads agree with the buttons shown below.
        getPresenter().getGirl()?.isLiked = followModel.isFollow()
        if (followModel.isFollow()) {
            showUnLike()
        } else {
            showLike()
        }
    }

    override fun showRecommend(t: ArrayList<Girl>?, count: Int) {
        if (!t.isNullOrEmpty()) {
            binding?.recommendListLayout?.visibility = View.VISIBLE
            // When no recommend adapter has been set, the list is not updated but the section is
            // still shown.
            recommendAdapter?.setDate(t)
        } else {
            binding?.recommendListLayout?.visibility = View.GONE
        }
    }

    override fun showMoment(list: ArrayList<MomentsModelList>?) {
        // This only hides the moments section. It is never made visible here.
        if ("mock" == authorType || list == null || list.isEmpty()) {
            binding?.momentsCl?.visibility = View.GONE
        }
    }

    fun toAuthor(girl: Girl?) {
        val logParams = LogParams
        logParams.setConsumptionSecondPreviousPage(consumptionSecondPreviousPageBak)
        logParams.setConsumptionPreviousPage(consumptionPreviousPageBak)
        logParams.setConsumptionTriggerPage(consumptionTriggerPageBak)
        // Shifts the page history one step: the old previous page becomes the second previous
        // before the current page is stored as previous, so these two lines must keep this order.
        logParams.setSecondPreviousPage(logParams.getPreviousPage())
        val userSession = UserSession
        logParams.setPreviousPage(userSession.getCurrentPage())
        // The consumption pages are then taken from the shifted history, replacing the backed-up
        // values set just above.
        logParams.setConsumptionSecondPreviousPage(logParams.getSecondPreviousPage())
        logParams.setConsumptionPreviousPage(logParams.getLastPage())
        logParams.setConsumptionTriggerPage(userSession.getCurrentPage())
        val bundle = Bundle()
        bundle.putString(ARG_AUTHOR_AGE, girl?.age?.toString())
        bundle.putString(ARG_AUTHOR_ID, girl?.authorId)
        bundle.putString(ARG_AUTHOR_UDID, girl?.udid)
        bundle.putString(ARG_AUTHOR_AVATOR, girl?.avatar)
        bundle.putString(ARG_AUTHOR_NAME, girl?.nickname)
        // The type key is left out instead of stored empty, so the receiver sees no type at all.
        if (!girl?.type.isNullOrEmpty()) {
            bundle.putString(ARG_AUTHOR_TYPE, girl?.type)
        }
        bundle.putSerializable(ARG_DATA, girl)
        // Only the first play URL of the first resource is passed on, and the key is set only when
        // that URL is non-empty.
        if (!girl?.resourceList?.get(0)?.playUrlList?.get(0).isNullOrEmpty()) {
            bundle.putString(SWIPE_VIDEO_URL, girl?.resourceList?.get(0)?.playUrlList?.get(0))
        }
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    fun toVideoCallPop(it: Girl) {
        val currentTimeMillis = System.currentTimeMillis()
        // The popup is shown again only after the configured interval has passed
        if (currentTimeMillis - CommonConfig.getInstance().getLastCallPopTime() >=
            CommonConfig.getInstance().getCallPopInterval()
        ) {
            activity?.let { activity ->
                val popup: HintPopup? = PopuWindowsHint.makeVideoCallPopup(
                    activity,
                    it,
                    { resetWindow() },
                    { toVideoCall(it) }
                )
                val rootView = rootView
                if (rootView != null && popup != null) {
                    popup.show(rootView, activity, "showMakeVideoCallPopup NewAuthorFragment")
                }
            }
            // Returns even when there is no activity, popup or root view, so in that case no call
            // is started.
            return
        }
        toVideoCall(it)
    }

    @Subscribe(tags = [Tag("RANK_TO_VIDEO_CALL")], thread = EventThread.MAIN_THREAD)
    fun toVideoall(s: String) {
        // Goes through the video call button's click so the rank event runs the same path as a
        // tap.
        binding?.videoCall?.performClick()
    }

}
