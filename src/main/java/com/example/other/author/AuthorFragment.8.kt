package com.example.other.author

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AuthorOtherBean
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.singleClick
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragmentNew
import com.hwangjr.rxbus.RxBus
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import tracking.PageTracker

/**
 * Author页面 - 展示女主播的个人资料
 */
class AuthorFragment : BasePayFragment(), AuthorView {

    private var recommendAdapter: AuthorRecommendAdapter? = null
    private var otherAdapter: com.example.other.author.AuthorOtherAdapter? = null

    var isFromSwipe = false
    var isShowAd = false
    var authorId: String? = null
        private set
    var whatsappAccount: String? = null
        private set
    var authorAvator: String? = null
        private set
    private var authorName: String? = null
    private var argFrom: String? = null
    var liked = false
        private set
    private var authorType: String? = null
    var isFollowBtn = false// 区分是follow 还是like 按钮
    /**
     * 视频集合数据
     */
    private val data = ArrayList<Video>()

    /**
     * Wires the lists, click handlers, like state and avatar for this page. context!! and
     * binding?.thumb!! make it throw if it runs while the fragment is detached or has no binding.
     */
    fun initView() {
        // 推荐列表 Adapter
        recommendAdapter = AuthorRecommendAdapter(object : AuthorRecommendAdapter.OnItemClickListener {
            override fun onItemClick(bean: Girl, position: Int) {
                toAuthor(bean)
                SensorLogReporter.logClick(pageName(), presenter.getCurrentGirl(),
                    PageTracker.currentPage(), "CARD", "REDIRECT",
                    SensorsLogSender.Events.click_recommend_similarCG)
            }
        })
        
        // 个人信息列表 Adapter（包含：亲密度、守护、排行等）
        otherAdapter = com.example.other.author.AuthorOtherAdapter(context!!, object : com.example.other.author.AuthorOtherAdapter.OnItemClickListener {
            override fun onItemClick(bean: AuthorOtherBean) {
                if (bean.type == AuthorOtherBean.loveLevel) {
                    // 亲密度等级
                    var popup: HintPopup? = null
                    activity?.let { act ->
                        presenter.getCurrentGirl()?.let { girl ->
                            popup = PopuWindowsHint.createIntimacyPopup(act, {}, {
                                // The first popup callback does nothing, and the second opens the
                                // gift panel.
                                initGiftPan()
                            }, girl = girl)
                        }
                    }
                    // popup stays null when the activity or current girl is missing, so nothing is
                    // shown then.
                    rootView?.let { root ->
                        popup?.show(root, activity, "AuthorFragment showIntimacyPrivilegeUpgrade")
                    }

                    // Reporting is wrapped so an analytics failure cannot break the click.
                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_loveDetail, JSONObject())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (bean.type == AuthorOtherBean.guardGirl) {
                    // 点击 Guard 图标
                    clickGuard()

                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_guard, JSONObject())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (bean.type == AuthorOtherBean.girlRank) {
                    // 点击 girl 榜图标
                    presenter?.getCurrentGirl()?.let { girl ->
                        RxBus.get().post("CHARGE_RANK_JUMP", girl)
                    }

                    try {
                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_cgProfile_rank, JSONObject())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (bean.type == AuthorOtherBean.whatsApp) {
                    // Whatapp 查看入口
                    if (!whatsappAccount.isNullOrBlank()) {
                        // 有 whatsapp 号时无需购买查看
                        return
                    }
                    // With the next check, an unlocked girl always returns here, whether her
                    // number is blank or not. Only a girl who is still locked, or none at all,
                    // reaches the purchase popup.
                    if (presenter.getCurrentGirl() != null && presenter.getCurrentGirl()!!.unLockWhatsappNum) {
                        if (presenter.getCurrentGirl()!!.whatsAppNum.isNullOrBlank()) {
                            return
                        }
                    }

                    if (presenter.getCurrentGirl() != null && presenter.getCurrentGirl()!!.unLockWhatsappNum) {
                        if (!presenter.getCurrentGirl()!!.whatsAppNum.isNullOrBlank()) {
                            return
                        }
                    }

                    // 解锁 whatsapp view
                    buyType = "coinsPerWhatsapp"

                    // buyType is set first because the popup button checks permission against it.
                    // Without that permission the VIP/coins dialog opens, otherwise the call flow
                    // starts.
                    activity?.let { act ->
                        PopuWindowsHint.createWhatsAppBuyPopup(
                            act,
                            resources.getString(R.string.pop_whats_app_title),
                            resources.getString(R.string.pop_whats_app_desc),
                            resources.getString(R.string.pop_whats_app_btn,
                                CommonConfig.getInstance().whatsappCoins.toString()),
                            onBtnClicked = {
                                if (!CommonConfig.getInstance().hasBuyPermission(buyType)) {
                                    // An unknown authorId is sent as "-1" and a missing girl's
                                    // locale as an empty country code.
                                    showBuyVipAndCoins(1, 0,
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv16),
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv15),
                                        "unlock_whatsapp", authorId ?: "-1",
                                        AvatarLoader.getInstance().resolveUrl(authorId, authorAvator),
                                        "",
                                        resources.getString(R.string.Buy_Vip_And_Coins_tv17),
                                        0,
                                        countryCode = presenter.getCurrentGirl()?.locale ?: "")
                                } else {
                                    clickEnough()
                                }
                            }).show(binding?.recommendList, act, "showWhatsAppBuyPopup AuthorFragment ")
                    }
                }
            }
        })
        
        binding?.recommendList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.recommendList?.adapter = recommendAdapter
        // Profile extras are laid out two per row.
        binding?.profileOtherList?.layoutManager = GridLayoutManager(context, 2)
        binding?.profileOtherList?.adapter = otherAdapter

        // Tapping the name closes the page, the same as the back button.
        binding?.girlName?.setOnClickListener {
            onBackPressedCompat()
        }

        binding?.reportedRemove?.singleClick {
            rootView?.let { root ->
                PopuWindowsHint.createRemovedInfoPopup(binding?.reportedRemove, requireActivity())?.show(
                    root, requireActivity(), "Remove info Popup", null
                )
            }
        }

        rootView

        binding?.back?.singleClick {
            onBackPressedCompat()
        }

        binding?.privateTip?.singleClick {
            showIntimacyPrivilegeGrowPopup(presenter.getCurrentGirl(), false)
        }

        if (!authorName.isNullOrEmpty()) {
            binding?.girlName?.text = authorName.toString()
        }

        // argFrom decides the like buttons. "match" shows the unliked state, "spin" leaves them
        // untouched, and "" shows the liked state and wires both like buttons. null or any other
        // value does none of this.
        if (argFrom == ARG_FROM_MATCH) {
            showUnLike()
            if (presenter.getCurrentGirl() != null) {
                updateAuthorInfo()
            }
        } else if (argFrom == ARG_FROM_SPIN) {
            // 来自 spin 时不处理
        } else if (argFrom == "") {
            AppLogger.error("fuck", liked.toString() + " ~ " + presenter.getCurrentGirl()?.liked)

            if (liked) {
                showUnLike()
            } else {
                showLike()
            }

            // This runs after the check on liked, so the girl's own flag decides what is shown.
            // The like state shows when no girl is loaded.
            if (presenter.getCurrentGirl() != null && presenter.getCurrentGirl()!!.liked) {
                showUnLike()
            } else {
                showLike()
            }
            
            binding?.followCl?.singleClick {
                // liked changes only when the presenter returns a new state. A null result keeps
                // the old one.
                presenter.handleFavoriteClicked(didLike = liked)?.let { newLikeState ->
                    liked = newLikeState
                }
            }

            binding?.like?.singleClick {
                presenter.handleFavoriteClickedV2(didLike = liked)?.let { newLikeState ->
                    liked = newLikeState
                }
            }

        }

        // Runs for every origin whenever a girl is already loaded.
        if (presenter.getCurrentGirl() != null) {
            updateAuthorInfo()
        }

        // The listener gets this mutable holder rather than the string, so it reads the same value
        // the load started with.
        val ref = Ref.ObjectRef<String?>()
        ref.element = authorAvator
        // Keeps the memory cache on and stores only the original source data on disk, not
        // transformed copies.
        ImageLoader2.with(AppContextHolder.getContext()).load(CacheKeyGlideUrl(ref.element))
            .listener(AuthorAvatarLoadListener(
                ref = ref, fragment = this@AuthorFragment,
                authorIdLong = authorId?.toLongOrNull())
            )
            .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(binding?.thumb!!)
        binding?.list?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.message?.singleClick {
            // 点击 message 图标
            clickMessage(type = "CG_PROFILE")
        }

        binding?.guardCl?.singleClick {
            // 点击 Guard 图标
            clickGuard()
        }

        binding?.videoCall?.singleClick {
            // 点击 video 图标
            clickEnough()
        }

        binding?.dislike2?.singleClick {
            clickDisLike(presenter.getCurrentGirl(), false)
        }

        binding?.like2?.singleClick {
            clickLike(presenter.getCurrentGirl(), false)
        }

        binding?.message2?.singleClick {
            // 点击 message 图标
            clickMessage(type = "CG_PROFILE")
        }

        binding?.video2?.singleClick {
            // 点击 video 图标
            clickEnough()
        }

        binding?.girlCoinPeerMinute?.apply {
            // Falls back to the configured default price when no girl is loaded. A tab is appended
            // after the number.
            val coinsPerMin = presenter?.getCurrentGirl()?.coinsPerMin ?: CommonConfig.getInstance().defaultCoinsPerMin

            text = "${coinsPerMin}\t"
        }
    }

    override fun navigatePlayVideo(video: Video, position: Int) {
        context?.let { ctx ->
            val bundle = Bundle()
            // The whole video list is serialized into the intent extras with the current girl.
            val videos = PlayVideos(data)
            bundle.putSerializable(PlayFragmentNew.argList, videos)
            bundle.putSerializable(PlayFragmentNew.argData, presenter.getCurrentGirl())
            bundle.putBoolean(PlayFragmentNew.argLocked, presenter.getCurrentGirl()?.locked ?: false)
            bundle.putInt(PlayFragmentNew.argPosition, position)
            bundle.putString(PlayFragmentNew.argAuthorId, authorId)
            bundle.putString(PlayFragmentNew.argAuthorType, authorType)
            // Mock authors use the configured mock play count. Others use the presenter's current
            // position, or 0 when there is none.
            bundle.putInt(PlayFragmentNew.argUnlockNum,
                if (authorType == "mock") CommonConfig.getInstance().mockPlayCount else (presenter.getCurrentPosition() ?: 0))

            val intent = Intent(ctx, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    fun onBackPressedCompat() {
        // Finishes after any exit transition. Does nothing once the fragment has no activity.
        activity?.let { activityCompat ->
            ActivityCompat.finishAfterTransition(activityCompat)
        }
    }

    companion object {
        private val ARG_FROM_MATCH = "match"
        private val ARG_FROM_SPIN = "spin"
    }
}
