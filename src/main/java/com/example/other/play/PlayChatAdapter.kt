/*
 * Adapts a list of ChatItem messages into RecyclerView rows for a chat panel with ten row kinds:
 * text and image labels, voice, normal and lucky gifts, lucky gift awards, recharge prompts,
 * assist notices, assist requests and love upgrade tips. getItemViewType picks the kind from
 * msgType and, for gifts and tips, from fields parsed out of the JSON content; onCreateViewHolder
 * inflates the matching layout; onBindViewHolder parses the content again and fills the row. The
 * public data list is the shared state: updateMsg, updateHistoryMsg, insertLatestMsg, insertMsg,
 * clearAllData and updateCancelGiftStatus change it and then send the matching notify calls. User
 * actions such as cancelling a gift, translating, recharging or opening the gift panel go out
 * through PlayChatListener; the adapter changes nothing itself beyond the rows.
 */
package com.example.other.play

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.GameInfoHelper
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.TextHelper
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.R as OtherR
import com.example.other.chat.LiveChatVoiceHolder
import com.example.other.chat.LoveUpgradeViewHolder
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.tencent.bugly.crashreport.CrashReport
import live.room.spans.LiveMessageSpans
import me.jessyan.autosize.utils.AutoSizeUtils
import app.constants.CoinKeys
import app.constants.GameTypes
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.GreetingKeys
import app.constants.IntModeCodes
import app.constants.MsgType
import app.constants.SendScene
import app.constants.UpgradeKeys

/**
 * gender decides whether other people's rows say "her" (when it equals "female") or "he"; authorId
 * is compared with each message's fromId to tell the author's gifts apart; authorAvator and
 * authorNickname fill recharge and gift rows. All five are vars, so later changes only show on
 * rows bound after the change.
 */
class PlayChatAdapter(
    var gender: String,
    var authorType: String,
    var authorId: String,
    var authorAvator: String,
    var authorNickname: String,
    var listener: PlayChatListener,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks that the bound rows fire; the adapter does no network or state work for these
     * actions itself.
     */
    interface PlayChatListener {
        /**
         * Called from the confirm popup of a gift row; returning false makes the adapter show the
         * cancel-failed toast, true shows nothing further.
         */
        fun cancelGift(msg: ChatItem, giftModel: GiftModel): Boolean
        /**
         * Receives the rechargeUrl parsed from the message content when the recharge row's icon
         * area is tapped.
         */
        fun onRechargeClick(msg: String)
        /**
         * Fired by a tap anywhere on a TYPE_TEXT row, whatever its msgType.
         */
        fun onMsgClick(item: ChatItem)
        /**
         * Fired from lucky gift award rows, and from gift rows only when the gift's giftSource
         * equals GiftSource.clickableSource.
         */
        fun onGiftClick()
        /**
         * Fired by the button on an ask-for-assist row.
         */
        fun onAssistClick(item: ChatItem)
        /**
         * Fired by a tap on a love upgrade tip row.
         */
        fun onLoveUpgradeClick(item: ChatItem)
        /**
         * Gets the message TextView so the listener can write the translated text into it, the
         * label shown before the text ("her : ", "he : " or "me: "), and a flag that is true when
         * fromId equals the current user's id.
         */
        fun onTranslateClick(textView: TextView, item: ChatItem, nameStr: String, isAnchor: Boolean)
    }

    /**
     * Rows map one-to-one onto this list by index; the update methods below change it and then
     * call the RecyclerView notify method that matches the change.
     */
    val data = ArrayList<ChatItem>()
    /**
     * The TYPE_ values are the view type ids returned by getItemViewType and matched in
     * onCreateViewHolder and onBindViewHolder; each must stay distinct or two layouts would share
     * a recycle pool.
     */
    var TYPE_TEXT = 0
        private set
    val TYPE_IMG = 1
    val TYPE_VOICE = 2
    val TYPE_GIFT = 3
    val TYPE_RECHARGE = 4
    val TYPE_LUCKY_GIFT = 5
    val TYPE_ASSIST = 6
    val TYPE_ASK_ASSIST = 7
    val TYPE_LOVE_UPGRADE = 8
    val TYPE_LUCKY_GIFT_AWARD = 9

    /**
     * Tag used for this adapter's debug log lines.
     */
    val TAG = "PlayChatAdapter"
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Chooses the row kind from msgType and, for gifts and tips, from the parsed content.
     * onBindViewHolder calls this method again for the same position, so the JSON here is parsed
     * on every bind.
     */
    override fun getItemViewType(position: Int): Int {
        val msg = data[position]
        return when (msg.msgType) {
            // Checked first, so this type wins over the literal strings below if it ever equals
            // one of them.
            MsgType.getLuckyGiftAwardType() -> {
                TYPE_LUCKY_GIFT_AWARD
            }
            "recharge" -> {
                TYPE_RECHARGE
            }
            "text" -> {
                TYPE_TEXT
            }
            "voice" -> {
                TYPE_VOICE
            }
            "gift" -> {
                // The gift JSON is parsed only to read giftTypePack; with empty or unparsable
                // content the fresh GiftModel's default giftTypePack decides the row kind.
                var language = GiftModel()
                if (msg.content.isNotEmpty()) {
                    try {
                        language =
                            CommonConfig.getInstance().getGson()!!
                                .fromJson(
                                    msg.content,
                                    GiftModel::class.java
                                )
                    } catch (e: Exception) {
                        DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                    }
                }
                // Lucky gifts get their own layout (play_gift_item_new); every other gift uses the
                // plain gift layout.
                if (language.giftTypePack == GiftTypeKeys.luckyType) {
                    TYPE_LUCKY_GIFT
                } else {
                    TYPE_GIFT
                }
            }
            "assistSuccess" -> {
                TYPE_ASSIST
            }
            "askForAssist" -> {
                TYPE_ASK_ASSIST
            }
            "tips" -> {
                // Tips reuse the text layout unless the content marks them as a love upgrade.
                var chatContentModel = ChatContentModel()
                if (msg.content.isNotEmpty()) {
                    try {
                        chatContentModel =
                            CommonConfig.getInstance().getGson()!!
                                .fromJson(
                                    msg.content,
                                    ChatContentModel::class.java
                                )
                        // Side effect: copies a translation from the content into the ChatItem
                        // when the item has none, so later code reading msg.translateStr sees it;
                        // an existing translation on the item is never overwritten.
                        if (msg.translateStr.isNullOrEmpty()) {
                            if (chatContentModel.translateStr?.isNotEmpty() == true) {
                                msg.translateStr = chatContentModel.translateStr
                            }
                        }
                    } catch (e: Exception) {
                        DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                        // Parse failures for tips are also posted to the crash reporter with the
                        // raw content, besides the debug log.
                        CrashReport.postCatchedException(Throwable("chat msg:${msg.content}"))
                    }
                }
                // A tips message whose tipsType is not loveUpgrade becomes TYPE_TEXT, and the
                // TYPE_TEXT bind has no branch for msgType "tips", so it collapses to a zero-size,
                // gone row.
                if (chatContentModel.tipsType == UpgradeKeys.loveUpgrade) {
                    TYPE_LOVE_UPGRADE
                } else {
                    TYPE_TEXT
                }
            }
            else -> {
                // msgTypes such as "icon", "image", "video" and "whatsapp" land here and are drawn
                // by the TYPE_TEXT branch of onBindViewHolder.
                TYPE_TEXT
            }
        }
    }

    private fun getNikeNameStyle(userLevel: String): CharSequence {
        val spb = SpannableStringBuilder()
        LiveMessageSpans.appendUserLevelTag(spb, userLevel)
        spb.append(": ")
        return spb
    }


    /**
     * Builds one spannable line with the label and the content, each given its own 12sp
     * TextAppearanceSpan. Example: nikeName "me: " (4 chars) and content "hi" give a label span
     * over [0,4) and a white content span over [4,6).
     */
    fun addNikeNameStyleCall(
        nikeName: String,
        content: String,
        isHost: Boolean,
    ): CharSequence {
        // The builder starts empty, so startNikeName is 0 and the label always occupies the first
        // nikeName.length chars.
        val spb = SpannableStringBuilder()

        val startNikeName = spb.length
        val endNikeName = startNikeName + nikeName.length

        spb.append(nikeName)
        // isHost only switches the label color; callers pass true when the row is the current
        // user's own message.
        val textColorNickName: ColorStateList = if (isHost) {
            "#FFFFC96C"
        } else {
            "#FFAAF6"
        }.run {
            ColorStateList.valueOf(Color.parseColor(this))
        }

        // The label span has no font family and no link colors; only style, size and text color
        // are set.
        val nickNameSpan = TextAppearanceSpan(
            null,
            Typeface.NORMAL, DensityUtils.spToPx(12F), textColorNickName, null
        )
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at either edge out of this span.
        spb.setSpan(nickNameSpan, startNikeName, endNikeName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The content range is measured after the label is appended, so it starts right where the
        // label ends.
        val start = spb.length
        val end = start + content.length

        spb.append(content)
        val textColor1 = "#FFFFFF".run {
            ColorStateList.valueOf(Color.parseColor(this))
        }

        // The content gets its own span with the same size and a fixed white color, independent of
        // isHost.
        val styleSpan = TextAppearanceSpan(
            null,
            Typeface.NORMAL, DensityUtils.spToPx(12F), textColor1, null
        )
        spb.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


        return spb
    }

    /**
     * Parses the content once into a ChatContentModel shared by the text, recharge, assist and
     * love upgrade branches, resets the row's layout params, then fills views by row kind; gift,
     * voice and lucky branches parse the content again into their own models.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The message is read through the holder's adapterPosition, while the row kind below is
        // looked up with the position argument.
        val msg = data[holder.adapterPosition]

        // A default ChatContentModel stands in when content is empty or fails to parse, so the
        // branches below read its default fields instead of crashing.
        var msgModel = ChatContentModel()
        if (msg.content.isNotEmpty()) {
            try {
                msgModel =
                    CommonConfig.getInstance().getGson()!!.fromJson(
                        msg.content,
                        ChatContentModel::class.java
                    )
            } catch (e: Exception) {
                e.printStackTrace()
                DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                // Bad content is printed, logged and reported to the crash reporter, and binding
                // goes on with the default model.
                CrashReport.postCatchedException(Throwable("chat msg:${msg.content}"))
            }
        }

        // Holders are recycled, and the TYPE_TEXT else branch shrinks a row to 0x0 with no margin
        // and hides it; this reset to visible, wrap-content size and a 3dp bottom margin has to
        // run first on every bind so a reused holder shows again.
        holder.itemView.visibility = View.VISIBLE
        val params: ViewGroup.MarginLayoutParams =
            holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.bottomMargin = DensityUtils.dpToPx(3F)
        holder.itemView.layoutParams = params

        // The kind is recomputed here, which reruns the JSON parse and the tips translation copy
        // in getItemViewType.
        when (getItemViewType(position)) {
            // Lucky gift award row: one text line built by LiveMessageSpans from the current
            // user's avatar and level, the award coins, the game and the gift.
            TYPE_LUCKY_GIFT_AWARD -> {
                holder as PlayChatLuckyAwardViewHolder
                val gameIcon: String
                var gameIconDrawable: Drawable? = null
                // No game icon is looked up when gameType equals GameTypes.getEmpty(); the icon
                // string is then empty and the drawable stays null.
                if (msg.gameType != GameTypes.getEmpty()) {
                    gameIcon = GameInfoHelper.getGameIcon(msg.gameType)
                    gameIconDrawable = GameInfoHelper.getGameDrawable(msg.gameType)
                } else {
                    gameIcon = ""
                }

                // Gift id and count come from the content; with empty or bad content the message
                // is built from a default GiftModel.
                var giftModel = GiftModel()
                if (msg.content.isNotEmpty()) {
                    try {
                        giftModel =
                            CommonConfig.getInstance().getGson()!!
                                .fromJson(
                                    msg.content,
                                    GiftModel::class.java
                                )
                    } catch (e: Exception) {
                        DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                    }
                }

                // LinkMovementMethod lets clickable spans inside the built text receive taps.
                holder.live_msg_item?.movementMethod = LinkMovementMethod.getInstance()
                // Missing gameType is passed as an empty string; the trailing lambda passed to
                // buildWinMessage does nothing.
                holder.live_msg_item?.text = LiveMessageSpans.buildWinMessage(
                    CommonConfig.getInstance().getUserAvatar(),
                    CommonConfig.getInstance().getUserLevel(),
                    msg.awardCoins,
                    msg.gameType ?: "",
                    gameIcon,
                    gameIconDrawable,
                    giftModel?.id ?: 0L,
                    giftModel?.giftNum ?: 1,
                    holder.live_msg_item
                ) {
                }
                // singleClick is used for every tap handler in this adapter; a tap on the award
                // line opens the gift panel through the listener.
                holder.live_msg_item?.singleClick {
                    listener?.onGiftClick()
                }
            }
            // Love upgrade tip: shows the parsed text; a tap anywhere on the row goes to
            // onLoveUpgradeClick with the raw ChatItem.
            TYPE_LOVE_UPGRADE -> {
                holder as LoveUpgradeViewHolder
                holder.contentTv.text = msgModel.text
                holder.itemView.singleClick {
                    listener?.onLoveUpgradeClick(msg)
                }
            }
            // Recharge prompt: always shows the author's fixed "her :" label, avatar and nickname,
            // whatever the sender or gender.
            TYPE_RECHARGE -> {
                holder as PlayChatRechargeViewHolder
                holder.nick_name.text = "her :"
                // The author's avatar is loaded through a cache-keyed URL and circle-cropped, with
                // hunt23 used both while loading and on error.
                ImageLoader2.with(holder.itemView).load(
                    CacheKeyGlideUrl(
                        authorAvator
                    )
                )
                    .placeholder(R.drawable.hunt23)
                    .error(R.drawable.hunt23)
                    .transform(
                        CircleCropTransform(
                            AppContextHolder.appContext,
                            2,
                            Color.parseColor("#ffffff")
                        )
                    )
                    .into(holder.iconImage)

                // The message text is assigned only when the parsed text is non-null.
                val text = msgModel?.text
                if (text != null) {
                    holder.item_msg?.text = text
                }

                // item_name shows authorNickname as it stands at bind time; setName only reaches
                // rows bound afterwards.
                holder.item_name.text = authorNickname
                // The rechargeUrl captured here comes from this bind's parsed model and is handed
                // to the listener on tap.
                holder.icon_layout?.singleClick {
                    listener?.onRechargeClick(msgModel.rechargeUrl)
                }
            }
            // Text-like rows: the raw msgType picks among icon greetings, plain text and the
            // image, video and whatsapp labels; any other msgType hides the row.
            TYPE_TEXT -> {
                holder as PlayChatMsgViewHolder

                // fromId "-1" is styled like the user's own messages here, with the host label
                // color; every other foreign id gets the guest label color.
                if (msg.fromId != ChannelInfo.getUserId() && msg.fromId != "-1") {
                    holder.nick_name.setTextColor(Color.parseColor("#FFAAF6"))
                    holder.msgItem.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    holder.nick_name.setTextColor(Color.parseColor("#FFFFC96C"))
                    holder.msgItem.setTextColor(Color.parseColor("#FFFFFF"))
                }
                // Underline is cleared on each bind because the image branch switches it on, and a
                // recycled holder would otherwise keep it on other rows.
                holder.msgItem.paint.isUnderlineText = false
                // The goto label is never used to return early; this block just runs the when
                // once.
                run goto@{
                    when (msg.msgType) {
                        "icon" -> {
                            // Only the like and hello greeting keys produce text; any other name
                            // leaves the content empty, so the row shows just the label.
                            val content: String = when (msgModel?.name) {
                                GreetingKeys.like -> {
                                    //点赞
                                    "I like u~"
                                }
                                GreetingKeys.hello -> {
                                    //打招呼
                                    "Hello~"
                                }
                                else -> {
                                    ""
                                }
                            }
                            // Greeting rows never offer translation, so the translate icon is
                            // hidden.
                            holder.itemView.visibility = View.VISIBLE
                            holder.translate.visibility = View.GONE
                            // Label choice used by all the text-like branches: another sender's
                            // message reads "her : " when gender is "female" and "he : "
                            // otherwise; the user's own reads "me: " with the host color.
                            if (msg.fromId != ChannelInfo.getUserId()) {
                                if (gender == "female") {
                                    holder.nick_name.text = "her : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("her : ", content, false)
                                } else {
                                    holder.nick_name.text = "he : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("he : ", content, false)
                                }

                            } else {
                                holder.nick_name.text = "me: "
                                holder.msgItem.text =
                                    addNikeNameStyleCall("me: ", content, true)
                            }
                        }
                        "text" -> {
                            // The row shows only when the text is non-blank after trimming.
                            // Example: "  hi " from another sender with gender "female" becomes
                            // "her : hi"; text of only spaces hides the row.
                            if (msgModel?.text?.isNullOrEmpty() == false && !msgModel?.text?.trim()
                                    .isNullOrBlank()
                            ) {
                                holder.itemView.visibility = View.VISIBLE
                                // Only other people's text messages show the translate icon; the
                                // user's own text keeps it hidden.
                                if (msg.fromId != ChannelInfo.getUserId()) {
                                    holder.translate.visibility = View.VISIBLE
                                    if (gender == "female") {
                                        holder.nick_name.text = "her : "
                                        holder.msgItem.text =
                                            addNikeNameStyleCall(
                                                "her : ",
                                                "" + msgModel?.text?.trim(),
                                                false
                                            )
                                    } else {
                                        holder.nick_name.text = "he : "
                                        holder.msgItem.text =
                                            addNikeNameStyleCall(
                                                "he : ",
                                                "" + msgModel?.text?.trim(),
                                                false
                                            )
                                    }

                                } else {
                                    holder.translate.visibility = View.GONE
                                    holder.nick_name.text = "me: "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall(
                                            "me: ",
                                            "" + msgModel?.text?.trim(),
                                            true
                                        )
                                    DebugLogger.error(
                                        TAG,
                                        "text=${msgModel?.text?.trim()}"
                                    )
                                }

                            } else {
                                // A blank text message is hidden with GONE but keeps the
                                // wrap-content size set at the top of the bind.
                                holder.itemView.visibility = View.GONE
                            }
                            // The translate handler is set on every bind of a text message, even
                            // when the icon is hidden; it recomputes the label and the own-message
                            // flag at tap time from the current gender.
                            holder.translate.singleClick {
                                listener.onTranslateClick(
                                    holder.msgItem,
                                    msg,
                                    if (msg.fromId != ChannelInfo.getUserId()) {
                                        if (gender == "female") {
                                            "her : "
                                        } else {
                                            "he : "
                                        }

                                    } else {
                                        "me: "
                                    },
                                    (msg.fromId == ChannelInfo.getUserId())
                                )
                            }
                        }

                        "image" -> {
                            // Image messages show the fixed placeholder "[image]" instead of the
                            // picture.
                            holder.itemView.visibility = View.VISIBLE
                            holder.translate.visibility = View.GONE
                            // Assigning flags replaces every paint flag with just the underline
                            // bit, which clears anti-aliasing, so the next line turns
                            // anti-aliasing back on.
                            holder.msgItem.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                            holder.msgItem.paint.isAntiAlias = true
                            val content = "[image]"
                            if (msg.fromId != ChannelInfo.getUserId()) {
                                if (gender == "female") {
                                    holder.nick_name.text = "her : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("her : ", content, false)
                                } else {
                                    holder.nick_name.text = "he : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("he : ", content, false)
                                }

                            } else {
                                holder.nick_name.text = "me: "
                                holder.msgItem.text =
                                    addNikeNameStyleCall("me: ", content, true)
                            }
                        }
                        "video" -> {
                            // Video messages show the fixed placeholder "[video]" with the same
                            // labels as other text rows.
                            holder.itemView.visibility = View.VISIBLE
                            holder.translate.visibility = View.GONE
                            val content = "[video]"
                            if (msg.fromId != ChannelInfo.getUserId()) {
                                if (gender == "female") {
                                    holder.nick_name.text = "her : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("her : ", content, false)
                                } else {
                                    holder.nick_name.text = "he : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("he : ", content, false)
                                }

                            } else {
                                holder.nick_name.text = "me: "
                                holder.msgItem.text =
                                    addNikeNameStyleCall("me: ", content, true)
                            }
                        }
                        "whatsapp" -> {
                            // Messages of type "whatsapp" show the fixed placeholder "[whatsapp]".
                            holder.itemView.visibility = View.VISIBLE
                            holder.translate.visibility = View.GONE
                            val content = "[whatsapp]"
                            if (msg.fromId != ChannelInfo.getUserId()) {
                                if (gender == "female") {
                                    holder.nick_name.text = "her : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("her : ", content, false)
                                } else {
                                    holder.nick_name.text = "he : "
                                    holder.msgItem.text =
                                        addNikeNameStyleCall("he : ", content, false)
                                }

                            } else {
                                holder.nick_name.text = "me: "
                                holder.msgItem.text =
                                    addNikeNameStyleCall("me: ", content, true)
                            }
                        }


                        else -> {
                            //msgType 为空或未知时不显示
                            val params: ViewGroup.MarginLayoutParams =
                                holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                            // Unknown or empty msgType (including non-upgrade tips): the row is
                            // shrunk to 0x0 with no margin and hidden so it takes no space in the
                            // list; the reset at the top of the bind undoes this when the holder
                            // is reused.
                            params.height = 0
                            params.width = 0
                            params.bottomMargin = 0
                            holder.itemView.layoutParams = params
                            holder.itemView.visibility = View.GONE
                        }
                    }
                }
                // The row tap is set after the when, so every text-like row reports onMsgClick,
                // hidden rows included.
                holder.itemView.singleClick {
                    listener?.onMsgClick(msg)
                }
            }
            // Voice row: sets the label, shows the duration and prepares the player for the
            // message's audio URL.
            TYPE_VOICE -> {
                holder as LiveChatVoiceHolder
                // Other senders get "her:" or "he:" in white; the user's own voice row reads "me:"
                // in the host color.
                if (msg.fromId != ChannelInfo.getUserId()) {
                    if (gender == "female") {
                        holder.name.text = "her:"
                    } else {
                        holder.name.text = "he:"
                    }
                    holder.name.setTextColor(Color.WHITE)
                } else {
                    holder.name.text = "me:"
                    holder.name.setTextColor(Color.parseColor("#FFFFC96C"))
                }

                // Voice content is parsed again here; a failed parse leaves the default duration
                // and playUrl.
                var chatContentModel = ChatContentModel()
                if (msg.content.isNotEmpty()) {
                    try {
                        chatContentModel =
                            CommonConfig.getInstance().getGson()!!
                                .fromJson(
                                    msg.content,
                                    ChatContentModel::class.java
                                )
                    } catch (e: Exception) {
                        DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                    }
                }
                // The duration comes from the parsed content; the second argument is passed as 0
                // on every call.
                holder.duration.text =
                    TextHelper.formatDuration(chatContentModel.duration, 0)


                // A new option builder is created on each bind and applied to this holder's
                // player, so a recycled holder is pointed at the new message's URL; the URL also
                // serves as the play tag.
                holder.gsyVideoOptionBuilder = GSYVideoOptionBuilder()
                holder.gsyVideoOptionBuilder?.run {
                    setIsTouchWiget(false)
                        .setUrl(chatContentModel.playUrl)
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setPlayTag(chatContentModel.playUrl)
                        .setShowFullAnimation(false)
                        .setNeedShowWifiTip(false)
                        .setNeedLockFull(false)
                        .setLooping(false)
                        .setThumbPlay(false)
                        .build(holder.player)
                }

                // The callback keeps a reference to this holder so player events can stop its
                // animation.
                holder.player.setVideoAllCallBack(PlayChatVoiceCallback(holder))
                // The wave animation doubles as play state: while it runs a tap pauses playback
                // and the animation; otherwise a tap starts playback and the animation.
                holder.itemView.singleClick {
                    if (holder.voice_animation.isAnimating) {
                        holder.player.onVideoPause()
                        holder.voice_animation.pauseAnimation()
                    } else {
                        holder.player.startPlayLogic()
                        holder.voice_animation.playAnimation()
                        // The repeat count is set after playAnimation is called, and the callback
                        // below pauses the animation on stop, completion or error.
                        holder.voice_animation.repeatCount = 100
                        holder.voice_animation.repeatMode =
                            ValueAnimator.RESTART
                    }
                }
                holder.voice_animation.visibility = View.VISIBLE
            }

            // Gift row: avatar of the sender, gift image and count, plus cancel or state controls
            // for gifts the user sent.
            TYPE_GIFT -> {
                holder as PlayChatGiftViewHolder

                // True when the gift was sent by the author; such gifts show the author's avatar
                // and tips and never offer cancellation.
                val isFromResourceId = msg.fromId == this.authorId

                // The gift JSON is parsed again here; on empty or bad content the default
                // GiftModel drives the name, count and cancel checks.
                var giftModel = GiftModel()
                if (msg.content.isNotEmpty()) {
                    try {
                        giftModel =
                            CommonConfig.getInstance().getGson()!!
                                .fromJson(
                                    msg.content,
                                    GiftModel::class.java
                                )
                    } catch (e: Exception) {
                        DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                    }
                }
                // The author's avatar is loaded with cross-fade, full disk caching and a 30dp
                // override size, then circle-cropped; girl_blur_round is shown on error.
                if (isFromResourceId) {
                    ImageLoader2.with(holder.itemView).load(
                        CacheKeyGlideUrl(
                            authorAvator
                        )
                    )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .error(R.drawable.girl_blur_round)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .override(
                            AutoSizeUtils.dp2px(
                                AppContextHolder.appContext,
                                30f
                            ),
                            AutoSizeUtils.dp2px(
                                AppContextHolder.appContext,
                                30f
                            )
                        )
                        .transform(
                            CircleCropTransform(
                                AppContextHolder.appContext
                            )
                        )
                        .into(holder.iv_head)

                    // Gift tips show only for the author's gifts and only when the text is
                    // non-empty.
                    if (giftModel.giftTips.isNullOrEmpty()) {
                        holder.gift_tips.visibility = View.GONE
                    } else {
                        holder.gift_tips.visibility = View.VISIBLE
                        holder.gift_tips.text = giftModel.giftTips
                    }
                } else {
                    // The user's own gifts never show gift tips.
                    holder.gift_tips.visibility = View.GONE

                    val userAvatorUrl = CommonConfig.getInstance().getUserAvatar()
                    // A blank or null user avatar URL falls back to the bundled default round icon
                    // loaded with the same options.
                    if (userAvatorUrl?.isNotBlank() == true) {
                        ImageLoader2.with(holder.itemView).load(
                            CacheKeyGlideUrl(
                                userAvatorUrl
                            )
                        )
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .error(R.drawable.default_icon_round)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .override(
                                AutoSizeUtils.dp2px(
                                    AppContextHolder.appContext,
                                    30f
                                ),
                                AutoSizeUtils.dp2px(
                                    AppContextHolder.appContext,
                                    30f
                                )
                            )
                            .transform(
                                CircleCropTransform(
                                    AppContextHolder.appContext
                                )
                            )
                            .into(holder.iv_head)
                    } else {
                        ImageLoader2.with(holder.itemView).load(
                            R.drawable.default_icon_round
                        )
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(false)
                            .override(
                                AutoSizeUtils.dp2px(
                                    AppContextHolder.appContext,
                                    30f
                                ),
                                AutoSizeUtils.dp2px(
                                    AppContextHolder.appContext,
                                    30f
                                )
                            )
                            .transform(
                                CircleCropTransform(
                                    AppContextHolder.appContext
                                )
                            )
                            .into(holder.iv_head)
                    }
                }

                // The name from the content is looked up in GiftImageLoader's gift list; the local
                // val shadows the parsed model only inside this block, and no image is loaded when
                // no gift matches the name.
                GiftImageLoader.run {
                    val giftModel = findGiftByName(giftModel.name)
                    if (giftModel != null) {
                        loadGiftImage(giftModel, holder.gift_iv)
                    }
                }

                // Count label defaults to "x 1" when giftNum is null; for example giftNum 5 reads
                // "x 5".
                holder.tv_num?.text = "x ${giftModel?.giftNum ?: 1}"

                // The handler is set on every gift row but only forwards taps for gifts whose
                // giftSource equals clickableSource.
                holder.itemView.singleClick {
                    if (giftModel.giftSource == GiftSource.clickableSource) {
                        listener?.onGiftClick()
                    }
                }

                // Clickable-source gifts and author gifts never show the cancel icon or a state
                // label; the remaining gifts are checked in order below.
                if (giftModel.giftSource == GiftSource.clickableSource || isFromResourceId) {
                    holder.cancelGift?.visibility = View.GONE
                    holder.tv_gift_state?.visibility = View.GONE
                } else {
                    // Status codeThree shows the Returned label. Otherwise the cancel icon shows
                    // only when the status is codeTwo, the gift was sent within the cancel time
                    // limit, its coins reach the minimum, and neither sendScene nor costType is
                    // the no-cancel value. Example: with a 60000 ms limit, a gift sent 30 s ago
                    // has sendTime = now - 30000, which is greater than now - 60000, so it is
                    // still cancellable.
                    if (msg.sendStatus == IntModeCodes.codeThree) {
                        holder.cancelGift?.visibility = View.GONE
                        holder.tv_gift_state?.visibility = View.VISIBLE
                        holder.tv_gift_state?.text =
                            AppContextHolder.appContext.getString(R.string.Returned)
                        holder.tv_gift_state?.setTextColor(Color.parseColor("#FF59F7EF"))
                    } else if (msg.sendStatus == IntModeCodes.codeTwo &&
                        msg.sendTime > System.currentTimeMillis() - CommonConfig.getInstance()
                            .getCancelGiftTimeLimit()
                        && giftModel.coins >= CommonConfig.getInstance()
                            .getCancelGiftMinCoins() && giftModel.sendScene != SendScene.getNoCancelScene() &&
                        giftModel.costType != CoinKeys.getNoCancelCostType()
                    ) {
                        // Cancellable: the icon is shown and the state label hidden.
                        holder.cancelGift?.visibility = View.VISIBLE
                        holder.tv_gift_state?.visibility = View.GONE
                    } else {
                        // Both controls are hidden first; status codeFour then shows the Applying
                        // label.
                        holder.cancelGift?.visibility = View.GONE
                        holder.tv_gift_state?.visibility = View.GONE
                        if (msg.sendStatus == IntModeCodes.getCodeFour()) {
                            holder.cancelGift?.visibility = View.GONE
                            holder.tv_gift_state?.visibility = View.VISIBLE
                            holder.tv_gift_state?.text =
                                AppContextHolder.appContext.getString(R.string.Applying)
                            holder.tv_gift_state?.setTextColor(Color.parseColor("#FFD74B"))
                        } else if (msg.sendTime < System.currentTimeMillis() - CommonConfig.getInstance()
                                .getCancelGiftTimeLimit() ||
                            giftModel.coins <= CommonConfig.getInstance()
                                .getCancelGiftMinCoins() || giftModel.sendScene == SendScene.getNoCancelScene() ||
                            giftModel.costType == CoinKeys.getNoCancelCostType()
                        ) {
                            // Past the time limit, at or under the minimum coins, or a no-cancel
                            // scene or cost type, both controls stay hidden.
                            holder.cancelGift?.visibility = View.GONE
                            holder.tv_gift_state?.visibility = View.GONE
                        }
                    }


                }

                // Status is rechecked at tap time; for any status other than codeThree a confirm
                // popup anchored on the icon is shown, and only its yes button calls the listener.
                holder.cancelGift?.singleClick {
                    if (msg.sendStatus != IntModeCodes.codeThree) {
                        it.context.run {
                            // The popup is shown against the current activity from
                            // AppContextHolder; the tag tells this popup apart from the one in the
                            // lucky gift branch.
                            HintPopup.show(
                                popupView = PopuWindowsHint.createConfirmPopu(
                                    context = this,
                                    contentText = it.resources.getString(R.string.cancel_gift_confirm_pop),
                                    noCall = {},
                                    yesCall = {
                                        listener.cancelGift(msg, giftModel).let { result ->
                                            if (!result) {
                                                // A false result from cancelGift shows the failure
                                                // toast; the row is not changed here, since
                                                // updateCancelGiftStatus does that when the caller
                                                // reports the new status.
                                                ToastUtils.showToastRes(R.string.cancel_gift_fail_toast)
                                            }
                                        }
                                    },
                                    outsideTouchable = true,
                                    titleText = it.resources.getString(
                                        R.string.cancel_gift_pop_title
                                    ),
                                    noText = it.resources.getString(
                                        R.string.cancel_gift_pop_cancel_button
                                    ),
                                ),
                                anchor = it,
                                activity = AppContextHolder.getCurrentActivity(),
                                tag = "PlayChatAdapter cancelGift",
                            )
                        }


                    }
                }
            }


            // Assist success row: the message text plus a profit line built from the ratio and the
            // hours.
            TYPE_ASSIST -> {
                holder as PlayChatAssistViewHolder
                holder.msg.text = msgModel.text
                // The ratio is turned into a whole percent by multiplying by 100 and truncating
                // toward zero; for example 0.15 gives "15%", which is formatted into assist_msg_2
                // together with assistHours.
                holder.profit_tv.text =
                    AppContextHolder.appContext.getString(
                        R.string.assist_msg_2,
                        (msgModel.assistRatio * 100).toInt().toString() + "%",
                        msgModel.assistHours
                    )
            }
            // Ask-for-assist row: shows the parsed text and hands the ChatItem to onAssistClick
            // when its button is tapped.
            TYPE_ASK_ASSIST -> {
                holder as PlayChatAskAssistViewHolder
                holder.msg.text = msgModel.text
                holder.assist_btn.singleClick {
                    listener?.onAssistClick(msg)
                }
            }
            // Lucky gift row: label, gift text and an optional cancel icon with a tip.
            TYPE_LUCKY_GIFT -> {
                holder as PlayChatLuckyGiftViewHolder
                // Foreign senders other than "-1" always read "her: " here, whatever gender says;
                // "-1" and the user's own id read "me: ".
                if (msg.fromId != ChannelInfo.getUserId() && msg.fromId != "-1") {
                    holder.nick_name.text = "her: "
                    holder.nick_name.setTextColor(Color.parseColor("#FFAAF6"))
                    holder.msgItem.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    holder.nick_name.text = "me: "
                    holder.nick_name.setTextColor(Color.parseColor("#FFFFC96C"))
                    holder.msgItem.setTextColor(Color.parseColor("#FFFFFF"))
                }

                // The lucky gift branch parses its own GiftModel; a failed parse leaves defaults,
                // which fail the luckyType check below.
                var giftModel = GiftModel()
                if (msg.content.isNotEmpty()) {
                    try {
                        giftModel =
                            CommonConfig.getInstance().getGson()!!.fromJson(
                                msg.content,
                                GiftModel::class.java
                            )
                    } catch (e: Exception) {
                        DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                    }
                }

                holder.itemView.visibility = View.VISIBLE
                if (msg.fromId != ChannelInfo.getUserId() && msg.fromId != "-1") {
                    if (gender == "female") {
                    } else {
                    }

                } else {

                }
                // Lucky gifts show a summary naming authorNickname and hide the gift icon.
                if (giftModel.giftTypePack == GiftTypeKeys.luckyType) {
                    // The summary is built with an empty first argument.
                    holder.msgItem.text =
                        LiveMessageSpans.buildLuckyGiftSummary("", giftModel, authorNickname)
                    holder.gift_iv?.visibility = View.GONE

                } else {
                    // For other gift kinds the text comes from buildSendGiftText; the icon view is
                    // hidden here, and the image is loaded into it only when a gift with the same
                    // name is found.
                    holder.msgItem.text = ""
                    holder.msgItem.text =
                        LiveMessageSpans.buildSendGiftText(giftModel)
                    holder.gift_iv?.visibility = View.GONE

                    // Same name lookup as in the gift branch; the local val shadows the parsed
                    // model only inside this block.
                    GiftImageLoader.run {
                        val giftModel = findGiftByName(giftModel.name)
                        if (giftModel != null) {
                            loadGiftImage(giftModel, holder.gift_iv)
                        }
                    }

                }

                // For foreign senders other than "-1" this replaces whichever text was set above,
                // so their rows always use buildGirlGiftText.
                if (msg.fromId != ChannelInfo.getUserId() && msg.fromId != "-1") {
                    holder.msgItem.text = LiveMessageSpans.buildGirlGiftText(
                        giftModel
                    )
                }
                // Cancel icon states, checked in order: a codeThree non-lucky gift shows the
                // withdraw6 image plus the tip text; a non-lucky gift inside the time limit with
                // at least the minimum coins shows the tappable withdraw5 image; anything else
                // hides both.
                if (msg.sendStatus == IntModeCodes.codeThree && giftModel.giftTypePack != GiftTypeKeys.luckyType) {
                    holder.cancelGift?.visibility = View.VISIBLE
                    holder.cancelGift?.setImageResource(
                        R.drawable.icon_gift_withdraw6
                    )
                    // Clears any tap handler left by an earlier bind of this recycled holder, so
                    // the withdraw6 state does not react to taps.
                    holder.cancelGift?.setOnClickListener(null)
                    holder.cancelGiftTipTv?.visibility = View.VISIBLE
                } else if (msg.sendTime > System.currentTimeMillis() - CommonConfig.getInstance()
                        .getCancelGiftTimeLimit() &&
                    giftModel.coins >= CommonConfig.getInstance()
                        .getCancelGiftMinCoins() &&
                    giftModel.giftTypePack != GiftTypeKeys.luckyType
                ) {
                    // Unlike the plain gift branch, this check does not look at sendStatus,
                    // sendScene or costType, only at time, coins and gift kind.
                    holder.cancelGift?.visibility = View.VISIBLE
                    holder.cancelGift?.setImageResource(
                        R.drawable.icon_gift_withdraw5
                    )
                    holder.cancelGiftTipTv?.visibility = View.GONE
                    // Tap flow matches the plain gift branch: recheck the status, confirm in a
                    // popup, call cancelGift and toast on failure.
                    holder.cancelGift?.singleClick {
                        if (msg.sendStatus != IntModeCodes.codeThree) {
                            it.context.run {
                                HintPopup.show(
                                    popupView = PopuWindowsHint.createConfirmPopu(
                                        context = this,
                                        contentText = it.resources.getString(R.string.cancel_gift_confirm_pop),
                                        noCall = {},
                                        yesCall = {
                                            listener.cancelGift(msg, giftModel).let { result ->
                                                if (!result) {
                                                    ToastUtils.showToastRes(R.string.cancel_gift_fail_toast)
                                                }
                                            }
                                        },
                                        outsideTouchable = true,
                                        titleText = it.resources.getString(R.string.cancel_gift_pop_title),
                                        noText = it.resources.getString(R.string.cancel_gift_pop_cancel_button),
                                    ),
                                    anchor = it,
                                    activity = AppContextHolder.getCurrentActivity(),
                                    tag = "PlayChatAdapter cancelGift1",
                                )
                            }
                        }
                    }
                } else {
                    // Lucky gifts, expired or cheap gifts hide both the icon and the tip.
                    holder.cancelGift?.visibility = View.GONE

                    holder.cancelGiftTipTv?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Maps each view type to its layout and holder class; layouts come from this module's
     * resources (OtherR) or the shared config resources (R).
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout for each type must contain every id its holder looks up, or findViewById
        // fails when the holder is built.
        return when (viewType) {
            TYPE_LUCKY_GIFT_AWARD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.play_chat_award_item, parent, false)
                PlayChatLuckyAwardViewHolder(view)
            }

            TYPE_RECHARGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.play_chat_recharge_item, parent, false)
                PlayChatRechargeViewHolder(view)
            }
            TYPE_TEXT -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.play_chat_item, parent, false)
                PlayChatMsgViewHolder(view)
            }
            TYPE_VOICE -> {
                var view =
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_live_chat_vocie, parent, false)
                LiveChatVoiceHolder(view)
            }
            TYPE_GIFT -> {
                var view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_send_gift_view, parent, false)
                PlayChatGiftViewHolder(view)
            }
            TYPE_LUCKY_GIFT -> {
                var view =
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.play_gift_item_new, parent, false)
                PlayChatLuckyGiftViewHolder(view)
            }
            TYPE_ASSIST -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.play_chat_item_assist, parent, false)
                PlayChatAssistViewHolder(view)
            }
            TYPE_ASK_ASSIST -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.play_chat_item_ask_assist, parent, false)
                PlayChatAskAssistViewHolder(view)
            }
            TYPE_LOVE_UPGRADE -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_love_upgrade_msg_small, parent, false)
                LoveUpgradeViewHolder(view)
            }
            else -> {
                // Any unlisted view type falls back to the text layout and holder.
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.play_chat_item, parent, false)
                PlayChatMsgViewHolder(view)
            }

        }
    }

    private fun findMsgPosition(msg: ChatItem): Int {
        for (i in data.indices) {
            if (msg.id == data[i].id) {
                return i;
            }
        }
        return -1
    }

    /**
     * Replaces the whole list with itemList by sending a range removal and then a range insertion;
     * an empty itemList is ignored and the current rows stay.
     */
    fun updateMsg(itemList: List<ChatItem>) {
        if (itemList.isNotEmpty()) {
            val size = data.size
            data.clear()
            notifyItemRangeRemoved(0, size)

            data.addAll(itemList)
            notifyItemRangeInserted(0, itemList.size)
        }
    }

    /**
     * Behaves like updateMsg: the old rows are removed first, so inserting at index 0 places the
     * history into an empty list; an empty list leaves the current rows as they are.
     */
    fun updateHistoryMsg(historyList: ArrayList<ChatItem>) {
        if (historyList.isNotEmpty()) {
            val size = data.size
            data.clear()
            notifyItemRangeRemoved(0, size)

            data.addAll(0, historyList)
            notifyItemRangeInserted(0, historyList.size)
        }
    }

    /**
     * Appends to the end, and the insertion notice starts at the old size. Example: 10 rows plus 3
     * new ones gives an insertion at positions 10 to 12; an empty list sends a zero-length
     * insertion.
     */
    fun insertLatestMsg(latestList: List<ChatItem>) {
        val origSize = data.size
        data.addAll(latestList)
        notifyItemRangeInserted(origSize, latestList.size)
    }

    //isSend 用户自己发的为true，别人发的为false
    fun insertMsg(msg: ChatItem, isSend: Boolean) {
        // The user's own messages are always appended at the end. Others are placed by id,
        // scanning from the newest row backward: an equal positive id drops the message, and the
        // first row with a smaller id decides the slot. Example: ids [1,3,5] and incoming 4 put it
        // at index 2, giving [1,3,4,5]; incoming 3 returns without inserting.
        DebugLogger.error(TAG, "isSend->$isSend,msg->${msg.content}")
        // Starts at the end, so a foreign message with a null id, or one for which no row with a
        // smaller id is found, is appended.
        var insertIndex = data.size
        if (!isSend) {
            // 查找消息位置
            for (i in data.indices.reversed()) {
                // Duplicates are dropped only when both ids are non-null and the id is positive; a
                // repeated id of 0 or below is inserted again.
                if ((data[i].id != null) && (msg.id != null) && (data[i].id == msg.id)
                    && msg.id!! > 0
                ) {
                    return
                }

                // Rows with a null id are skipped by both checks, so the scan continues past them.
                if ((data[i].id != null) && (msg.id != null) && (data[i].id!! < msg.id!!)) {
                    insertIndex = i + 1
                    break
                }
            }

        }

        // The list change and the single-row insertion notice use the same index, which keeps
        // RecyclerView positions in step with data.
        data.add(insertIndex, msg)
        DebugLogger.info(
            "LiveChatAdapter",
            "insertIndex:$insertIndex data.size:${data.size}"
        )
        // Only one row is announced, matching the single add above.
        notifyItemRangeInserted(insertIndex, 1)
        DebugLogger.error(TAG, "isSend->$isSend,hasInserted->${data.size}")

    }

    /**
     * Empties the list and asks for a full redraw instead of a range removal.
     */
    fun clearAllData() {
        data.clear()
        notifyDataSetChanged()
    }


    /**
     * Changes only the stored nickname; rows already on screen keep the old name until they are
     * bound again.
     */
    fun setName(name: String) {
        authorNickname = name
    }

    /**
     * Changes which fromId counts as the author in gift rows, for rows bound after the call.
     */
    fun setAuId(auId: String) {
        authorId = auId
    }

    /**
     * Copies only sendStatus from msg onto the first row with the same id, then refreshes that row
     * so the gift branches recompute their cancel icon and state label; an empty list is left
     * alone.
     */
    fun updateCancelGiftStatus(msg: ChatItem) {
        if (data.isNotEmpty()) {
            var index = 0
            for (i in data.indices) {
                val item = data[i]
                // Ids are compared with ==, so two null ids also count as a match.
                if (item.id == msg.id) {
                    item.sendStatus = msg.sendStatus
                    index = i
                    break
                }
            }
            // notifyItemChanged rebinds the row, which reruns the cancel checks against the
            // current time and the new status.
            notifyItemChanged(index)
        }
    }

    /**
     * Player events for one voice row: a stop pauses both the player and the wave animation;
     * completion and play errors pause only the animation, so the next tap on the row takes the
     * start path; all other events are ignored.
     */
    private class PlayChatVoiceCallback constructor(private val holder: LiveChatVoiceHolder) :
        GSYSampleCallBack() {
        override fun onEnterFullscreen(url: String?, vararg objects: Any) {
        }

        //点击开始播放, 续播也会执行
        override fun onClickStartIcon(url: String?, vararg objects: Any) {

        }

        //点击错误
        override fun onClickStartError(url: String?, vararg objects: Any) {

        }

        //点击停止
        override fun onClickStop(url: String?, vararg objects: Any) {
            // Mirrors the pause path of the row's tap handler, so the animation state and the
            // player stay in step.
            holder.player.onVideoPause()
            holder.voice_animation.pauseAnimation()
        }

        override fun onClickStopFullscreen(url: String?, vararg objects: Any) {
        }

        //点击恢复暂停
        override fun onClickResume(url: String?, vararg objects: Any) {
        }

        override fun onClickResumeFullscreen(url: String?, vararg objects: Any) {
        }

        override fun onClickSeekbar(url: String?, vararg objects: Any) {
        }

        override fun onClickSeekbarFullscreen(url: String?, vararg objects: Any) {
        }

        /**
         * Pausing the animation makes the row's next tap start playback again.
         */
        override fun onAutoComplete(url: String?, vararg objects: Any) {
            holder.voice_animation.pauseAnimation()
        }

        override fun onEnterSmallWidget(url: String?, vararg objects: Any) {
        }

        override fun onTouchScreenSeekVolume(url: String?, vararg objects: Any) {
        }

        override fun onTouchScreenSeekPosition(url: String?, vararg objects: Any) {
        }

        override fun onTouchScreenSeekLight(url: String?, vararg objects: Any) {
        }

        /**
         * On error the animation stops and the player is left alone.
         */
        override fun onPlayError(url: String?, vararg objects: Any) {
            holder.voice_animation.pauseAnimation()
        }

        override fun onStartPrepared(url: String?, vararg objects: Any) {

        }


    }

    /**
     * Views of the plain gift row, all looked up in the shared item_send_gift_view layout.
     */
    class PlayChatGiftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgItem: ConstraintLayout = view.findViewById(R.id.send_gift_root)
        var iv_head: ImageView = view.findViewById(R.id.iv_head)
        var gift_iv: ImageView = view.findViewById(R.id.iv_gift)
        var cancelGift: ImageView = view.findViewById(R.id.iv_gift_withdraw)
        var desc_tv: TextView = view.findViewById(R.id.desc_tv)
        var tv_gift_state: TextView = view.findViewById(R.id.tv_gift_state)
        var tv_num: TextView = view.findViewById(R.id.tv_num)
        var gift_tips: TextView = view.findViewById(R.id.gift_tips)
    }

    /**
     * Views of the text-like rows, looked up in play_chat_item; this holder is also used for
     * unknown view types.
     */
    class PlayChatMsgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgItem: TextView = view.findViewById(OtherR.id.live_msg_item)
        var translate: ImageView = view.findViewById(OtherR.id.translate)
        var cancelGift: ImageView = view.findViewById(OtherR.id.cancel_gift_iv)
        var cancelGiftTipTv: TextView = view.findViewById(OtherR.id.cancel_gift_tip_tv)

        var nick_name: TextView = view.findViewById(OtherR.id.nick_name)
    }

    /**
     * Views of the lucky gift row; it reuses the text row's ids for the message, label and cancel
     * controls.
     */
    class PlayChatLuckyGiftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgItem: TextView = view.findViewById(OtherR.id.live_msg_item)
        var gift_iv: ImageView = view.findViewById(OtherR.id.gift_iv)
        var cancelGift: ImageView = view.findViewById(OtherR.id.cancel_gift_iv)
        var cancelGiftTipTv: TextView = view.findViewById(OtherR.id.cancel_gift_tip_tv)
        var nick_name: TextView = view.findViewById(OtherR.id.nick_name)

    }

    /**
     * Views of the assist success row: the message and the profit line.
     */
    class PlayChatAssistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msg: TextView = view.findViewById(R.id.msg)
        var profit_tv: TextView = view.findViewById(R.id.profit_tv)
    }

    /**
     * Views of the ask-for-assist row; the button receives the onAssistClick tap.
     */
    class PlayChatAskAssistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msg: TextView = view.findViewById(R.id.msg)
        var assist_btn = view.findViewById<TextView>(R.id.assist_btn)
    }

    /**
     * Views of the recharge row; icon_layout and item_msg are nullable and are accessed with safe
     * calls in the bind.
     */
    class PlayChatRechargeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nick_name: TextView = view.findViewById(OtherR.id.nick_name)
        var icon_layout: ConstraintLayout? = view.findViewById<ConstraintLayout>(OtherR.id.icon_layout)
        var item_msg: AppCompatTextView? =
            view.findViewById<AppCompatTextView>(OtherR.id.item_msg)
        var item_name = view.findViewById<TextView>(OtherR.id.item_name)
        /**
         * The icon view is looked up as a plain View and cast, so the id must refer to an
         * ImageView in the layout.
         */
        var iconImage: ImageView = view.findViewById<View>(OtherR.id.icon_img) as ImageView
    }

    /**
     * The award row has one TextView that carries the whole spannable win message.
     */
    class PlayChatLuckyAwardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var live_msg_item: TextView = view.findViewById(OtherR.id.live_msg_item)
    }
}
