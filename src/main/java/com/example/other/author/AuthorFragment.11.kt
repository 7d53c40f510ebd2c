package com.example.other.author

import android.view.View
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.model.AuthorOtherBean
import com.example.config.onSingleClick
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.constants.CallTypeKeys
import app.constants.MedalLevels
import kotlin.random.Random
import org.jetbrains.anko.textResource

class AuthorFragment : BasePayFragment(), AuthorView {

    private var otherList: MutableList<AuthorOtherBean> = ArrayList()
    private var liveController: LiveController? = null

    private var argFrom: String? = null
    private var authorId: String? = null

    private var authorType: String? = null
    private var authorAge: String? = null

    private var blocked: Boolean = false

    private var avatarLoadFailed: Boolean = false

    private var isFromSwipe: Boolean = false

    companion object {
        private val ARG_FROM_MATCH = "_is_match"
        private val ARG_FROM_SPIN = "_is_spin"
    }

    override fun updateAuthorInfo() {
        // When the fragment is not attached there is no context, so nothing is updated.
        if (context == null) {
            return
        }
        presenter.getGirl()?.let { author ->
            author.roomInfo?.let { roomInfo ->
                if (roomInfo.getPlaySec() > 0 && liveController == null) {
                    liveController = LiveController()
                    // An empty or missing avatar list passes an empty URL.
                    val avatarUrl = author.avatarList?.getOrNull(0)?.url ?: ""
                    binding?.includeAuthorLive?.run {
                        liveTextureview.onSingleClick {
                            onLiveTextureClick(author, this@AuthorFragment, it)
                        }
                    }
                    liveController?.run {
                        // Both views must exist here; if the binding or the live include is
                        // absent, this throws.
                        val liveTextureview = binding?.includeAuthorLive?.liveTextureview!!
                        val liveDraglayout = binding?.includeAuthorLive?.liveDraglayout!!
                        // the flag before the callbacks keeps its default value
                        startLive(
                            liveTextureview, liveDraglayout, activity, roomInfo, avatarUrl,
                            onStarted = this@AuthorFragment::onLiveStarted,
                            onFailed = this@AuthorFragment::onLiveFailed
                        )
                    }
                    liveController?.onResume()
                }
            }
            blocked = author.blocked
            updateReportedOverlay(author.reported)

            setBlockedState()
            // authorId comes from udid for "chatGirl" and from authorId otherwise; it must be set
            // before the country lookup below, which reads it.
            authorId = if (authorType == "chatGirl") {
                author.udid
            } else {
                author.authorId
            }
            if (author.rechargeLink.isNullOrEmpty()) {
                binding?.coinsLink?.visibility = View.GONE
            } else {
                binding?.coinsLink?.visibility = View.VISIBLE
            }
            // The listener is attached even when the link is hidden.
            binding?.coinsLink?.onSingleClick {
                onCoinsLinkClick(author, this@AuthorFragment, it)
            }
            // A free description takes precedence over the VIP discount. Neither is shown for the
            // live call type, and in that case discountCl keeps whatever visibility it already
            // had.
            if (!author.freeDesc.isNullOrEmpty() && CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                binding?.discountCl?.visibility = View.VISIBLE
                binding?.discountImage?.visibility = View.GONE
                binding?.discountTv?.text = author.freeDesc
                binding?.vipGradeTv?.visibility = View.GONE
            } else {
                val vipCallDiscountInfo = author.vipCallDiscountInfo
                if (vipCallDiscountInfo != null && CommonConfig.getInstance().getCallType() != CallTypeKeys.live) {
                    binding?.discountCl?.visibility = View.VISIBLE
                    binding?.discountImage?.visibility = View.VISIBLE
                    binding?.discountTv?.text = "${vipCallDiscountInfo.vipCallPrice}/min"
                    // Any other level leaves vipGradeTv with its previous text.
                    when (vipCallDiscountInfo.vipLevel) {
                        MedalLevels.bronze -> binding?.vipGradeTv?.text = "BRONZE"
                        MedalLevels.silver -> binding?.vipGradeTv?.text = "SILVER"
                        MedalLevels.golden -> binding?.vipGradeTv?.text = "GOLD"
                    }
                    binding?.discountCl?.onSingleClick {
                        onDiscountClick(this@AuthorFragment, vipCallDiscountInfo, it)
                    }
                }
            }
            if (author.voice != null && !author.voice?.voiceUrl.isNullOrBlank()) {
                binding?.info3?.visibility = View.VISIBLE
                if ((author.voice?.duration ?: 0L) > 0L) {
                    binding?.durationTv?.run {
                        visibility = View.VISIBLE
                        this@AuthorFragment.context?.let {
                            var showStr :String=this@AuthorFragment.getString(R.string.fragment_author_tv11)
                            text = showStr
                        }
                    }
                } else {
                    binding?.durationTv?.visibility = View.GONE
                }
                binding?.info3?.onSingleClick {
                    onVoiceInfoClick(this@AuthorFragment, it)
                }
            } else {
                // INVISIBLE keeps the voice row's space in the layout, where GONE would collapse
                // it.
                binding?.info3?.visibility = View.INVISIBLE
            }
            if (!author.showFree) {
                // A null coinsPerMin falls back to the configured default. The trailing tab is
                // part of the displayed text.
                binding?.girlCoinPeerMinute?.text =
                    "${author.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()}\t"
            } else {
                binding?.llCoin?.visibility = View.GONE
                var showStr :String=this@AuthorFragment.getString(R.string.fragment_author_tv12)
                binding?.tvVideoCallPrice?.text = showStr
            }
            binding?.apply {
                girlName.text = author.nickname
                if (author.description.isNullOrBlank()) {
                    // activeTime 0 or 1 uses the fixed string. For example, 5 gives "Active
                    // 5minutes ago".
                    if (author.activeTime == 0L || author.activeTime == 1L) {
                        var showStr :String=this@AuthorFragment.getString(R.string.fragment_author_tv13)
                        girlDesc.text = showStr
                    } else {
                        girlDesc.text = "Active ${author.activeTime}minutes ago"
                    }
                } else {
                    author.description?.let {
                        girlDesc.text = it
                    }
                }

                // This retries the option icon only when an earlier avatar load failed.
                if (avatarLoadFailed) {
                    loadOptionIcon()
                }
                location.text = CountryHelper.getCountryName(author.locale, authorId)
                reply.text = "${author.replyRate}%"
                // A non-empty authorAge argument other than "0" overrides the author's age. An age
                // of 0 is replaced by a random value from 21 to 30, since the upper bound 31 is
                // exclusive. It is written back to the author, so later refreshes of the same
                // object show the same number.
                if (authorAge.isNullOrEmpty() || "0" == authorAge) {
                    if (author.age == 0) {
                        author.age = Random.nextInt(21, 31)
                        age.text = "${author.age}"
                    } else {
                        age.text = "${author.age}"
                    }
                } else {
                    age.text = authorAge
                }
               if(!author.showTagList.isNullOrEmpty()){
                   userTagRv?.let { rv ->
                       tvLabel?.visibility=View.VISIBLE
                       rv.visibility=View.VISIBLE
                       val map = FlexboxLayoutManager(context)
                       map.flexDirection = FlexDirection.ROW
                       map.justifyContent = JustifyContent.FLEX_START
                       rv.run {
                           isNestedScrollingEnabled = false
                           isFocusable = false
                           layoutManager = map
                           val tagAdapter =
                               AuthorTagNumAdapter(
                                   R.layout.adapter_item_user_tag_num,
                                   author.showTagList
                               ).apply {
                                   setShowNum(true)
                               }
                           adapter = tagAdapter
                       }
                   }
               }else{
                   tvLabel?.visibility=View.GONE
                   userTagRv?.visibility=View.GONE
               }
                initGiftPan(author.giftInfo?.giftInfoList)
                // A null or unlisted argFrom changes neither follow state. A match always shows
                // the unlike state. A spin shows it only when followCl exists. An empty string
                // follows the author's liked flag.
                when (argFrom) {
                    ARG_FROM_MATCH -> {
                        showUnLike()
                    }
                    ARG_FROM_SPIN -> if (followCl != null) {
                        showUnLike()
                    }
                    "" -> if (author.liked) {
                        if (followCl != null) {
                            showUnLike()
                        }
                    } else if (followCl != null) {
                        showLike()
                    }
                }
                likeNum.text = "${author.likeCount}"
                report.onSingleClick {
                    onReportClick(this@AuthorFragment, it)
                }
                blockedBtn.onSingleClick {
                    onBlockedClick(this@AuthorFragment, it)
                }
                message.onSingleClick {
                    onMessageClick(this@AuthorFragment, it)
                }
                initList()
                otherList.clear()
                showGuardGirl(author)
                showRankList(author.rankUserAvatarList)
                updateAuthorWhatsapp(author)
                showVideoCallStyle()
                if (!author.activePeriod.isNullOrEmpty()) {
                    author.activePeriod?.let {
                        // "9-18" splits into d = "9" and k = "18"; parts after the second are
                        // ignored. A value without "-" or with an empty side, such as "9-", hides
                        // the label.
                        val l = it.split("-")
                        var d= ""
                        var k= ""
                        if(!l.isNullOrEmpty()&&l.size>1){
                            d = l[0]
                            k = if(l.size>1) l[1] else ""
                        }
                        if (d.isNotEmpty() && k.isNotEmpty()) {
                            tvActiveTime?.run {
                                visibility = View.VISIBLE
                                text = this@AuthorFragment.context?.getString(R.string.fragment_author_active_time, d, k)
                            }
                        } else {
                            tvActiveTime?.visibility = View.GONE
                        }
                    }
                } else {
                    tvActiveTime?.visibility = View.GONE
                }
                // Swipe mode shows the pager and swipe controls with a 430dp spacer. Otherwise the
                // message and thumb controls are shown with a 143dp spacer.
                if (isFromSwipe) {
                    //显示向上滑动查看更多
                    binding?.clickControlLayout?.visibility=View.VISIBLE
                    binding?.swipeControlLayout?.visibility=View.VISIBLE
                    binding?.message?.visibility=View.GONE
                    binding?.thumb?.visibility=View.GONE
                    binding?.videoCallCl?.visibility=View.GONE
                    personalVp.visibility = View.VISIBLE
                    indicatorContainer.visibility = View.VISIBLE
                    val layoutParams = binding?.placeView?.layoutParams
                    layoutParams?.height = DensityUtils.dp(430f)
                    // Assigning the params back makes the view request a new layout; changing the
                    // height field alone does not.
                    binding?.placeView?.layoutParams = layoutParams
                    binding?.placeViewBottom?.visibility=View.GONE
                    setTopVp(author)
                } else {
                    personalVp.visibility = View.GONE
                    indicatorContainer.visibility = View.GONE
                    binding?.clickControlLayout?.visibility=View.GONE
                    binding?.swipeControlLayout?.visibility=View.GONE
                    binding?.placeViewBottom?.visibility=View.VISIBLE
                    binding?.thumb?.visibility=View.VISIBLE
                    binding?.message?.visibility=View.VISIBLE
                    val layoutParams = binding?.placeView?.layoutParams
                    layoutParams?.height = DensityUtils.dp(143f)
                    binding?.placeView?.layoutParams = layoutParams
                }

                if (author.sayHello == true) {
                    ivMsg.layoutParams?.width = DensityUtils.dp(35f)
                    ivMsg.layoutParams?.height = DensityUtils.dp(35f)
                    ivMsg.setImageResource(
                        R.drawable.icon_author_fragment_say_hi
                    )
                    tvMsg.textResource = R.string.fragment_author_say_hi
                }
            }
        }
    }

}
