/*
 * Shows one notice at a time in a shared banner view: a big award, a gift wall entry, a gift send,
 * a lucky gift win, a VIP prompt, plain text or a tiger jackpot. Each show method makes the root
 * visible, sets a click action and builds a SpannableStringBuilder from text spans and ImageSpans.
 * It sets that text on the one TextView and scrolls it as a marquee. Placeholder images are
 * swapped for loaded ones through replaceSpanDrawable when the loads finish. Most notices are
 * hidden by hideRunnable after a delay; showGiftSend is instead animated out by leaveRunnable.
 * Both paths end in DismissListener.onDismiss.
 */
package app.notify

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.analytics.UserSession
import app.constants.GameTypes
import app.constants.GiftKeys
import app.constants.RankKeys2
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AnimationUtil
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ThreadUtil
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.luckygift.LuckyGiftBottomPop
import com.example.config.model.BigAwardNoticeBean
import com.example.config.model.GiftWall
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.ColorTextSpan
import com.hwangjr.rxbus.RxBus
import live.room.spans.LiveMessageSpans

/**
 * textWidth is applied once as the notice text's layout width; showBigAward and showTextNotice
 * later overwrite it with a fixed 270dp.
 */
class NoticeBar(rootView: View, textWidth: Int) {
    /**
     * Nullable, so every show method returns early when it is null, but the constructor always
     * assigns the non-null argument.
     */
    private val rootView: View?
    private var dismissListener: DismissListener? = null

    /**
     * The action button; only showBigAward, showTextNotice and showTigerJackpot make it visible,
     * and only showGiftSend hides it again, so the other notices keep whatever state the previous
     * one left.
     */
    private val goButton: TextView?
    private val notifyText: TextView?
    private val normalDelay: Long = 30 * 1000L
    private val shortDelay: Long = 10 * 1000L
    private val quickDelay: Long = 3 * 1000L
    /**
     * Kept as fixed instances so ThreadUtil.cancelMainTask can remove a pending hide by identity
     * before a new one is scheduled; a fresh lambda each time could not be cancelled.
     */
    private val hideRunnable = Runnable { this.hideNotice() }
    /**
     * Scheduled only by showGiftSend, after its enter animation; showBigAward and showGiftSend
     * cancel it so an older leave cannot cut a new notice short.
     */
    private val leaveRunnable = Runnable { this.showLeaveConfirm() }

    /**
     * The banner starts hidden, and so does the button; a notice appears only once a show method
     * is called.
     */
    init {
        this.rootView = rootView
        this.rootView?.setVisibility(View.GONE)

        goButton = rootView.findViewById<TextView>(R.id.go_btn)
        goButton?.setVisibility(View.GONE)

        notifyText = rootView.findViewById<TextView>(R.id.tv_notify)
        notifyText?.run {
            layoutParams?.width = textWidth
        }
        notifyText?.requestLayout()

    }


    /**
     * Swaps the image of an existing ImageSpan in place, keeping its character range and applying
     * a size-by-size dp square. The new span is a different object, so later lookups by the old
     * imageSpan reference return -1 in that builder.
     */
    private fun replaceSpanDrawable(
        drawable: Drawable,
        builder: Spannable?,
        imageSpan: ImageSpan,
        size: Float
    ) {
        // A null builder or a span that is no longer in it yields -1, and the method then does
        // nothing; this covers text that was replaced by a newer notice before an image finished
        // loading.
        val start = builder?.getSpanStart(imageSpan) ?: -1
        val end = builder?.getSpanEnd(imageSpan) ?: -1
        if (start != -1 && end != -1) {
            drawable.setBounds(0, 0, DensityUtils.dp2px(size), DensityUtils.dp2px(size))
            // The old span must be removed first, otherwise both spans would cover the same range
            // and both images would draw.
            builder?.removeSpan(imageSpan)
            builder?.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_CENTER), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Loads a circle-cropped avatar with a 1dp white border and puts it into imageSpan's range. It
     * acts on the Spannable the TextView holds when this method is called, so it must run after
     * setText with BufferType.SPANNABLE.
     */
    private fun loadAvatarInto(textView: TextView, url: String, imageSpan: ImageSpan) {
        val textBuilder = textView.text
        // Text set without the SPANNABLE buffer type may not be a Spannable; style is then null
        // and every callback below does nothing.
        val style: Spannable? = if (textBuilder is Spannable) textBuilder else null
        
        ImageLoader2.with(AppManager.appContext)
            .load(CacheKeyGlideUrl(url))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .transform(CircleCropTransform(AppManager.appContext, DensityUtils.dp2px(1f), Color.parseColor("#ffffff")))
            .into(object : CustomTarget<Drawable>() {
                // Each callback uses the same 20dp size as the placeholder built by the caller, so
                // the line height does not change when the image arrives.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    replaceSpanDrawable(resource, style, imageSpan, 20f)
                }

                // When the load is cleared, the span falls back to the given placeholder or the
                // default round icon, so it never keeps a drawable that may have been recycled.
                override fun onLoadCleared(placeholder: Drawable?) {
                    replaceSpanDrawable(placeholder ?: AppManager.appContext.getResources().getDrawable(R.drawable.default_icon_round), style, imageSpan, 20f)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    replaceSpanDrawable(errorDrawable ?: AppManager.appContext.getResources().getDrawable(R.drawable.default_icon_round), style, imageSpan, 20f)
                }
            })
    }

    /**
     * A single listener; a new call replaces the old one, and null disables dismiss callbacks.
     */
    fun setDismissListener(l: DismissListener?) {
        this.dismissListener = l
    }

    /**
     * Builds "[avatar] nickname won N coins in GAME game [icon]", or for gift awards "... by
     * sending [gift] xN". The root click runs onClick, and the notice auto-hides after 10 s.
     */
    fun showBigAward(bigAwardNoticeBean: BigAwardNoticeBean?, onClick: () -> Unit) {
        if (rootView == null) return
        if (bigAwardNoticeBean == null) return
        rootView.setVisibility(View.VISIBLE)

        goButton?.setVisibility(View.VISIBLE)
        goButton?.setTextColor(Color.parseColor("#FF67E4"))
        goButton?.setBackgroundResource(R.drawable.all_notify_go_btn2)
        rootView.setBackgroundResource(R.drawable.bg_all_station_notify2)

        rootView.singleClick {
            onClick()
        }

        // Each "[...]" tag is real text that an ImageSpan draws over, so the span offsets are
        // measured from sb.length before the tag is appended.
        val sb = SpannableStringBuilder()

        val richYouTag = "[avatar1]"
        val startYou = sb.length
        val endYou = startYou + richYouTag.length
        sb.append(richYouTag)
        val usrAvatarDrawable: Drawable =
            AppManager.appContext.getResources().getDrawable(R.drawable.default_icon_round)
        usrAvatarDrawable.setBounds(0, 0, DensityUtils.dp2px(20f), DensityUtils.dp2px(20f))
        val imageYouSpan = ImageSpan(usrAvatarDrawable, ImageSpan.ALIGN_CENTER)

        sb.setSpan(imageYouSpan, startYou, endYou, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Sensitive words are masked before the nickname is cut. Names longer than 10 chars keep 9
        // plus "...", so a 12-char name shows as 9 chars and "...", while a 10-char name stays
        // whole.
        val swe = TextHelper.maskSensitiveWords(bigAwardNoticeBean.userNickname ?: "", CommonConfig.getInstance().configData?.liveSensitiveWordList)
        val spannableStringSwe =
            SpannableString(if (swe.length > 10) swe.substring(0, 9) + "..." else swe)
        spannableStringSwe.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
            0,
            spannableStringSwe.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringSwe)
        sb.append(SpannableString(" "))

        // A null awardCoins shows as 0, giving "won 0 coins ".
        val spannableStringCoin =
            SpannableString("won ${bigAwardNoticeBean.awardCoins ?: 0} coins ")
        spannableStringCoin.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
            0,
            spannableStringCoin.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringCoin)

        // The wording and the image below depend on one check: any type other than GameTypes.gift
        // counts as a game, including a null type, which shows as "in  game ".
        if (bigAwardNoticeBean.gameType != GameTypes.gift) {
            val spannableStringGame = SpannableString("in ${bigAwardNoticeBean.gameType ?: ""} game ")
            spannableStringGame.setSpan(
                ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
                0,
                spannableStringGame.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sb.append(spannableStringGame)
        } else {
            val spannableStringGame = SpannableString("by sending ")
            spannableStringGame.setSpan(
                ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
                0,
                spannableStringGame.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sb.append(spannableStringGame)
        }

        if (bigAwardNoticeBean.gameType != GameTypes.gift) {
            // The game image is appended only when a drawable is available right away; otherwise
            // the text has no icon and nothing is loaded later.
            val gameIcon = GameInfoHelper.getGameIcon(bigAwardNoticeBean.gameType)
            val gameDrawable = GameInfoHelper.getGameDrawable(bigAwardNoticeBean.gameType)
            if (gameDrawable != null) {
                LiveMessageSpans.appendImageSpan(
                    sb,
                    gameIcon,
                    gameDrawable,
                    false,
                    false,
                    false,
                    notifyText
                )
            }
        } else {
            // A null giftId is looked up as 0L; if no gift model is found, no image is added, but
            // the " xN" count is still appended.
            val giftModel = GiftImageLoader.findGiftById(bigAwardNoticeBean.giftId ?: 0L)
            if (giftModel != null) {
                // A cached gift drawable is used if there is one, with laser_ball as the fallback;
                // unlike showGiftWall, no async reload follows here.
                val giftDrawable: Drawable? =
                    GiftImageLoader.getGiftDrawableOrNull(giftModel)
                        ?: AppManager.appContext.getResources().getDrawable(R.drawable.laser_ball)

                if (giftDrawable != null) {
                    LiveMessageSpans.appendImageSpan(
                        sb,
                        giftModel.imageUrl,
                        giftDrawable,
                        false,
                        false,
                        true,
                        notifyText
                    )
                }
            }

            val spannableStringGame = SpannableString(" x${bigAwardNoticeBean.betNum}")
            spannableStringGame.setSpan(
                ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
                0,
                spannableStringGame.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sb.append(spannableStringGame)
        }

        // A fixed width is needed for the marquee to scroll within the banner; it replaces the
        // width given to the constructor for later notices too.
        notifyText?.layoutParams?.width = DensityUtils.dp2px(270f)
        notifyText?.setText(sb, TextView.BufferType.SPANNABLE)
        // A marquee only scrolls on a single line while the view is selected or focused, which is
        // why these calls follow setText.
        notifyText?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
        notifyText?.setSingleLine()
        notifyText?.setSelected(true)
        notifyText?.setFocusable(true)
        notifyText?.setFocusableInTouchMode(true)
        notifyText?.requestFocus()
        
        // This call must come after setText with SPANNABLE, because loadAvatarInto captures the
        // TextView's current text.
        notifyText?.let { loadAvatarInto(it, bigAwardNoticeBean.userAvatar ?: "", imageYouSpan) }
        

        // Both pending tasks are cancelled so that an earlier notice's leave or hide cannot fire
        // during this one; only the new 10 s hide stays scheduled.
        ThreadUtil.cancelMainTask(leaveRunnable)
        ThreadUtil.cancelMainTask(hideRunnable)
        ThreadUtil.runOnMainThreadDelayed(hideRunnable, shortDelay)
    }

    /**
     * Shows a gift wall announcement; a click asks for the gift wall rank view through RxBus, and
     * the notice hides after 30 s.
     */
    fun showGiftWall(giftWall: GiftWall) {
        if (rootView == null) return
        if (giftWall.fromUser == null || giftWall.toUser == null) return
        // Normal gift types need giftInfo, while the cpAvatar and cpNickname types need cpOutfitId
        // instead; missing data returns before the view is shown.
        if (if (giftWall.type != GiftKeys.cpAvatar && giftWall.type != GiftKeys.cpNickname) giftWall.giftInfo == null else giftWall.cpOutfitId == null) return

        rootView.setVisibility(View.VISIBLE)
        // The event is posted only while a current activity exists, so a click with none in front
        // does nothing.
        rootView.singleClick {
            if (AppManager.getCurrentAppCompatActivity() != null) {
                RxBus.get().post("SHOW_ALONE_RANK", RankKeys2.giftWall)
            }
        }

        // This check repeats the earlier one so that giftInfo can be smart-cast inside the branch.
        if (giftWall.type != GiftKeys.cpAvatar && giftWall.type != GiftKeys.cpNickname) {
            if (giftWall.giftInfo == null) return

            val leftM = giftWall.fromUser.nickname
            val num = giftWall.giftInfo.num
            val gift = giftWall.giftInfo.name
            val rightM = giftWall.toUser.nickname
            // R.string.big_gift_notice is filled in the order from nickname, count, gift name, to
            // nickname.
            val notice: String =
                AppManager.appContext.getResources().getString(R.string.big_gift_notice, leftM, num, gift, rightM)
            val sb = SpannableStringBuilder()
            val first = SpannableString(notice)
            first.setSpan(
                ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
                0,
                first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            sb.append(first)


            // The tag is appended before the drawable is chosen; startG and endG come from
            // sb.length, so they match the text even if the tag changes.
            val richGiftTag = "[GIFT]"
            val startG = sb.length
            sb.append(SpannableString(richGiftTag))
            val endG = sb.length
            var giftDrawable: Drawable? = GiftImageLoader.getGiftDrawableOrNull(giftWall.giftInfo)
            // The outcome is recorded before the fallback is applied, because afterwards
            // giftDrawable is never null and the missing cache entry could not be seen.
            val usedFallback = giftDrawable == null
            giftDrawable = (giftDrawable
                ?: AppManager.appContext.getResources().getDrawable(R.drawable.laser_ball))!!
            giftDrawable.setBounds(0, 0, DensityUtils.dp2px(25f), DensityUtils.dp2px(25f))

            val imageGSpan = ImageSpan(giftDrawable, ImageSpan.ALIGN_CENTER)
            sb.setSpan(imageGSpan, startG, endG, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // A reload happens only when the cached image was missing; the callback may run off
            // the main thread, so the UI work is posted to it.
            if (usedFallback) {
                GiftImageLoader.loadGiftDrawable(
                    giftWall.giftInfo,
                ) { drawable ->
                    ThreadUtil.runOnMainThread(Runnable {
                        // The span is replaced inside sb, and sb is set again only while this
                        // notice is still shown, so the TextView shows the loaded gift image.
                        replaceSpanDrawable(drawable, sb, imageGSpan, 25f)
                        val shown = notifyText?.text
                        if (shown is Spanned && shown.getSpanStart(imageGSpan) != -1) notifyText?.setText(sb)
                    })
                }
            }

            notifyText?.setText(sb)
            notifyText?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
            notifyText?.setSingleLine()
            notifyText?.setSelected(true)
            notifyText?.setFocusable(true)
            notifyText?.setFocusableInTouchMode(true)
            notifyText?.requestFocus()

        } else {
            // Both branches end the same way, but this one gets plain text with no spans or
            // images.
            if (giftWall.cpOutfitId == null) return
            val leftM = giftWall.fromUser.nickname
            val rightM = giftWall.toUser.nickname
            var notice = ""
            notice = if (giftWall.type == GiftKeys.cpAvatar) {
                AppManager.appContext.getResources().getString(R.string.gift_wall_cp_avatar_notify, leftM, rightM)
            } else {
                AppManager.appContext.getResources().getString(R.string.gift_wall_cp_name_notify, leftM, rightM)
            }
            // SpannableStringBuilder(notice) carries no color spans, so the TextView's default
            // style applies.
            val sb = SpannableStringBuilder(notice)
            notifyText?.setText(sb)
            notifyText?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
            notifyText?.setSingleLine()
            notifyText?.setSelected(true)
            notifyText?.setFocusable(true)
            notifyText?.setFocusableInTouchMode(true)
            notifyText?.requestFocus()
        }

        // leaveRunnable is not cancelled here, so if a showGiftSend leave is still pending it can
        // animate this notice out before 30 s pass.
        ThreadUtil.cancelMainTask(hideRunnable)
        ThreadUtil.runOnMainThreadDelayed(hideRunnable, normalDelay)
    }

    /**
     * Shows "[avatar] from send [avatar] to a GIFT [gift][coin]price"; a click runs
     * toOtherLiveRoom. It has no hide timer: it animates in, waits 3 s and animates out.
     */
    fun showGiftSend(giftWall: GiftWall, toOtherLiveRoom: () -> Unit) {
        if (rootView == null) return
        // All three parts are needed, since the text uses both users and the gift name and price.
        if (giftWall.giftInfo == null || giftWall.fromUser == null || giftWall.toUser == null) return

        rootView.setVisibility(View.VISIBLE)

        // The button is hidden and the default background is restored, undoing what showBigAward
        // or the jackpot notice may have set.
        goButton?.setVisibility(View.GONE)
        rootView.setBackgroundResource(R.drawable.bg_all_station_notify)

        rootView.singleClick {
            toOtherLiveRoom()
        }

        val sb = SpannableStringBuilder()

        val richYouTag = "[avatar1]"
        val startYou = sb.length
        val endYou = startYou + richYouTag.length
        sb.append(richYouTag)
        // One placeholder drawable backs both avatar spans; both use the same 20dp bounds, and
        // each is later replaced by its own loaded avatar.
        val usrAvatarDrawable = AppManager.appContext.getResources().getDrawable(R.drawable.default_icon_round)
        usrAvatarDrawable.setBounds(0, 0, DensityUtils.dp2px(20f), DensityUtils.dp2px(20f))
        val imageYouSpan = ImageSpan(usrAvatarDrawable, ImageSpan.ALIGN_CENTER)
        sb.setSpan(imageYouSpan, startYou, endYou, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val nickname = giftWall.fromUser.nickname ?: ""
        // Names longer than 9 chars keep 8 plus "...": "abcdefghij" becomes "abcdefgh...".
        val swe = if (nickname.length > 9) nickname.substring(0, 8) + "..." else nickname

        val spannableStringSwe = SpannableString(swe)
        spannableStringSwe.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFDC60"),
            0,
            spannableStringSwe.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringSwe)

        val spannableStringSend = SpannableString(" send ")
        spannableStringSend.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
            0,
            spannableStringSend.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringSend)

        val richToYouTag = "[avatar2]"
        val startToYou = sb.length
        val endToYou = startToYou + richToYouTag.length
        sb.append(richToYouTag)
        val imageToYouSpan = ImageSpan(usrAvatarDrawable, ImageSpan.ALIGN_CENTER)
        sb.setSpan(imageToYouSpan, startToYou, endToYou, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val nickname1 = giftWall.toUser.nickname ?: ""
        val swe1 = if (nickname1.length > 9) nickname1.substring(0, 8) + "..." else nickname1

        val spannableStringSwe1 = SpannableString(swe1)
        spannableStringSwe1.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#64FAFF"),
            0,
            spannableStringSwe1.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringSwe1)

        // The gift name goes directly into the text, with spaces on both sides so that it is kept
        // apart from the gift image.
        val spannableStringA = SpannableString(" a ${giftWall.giftInfo.name} ")
        spannableStringA.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
            0,
            spannableStringA.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringA)

        val richGiftTag = "[gift]"
        val startG = sb.length
        val endG = startG + richGiftTag.length
        sb.append(richGiftTag)
        // laser_ball is shown at 26dp until loadGiftDrawable below supplies the real image.
        val giftDrawable = AppManager.appContext.getResources().getDrawable(R.drawable.laser_ball)
        giftDrawable.setBounds(0, 0, DensityUtils.dp2px(26f), DensityUtils.dp2px(26f))
        val imageGSpan = ImageSpan(giftDrawable, ImageSpan.ALIGN_CENTER)
        sb.setSpan(imageGSpan, startG, endG, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // A 12dp coin icon is placed right before the price digits.
        appendImage(
            sb,
            AppManager.appContext.getResources().getDrawable(R.drawable.coins_xx),
            DensityUtils.dp2px(12f),
            DensityUtils.dp2px(12f)
        )

        val spannableStringPrice = SpannableString(giftWall.giftInfo.coins.toString())
        spannableStringPrice.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFDA8E"),
            0,
            spannableStringPrice.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableStringPrice)

        notifyText?.setText(sb, TextView.BufferType.SPANNABLE)
        notifyText?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
        notifyText?.setSingleLine()
        notifyText?.setSelected(true)
        notifyText?.setFocusable(true)
        notifyText?.setFocusableInTouchMode(true)
        notifyText?.requestFocus()
        
        // All three images load at once and may finish in any order; each one replaces only its
        // own span.
        notifyText?.let { textView ->
            loadAvatarInto(textView, giftWall.fromUser.avatar ?: "", imageYouSpan)
            loadAvatarInto(textView, giftWall.toUser.avatar ?: "", imageToYouSpan)

            GiftImageLoader.loadGiftDrawable(
                giftWall.giftInfo,
            ) { drawable ->
                ThreadUtil.runOnMainThread(Runnable {
                    // Unlike loadAvatarInto, this reads the text when the load finishes. If a
                    // newer notice has replaced it, the span is not found and only the current
                    // text is set again.
                    val textBuilder = textView.text
                    val style: Spannable? = if (textBuilder is Spannable) textBuilder else null
                    replaceSpanDrawable(drawable, style, imageGSpan, 26f)
                    textView.setText(style)
                })
            }
        }

        // An older leave is cancelled first, so that the new notice gets a full 3 s after its
        // enter animation.
        ThreadUtil.cancelMainTask(leaveRunnable)
        rootView.getContext()?.let {
            // Once the enter animation ends, the leave animation is scheduled
            AnimationUtil.animateIn(rootView, null) {
                ThreadUtil.runOnMainThreadDelayed(leaveRunnable, quickDelay)
            }
        }
    }

    /**
     * Animated hide used by leaveRunnable: the view becomes GONE and the listener is notified only
     * once the leave animation has ended.
     */
    fun showLeaveConfirm() {
        rootView?.let {
            // A view with no context returns here, so it stays visible and no dismiss callback
            // fires.
            val context = it.getContext() ?: return
            AnimationUtil.animateOut(context, it) {
                it.setVisibility(View.GONE)
                dismissListener?.onDismiss()
            }
        }
    }

    /**
     * Appends "[name]" drawn as a 16dp gift image, then a styled "xN " count; for a gift named
     * Rose with num 3 this adds the image, then "x3" and a space.
     */
    fun appendGiftTag(builder: SpannableStringBuilder, giftModel: GiftModel) {
        val tag = "[" + giftModel.name + "]"
        val start = builder.length
        val end = start + tag.length

        builder.append(tag)

        var giftDrawable: Drawable? =
            GiftImageLoader.getGiftDrawableOrNull(giftModel)
        // This works like showGiftWall's fallback: it records whether laser_ball was used, so that
        // the real image is fetched only then.
        val usedFallback = giftDrawable == null
        giftDrawable = (giftDrawable
            ?: AppManager.appContext.getResources().getDrawable(R.drawable.laser_ball))!!

        giftDrawable.setBounds(0, 0, DensityUtils.dp2px(16f), DensityUtils.dp2px(16f))

        val imageSpan = ImageSpan(giftDrawable, ImageSpan.ALIGN_CENTER)
        builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (usedFallback) {
            GiftImageLoader.loadGiftDrawable(
                giftModel
            ) { drawable ->
                ThreadUtil.runOnMainThread(Runnable {
                    // builder is the caller's SpannableStringBuilder. It is set again only if the
                    // shown text still holds the old span, so a newer notice is not overwritten.
                    replaceSpanDrawable(drawable, builder, imageSpan, 16f)
                    val shown = notifyText?.text
                    if (shown is Spanned && shown.getSpanStart(imageSpan) != -1) notifyText?.setText(builder)
                })
            }
        }

        // The count uses the magenta 12sp style of appendStyledText.
        appendStyledText(builder, "x" + giftModel.num)
        builder.append(" ")
    }

    /**
     * Appends str with a 12sp ColorTextSpan in the given color string, which has the same
     * "#RRGGBB" form as the literals used throughout this class.
     */
    fun appendColoredText(builder: SpannableStringBuilder, str: String, colorStr: String) {
        val spannableString2 = SpannableString(str)
        spannableString2.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), colorStr),
            0,
            spannableString2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spannableString2)
    }

    /**
     * Appends str with a normal 12sp magenta #F145FF appearance. Offsets are taken before
     * appending, so the span covers exactly str.
     */
    fun appendStyledText(builder: SpannableStringBuilder, str: String) {
        val appearance = TextAppearanceSpan(
            null,
            Typeface.NORMAL,
            DensityUtils.sp2px(12f),
            ColorStateList.valueOf(Color.parseColor("#F145FF")),
            null
        )
        val start = builder.length
        val end = start + str.length

        builder.append(str)
        builder.setSpan(
            appearance, start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Appends an ImageSpan with the given pixel size over a "[image]" placeholder text.
     */
    fun appendImage(
        builder: SpannableStringBuilder,
        drawable: Drawable,
        width: Int,
        height: Int
    ) {
        val start = builder.length
        // 7 is the length of "[image]"; the two must stay in step, or the span would cover the
        // wrong characters.
        val end = start + 7
        val str = "[image]"

        builder.append(str)
        drawable.setBounds(0, 0, width, height)
        val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_CENTER)
        builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Instant hide used by hideRunnable, with no animation; it notifies the listener right away.
     */
    fun hideNotice() {
        rootView?.setVisibility(View.GONE)
        dismissListener?.onDismiss()
    }

    /**
     * Builds "congrats NAME on winning [gift]xN ..." with one tag per gift, hides after 30 s, and
     * opens the lucky gift bottom pop-up when clicked.
     */
    fun showLuckyCongrats(list: ArrayList<GiftModel>, nickName: String) {
        if (rootView == null) return
        rootView.setVisibility(View.VISIBLE)

        rootView.singleClick {
            // With no current activity the click does nothing, since the pop-up needs a window to
            // anchor to.
            val activity = AppManager.getCurrentAppCompatActivity() ?: return@singleClick

            val bottomDialog = LuckyGiftBottomPop.create(activity, previousPage = UserSession.currentPage())
            bottomDialog.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        }

        val sb = SpannableStringBuilder()
        val congrats = AppManager.appContext.getResources().getString(R.string.lucky_congratulate)
        val on = AppManager.appContext.getResources().getString(R.string.lucky_on_winning)
        sb.append(congrats)
        sb.append(" ")

        appendStyledText(sb, nickName)
        sb.append(" ")
        sb.append(on)
        sb.append(" ")

        // An empty list leaves just the congratulation text, with a trailing space.
        for (gift in list) {
            appendGiftTag(sb, gift)
        }

        notifyText?.setText(sb)
        notifyText?.requestFocus()

        // Only hideRunnable is reset; the button and background keep the state of the previous
        // notice, since this method does not touch them.
        ThreadUtil.cancelMainTask(hideRunnable)
        ThreadUtil.runOnMainThreadDelayed(hideRunnable, normalDelay)
    }

    /**
     * Shows plain text that opens AddVipActivity when clicked. It schedules no hide, so it stays
     * visible until hideNotice or a timer left from an earlier notice runs.
     */
    fun showVipNotice(text: String) {
        if (rootView == null) return
        rootView.setVisibility(View.VISIBLE)
        rootView.singleClick {
            val currentAppCompatActivity = AppManager.getCurrentAppCompatActivity()
            if (currentAppCompatActivity != null) {
                // The page names are passed to SensorLogReporter before the activity starts, so
                // they are in place when it opens.
                SensorLogReporter.setSecondPageName(UserSession.getSecondPageName())
                SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                currentAppCompatActivity.startActivity(
                    Intent(currentAppCompatActivity, AddVipActivity::class.java)
                )
            }
        }
        notifyText?.setText(text)
        notifyText?.requestFocus()
    }

    /**
     * Called from hideNotice and at the end of showLeaveConfirm's animation, so it fires whichever
     * way a notice ends.
     */
    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Plain text notice with the jackpot button style; the click runs action, and it hides after 3
     * s.
     */
    fun showTextNotice(text: String, action: () -> Unit) {
        if (rootView == null) return

        rootView.singleClick {
            action()
        }

        rootView.setVisibility(View.VISIBLE)
        goButton?.setVisibility(View.VISIBLE)
        goButton?.setTextColor(Color.parseColor("#FFFFFF"))
        goButton?.setBackgroundResource(R.drawable.tiger_jackpot_notice_btn)
        rootView.setBackgroundResource(R.drawable.bg_all_station_notify)

        val sb = SpannableStringBuilder()
        sb.append(text)

        // The same fixed 270dp width as showBigAward, for the marquee.
        notifyText?.layoutParams?.width = DensityUtils.dp2px(270f)
        notifyText?.setText(sb, TextView.BufferType.SPANNABLE)
        notifyText?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
        notifyText?.setSingleLine()
        notifyText?.setSelected(true)
        notifyText?.setFocusable(true)
        notifyText?.setFocusableInTouchMode(true)
        notifyText?.requestFocus()

        ThreadUtil.cancelMainTask(hideRunnable)
        ThreadUtil.runOnMainThreadDelayed(hideRunnable, quickDelay)
    }

    /**
     * Shows "[avatar] nickname" and the jackpot string filled with coins; a click runs openTiger,
     * and it hides after 10 s.
     */
    fun showTigerJackpot(
        userAvatarUrl: String?,
        userNickname: String?,
        coins: String,
        openTiger: () -> Unit
    ) {
        if (rootView == null) return

        rootView.setVisibility(View.VISIBLE)
        goButton?.setVisibility(View.VISIBLE)
        goButton?.setTextColor(Color.parseColor("#FFFFFF"))
        goButton?.setBackgroundResource(R.drawable.tiger_jackpot_notice_btn)
        rootView.setBackgroundResource(R.drawable.bg_all_station_notify)

        rootView.singleClick {
            openTiger()
        }

        val sb = SpannableStringBuilder()

        val richYouTag = "[avatar1]"
        val startYou = sb.length
        val endYou = startYou + richYouTag.length
        sb.append(richYouTag)
        val usrAvatarDrawable =
            AppManager.appContext.getResources().getDrawable(R.drawable.default_icon_round)
        usrAvatarDrawable.setBounds(0, 0, DensityUtils.dp2px(20f), DensityUtils.dp2px(20f))
        val avatarSpan = ImageSpan(usrAvatarDrawable, ImageSpan.ALIGN_CENTER)
        sb.setSpan(
            avatarSpan,
            startYou,
            endYou,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        sb.append(SpannableString(" "))

        // A null nickname shows as empty; names longer than 9 chars keep 8 plus "...", as in
        // showGiftSend.
        val nickname = userNickname ?: ""
        val showNickname = if (nickname.length > 9) {
            nickname.substring(0, 8) + "..."
        } else {
            nickname
        }

        val spannableUserName = SpannableString(showNickname)
        spannableUserName.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFDC60"),
            0,
            spannableUserName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableUserName)
        sb.append(SpannableString(" "))

        // coins is passed as given to R.string.tiger_jackpot_notice, with no number formatting.
        val jackpotNotice = AppManager.appContext.getString(R.string.tiger_jackpot_notice, coins)
        val spannableJackpotNotice =
            SpannableString(jackpotNotice)
        spannableJackpotNotice.setSpan(
            ColorTextSpan(DensityUtils.sp2px(12f), "#FFFFFF"),
            0,
            spannableJackpotNotice.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sb.append(spannableJackpotNotice)

        notifyText?.setText(sb, TextView.BufferType.SPANNABLE)
        notifyText?.setEllipsize(TextUtils.TruncateAt.MARQUEE)
        notifyText?.setSingleLine()
        notifyText?.setSelected(true)
        notifyText?.setFocusable(true)
        notifyText?.setFocusableInTouchMode(true)
        notifyText?.requestFocus()
        
        // The avatar load must follow setText with the SPANNABLE type; a null URL becomes "" and
        // leads to the error placeholder.
        if (notifyText != null) {
            loadAvatarInto(notifyText, userAvatarUrl ?: "", avatarSpan)
        }

        // Only hideRunnable is reset here; a leaveRunnable still pending from showGiftSend is not
        // cancelled.
        ThreadUtil.cancelMainTask(hideRunnable)
        ThreadUtil.runOnMainThreadDelayed(hideRunnable, shortDelay)
    }
}
