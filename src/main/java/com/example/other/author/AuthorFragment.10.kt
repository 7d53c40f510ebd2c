package com.example.other.author

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.UserSession
import app.constants.CallTypeKeys
import app.constants.ChannelConfig
import constants.MomentsKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.ViewUtils
import com.example.config.clickWithDebounce
import com.example.config.base.fragment.BasePayFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.Girl
import com.example.config.model.MomentsModelList
import com.example.config.model.Video
import com.example.config.model.gift.GiftModel
import com.example.other.databinding.MomentsListLayoutBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tencent.bugly.crashreport.CrashReport
import org.jetbrains.anko.backgroundResource
import svga.SvgaLoader

/**
 * Author profile screen. Follow state, moments, recommendations and the video list are switched on
 * and off here as the presenter reports results.
 */
class AuthorFragment : BasePayFragment(), AuthorView {
    private var loading: Dialog? = null
    private var recommendAdapter: AuthorRecommendAdapter? = null
    private var isFollowBtn = false
    var authorType: String? = null
    private var momentsLayout: View? = null
    private var followStatus: String? = null
    private var consumptionPreviousPageBak: String? = null
    private var consumptionTriggerPageBak: String? = null
    private var consumptionSecondPreviousPageBak: String? = null
    private var giftPanDialog: GiftPanDialog2? = null
    /**
     * The same list is handed to AuthorAdapter, and showVideos picks between the list and the
     * empty tip by this list's size after insertVideos.
     */
    private val data = ArrayList<Video>()
    /**
     * While set, showMoment will not inflate the moments stub.
     */
    private var hasDestroy = false


    private var authorCallback: AuthorAdapter.Callback? = object : AuthorAdapter.Callback {
        override fun toVideoCall(girl: Girl?) {
            // A null girl is dropped for video calls, while toAuthor still opens the page with
            // null.
            girl?.let { this@AuthorFragment.toVideoCall(it) }
        }

        override fun toAuthor(girl: Girl?) {
            this@AuthorFragment.toAuthor(girl)
        }

    }

    fun showLike() {
        binding?.let {
            val videoCallCl = it.videoCallCl
            videoCallCl?.visibility = View.VISIBLE
        }
        // In live mode a follow icon stands in for the like button and the video call button.
        if (CommonConfig.getInstance().getCallType() == CallTypeKeys.live) {
            binding?.like?.visibility = View.GONE
            binding?.videoCall?.visibility = View.GONE
            binding?.guardCl?.visibility = View.GONE
            binding?.followCl?.visibility = View.VISIBLE
            binding?.followIv?.visibility = View.VISIBLE
        } else {
            binding?.videoCall?.visibility = View.VISIBLE
            binding?.like?.visibility = View.VISIBLE
            binding?.like?.let { it.backgroundResource = R.drawable.icon_profile_like_background_new }
            binding?.like?.text = "Follow"
        }
        followStatus = "Follow"
    }

    fun showUnLike() {
        if (CommonConfig.getInstance().getCallType() == CallTypeKeys.live) {
            binding?.like?.visibility = View.GONE
            binding?.videoCall?.visibility = View.GONE
            when {
                // Plays the follow animation from assets. The icon is made invisible rather than
                // gone, so the layout keeps its space.
                isFollowBtn -> {
                    val toFollow = binding?.toFollow
                    if (toFollow != null) {
                        binding?.followIv?.visibility = View.INVISIBLE
                        toFollow.setCallback(FollowSvgaPlayCallback(toFollow, this))
                        toFollow.context?.let {
                            SvgaLoader(it).decodeFromAssets("profile_follow.svga", FollowSvgaLoadCallback(toFollow, this))
                        }
                    }
                }
                else -> {
                    binding?.followCl?.visibility = View.GONE
                    // A running guard period hides the video call and guard entries
                    if (presenter.getGirl() != null && presenter.getGirl()!!.loveInfo != null &&
                        !presenter.getGirl()!!.loveInfo!!.guardExpireDays.isNullOrEmpty() &&
                        Integer.parseInt(presenter.getGirl()!!.loveInfo!!.guardExpireDays!!) > 0
                    ) {
                        binding?.videoCallCl?.visibility = View.GONE
                        binding?.guardCl?.visibility = View.GONE
                        // The early return skips the assignment at the end of the method, so the
                        // status is set here too.
                        followStatus = "Followed"
                        return
                    }
                    binding?.videoCallCl?.visibility = View.VISIBLE
                    binding?.guardCl?.visibility = View.VISIBLE
                    binding?.guardIv?.visibility = View.VISIBLE
                }
            }
        } else {
            binding?.videoCallCl?.visibility = View.VISIBLE
            binding?.videoCall?.visibility = View.VISIBLE
            binding?.like?.visibility = View.VISIBLE
            binding?.like?.let { it.backgroundResource = R.drawable.icon_profile_like_background_new }
            // Reading resources needs an attached fragment, so the label is left unchanged when
            // detached.
            if (context != null) {
                binding?.like?.text = resources.getString(R.string.recommend_tab_ILike)
            }
        }
        followStatus = "Followed"
    }

    override fun showLikeResult(message: String) {
        ToastUtil.showToast(message)
    }

    override fun showMoment(dataList: ArrayList<MomentsModelList>?) {
        if (dataList != null && dataList.isNotEmpty()) {
            // A ViewStub can be inflated only once. Later calls with data only show the cached
            // layout again and do not pass the new list to its adapter.
            if (momentsLayout == null && !hasDestroy) {
                momentsLayout = binding?.momentsListVs?.inflate()
                val momentsListLayoutBinding = MomentsListLayoutBinding.bind(momentsLayout!!)
                momentsLayout?.visibility = View.VISIBLE
                // 配置momentsList
                momentsListLayoutBinding.momentsList?.let { momentsList ->
                    momentsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                }
                momentsListLayoutBinding.momentsList?.isNestedScrollingEnabled = false
                momentsListLayoutBinding.momentsList?.isFocusable = false
                // 设置自定义适配器
                momentsListLayoutBinding.momentsList?.adapter = AuthorMomentsAdapter(dataList, object :
                    AuthorMomentsAdapter.Callback {
                    override fun onMomentClick(bean: MomentsModelList) {
                        val bundle = Bundle()
                        when {
                            // Chat authors are keyed by udid. Otherwise authorId is used unless it
                            // is "-1", and then the presenter's girl supplies the id.
                            !authorType.isNullOrBlank() && authorType.equals("chatGirl") -> bundle.putString(MomentsKeys.authorIdKey, authorUdid)
                            authorId != "-1" -> bundle.putString(MomentsKeys.authorIdKey, authorId)
                            else -> {
                                val girl = presenter.getGirl()
                                girl?.let { bundle.putString(MomentsKeys.authorIdKey, it.authorId) }
                            }
                        }

                        bundle.putString(MomentsKeys.sourceKey, "author")
                        RxBus.get().post("START_MOMENTS_ACTIVITY", bundle)
                        SensorLogReporter.logClickWithGirl(
                            pageUrl,
                            presenter.getGirl(),
                            "",
                            "CARD",
                            "REDIRECT",
                            SensorsLogSender.Events.click_author_moment
                        )
                    }
                })
                momentsLayout?.let {
                    // Tapping anywhere on the moments strip runs the same handler as the moments
                    // button.
                    it.clickWithDebounce {
                        binding?.toMoments?.performClick()
                    }
                }
            } else {
                momentsLayout?.visibility = View.VISIBLE
            }
        } else {
            momentsLayout?.visibility = View.GONE
        }
    }


    override fun showRecommend(dataList: java.util.ArrayList<Girl>?, startPosition: Int) {
        if (dataList != null && dataList.isNotEmpty()) {
            binding?.recommendListLayout?.visibility = View.VISIBLE
            recommendAdapter?.setDate(dataList)
        } else {
            binding?.recommendListLayout?.visibility = View.GONE
        }
    }

    override fun showVideos(videos: ArrayList<Video>) {

        if (binding?.list != null) {
            var adapter: RecyclerView.Adapter<*>? = binding?.list?.adapter
            // The adapter is built once. If building it throws, for example because getGirl() is
            // null, the error is reported and this batch of videos is not inserted.
            if (adapter == null) {
                try {
                    adapter = AuthorAdapter(
                        data, presenter.getGirl()!!, authorCallback, ChannelConfig.channel, if (authorType == "mock") CommonConfig.getInstance().getMockVideoLimit() else
                            presenter.getVideoLimit()?.toInt() ?: 0
                    )
                    binding?.list?.adapter = adapter
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }
            }
            if (adapter != null) {
                (adapter as AuthorAdapter).insertVideos(videos)
            }
        }

        if (data.size != 0) {
            binding?.list?.visibility = View.VISIBLE
            binding?.emptyTip?.visibility = View.GONE
        } else {
            binding?.list?.visibility = View.GONE
            binding?.emptyTip?.visibility = View.VISIBLE
        }
    }


    override fun showSendGiftSuccess(giftModel: GiftModel) {
        giftPanDialog?.decreaseStoreItem(giftModel)
    }


    fun showLoading() {
        if (loading == null) {
            // Throws if the fragment is detached. The dialog is created once and reused.
            loading = ViewUtils.createLoadingDialog(context!!, "", true)
        }
        loading?.show()
    }

    override fun unlockView(girl: Girl) {
        binding?.list?.let {
            val adapter = it.adapter

            if (adapter != null) {
                (adapter as AuthorAdapter).unlockVideo(girl)
            }
        }
    }

    fun toAuthor(girl: Girl?) {
        // Restore the saved page trail, then shift it so the author page becomes the current one
        SensorLogReporter.setPreviousPageAlt(consumptionSecondPreviousPageBak)
        SensorLogReporter.setPreviousPageDefault(consumptionPreviousPageBak)
        SensorLogReporter.setTriggerPageDefault(consumptionTriggerPageBak)
        SensorLogReporter.setSecondPageName(SensorLogReporter.firstPageName)
        SensorLogReporter.setFirstPageName(UserSession.currentPage)
        // Worked example: with previous=A, trigger=B and current page C, the trail becomes alt=A,
        // previous=B, trigger=C. The first and second page names shift the same way.
        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.previousPageDefault)
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.triggerPageDefault)
        SensorLogReporter.setTriggerPageDefault(UserSession.currentPage)
        val bundle = Bundle()
        bundle.putString(ARG_AUTHOR_AGE, girl?.age?.toString())
        bundle.putString(ARG_AUTHOR_ID, girl?.authorId)
        bundle.putString(ARG_AUTHOR_UDID, girl?.udid)
        bundle.putString(ARG_AUTHOR_AVATOR, girl?.avatar)
        bundle.putString(ARG_AUTHOR_NAME, girl?.nickname)
        // The type is only put when non-empty, so the receiver sees it as absent rather than
        // blank.
        if (!girl?.type.isNullOrEmpty()) {
            bundle.putString(ARG_AUTHOR_TYPE, girl?.type)
        }
        bundle.putSerializable(ARG_DATA, girl)
        // The safe calls only guard against null. An empty resourceList or playUrlList throws at
        // get(0).
        if (!girl?.resourceList?.get(0)?.playUrlList?.get(0).isNullOrEmpty()) {
            bundle.putString(SWIPE_VIDEO_URL, girl?.resourceList?.get(0)?.playUrlList?.get(0))
        }
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    fun toVideoCallPop(girl: Girl) {
        // The confirmation popup is shown only once the configured interval has passed
        if (System.currentTimeMillis() - CommonConfig.getInstance().getLastVideoCallPopTime() >= CommonConfig.getInstance().getVideoCallPopInterval()) {
            activity?.let {
                // The first callback asks for payment with source "pop", and the second goes on to
                // the call. If the popup, activity or root view is missing, neither runs.
                PopuWindowsHint.showMakeVideoCallPop(
                    it,
                    girl,
                    { maybeRequestPay("pop") },
                    { toVideoCall(girl) }
                )?.let { it1 ->
                    rootView?.let { root ->
                        it1.showPopup(
                            root,
                            it,
                            "showMakeVideoCallPopup AuthorFragment ",
                        )
                    }
                }
            }
        } else {
            toVideoCall(girl)
        }
    }

    /**
     * Replays a tap on the video call button, so rank-triggered calls take the same path. The
     * string payload is ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("RANK_TO_VIDEO_CALL")])
    fun toVideoall(s: String) {
        binding?.videoCall?.performClick()
    }
}
