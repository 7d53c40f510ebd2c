/*
 * Binds a recommendation grid of `Girl` items to RecyclerView rows through a multi-type adapter.
 * `convert` picks a layout by `holder.itemViewType`: a profile or feed card, a native ad slot, a
 * banner carousel, a couple-space card, or an empty row. Bound views are recycled, so each pass
 * resets visibility and listeners before applying the item's state. Two pieces of state are shared
 * across binds: `isFollowSvga`, which `upDataLike` sets and `convert` reads to play a follow
 * animation, and `videoItem`, the cached new-girl border animation. The attach and detach
 * callbacks log exposures and start or stop that cached border as rows scroll on and off screen.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.cache.AvatarLoader
import com.example.config.AdManager
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.LinkClickUtils
import com.example.config.singleClick
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.BannerModel
import com.example.config.model.Girl
import jp.wasabeef.glide.transformations.BlurTransformation
import com.example.config.view.CircleCropTransform
import com.example.config.view.RoundImageView
import com.example.config.R.color
import com.example.config.R.drawable
import com.example.config.R.layout
import com.example.config.R.string
import com.openmediation.sdk.nativead.NativeAdView
import com.opensource.svgaplayer.SVGAImageView
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoaderInterface
import lover.heart.date.sweet.sweetdate.R
import com.example.config.SystemUtil
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import org.json.JSONObject
import app.constants.FollowActions
import app.constants.FreeTicketTypes
import app.constants.GameTypes
import app.constants.IntStatusCodes
import app.constants.TabCategories
import app.analytics.LogKeys
import app.analytics.UserSession

/**
 * The `layoutResId` argument is not read in the shown code. Each row's layout comes from the view
 * type that the delegate of `BaseDelegateMultiAdapter` assigns. `type` selects per-tab behaviour:
 * for the NEW and POPULAR tabs it decides whether cards are blurred, and it chooses which exposure
 * page name is logged.
 */
class RecommendAdapter(layoutResId: Int,
                       list: MutableList<Girl>? = null,
                       var type: RecommendBaseFragment.FragmentType):
    BaseDelegateMultiAdapter<Girl, BaseViewHolder>(list) {
    private val TAG = "RecommendAdapter"
    /**
     * Read once on first use and never refreshed, so card widths keep the screen width from the
     * first bind even if the window later changes size.
     */
    val screenWidth by lazy { SystemUtil.getScreenWidth(AppContextHolder.appContext) }
    /**
     * Cached new-girl border animation. It stays null until the first decode of
     * `new_girl_border.svga` completes in `convert`. After that it is reused by `convert`
     * callbacks and by `onViewAttachedToWindow`, and no further decode is started.
     */
    var videoItem: SVGAVideoEntity? = null
    /**
     * Maps a card token (the udid if non-empty, otherwise the authorId) to whether the next bind
     * plays the follow or unfollow animation. `upDataLike` sets an entry to true. `convert` writes
     * false when it binds a card without animating, and `replace` clears the whole map.
     */
    var isFollowSvga = ArrayMap<String, Boolean>()

    /**
     * Joins the flag emoji for the code with the country text and drops blank parts, so a missing
     * piece leaves no stray space. For example, a flag F and "Brazil" give "F Brazil", "Brazil"
     * alone gives "Brazil", and two blank parts give "", which hides the country view.
     */
    private fun formatCountryEmojiText(countryCode: String?, country: String?): String {
        return listOf(CountryHelper.toFlagEmoji(countryCode), country.orEmpty())
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }

    /**
     * The age is hidden when the room status marks a safe user, or when the age is not positive.
     * If `roomStatusData` is null, `safeUser` is null, so only the age test applies: age 23 shows
     * and age 0 hides.
     */
    private fun shouldShowAge(age: Int): Boolean {
        val safeUser = CommonConfig.getInstance().roomStatusData?.safeUser
        return safeUser != true && age > 0
    }

    /**
     * Appends rows and tells the RecyclerView only about the new range, so existing rows keep
     * their views. For example, with 10 rows already present and 5 added, positions 10 to 14 are
     * reported inserted. An empty list returns early so no zero-length insert is posted.
     */
    fun addData(newData: ArrayList<Girl>) {
        if (newData.isEmpty()) {
            return
        }
        val startPosition = data.size
        data.addAll(newData)
        notifyItemRangeInserted(startPosition, newData.size)
    }

    /**
     * Returns the adapter's own backing list rather than a copy, so callers that change it bypass
     * the change notifications.
     */
    fun getAllData(): List<Girl> {
        return data
    }

    /**
     * 曝光日志打点
     * */
    fun itemShowLog(authorId: String, tabName: String, locale: String?) {
        // Exposure reporting is gated by a remote config flag; when the flag is false or the
        // config is null, nothing is logged. Any exception while building the JSON or sending the
        // report is printed and swallowed, so a logging failure never interrupts binding or
        // attach.
        if (CommonConfig.getInstance().getConfigData()?.printGirlCardShow == true) {
            AppLogger.info(RecommendAdapter::class.java.simpleName, "itemShowLog authorId:" + authorId)
            val extraInfo = JSONObject()
            try {
                extraInfo.put(LogKeys.typeKey(), "author_card")
                extraInfo.put(LogKeys.authorIdKey(), authorId)
                extraInfo.put(LogKeys.tabNameKey, tabName)
                extraInfo.put(LogKeys.localeKey(), locale ?: "")
                val printCardShowReq = UiLogHandler.getInstance()
                printCardShowReq.reportCardShow(extraInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Removes every row whose udid or authorId equals the given id, so a user listed under either
     * key is dropped.
     */
    fun removeById(girlUdid: String) {
        AppLogger.info(
            TAG,
            "name:" + this + " removeById girlUdid:" + girlUdid
        )
        if (data.isNullOrEmpty()) {
            return
        }
        // The index advances only when nothing was removed. `removeAt` shifts the next row into
        // the same slot, so with [A, A, B] and id A, index 0 is checked twice and both A rows go.
        var i = 0
        while (i < data.size) {
            val item = data[i]
            if (girlUdid == item.udid || girlUdid == item.authorId) {
                AppLogger.info(
                    TAG,
                    "name:" + this + " removeById girlUdid:" + girlUdid + " index:" + i
                )
                removeAt(i)
            } else {
                i++
            }
        }
    }

    /**
     * Replaces the whole list. Pending animation flags are cleared first so a token from the old
     * list cannot make a new card play a follow animation. `notifyDataSetChanged` then rebinds
     * every visible row.
     */
    fun replace(girls: ArrayList<Girl>) {
        isFollowSvga.clear()
        data.clear()
        data.addAll(girls)
        notifyDataSetChanged()
    }

    /**
     * Updates the liked flag on every row matching the udid or authorId and rebinds it. An empty
     * id returns early, since it could match rows whose key is empty.
     */
    fun upDataLike(followState: Boolean, girlUdid: String) {
        if (data.isNullOrEmpty()) return
        if (girlUdid.isEmpty()) return
        for (i in data.indices) {
            if (data[i].udid == girlUdid || data[i].authorId == girlUdid) {
                // A row already in the requested state is skipped, so repeated calls neither
                // rebind it nor replay its animation.
                if (data[i].liked == followState) continue
                data[i].liked = followState
                // The key uses the same rule as `convert`'s token, udid unless it is empty,
                // otherwise authorId. This lets the rebind triggered by `notifyItemChanged` find
                // the flag and play the like or unlike animation once.
                isFollowSvga.put(
                    data[i].udid?.takeIf { it.isNotEmpty() }?.let { data[i].udid }
                        ?: data[i].authorId, true)
                notifyItemChanged(i)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: Girl) {
        // Each branch sets every view it uses, because holders are reused across items and would
        // otherwise keep the previous item's visibility, text or images.
        when(holder.itemViewType) {
            // Profile and feed card rows. An item with a `feedCardItem` is drawn as a feed card
            // showing only its cover. Any other item is drawn as a user card with name, labels,
            // status, follow or call button, and avatar.
            IntStatusCodes.codeZero -> {
                // Two cards fit across the screen after subtracting 22dp, and the height is 1.3
                // times the width. For example, a 1080px screen at density 3 gives (1080 − 66) / 2
                // = 507 wide and 659 tall. Integer division drops any odd pixel.
                val itemWidth = (screenWidth - DensityUtils.dpToPx(22f)) / 2
                val itemHeight = (itemWidth * 1.3).toInt()
                val layout = holder.getView<ConstraintLayout>(R.id.card_layout)
                layout.layoutParams.width = itemWidth
                layout.layoutParams.height = itemHeight
                // Feed card path: only the slot badge and the cover are shown. The user-card parts
                // are hidden after the `when` below.
                if (item.feedCardItem != null) {
                    when(type) {
                        RecommendBaseFragment.FragmentType.NEW,
                        RecommendBaseFragment.FragmentType.POPULAR -> {
                            // On the NEW and POPULAR tabs, a user who is neither VIP nor special
                            // sees the cover blurred, gets no slot badge, and gets no click
                            // listener attached in this branch.
                            if (!CommonConfig.getInstance().isVip() &&
                                CommonConfig.getInstance().isSpecialUser != true) {
                                holder.getView<LinearLayout>(R.id.slot_ll).visibility = View.GONE
                                holder.getViewOrNull<RoundImageView>(R.id.iv_recommend_bg)?.let { iv ->
                                    iv.visibility = View.VISIBLE
                                    // The cover is center-cropped and then blurred with Glide
                                    // transformations, at the card's pixel size so the decoded
                                    // bitmap matches the card. The loading drawable is used both
                                    // while loading and on error.
                                    ImageLoader2.with(AppContextHolder.appContext)
                                        .load(CacheKeyGlideUrl(item.feedCardItem?.feedCardCoverUrl))
                                        .placeholder(drawable.icon_recommend_lodaing)
                                        .error(drawable.icon_recommend_lodaing)
                                        .override(itemWidth, itemHeight)
                                        .transform(CenterCrop(), BlurTransformation(25, 5))
                                        .into(iv)
                                }
                            } else {
                                // The slot badge appears only for the two game types. Its coin
                                // count falls back to 3000 when the config has no `slotCoins`.
                                if (item.feedCardItem?.gameType == GameTypes.firstType ||
                                    item.feedCardItem?.gameType == GameTypes.secondType) {
                                    holder.getView<LinearLayout>(R.id.slot_ll).visibility = View.VISIBLE
                                    holder.getView<TextView>(R.id.slot_coins_tv).text = (CommonConfig.getInstance()
                                        .slotCoins?:3000).toString()
                                } else {
                                    holder.getView<LinearLayout>(R.id.slot_ll).visibility = View.GONE
                                }
                                holder.getViewOrNull<RoundImageView>(R.id.iv_recommend_bg)?.let { iv ->
                                    iv.visibility = View.VISIBLE
                                    ImageLoader2.with(AppContextHolder.appContext)
                                        .load(CacheKeyGlideUrl(item.feedCardItem?.feedCardCoverUrl))
                                        .placeholder(drawable.icon_recommend_lodaing)
                                        .error(drawable.icon_recommend_lodaing)
                                        .override(itemWidth, itemHeight)
                                        .transform(CenterCrop())
                                        .into(iv)
                                    // Clicks on the cover are routed as a child click with the
                                    // holder's current adapter position, read when the click
                                    // happens, so inserts or removals after binding do not send a
                                    // stale index.
                                    iv.singleClick {
                                        setOnItemChildClick(iv, holder.adapterPosition)
                                    }
                                }
                            }
                        }
                        else -> {
                            // On every tab other than NEW and POPULAR, feed cards always show the
                            // sharp cover and the slot badge rule, with no VIP check.
                            if (item.feedCardItem?.gameType == GameTypes.firstType ||
                                item.feedCardItem?.gameType == GameTypes.secondType) {
                                holder.getView<LinearLayout>(R.id.slot_ll).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.slot_coins_tv).text = (CommonConfig.getInstance()
                                    .slotCoins?:3000).toString()
                            } else {
                                holder.getView<LinearLayout>(R.id.slot_ll).visibility = View.GONE
                            }
                            holder.getViewOrNull<RoundImageView>(R.id.iv_recommend_bg)?.let { iv ->
                                iv.visibility = View.VISIBLE
                                ImageLoader2.with(AppContextHolder.appContext)
                                    .load(CacheKeyGlideUrl(item.feedCardItem?.feedCardCoverUrl))
                                    .placeholder(drawable.icon_recommend_lodaing)
                                    .error(drawable.icon_recommend_lodaing)
                                    .override(itemWidth, itemHeight)
                                    .transform(CenterCrop())
                                    .into(iv)
                                iv.singleClick {
                                    setOnItemChildClick(iv, holder.adapterPosition)
                                }
                            }
                        }
                    }
                    // These hides run for every feed card. A recycled holder may last have shown a
                    // user card, with its bottom bar, photo and a looping border animation. The
                    // border is stopped as well as hidden so it does not keep animating while
                    // invisible.
                    holder.getView<ConstraintLayout>(R.id.include_bottom).visibility = View.GONE
                    holder.getView<RoundImageView>(R.id.girl_img).visibility = View.GONE
                    holder.getViewOrNull<SVGAImageView>(R.id.svga_new_border)?.apply {
                        visibility = View.GONE
                        if (isAnimating) {
                            stopAnimation()
                        }
                    }
                } else {
                    // User card path. The slot badge belongs only to feed cards, so it is cleared
                    // here.
                    holder.getView<LinearLayout>(R.id.slot_ll).visibility = View.GONE

                    // `to_follow_default` is the static follow or unfollow icon, and `to_follow`
                    // is the animation view that temporarily replaces it.
                    val iv = holder.getView<ImageView>(R.id.to_follow_default)
                    // The action button depends on `feedBtnType`: a follow toggle, a video-call
                    // button, or nothing.
                    if (item.feedBtnType == FollowActions.follow) {
                        // INVISIBLE rather than GONE keeps the message icon's space in the layout
                        // while the follow icon is shown.
                        holder.getView<ImageView>(R.id.to_message).visibility = View.INVISIBLE
                        // The static icon is set for the current liked state, whether or not an
                        // animation plays over it.
                        if (item.liked) {
                            iv.setImageResource(drawable.icon_feed_unfollow)
                            // The token must match the key `upDataLike` writes, which is udid
                            // first and authorId when udid is empty. Otherwise the flag set there
                            // is never found.
                            val token = if (item.udid.isNullOrEmpty()) item.authorId else item.udid
                            // A true flag means the like state just changed through `upDataLike`.
                            // The static icon is hidden and the like animation is decoded from
                            // assets. The callback objects get the views and the item so they can
                            // finish the animation.
                            if (isFollowSvga[token] == true) {
                                holder.getViewOrNull<SVGAImageView>(R.id.to_follow)?.apply {
                                    iv.visibility = View.GONE
                                    callback = LikeSvgaCallback(this, this@RecommendAdapter, item, iv)
                                    context?.let {
                                        SVGAParser(it).decodeFromAssets("feed_like.svga",
                                            LikeLoadCallback(this, this@RecommendAdapter, item, iv)) }
                                }
                            } else {
                                // Without a pending flag, the entry is recorded as false and the
                                // static icon is shown at once.
                                isFollowSvga[token] = false
                                iv.visibility = View.VISIBLE
                            }
                        } else {
                            // Unliked branch: same flow as the liked one, but it plays the dislike
                            // asset.
                            iv.setImageResource(drawable.icon_feed_follow)
                            val token = if (item.udid.isNullOrEmpty()) item.authorId else item.udid
                            if (isFollowSvga[token] == true) {
                                holder.getViewOrNull<SVGAImageView>(R.id.to_follow)?.apply {
                                    iv.visibility = View.GONE
                                    callback = LikeSvgaCallback(this, this@RecommendAdapter, item, iv)
                                    context?.let {
                                        SVGAParser(it).decodeFromAssets("feed_dislike.svga",
                                            LikeLoadCallback(this, this@RecommendAdapter, item, iv)) }
                                }
                            } else {
                                isFollowSvga[token] = false
                                iv.visibility = View.VISIBLE
                            }
                        }
                        // The follow icon forwards taps as a child click. The handler decides from
                        // the item whether the tap follows or unfollows.
                        iv.singleClick {
                            setOnItemChildClick(it, holder.adapterPosition)
                        }
                    } else if (item.feedBtnType == FollowActions.videoCall) {
                        // Video-call mode hides both follow views and shows `to_message` as the
                        // call button.
                        iv?.visibility = View.GONE

                        holder.getView<SVGAImageView>(R.id.to_follow).visibility = View.GONE

                        val callIv = holder.getView<ImageView>(R.id.to_message)
                        callIv.visibility = View.VISIBLE
                        // The cases are checked in order, so an enabled like-me call wins over
                        // `showFree`. The free-call icon appears only when like-me calling is off
                        // and the item offers a free call; every other case shows the like-me
                        // icon.
                        when {
                            CommonConfig.getInstance().isLikeMeCallEnabled -> {
                                callIv.setImageResource(drawable.likeme_video_call)
                            }

                            item.showFree -> {
                                callIv.setImageResource(drawable.free_video_call)
                            }

                            else -> {
                                callIv.setImageResource(drawable.likeme_video_call)
                            }
                        }

                        callIv.singleClick {
                            setOnItemChildClick(callIv, holder.adapterPosition)
                        }
                    } else {
                        // No recognised button type hides all three action views.
                        holder.getView<ImageView>(R.id.to_message).visibility = View.GONE
                        holder.getView<ImageView>(R.id.to_follow).visibility = View.GONE
                        holder.getView<ImageView>(R.id.to_follow_default).visibility = View.GONE
                    }

                    // A partying user's name is replaced by the party title scrolling as a
                    // marquee. A marquee moves only when the TextView is single-line and selected,
                    // which is why those flags are set together with focus.
                    holder.getView<TextView>(R.id.girl_name).apply {
                        // 处理Partying状态的昵称显示逻辑
                        if (item.girlOnlineStatus == "Partying") {
                            // 对房间标题使用跑马灯效果
                            text = item.partyInfo?.title
                            ellipsize = TextUtils.TruncateAt.MARQUEE
                            isSingleLine = true
                            isSelected = true
                            isFocusable = true
                            isFocusableInTouchMode = true
                            requestFocus()
                        } else {
                            text = item.nickname
                            ellipsize = TextUtils.TruncateAt.END
                        }
                        setShadowLayer(
                            3f, DensityUtils.dpToPx(0f).toFloat(),
                            DensityUtils.dpToPx(1f).toFloat(),
                            ContextCompat.getColor(AppContextHolder.appContext, color.shadow_color))
                    }
                    // Both label views start hidden on every bind so a recycled holder does not
                    // keep a previous label. Which view shows depends on `labelType` and the label
                    // text.
                    val hotBg = holder.getView<View>(R.id.hot_bg)
                    val newLabelTv = holder.getView<TextView>(R.id.new_label)
                    newLabelTv.visibility = View.GONE
                    val clHot = holder.getView<ConstraintLayout>(R.id.cl_hot).apply {
                        visibility = View.INVISIBLE
                    }
                    val hotLabelTv = holder.getView<TextView>(R.id.tv_hot_label).apply {
                        visibility = View.INVISIBLE
                    }
                    item.label?.let {
                        // A label of type "new" uses the plain text badge. Any other label type
                        // uses the `cl_hot` badge, whose background is picked from the label
                        // value.
                        if (item.labelType == "new") {
                            newLabelTv.visibility = View.VISIBLE
                            newLabelTv.text = it
                        } else {
                            clHot.visibility = View.VISIBLE
                            when(it) {
                                // The known tab categories each get a fixed background with no
                                // text. Any other label string gets the generic background with
                                // the label drawn as text. This code requires `hot_bg` to be an
                                // ImageView in the layout.
                                TabCategories.newTab ->
                                    (hotBg as ImageView).setImageResource(drawable.item_recommend_new_bg)
                                TabCategories.hot ->
                                    (hotBg as ImageView).setImageResource(drawable.item_recommend_hot_bg)
                                TabCategories.star ->
                                    (hotBg as ImageView).setImageResource(drawable.item_recommend_star_bg)
                                TabCategories.lucky ->
                                    (hotBg as ImageView).setImageResource(drawable.item_recommend_lucky)
                                else -> {
                                    (hotBg as ImageView).setImageResource(drawable.item_recommend_top_bg)
                                    hotLabelTv.visibility = View.VISIBLE
                                    hotLabelTv.text = it
                                }
                            }
                        }
                    }


                    // The country view is optional in the layout. The text combines the flag for
                    // `countryCode` with `locale` used as the country name, and the view hides
                    // when both are blank.
                    holder.getViewOrNull<TextView>(R.id.girl_country)?.let { countryTv ->
                        val countryText = formatCountryEmojiText(item.countryCode, item.locale)
                        countryTv.visibility = if (countryText.isBlank()) View.GONE else View.VISIBLE
                        countryTv.text = countryText
                        countryTv.setShadowLayer(
                            3f, DensityUtils.dpToPx(0f).toFloat(),
                            DensityUtils.dpToPx(1f).toFloat(),
                            ContextCompat.getColor(
                                AppContextHolder.appContext,
                                color.shadow_color
                            )
                        )
                    }

                    // Age visibility follows `shouldShowAge`, so a safe-user session hides ages on
                    // every card.
                    holder.getView<ConstraintLayout>(R.id.age_layout)?.let { ageLayout ->
                        ageLayout.visibility = if (shouldShowAge(item.age)) View.VISIBLE else View.GONE
                    }

                    holder.getViewOrNull<TextView>(R.id.girl_age)?.let { ageTv ->
                        ageTv.text = item.age.toString()
                        ageTv.setShadowLayer(
                            1f, DensityUtils.dpToPx(0f).toFloat(), DensityUtils.dpToPx(1f).toFloat(),
                            ContextCompat.getColor(AppContextHolder.appContext, color.shadow_color))
                    }
                    // These four views start hidden every bind. The status and live checks below
                    // turn on only the ones that apply.
                    val live = holder.getView<ImageView>(R.id.live_status)
                    val partyGiftCoinsLl = holder.getView<LinearLayout>(R.id.party_gift_coins_ll)
                    val partyUserNumLl = holder.getView<LinearLayout>(R.id.party_user_num_ll)
                    val gameView = holder.getView<LinearLayout>(R.id.game_view)

                    // 初始化状态显示
                    partyGiftCoinsLl.visibility = View.GONE
                    partyUserNumLl.visibility = View.GONE
                    gameView.visibility = View.GONE
                    live.visibility = View.GONE

                    // 根据女孩在线状态设置显示样式
                    item.girlOnlineStatus?.let { status ->
                        when (status) {
                            "Online" -> {
                                // 在线状态：显示在线标识
                                holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.VISIBLE
                                // For "Online", the badge text is the raw status string itself,
                                // shown next to the online icon.
                                val txt = holder.getView<TextView>(R.id.rem_play_txt)
                                txt.text = item.girlOnlineStatus
                                txt.setShadowLayer(
                                    3f, DensityUtils.dpToPx(0f).toFloat(),
                                    DensityUtils.dpToPx(1f).toFloat(),
                                    ContextCompat.getColor(AppContextHolder.appContext,
                                        color.shadow_color)
                                )
                                val status = holder.getView<AppCompatImageView>(R.id.iv_status)
                                status.visibility = View.VISIBLE
                                status.setImageResource(drawable.online)
                            }
                            "Living" -> {
                                // 直播状态：显示忙碌标识
                                holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.VISIBLE
                                // A "Living" status is labelled "Busy" with the living icon.
                                val txt = holder.getView<TextView>(R.id.rem_play_txt)
                                txt.text = "Busy"
                                txt.setShadowLayer(
                                    3f, DensityUtils.dpToPx(0f).toFloat(),
                                    DensityUtils.dpToPx(1f).toFloat(),
                                    ContextCompat.getColor(AppContextHolder.appContext,
                                        color.shadow_color)
                                )
                                val status = holder.getView<AppCompatImageView>(R.id.iv_status)
                                status.visibility = View.VISIBLE
                                status.setImageResource(drawable.living_image)
                            }
                            "Partying" -> {
                                // 派对状态：隐藏在线状态，显示派对礼物币值
                                holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.GONE
                                // Partying hides the status badge and also the hot label shown
                                // above. The label block runs earlier in this method, so this
                                // later write wins for party cards.
                                holder.getView<ConstraintLayout>(R.id.cl_hot).visibility =
                                    View.GONE
                                
                                // 显示派对礼物币值
                                partyGiftCoinsLl.visibility = View.VISIBLE
                                
                                // 根据是否有游戏类型显示不同的内容
                                val gameType = item.partyInfo?.gameType
                                // A party with a game type shows the game icon and the type with
                                // its first letter capitalised, for example "chess" becomes
                                // "Chess". Without a game type, the party's user count is shown
                                // instead, defaulting to 0.
                                if (!gameType.isNullOrEmpty()) {
                                    // 有游戏类型：显示游戏图标和文字描述
                                    gameView.visibility = View.VISIBLE
                                    // The game icon comes from `GameInfoHelper`. Its drawable
                                    // stands in while loading and if the load fails.
                                    val gameIv = holder.getView<ImageView>(R.id.game_iv)
                                    ImageLoader2.with(AppContextHolder.appContext)
                                        .load(GameInfoHelper.getGameIcon(item.partyInfo?.gameType))
                                        .placeholder(GameInfoHelper.getGameDrawable(item.partyInfo?.gameType))
                                        .error(GameInfoHelper.getGameDrawable(item.partyInfo?.gameType))
                                        .into(gameIv)
                                    
                                    // 设置游戏名称
                                    holder.getView<TextView>(R.id.game_name_tv).text = item.partyInfo?.gameType?.replaceFirstChar { it.uppercase() }
                                } else {
                                    // 没有游戏类型：显示派对房间人数
                                    partyUserNumLl.visibility = View.VISIBLE
                                    holder.getView<TextView>(R.id.party_user_num_value).apply {
                                        text = (item.partyInfo?.userCount ?: 0).toString()
                                        setShadowLayer(
                                            3f, DensityUtils.dpToPx(0f).toFloat(),
                                            DensityUtils.dpToPx(1f).toFloat(),
                                            ContextCompat.getColor(AppContextHolder.appContext,
                                                color.shadow_color)
                                        )
                                    }
                                }
                                
                                // 设置派对礼物币值，1k以上使用缩写
                                holder.getView<TextView>(R.id.party_gift_coins_value).apply {
                                    // Values of 1000 or more are shown in thousands with one
                                    // decimal, for example 1500 becomes "1.5k" and 1000 becomes
                                    // "1.0k". 999 is shown as "999". `String.format` uses the
                                    // device's default locale for the decimal separator.
                                    text = if ((item.partyInfo?.giftValues ?: 0) >= 1000) {
                                        String.format("%.1fk", (item.partyInfo?.giftValues ?: 0) / 1000.0)
                                    } else {
                                        (item.partyInfo?.giftValues ?: 0).toString()
                                    }
                                    setShadowLayer(
                                        3f, DensityUtils.dpToPx(0f).toFloat(),
                                        DensityUtils.dpToPx(1f).toFloat(),
                                        ContextCompat.getColor(AppContextHolder.appContext, color.shadow_color)
                                    )
                                }
                                
                                // 派对状态下隐藏操作按钮
                                holder.getView<ImageView>(R.id.to_message).visibility = View.GONE
                                // These hides come after the follow or call setup above, so party
                                // cards never show action buttons, whatever `feedBtnType` is.
                                holder.getView<ImageView>(R.id.to_follow).visibility = View.GONE
                                holder.getView<ImageView>(R.id.to_follow_default).visibility = View.GONE
                            }
                            else -> {
                                // 其他状态：隐藏在线状态标识
                                holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.GONE
                            }
                        }
                    } ?: run {
                        // 如果状态为空，隐藏在线状态标识
                        holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.GONE
                    }

                    // This runs after the online-status block and overrides its badge. A live item
                    // either shows only the live icon, or shows a "Live" text badge with the live
                    // tag.
                    if (item.living) {
                        if (item.liveStatus == FreeTicketTypes.live) {
                            holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.GONE
                            live.visibility = View.VISIBLE
                        } else {
                            // 其他直播状态：显示Live标识
                            holder.getView<LinearLayout>(R.id.rem_play_ll).visibility = View.VISIBLE
                            val txt = holder.getView<TextView>(R.id.rem_play_txt)
                            txt.text = "Live"
                            txt.setShadowLayer(
                                3f, DensityUtils.dpToPx(0f).toFloat(),
                                DensityUtils.dpToPx(1f).toFloat(),
                                ContextCompat.getColor(AppContextHolder.appContext,
                                    color.shadow_color)
                            )
                            val status = holder.getView<AppCompatImageView>(R.id.iv_status)
                            status.visibility = View.VISIBLE
                            status.setImageResource(drawable.feed_tag_live)
                        }
                    }
                    // Photo area. On NEW and POPULAR, non-VIP, non-special users see a blurred
                    // first avatar with the bottom bar and the sharp photo hidden. Everyone else
                    // sees the normal photo and bottom bar.
                    when(type) {
                        RecommendBaseFragment.FragmentType.NEW,
                        RecommendBaseFragment.FragmentType.POPULAR -> {
                            if (!CommonConfig.getInstance().isVip() &&
                                CommonConfig.getInstance().isSpecialUser != true) {
                                val girlImg = holder.getView<RoundImageView>(R.id.girl_img)
                                girlImg.visibility = View.GONE

                                holder.getView<ConstraintLayout>(R.id.include_bottom).visibility = View.GONE

                                // The blurred avatar skips Glide's memory cache, and the blurred
                                // layer is itself a click target that reports a child click.
                                holder.getViewOrNull<RoundImageView>(R.id.iv_recommend_bg)?.let { iv ->
                                    iv.visibility = View.VISIBLE
                                    ImageLoader2.with(AppContextHolder.appContext)
                                        .load(CacheKeyGlideUrl(item.avatarList?.get(0)?.url))
                                        .placeholder(drawable.icon_recommend_lodaing)
                                        .error(drawable.icon_recommend_lodaing)
                                        .skipMemoryCache(true)
                                        .transform(CenterCrop(), BlurTransformation(25, 5))
                                        .override(itemWidth, itemHeight)
                                        .into(iv)
                                    iv.singleClick {
                                        setOnItemChildClick(iv, holder.adapterPosition)
                                    }
                                }
                            } else {
                                holder.getView<ConstraintLayout>(R.id.include_bottom)
                                    .visibility = View.VISIBLE
                                // `girl_img` is turned visible again because the blurred path or a
                                // feed card bind may have hidden it on this holder.
                                val girlImg = holder.getView<RoundImageView>(R.id.girl_img)
                                girlImg.visibility = View.VISIBLE

                                // This cross-fade is shared by both avatar loads in this branch.
                                val options = DrawableTransitionOptions.withCrossFade()
                                // 处理Partying状态下的封面显示
                                if (item.girlOnlineStatus == "Partying") {
                                    // 派对状态下使用封面作为背景
                                    val girlBg = holder.getViewOrNull<RoundImageView>(R.id.girl_img)
                                    // For a partying user, the party cover fills the card
                                    // background and the avatar is drawn separately as a small
                                    // circular image in `avatar`.
                                    girlBg?.apply {
                                        visibility = View.VISIBLE
                                        ImageLoader2.with(AppContextHolder.appContext)
                                            .load(CacheKeyGlideUrl(item.partyInfo?.cover))
                                            .placeholder(R.drawable.icon_recommend_lodaing)
                                            .error(R.drawable.icon_recommend_lodaing)
                                            .override(itemWidth, itemHeight)
                                            .transform(CenterCrop())
                                            .into(this)
                                    }
                                    // 在派对状态下显示头像
                                    val avatarOptions = RequestOptions()
                                    avatarOptions.placeholder(drawable.icon_recommend_lodaing)
                                        .transform(CircleCropTransform(AppContextHolder.appContext))
                                    // The avatar loader receives the first avatar URL together
                                    // with the author id and the full avatar list, as well as the
                                    // target view and both option sets.
                                    AvatarLoader.getInstance().loadAvatarWithRetry(
                                        item.avatarList?.get(0)?.url,
                                        item.authorId,
                                        item.avatarList,
                                        holder.getView<ImageView>(R.id.avatar),
                                        avatarOptions,
                                        options
                                    )
                                    // 显示头像视图
                                    holder.getViewOrNull<ImageView>(R.id.avatar)?.visibility = View.VISIBLE
                                } else {
                                    // 非派对状态下使用头像作为背景
                                    val requestOptions = RequestOptions()
                                    requestOptions.placeholder(drawable.icon_recommend_lodaing)
                                        .centerCrop()
                                    // For a user who is not partying, the first avatar itself
                                    // fills the card, center-cropped, and the separate avatar view
                                    // is hidden.
                                    AvatarLoader.getInstance().loadAvatarWithRetry(
                                        item.avatarList?.get(0)?.url,
                                        item.authorId,
                                        item.avatarList,
                                        holder.getView<ImageView>(R.id.girl_img),
                                        requestOptions,
                                        options
                                    )
                                    // 隐藏头像视图
                                    holder.getViewOrNull<ImageView>(R.id.avatar)?.visibility = View.GONE
                                }
                                // The blurred layer is hidden so that a holder last bound in
                                // blurred mode does not cover the sharp photo.
                                holder.getViewOrNull<RoundImageView>(R.id.iv_recommend_bg)?.visibility = View.GONE
                            }
                        }
                        else -> {
                            // On other tabs there is no VIP gating. The party and non-party photo
                            // logic is the same as the VIP path above.
                            holder.getView<ConstraintLayout>(R.id.include_bottom)
                                .visibility = View.VISIBLE
                            val girlImg = holder.getView<RoundImageView>(R.id.girl_img)
                            girlImg.visibility = View.VISIBLE

                            // 处理Partying状态下的封面显示
                            if (item.girlOnlineStatus == "Partying") {
                                // 派对状态下使用封面作为背景
                                val girlBg = holder.getViewOrNull<RoundImageView>(R.id.girl_img)
                                girlBg?.apply {
                                    visibility = View.VISIBLE
                                    ImageLoader2.with(AppContextHolder.appContext)
                                        .load(CacheKeyGlideUrl(item.partyInfo?.cover))
                                        .placeholder(R.drawable.icon_recommend_lodaing)
                                        .error(R.drawable.icon_recommend_lodaing)
                                        .override(itemWidth, itemHeight)
                                        .transform(CenterCrop())
                                        .into(this)
                                }
                                // 在派对状态下显示头像 - 使用专门的头像加载器
                                val options = RequestOptions()
                                options.placeholder(drawable.icon_recommend_lodaing)
                                    .transform(CircleCropTransform(AppContextHolder.appContext))

                                // Cross-fade used when the circular party avatar appears.
                                val options1 = DrawableTransitionOptions.withCrossFade()

                                AvatarLoader.getInstance().loadAvatarWithRetry(
                                    item.avatarList?.get(0)?.url,
                                    item.authorId,
                                    item.avatarList,
                                    holder.getView<ImageView>(R.id.avatar),
                                    options,
                                    options1
                                )
                                // 显示头像视图
                                holder.getViewOrNull<ImageView>(R.id.avatar)?.visibility = View.VISIBLE
                            } else {
                                // 非派对状态下使用头像作为背景
                                val options = RequestOptions()
                                options.placeholder(drawable.icon_recommend_lodaing)
                                    .centerCrop()
                                val options1 = DrawableTransitionOptions.withCrossFade()

                                AvatarLoader.getInstance().loadAvatarWithRetry(
                                    item.avatarList?.get(0)?.url,
                                    item.authorId,
                                    item.avatarList,
                                    holder.getView<ImageView>(R.id.girl_img),
                                    options,
                                    options1
                                )

                                // 隐藏头像视图
                                holder.getViewOrNull<ImageView>(R.id.avatar)?.visibility = View.GONE
                            }

                            // Clears any blurred layer left from an earlier bind on this holder.
                            holder.getViewOrNull<RoundImageView>(R.id.iv_recommend_bg)?.visibility = View.GONE
                        }
                    }
                    // The lock follows `paidLive` only when it is non-null. A null value leaves
                    // the lock as the previous bind on this holder left it.
                    item.paidLive?.apply {
                        holder.setVisible(R.id.lock, this)
                    }
                    // New-girl border. While `videoItem` is still null, each bind of such a card
                    // starts a decode of the asset. Once the item is cached, nothing starts here,
                    // and the border is started by `onViewAttachedToWindow` instead.
                    if (item.recNewCg == true) {
                        if (videoItem == null) {
                            context?.let {
                                SVGAParser(it).decodeFromAssets("new_girl_border.svga", object : SVGAParser.ParseCompletion {
                                    // A failed decode leaves `videoItem` null, so the next bind of
                                    // a new-girl card tries the asset again.
                                    override fun onError() {

                                    }

                                    // onComplete is handed the loaded item. It is cached for every later
                                    // card and then shown on this holder if it still shows a new-girl card.
                                    override fun onComplete(videoItem: SVGAVideoEntity) {
                                        this@RecommendAdapter.videoItem = videoItem
                                        // Decoding finishes asynchronously, and by then the holder
                                        // may have been rebound. The data at its current layout
                                        // position is checked again before the border is shown.
                                        val current = data.getOrNull(holder.layoutPosition)
                                        if (current?.recNewCg != true || current?.feedCardItem != null) return
                                        holder.getViewOrNull<SVGAImageView>(R.id.svga_new_border)?.apply {
                                            visibility = View.VISIBLE
                                            loops = 0
                                            setVideoItem(videoItem)
                                            // 从第0帧开始播放
                                            stepToFrame(0, true)
                                        }
                                    }
                                })
                            }
                        }
                    } else {
                        // Cards that are not new-girl cards stop and hide any border left running
                        // from a previous item on this holder.
                        holder.getViewOrNull<SVGAImageView>(R.id.svga_new_border)?.apply {
                            visibility = View.GONE
                            if (isAnimating) {
                                stopAnimation()
                            }
                        }
                    }
                }
            }

            // Native ad slot. The container is emptied on every bind, so a recycled holder does
            // not show a previous ad. When the item has no `mediaIndex`, the slot stays empty.
            IntStatusCodes.codeThree -> {
                val nativeAdContainer = holder.getView<RelativeLayout>(R.id.native_ad_container)
                nativeAdContainer.removeAllViews()
                item.mediaIndex?.let {
                    // The ad view is looked up by `mediaIndex` and must be a `NativeAdView`. An
                    // Android view can belong to only one parent, so it is first removed from
                    // whatever container held it before being added here.
                    val view = AdManager.displayedNativeAds[it] as NativeAdView
                    if (view.parent != null) {
                        (view.parent as RelativeLayout).removeAllViews()
                    }
                    //将该广告组件放入该广告位中
                    nativeAdContainer.addView(view, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }

            // This view type binds no data.
            IntStatusCodes.codeOne -> {

            }

            // Banner carousel. If the layout has no banner view, nothing is bound.
            IntStatusCodes.codeTwo -> {
                // 获取banner ui
                val banner = holder.getViewOrNull<Banner>(R.id.banner) ?: return
                // A new loader and page listener are attached on each bind. Pages are
                // `BannerModel` objects that `BannerImageLoader` turns into images.
                banner.setImageLoader(BannerImageLoader())
                banner.setImages(item.bannerList)
                banner.setOnPageChangeListener(BannerPageListener())

                // The banner library passes the page index. A missing list or entry ignores the
                // tap. Otherwise the banner's title is passed as the link type and its `clickUrl`
                // as the link.
                banner.setOnBannerListener {
                    item.bannerList?.get(it)?.let { banner ->
                        LinkClickUtils.handleLink(
                            type = banner.title,
                            link = banner.clickUrl,
                            isFromBanner = true
                        )
                    }
                }
                // The banner auto-plays with a 1800 ms delay between pages. `start` is called last
                // so it runs with the images and settings above.
                banner.isAutoPlay(true)
                banner.setDelayTime(1800)
                banner.setBannerStyle(1)
                banner.start()
            }

            // Couple-space card, sized with the same two-column formula as the profile cards.
            IntStatusCodes.codeFour -> {
                val itemWidth = (screenWidth - DensityUtils.dpToPx(22f)) / 2
                val itemHeight = (itemWidth * 1.3).toInt()
                val layout = holder.getView<ConstraintLayout>(R.id.card_layout)
                layout.layoutParams.width = itemWidth
                layout.layoutParams.height = itemHeight
                // Only items with a `coupleSpaceCard` are filled in. A missing title falls back to
                // a string resource, and the heart level is shown as "LV." plus the level, for
                // example "LV.3".
                item.coupleSpaceCard?.let { card ->
                    card.cardTitle?.let { holder.setText(R.id.cp_space_title, it) } ?: run {
                        holder.setText(R.id.cp_space_title, AppContextHolder.appContext.getString(string.feed_card_cp_space_title))
                    }
                    card.loveInfo?.let { info ->
                        // 设置等级文字
                        holder.setText(R.id.heart_level, "LV.${info.loveLevel}")
                    }
                    // The boy's avatar URL falls back to an empty string, which ends in the round
                    // default drawable set as placeholder and error image.
                    card.userInfo?.let { user ->
                        // 设置用户昵称
                        holder.setText(R.id.boy_name, user.nickname ?: "")
                        // 设置用户头像
                        holder.getViewOrNull<RoundImageView>(R.id.boy_header)?.let { boyHeader ->
                            ImageLoader2.with(AppContextHolder.appContext)
                                .load(CacheKeyGlideUrl(user.avatar ?: ""))
                                .placeholder(drawable.default_icon_round)
                                .error(drawable.default_icon_round)
                                .transform(CenterCrop())
                                .into(boyHeader)
                        }
                    }
                    card.girlInfo?.let { info ->
                        // 设置用户昵称
                        holder.setText(R.id.girl_name, info.nickname ?: "")
                        // 设置用户头像
                        holder.getViewOrNull<RoundImageView>(R.id.girl_header)?.let { girlHeader ->
                            ImageLoader2.with(AppContextHolder.appContext)
                                .load(CacheKeyGlideUrl(run {
                                    // The girl's avatar prefers `avatar`. When that is null or
                                    // empty, the first entry of `avatarList` is used, and an empty
                                    // string is used when neither exists.
                                    var avatar = info.avatar
                                    if (avatar.isNullOrEmpty()) {
                                        if (!info.avatarList.isNullOrEmpty()) {
                                            avatar = info.avatarList!![0].url
                                        }
                                    }
                                    avatar ?: ""
                                }))
                                .placeholder(drawable.default_icon_round)
                                .error(drawable.default_icon_round)
                                .transform(CenterCrop())
                                .into(girlHeader)
                        }

                    }
                    // The whole card is the click target and is reported as an item click, not a
                    // child click.
                    holder.itemView?.let { itemView ->
                        itemView.singleClick {
                            setOnItemClick(it, holder.adapterPosition)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs each time a row scrolls into view. It logs an exposure and starts the cached new-girl
     * border, using the data at the holder's current layout position.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The layout position is −1 when the holder has no position, and it may be past the end of
        // a list that just shrank. Both cases are skipped so the list is never indexed out of
        // range.
        if (holder.layoutPosition >= 0 && holder.layoutPosition < data.size) {
            data[holder.layoutPosition].let {
                // Exposure logging and the border apply only to user cards. Feed cards go to the
                // `else if` below.
                if (it.feedCardItem == null) {
                    // 曝光打点
                    if (holder.layoutPosition < 30) {
                        // This token prefers `authorId` and falls back to `udid`, the reverse of
                        // the follow-flag token used in `convert`.
                        val token = if (it.authorId.isNullOrBlank())  it.udid else it.authorId
                        // Only the first 30 positions are logged. HOT and LIKE tabs always log.
                        // NEW logs only for VIP or special users, the ones who see unblurred
                        // cards. POPULAR and any other tab never log.
                        when (type) {
                            RecommendBaseFragment.FragmentType.HOT -> {
                                itemShowLog(token, UserSession.hotPage, it.locale)
                            }
                            RecommendBaseFragment.FragmentType.LIKE -> {
                                itemShowLog(token, UserSession.likePage, it.locale)
                            }
                            RecommendBaseFragment.FragmentType.NEW -> {
                                if (CommonConfig.getInstance().isVip() ||
                                    CommonConfig.getInstance().isSpecialUser == true) {
                                    itemShowLog(token, UserSession.newPage, it.locale)
                                }
                            }
                            else -> {}
                        }
                    }
                    if (it.recNewCg == true) {
                        // The border is used only on the card view type, because other layouts
                        // have no `svga_new_border` view.
                        if (holder.itemViewType == IntStatusCodes.codeZero) {
                            // Starts the cached border unless it is already animating. Nothing happens
                            // until the first load has finished.
                            videoItem?.let { borderItem ->
                                holder.getViewOrNull<SVGAImageView>(R.id.svga_new_border)?.apply {
                                    if (!isAnimating) {
                                        visibility = View.VISIBLE
                                        loops = 0
                                        setVideoItem(borderItem)
                                        // 从第0帧开始播放
                                        stepToFrame(0, true)
                                    }
                                }
                            }
                        }
                    } else {
                        // A card that is not a new-girl card attached with a running border from
                        // an earlier item stops it and hides it.
                        if (holder.itemViewType == IntStatusCodes.codeZero) {
                            holder.getViewOrNull<SVGAImageView>(R.id.svga_new_border)?.apply {
                                if (isAnimating) {
                                    stopAnimation()
                                }
                                visibility = View.GONE
                            }
                        }
                    }
                } else if (it.feedCardItem?.gameType == GameTypes.firstType ||
                    it.feedCardItem?.gameType == GameTypes.secondType) {
                    // Slot game feed cards reread the coin count from the config on every attach,
                    // so a value changed after binding appears without a rebind. The fallback is
                    // 3000, the same as in `convert`.
                    holder.getView<TextView>(R.id.slot_coins_tv).text = (CommonConfig.getInstance()
                        .slotCoins?:3000).toString()
                }
            }
        }
    }

    /**
     * Stops and hides the new-girl border when its row scrolls away. `onViewAttachedToWindow`
     * restarts it from frame 0 when the row returns, using the cached `videoItem`.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // The same position bounds check as on attach. A holder without a valid position leaves
        // the border as it is.
        if (holder.layoutPosition >=0 && holder.layoutPosition < data.size) {
            data[holder.layoutPosition].let {
                if (it.feedCardItem == null) {
                    if (it.recNewCg == true) {
                        if (holder.itemViewType == IntStatusCodes.codeZero) {
                            holder.getViewOrNull<SVGAImageView>(R.id.svga_new_border)?.apply {
                                if (isAnimating) {
                                    stopAnimation()
                                }
                                visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Image loader for the banner library. It inflates one page view per banner slot, then loads
     * each banner image into it.
     */
    open class BannerImageLoader: ImageLoaderInterface<View> {
        private val TAG = "BannerImageLoader"
        /**
         * Inflated with no parent, so the banner library attaches the view itself. The layout must
         * contain `banner_iv`, which `displayImage` looks up.
         */
        override fun createImageView(context: Context?): View {
            return LayoutInflater.from(context).inflate(layout.item_banner_child, null)!!
        }

        override fun displayImage(context: Context, path: Any?, view: View) {
            // Each path is cast to `BannerModel`, so the list passed to `setImages` must contain
            // only those. The image is loaded by URL with the default banner drawable as
            // placeholder.
            val banner = path as BannerModel
            ImageLoader2.with(context)
                .load(CacheKeyGlideUrl(banner.imageUrl))
                .placeholder(drawable.banner_default)
                .into(view.findViewById<ImageView>(com.example.config.R.id.banner_iv))
        }
    }

}
