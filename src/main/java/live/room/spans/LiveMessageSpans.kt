/*
 * Builds the rich chat lines of a live room by appending text and spans to a
 * SpannableStringBuilder. The build functions assemble whole messages from the append helpers.
 * Most helpers record builder.length as start, append placeholder text, and then cover exactly
 * that range with an image, badge, style or click span, so the placeholder characters are replaced
 * on screen. Images that are not ready start as a local drawable. Load callbacks later find that
 * placeholder span by identity, swap it in place on the main thread, and, when given a TextView,
 * set its text to the builder again.
 */
package live.room.spans

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.res.ResourcesCompat
import app.constants.AnimTypeKeys
import app.constants.GameTypes
import app.constants.UserTagKeys
import app.spans.BadgeImageSpan
import app.spans.GuardBadgeSpan
import app.spans.IconTextSpan
import app.spans.TwoLabelSpan
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.BadgeMedalHelper
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.LoveValueFormatter
import com.example.config.OutfitAnimationUtil
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ViewUtils
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.view.CircleCropTransform
import com.example.config.view.ColorTextSpan
import kotlin.jvm.internal.Ref

/**
 * 通用的 Spannable 构建工具类
 */
@Suppress("unused")
object LiveMessageSpans {

    /**
     * Log tag shared by the click spans in this package that log their taps.
     */
    val TAG = "SpannableUtils"

    /**
     * 构建幸运礼物文本：发送者：xxx 送/中 xxx #礼物图标
     */
    fun buildLuckyGiftMessage(
        msg: LiveMessage,
        nameClickAction: () -> Unit,
        enableSensitive: Boolean = false,
        isHasLocationGift: Boolean = false,
        nickNameBgMap : ArrayMap<Int,List<Bitmap>> = ArrayMap(),
        requestLoveFrontColor:((outfitId:Int)->Unit)? = null
    ): CharSequence {
        // Segments are appended in a fixed order: level badge, medal, guard and love badges,
        // sender name, the fixed "send a lucky gift" phrase with the sent gift icon, the receiver
        // or "you", then each won gift with its count.
        val builder = SpannableStringBuilder()
        //用户等级
        if (!msg.senderInfo?.messageShowType.isNullOrEmpty()) {
            // Added only when the sender has a non-empty show type; a null senderInfo skips it, as
            // it also skips the medal below.
            appendUserLevel(builder, msg)
        }
        //勋章等级
        if (!msg.senderInfo?.badgeType.isNullOrEmpty()) {
            appendMedalBadge(builder, msg)
        }
        //守护徽章与爱心等级
        if (msg.senderInfo?.messageShowType != UserTagKeys.getHost() && msg.senderInfo?.messageShowType != UserTagKeys.getChatGirl()) {
            // Hosts and chat girls get neither a guard nor a love badge; a null senderInfo passes
            // the outer test but fails both inner ones, so nothing is added.
            if (msg.senderInfo?.guarded == true) {
                appendGuardBadge(builder, msg)
            }
            if ((msg.senderInfo?.loveLevel ?: 0) > 0) {
                appendLoveLevel(builder, msg)
            }
        }
        // The sender label is the nickname plus ": ", masked against the configured sensitive word
        // list when enableSensitive is set; an empty or missing nickname gives null and the name
        // segment is skipped.
        val sendNikename =  if (!msg.senderInfo?.nickname .isNullOrEmpty()) {
            if (enableSensitive) {
                val sensitive =
                    TextHelper.maskSensitiveWords(
                        msg.senderInfo?.nickname ?: "",
                        CommonConfig.getInstance().getConfigData()?.liveSensitiveWordList
                    )
                "$sensitive: "
            } else {
                msg.senderInfo?.nickname + ": "
            }
        } else {
            null
        }
        if(!sendNikename.isNullOrEmpty()){
            // A positive outfit id selects two cp background bitmaps from nickNameBgMap, index 0
            // as the before image and index 1 as the after image, so a cached list needs at least
            // two entries. On a miss the id is reported through requestLoveFrontColor and this
            // message falls back to the plain name.
            val oid = msg.senderInfo?.cpNicknameBean?.outfitId?:0
            var senderBeforeCp :Bitmap?= null
            var senderAfterCp :Bitmap?= null
            if(oid > 0){
                val r = nickNameBgMap[oid]
                if(r != null){
                    senderBeforeCp = r[0]
                    senderAfterCp = r[1]
                }else{
                    requestLoveFrontColor?.invoke(oid)
                }
            }
            // Looked up even when oid is 0; only its frontColor is used, as the stroke color of
            // the two-label name, and a null result leaves the default stroke.
            val frontColor = OutfitAnimationUtil.findOutfitById(oid)
            //发送者名称
            appendNicknameSpan(
                builder,
                sendNikename,
                nameClickAction,
                msg.senderInfo,
                11f, senderBeforeCp, senderAfterCp, frontColor?.frontColor
            )
        }

        builder.append("send a lucky gift , ")
        // The let with an inner null check appends the sent gift's icon only when the gift message
        // has a name.
        msg.giftMessage?.giftName.let {
            if (it != null) {
                appendGiftImage(builder, it)
            }
        }

        val receiveNikename = msg.receiverInfo?.nickname
        // The receiver name appears only when isHasLocationGift is true and the name is non-empty;
        // otherwise the line reads "you get". Receiver names use 14sp and a click action that does
        // nothing, unlike the 11sp clickable sender name.
        if (!receiveNikename.isNullOrEmpty() && isHasLocationGift) {
            val roid = msg.receiverInfo?.cpNicknameBean?.outfitId?:0
            var receiverBeforeCp :Bitmap ?= null
            var receiverAfterCp :Bitmap ?= null
            if(roid > 0){
                val r = nickNameBgMap[roid]
                if(r != null){
                    receiverBeforeCp = r[0]
                    receiverAfterCp = r[1]
                }else{
                    requestLoveFrontColor?.invoke(roid)
                }
            }
            val rFrontColor = OutfitAnimationUtil.findOutfitById(roid)
            // 接收者名称
            if (enableSensitive) {
                val sensitive =
                    TextHelper.maskSensitiveWords(
                        receiveNikename,
                        CommonConfig.getInstance().getConfigData()?.liveSensitiveWordList
                    )
                appendNicknameSpan(
                    builder,
                    sensitive,
                    { },
                    msg.receiverInfo,
                    14f,receiverBeforeCp,receiverAfterCp, rFrontColor?.frontColor
                )
            } else {
                appendNicknameSpan(
                    builder,
                    receiveNikename,
                    { },
                    msg.receiverInfo,
                    14f,receiverBeforeCp,receiverAfterCp, rFrontColor?.frontColor
                )
            }
            builder.append(" get ")
        } else {
            builder.append("you get ")
        }

        // A null list appends nothing after the "get" phrase.
        val realLuckyGiftList = GiftModel.getRealLuckyGiftList(msg.giftMessage?.realLuckyGiftIds)

        realLuckyGiftList?.forEach {
            it?.name?.let {
                appendGiftImage(builder, it)
            }
            // Counts of zero, below zero or null are shown as one: giftNum -3 gives "x1", null
            // gives "x1" and 5 gives "x5". A null entry still appends "x1" but no icon.
            val num = if ((it?.giftNum ?: 1) <= 0) 1 else it?.giftNum ?: 1
            builder.append("x$num")
        }
        return builder
    }

    /**
     * 构建幸运礼物文本：发送者：xxx 送/中 xxx #礼物图标
     */
    fun buildLuckyGiftSummary(
        sendUser: String,
        gift: GiftModel,
        authorNickname: String ,
    ): CharSequence {
        // A badge-free summary of the same lucky gift result; an empty sendUser drops the leading
        // name, so "A" gives "A send a lucky gift " and "" gives "send a lucky gift ".
        val builder = SpannableStringBuilder()
        builder.append(if (sendUser.isEmpty()) "send a lucky gift " else "$sendUser send a lucky gift ")
        gift.name?.let { appendGiftImage(builder, it) }
        // authorNickname is inserted as given, with no masking.
        builder.append(", $authorNickname get ")

        // Won gifts are rendered exactly as in buildLuckyGiftMessage, with the same count rule.
        val realLuckyGiftList = GiftModel.getRealLuckyGiftList(gift.realLuckyGiftIds)
        realLuckyGiftList?.forEach {
            it?.name?.let { appendGiftImage(builder, it) }
            val num = if ((it?.giftNum ?: 1) <= 0) 1 else it?.giftNum ?: 1
            builder.append("x$num")
        }
        return builder
    }


    fun buildWinMessage(
        userHeadUrl: String?,
        nickname: String?,
        winCoins: Int,
        type: String,
        customGameIcon: String?,
        defaultGameResId: Drawable?,
        giftId: Long,
        giftNumber: Int,
        replaceTextView: TextView?,
        clickAction: (String) -> Unit
    ): CharSequence {
        val builder = SpannableStringBuilder()
        // The avatar follows as a circular 16dp image; a null url becomes empty, which keeps the
        // default round icon and starts no load.
        builder.append("Congratulations ")

        //头像图标
        appendImageSpan(
            builder,
            userHeadUrl?:"",
            AppContextHolder.appContext.resources.getDrawable(R.drawable.default_icon_round),
            showStroke = false,
            circle = true,
            bigGift = false,
            replaceTextView
        )
        // Masking uses the sensitive word list from CommonConfig; a null nickname is masked as an
        // empty string.
        var maskedNickname = TextHelper.maskSensitiveWords(nickname?:"", CommonConfig.getInstance().getConfigData()?.liveSensitiveWordList)
        // 昵称过长时截断
        if (maskedNickname.length > 10) {
            // Names are shortened after masking: a name over 10 characters keeps its first 9 plus
            // "...", so a 15-character name becomes 12 characters, while a 10-character name stays
            // whole.
            maskedNickname = maskedNickname.substring(0, 9) + "..."
        }
        builder.append(" " + maskedNickname + " ")
        builder.append(" win "+winCoins+" ")
        // The coin icon is a local resource at 16dp square, so a plain placeholder span with
        // preset bounds is enough and no load is started.
        val drawable = AppContextHolder.appContext.resources.getDrawable(R.drawable.coins_xx)
        drawable.setBounds(0,0,DensityUtils.dp(16f),DensityUtils.dp(16f))
        appendImagePlaceholder(builder,drawable)
        // The lucky type reads "by sending lucky" followed by the gift icon and " x count"; every
        // other type reads "in <type> game" with that phrase tappable, then the optional game
        // icon.
        if (type == GameTypes.getLuckyType()){
            builder.append(" by sending lucky")
        }else{
            builder.append(" in ")
        }
        //游戏名称
        if (type != GameTypes.getLuckyType()){
            val subTextColor = "#68C5FF"
            val subSize = 11f
            val gameString =  "$type game "

            val textAppearanceSpan = TextAppearanceSpan(
                null, 0, DensityUtils.sp(subSize),
                ColorStateList.valueOf(Color.parseColor(subTextColor)), null
            )

            // Tapping the game phrase passes the type string, not the displayed text, to
            // clickAction.
            val callbackClickSpan =  CallbackClickSpan(callback = clickAction,type)

            // end is computed from the string before appending, so both spans cover exactly
            // gameString.
            val start = builder.length
            val end = start + gameString.length
            builder.append(gameString)
            builder.setSpan(textAppearanceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(callbackClickSpan,start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        if (type == GameTypes.getLuckyType()){
            //礼物图标
            val gm = GiftImageLoader.findGiftById(giftId)
            // A gift id that is not found adds no icon; a found gift starts from its cached
            // drawable or the laser_ball fallback and is then reloaded from imageUrl through
            // appendImageSpan.
            if (gm!=null){
                val drawable = GiftImageLoader.getGiftDrawableOrNull(gm)?:AppContextHolder.appContext.resources.getDrawable(R.drawable.laser_ball)
                appendImageSpan(
                    builder,
                    gm.imageUrl,
                    drawable,
                    showStroke = false,
                    circle = false,
                    bigGift = true,
                    replaceTextView
                )
            }
        }else{
            // Non-lucky games show an icon only when a default drawable is passed; a non-empty
            // customGameIcon then replaces it once loaded.
            defaultGameResId?.let {
                val drawable = it
                appendImageSpan(
                    builder,
                    customGameIcon,
                    drawable,
                    showStroke = false,
                    circle = false,
                    bigGift = false,
                    replaceTextView
                )
            }

        }

        if (type == GameTypes.getLuckyType()){
            builder.append(" x $giftNumber")
        }
        return builder
    }

    /**
     * 构建《送出一个 xxx 礼物》样式
     */
    fun buildSendGiftText(
        gift: GiftModel
    ): CharSequence {
        // Produces "Send a ", then the gift name, then its bracketed icon; the two text parts get
        // ColorTextSpan with different color strings.
        val builder = SpannableStringBuilder()
        // “Send a ” 样式

        val span1 = ColorTextSpan(DensityUtils.sp(-1f), "#FFFFFF")
        val str = SpannableString("Send a ")
        str.setSpan(span1, 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(str)

        // 礼物名样式
        val span2 = ColorTextSpan(DensityUtils.sp(-1f), "#84FFFE")
        val completeGiftNameStrWithIcon = SpannableString(gift.name)
        completeGiftNameStrWithIcon.setSpan(
            span2,
            0,
            completeGiftNameStrWithIcon.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(completeGiftNameStrWithIcon)

        // 礼物图标添加尾部
        gift.name?.let {
            // The icon comes from a drawable resource chosen by name, so it is present at once and
            // nothing is loaded.
            appendGiftNameImage(builder = builder, giftName = it)
        }

        return builder
    }

    fun buildGirlGiftText(gift: GiftModel): CharSequence {
        // Same structure as buildSendGiftText, with "You got a " before the name and " from girl"
        // after the icon, and each part given its own ColorTextSpan.
        val builder = SpannableStringBuilder()

        // 构建 "You got a" 文本
        val youGotAString = "You got a "
        val span1 = ColorTextSpan(DensityUtils.sp(-1f), "#FFFFFF")
        val youGotAText = SpannableString(youGotAString)
        youGotAText.setSpan(span1, 0, youGotAText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(youGotAText)

        // 构建礼物名称文本
        val span2 = ColorTextSpan(DensityUtils.sp(-1f), "#FFAAF6")
        val giftNameText = SpannableString(gift.name)
        giftNameText.setSpan(span2, 0, giftNameText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(giftNameText)

        // 构建图片文本
        gift.name?.let {
            appendGiftNameImage(builder, it)
        }

        // 构建 "from girl" 文本
        val fromGirlString = " from girl"
        val span3 = ColorTextSpan(DensityUtils.sp(-1f), "#FFFFFF")
        val fromGirlText = SpannableString(fromGirlString)
        fromGirlText.setSpan(span3, 0, fromGirlText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(fromGirlText)

        return builder
    }


    // ---------------------- Internal builders ----------------------

    /**
     * 在 SpannableStringBuilder 追加一个不可点击的多彩文本 span
     */
    fun appendStyledText(
        builder: SpannableStringBuilder,
        text: String,
        textSizeSp: Int = -1,
        colorStr: String = "",
        baselineOffsetPx: Int = 0
    ) {
        // start and end bracket only the appended text, so the optional spans never touch earlier
        // content.
        val start = builder.length
        builder.append(text)
        val end = builder.length
        // Size is applied only for a positive value, so the default -1 keeps the inherited size;
        // the true flag makes AbsoluteSizeSpan read the value as dip.
        if (textSizeSp > 0) {
            builder.setSpan(
                AbsoluteSizeSpan(textSizeSp, true),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // An empty color string keeps the inherited color; a non-empty one must be parseable,
        // since Color.parseColor throws IllegalArgumentException otherwise.
        if (colorStr.isNotEmpty()) {
            val color = Color.parseColor(colorStr)
            builder.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // A zero offset adds no span, so plain text carries no extra span.
        if (baselineOffsetPx != 0) {
            builder.setSpan(BaselineOffsetSpan(baselineOffsetPx), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * 礼物图标加载完成后，在主线程替换占位图
     */
    private fun onGiftImageReady(
        builder: SpannableStringBuilder,
        span: Ref.ObjectRef<Any?>,
        textView: TextView?,
        d: Drawable
    ) {
        // Posts the swap to the main thread, where the span edit and the TextView update run.
        ThreadUtil.runOnMainThread {
            applyGiftImageSpan(
                d,
                builder,
                span,
                textView
            )
        }
    }

    private fun applyGiftImageSpan(
        drawable: Drawable,
        builder: SpannableStringBuilder,
        span: Ref.ObjectRef<Any?>,
        replaceTextView: TextView?
    ) {
        // Gift icons are resized to 14x11dp, the bounds appendGiftImage gave the placeholder, so
        // the loaded image takes the same space as the one it replaces.
        replacePlaceholderImage(
            drawable = drawable,
            spannable = builder,
            placeSpan = span.element as ImageSpan,
            widthDp = 14f,
            heightDp = 11f,
            verticalAlignment = ImageSpan.ALIGN_BOTTOM,
            replaceTextView = replaceTextView
        )
    }

    /**
     * 用新的图片替换占位 span，位置不变
     */
    fun replacePlaceholderImage(
        drawable: Drawable,
        spannable: Spannable?,
        placeSpan: ImageSpan,
        widthDp: Float,
        heightDp: Float,
        verticalAlignment: Int = ImageSpan.ALIGN_CENTER,
        replaceTextView: TextView? = null
    ) {
        // The placeholder is located by identity. A null spannable, or a span already removed by
        // an earlier replacement, yields -1 and the call does nothing, so a second callback for
        // the same placeholder has no effect.
        val start = spannable?.getSpanStart(placeSpan) ?: -1
        val end = spannable?.getSpanEnd(placeSpan) ?: -1
        if (start != -1 && end != -1) {
            drawable.setBounds(0, 0, DensityUtils.dp(widthDp), DensityUtils.dp(heightDp))
            // Removing the span and then setting the new one at the saved start and end keeps the
            // new ImageSpan on the same characters, e.g. [5, 12) for an "[image]" appended at
            // index 5.
            spannable?.removeSpan(placeSpan)
            spannable?.setSpan(ImageSpan(drawable, verticalAlignment), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Reached only when a replacement happened; callers that pass null leave the TextView
            // untouched.
            replaceTextView?.text = spannable
        }
    }

    fun appendImageSpan(
        builder: SpannableStringBuilder,
        imageUrl: String?,
        drawable: Drawable,
        showStroke: Boolean,
        circle: Boolean,
        bigGift: Boolean,
        replaceTextView: TextView?
    ) {
        // The seven placeholder characters "[image]" are fully covered by the ImageSpan, so they
        // are never drawn as text.
        val placeText = "[image]"
        val start = builder.length
        val end = start + placeText.length
        builder.append(placeText)

        // 先放一个空占位
        drawable.setBounds(0, 0, DensityUtils.dp(16f), DensityUtils.dp(16f))
        // The drawable is first shown at 16dp square and the same instance is kept to restore on
        // failure or clear. The holder is filled with the span before the request starts, so the
        // target's cast never sees an empty holder.
        val span = Ref.ObjectRef<Any?>()
        val imageSpan = ImageSpan(drawable)
        span.element = imageSpan
        builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 后台加载图片并刷新

        if (!imageUrl.isNullOrEmpty()) {
            // A null or empty url starts no load, and the placeholder stays. Otherwise the url is
            // wrapped in CacheKeyGlideUrl before loading.
            val request = ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(imageUrl))
            // showStroke requests a circle crop with a 1dp stroke and circle a plain circle crop;
            // the result is delivered to an ImageLoadTarget tied to this builder and span.
            if (showStroke) {
                request.transform(CircleCropTransform(AppContextHolder.appContext,
                    DensityUtils.dp(1f),Color.parseColor("#ffffff")))
            }
            if (circle) {
                request.transform(CircleCropTransform(AppContextHolder.appContext))
            }
            request.into(
                ImageLoadTarget(
                    builder,
                    span,
                    replaceTextView,
                    drawable
                )
            )
        }
    }


    /**
     * 添加可点击文本
     */
    fun appendClickableText(
        builder: SpannableStringBuilder,
        clickStr: String,
        clickAction: () -> Unit
    ) {
        // end is computed from clickStr before appending, so the ColorTextSpan and the
        // ActionClickSpan cover exactly the new text.
        val colorSpan1 = ColorTextSpan(DensityUtils.sp(11f), "#FFFFFF")
        val clickSpan = ActionClickSpan(clickAction)
        val start = builder.length
        val end = start + clickStr.length
        builder.append(clickStr)
        builder.setSpan(colorSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 礼物图标
     */
    fun appendGiftImage(
        builder: SpannableStringBuilder,
        giftName: String ,
        replaceTextView: TextView? = null
    ) {
        // The placeholder is the gift name in brackets, e.g. "Rose" becomes the 6 characters
        // "[Rose]", all covered by the image span.
        val giftNamePlaceholder = "[$giftName]"
        val start = builder.length
        val end = start + giftNamePlaceholder.length
        builder.append(giftNamePlaceholder)

        // An unknown name falls back to a default GiftModel, so the loader still gets a model.
        val giftModel = GiftImageLoader.findGiftByName(giftName) ?: GiftModel(1L, AnimTypeKeys.getDefaultType(), 100)
       var drawable = GiftImageLoader.getGiftDrawableOrNull(giftModel)
        // A cached drawable is used directly and is final; without one, the laser_ball image
        // stands in and an async load is started below to replace it.
        val isImagePlaceholderDrawable = drawable == null
        if(drawable == null){
            drawable = AppContextHolder.appContext.resources.getDrawable(R.drawable.laser_ball)
        }
        // 先放一个空占位
        drawable!!.setBounds(0, 0, DensityUtils.dp(14f), DensityUtils.dp(11f))
        // The holder is filled before the load is started, so the callback finds the span to
        // replace.
        val span = Ref.ObjectRef<Any?>()
        val imageSpan = ImageSpan(drawable)
        span.element = imageSpan
        builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        if (isImagePlaceholderDrawable){
            GiftImageLoader.loadGiftDrawable(giftModel){d->
                onGiftImageReady(builder, span, replaceTextView, d)
            }
        }

    }


    /**
     * 礼物名（带中括号）
     */
    fun appendGiftNameImage(builder: SpannableStringBuilder, giftName: String) {
        // A synchronous variant: the icon is a resource id resolved from the name, drawn at 25dp
        // square, with no async replacement.
        val giftNamePlaceholder = "[$giftName]"
        val start = builder.length
        val end = start + giftNamePlaceholder.length
        builder.append(giftNamePlaceholder)
        val resId = GiftImageLoader.getDrawableResId(giftName)
        val dr = AppContextHolder.appContext.resources.getDrawable(resId)
        dr.setBounds(0, 0, DensityUtils.dp(25f), DensityUtils.dp(25f))
        val giftNameWithIcon = ImageSpan(dr)
        builder.setSpan(giftNameWithIcon, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // 添加守护徽章
    fun appendGuardBadge(builder: SpannableStringBuilder, msg: LiveMessage) {
        // Seven placeholder characters carry a GuardBadgeSpan with the guarding icon at 21x15dp;
        // the trailing space is appended outside the span as ordinary text.
        val placeholder = "[guard]"
        val start = builder.length
        builder.append(placeholder)
        val gimage = AppContextHolder.appContext.resources.getDrawable(R.drawable.icon_room_guarding_small)
        gimage.setBounds(0, 0, DensityUtils.dp(21f), DensityUtils.dp(15f))
        val span = GuardBadgeSpan(gimage)
        builder.setSpan(span, start, start + placeholder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(" ")
    }

    /**
     * 图片占位
     */
    fun appendImagePlaceholder(builder: SpannableStringBuilder, drawable: Drawable) {
        // Uses the drawable's existing bounds, so callers must set them first, as buildWinMessage
        // does; with empty bounds the image takes no space.
        val placeText = "[image]"
        val start = builder.length
        builder.append(placeText)
        builder.setSpan(ImageSpan(drawable), start, start + placeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // 添加等级徽章
    fun appendUserLevel(builder: SpannableStringBuilder, msg: LiveMessage) {
        // Label choice: a chat girl shows "Girl", a host shows its show-type key with the first
        // character upper-cased (e.g. "abc" gives "Abc"), anyone else shows userLevel, and a null
        // value gives an empty label.
        var level = if (msg.senderInfo?.messageShowType == UserTagKeys.getChatGirl()) "Girl" else if (msg.senderInfo?.messageShowType == UserTagKeys.getHost()) msg.senderInfo?.messageShowType?.replaceFirstChar { char ->
            char.uppercase()
        } ?: "" else msg.senderInfo?.userLevel ?: ""
        // An empty label adds nothing to the builder.
        if (!level.isNullOrEmpty()) {
            // The badge span covers the whole placeholder, e.g. label "12" gives "[userLevel] 12",
            // which is 14 characters.
            val placeholder = "[userLevel] $level"
            val start = builder.length
            val end = start + placeholder.length
            builder.append(placeholder)
            // Big users, hosts and chat girls get the live_room_user_type_bg and live_user_level
            // resources; every other show type, including none, gets the normal variants.
            val badgeSpan = if(msg.senderInfo?.messageShowType != UserTagKeys.getBigUser() && msg.senderInfo?.messageShowType != UserTagKeys.getHost() && msg.senderInfo?.messageShowType != UserTagKeys.getChatGirl())
                BadgeImageSpan(AppContextHolder.appContext,
                    level,
                    AppContextHolder.appContext.resources.getColor(R.color.white),
                    R.drawable.live_room_user_type_normal_bg,
                    0,
                    R.drawable.live_user_level_normal)
            else BadgeImageSpan(AppContextHolder.appContext,
                level,
                AppContextHolder.appContext.resources.getColor(R.color.white),
                R.drawable.live_room_user_type_bg,
                0,
                R.drawable.live_user_level)
            builder.setSpan(badgeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun appendUserLevelTag(builder: SpannableStringBuilder, userLevel: String) {
        // Takes the label directly and uses the same resources as the big user, host and chat girl
        // branch of appendUserLevel; the span covers the three characters "[l]".
        val placeholder = "[l]"
        val start = builder.length

        builder.append(placeholder)
        val badge = BadgeImageSpan(AppContextHolder.appContext
            , userLevel
            , AppContextHolder.appContext.resources.getColor(R.color.white),
            R.drawable.live_room_user_type_bg,
            0,
            R.drawable.live_user_level)
        builder.setSpan(badge,start,start+(placeholder).length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    // 添加爱心等级徽章
    fun appendLoveLevel(builder: SpannableStringBuilder, msg: LiveMessage) {
        // LoveValueFormatter turns the love level number into its label, with a null level read as
        // 0; an empty label adds nothing.
        val level = LoveValueFormatter.format(msg.senderInfo?.loveLevel ?: 0)
        if (!level.isNullOrEmpty()) {
            // The IconTextSpan covers "[loveLevel] " plus the label, e.g. label "5" gives 13
            // characters.
            val placeholder = "[loveLevel] $level"
            val start = builder.length
            val end = start + placeholder.length
            builder.append(placeholder)
            val span = IconTextSpan(AppContextHolder.appContext
                ,level
                ,AppContextHolder.appContext.resources.getColor(R.color.white)
                ,9f
                ,R.drawable.icon_room_love_level_bg
                ,0
                ,21f,15f)
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    // 添加勋章徽章
    fun appendMedalBadge(builder: SpannableStringBuilder, msg: LiveMessage) {
        val placeholder = "[medal]"
        val start = builder.length
        builder.append(placeholder)
        // A null badge type is read as "". A type with a config and a cached icon uses the cached
        // drawable. A type with a config but no cached icon triggers preloadBadgeIcons and uses a
        // resource for this message. A type with no config uses the resource directly. Hosts and
        // chat girls get getMedalIcon resources; everyone else gets getMedalIconCompact.
        val medal = if (msg.senderInfo?.messageShowType == UserTagKeys.getHost() || msg.senderInfo?.messageShowType == UserTagKeys.getChatGirl()) {
            val find = BadgeMedalHelper.findBadgeConfig(msg.senderInfo?.badgeType ?: "")
            if (find!=null){
                val icon = BadgeMedalHelper.badgeIconCache[msg.senderInfo?.badgeType ?:""]
                if (icon!=null){
                    BadgeMedalHelper.badgeIconCache[msg.senderInfo?.badgeType?:""]!!
                }else{
                    BadgeMedalHelper.preloadBadgeIcons()
                    AppContextHolder.appContext.resources.getDrawable( BadgeMedalHelper.getMedalIcon( msg.senderInfo?.badgeType?:""))
                }
            }else{
                AppContextHolder.appContext.resources.getDrawable( BadgeMedalHelper.getMedalIcon( msg.senderInfo?.badgeType?:""))
            }
        }
        else{
            val find = BadgeMedalHelper.findBadgeConfig(msg.senderInfo?.badgeType ?: "")
            if (find!=null){
                val icon = BadgeMedalHelper.badgeIconCache[msg.senderInfo?.badgeType ?:""]
                if (icon!=null){
                    BadgeMedalHelper.badgeIconCache[msg.senderInfo?.badgeType?:""]!!
                }else{
                    BadgeMedalHelper.preloadBadgeIcons()
                    AppContextHolder.appContext.resources.getDrawable( BadgeMedalHelper.getMedalIconCompact( msg.senderInfo?.badgeType?:""))
                }
            }else{
                AppContextHolder.appContext.resources.getDrawable( BadgeMedalHelper.getMedalIconCompact( msg.senderInfo?.badgeType?:""))
            }
        }
        // The chosen drawable is set to 21dp square; for a cached icon this resizes the instance
        // held in badgeIconCache.
        medal.setBounds(0, 0, DensityUtils.dp(21f), DensityUtils.dp(21f))
        val span = GuardBadgeSpan(medal)
        builder.setSpan(span, start, start + placeholder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The trailing space sits outside the GuardBadgeSpan as ordinary text.
        builder.append(" ")
    }

    fun appendNicknameSpan(
        builder: SpannableStringBuilder,
        nikeName: String,
        clickAction: () -> Unit,
        userinfo: UserInfo?,
        textSize: Float = 11f,
        beforeCp : Bitmap?= null,
        afterCp : Bitmap?= null,
        stokeColor : String ?= null
    ) {
        // The click span's color follows the user's show type, and its size is textSize in sp.
        val clickSpan = NicknameClickSpan(userinfo,textSize, onClick = clickAction)
        val start = builder.length
        val end = start + nikeName.length
        // The two-label form is used only when both cp bitmaps are present; otherwise the plain
        // nickname is appended.
        val visual = if(beforeCp==null || afterCp == null)false else true
        if(visual){
            val padding = DensityUtils.dp(7f)
            // Missing cp names fall back to "AA" and "BB", and a missing stokeColor to a fixed
            // default; the labels use the metropolis_extrabold font resource at 10f.
            val nick1 = ViewUtils.formatNickname(userinfo?.cpNicknameBean?.nickname1?:"AA")
            val nick2 = ViewUtils.formatNickname(userinfo?.cpNicknameBean?.nickname2?:"BB")
            val strokeColor = Color.parseColor(stokeColor ?: "#FFD01484")
            val typeface = ResourcesCompat.getFont(AppContextHolder.appContext, R.font.metropolis_extrabold)
            val span = TwoLabelSpan(beforeCp!!, afterCp!!,
                horizontalPadding = padding,
                leftText = nick1,
                rightText = nick2,
                textSize = 10f,
                typeface = typeface,
                fillColor = Color.WHITE,
                strokeColor = strokeColor)
            // In the two-label form the nickname text itself is not appended. A single "X" carries
            // both the TwoLabelSpan and the click span, e.g. covering [5, 6) when the builder had
            // 5 characters, and a plain space follows.
            builder.append("X")
            builder.setSpan(span, start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(clickSpan,start,builder.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(" ")
        }else{
            builder.append(nikeName)
            builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun appendUserTypeName(builder: SpannableStringBuilder, nikeName: String, clickAction: () -> Unit, userType: String , verticalOffsetPx: Int = 0) {
        // The TextAppearanceSpan and the GoldNameClickSpan both set 11sp and use the same color
        // string, so the name looks the same whichever of them applies last.
        val span = 
            TextAppearanceSpan(
                null, 0, DensityUtils.sp(11f),
                ColorStateList.valueOf(Color.parseColor("#FFF9B721")), null
            )

        val clickSpan = GoldNameClickSpan(clickAction)
        val start = builder.length
        val end = start + nikeName.length
        builder.append(nikeName)
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The baseline shift is added only for a non-zero offset and covers the same range as the
        // name.
        if (verticalOffsetPx != 0) {
            builder.setSpan(BaselineShiftSpan(verticalOffsetPx), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun appendColoredName(builder: SpannableStringBuilder,
                          nikeName: String,
                          clickAction: () -> Unit,
                          colorString: String) {

        // Works like appendUserTypeName, with the caller's color on both the appearance span and
        // the ColoredClickSpan and without a baseline shift; an unparseable colorString makes
        // Color.parseColor throw here.
        val span = 
            TextAppearanceSpan(
                null, 0, DensityUtils.sp(11f),
                ColorStateList.valueOf(Color.parseColor(colorString)), null
            )

        val clickSpan = ColoredClickSpan(colorString = colorString,clickAction)

        val start = builder.length
        val end = start + nikeName.length
        builder.append(nikeName)
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun appendVipBadge(builder: SpannableStringBuilder, msg: LiveMessage) {
        // The VIP icon is sized 22.5x18dp and aligned with ALIGN_CENTER, and the trailing space is
        // appended outside the span.
        val placeholder = "[vip]"
        val start = builder.length
        builder.append(placeholder)
        val gimage = AppContextHolder.appContext.resources.getDrawable(R.drawable.icon_room_vip)
        gimage.setBounds(0, 0, DensityUtils.dp(22.5f), DensityUtils.dp(18f))
        builder.setSpan(ImageSpan(gimage,ImageSpan.ALIGN_CENTER), start, start + placeholder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(" ")
    }
}
