/*
 * Adapts a list of live-room chat messages to a RecyclerView and picks a row layout from each
 * message's type. convert then fills that row, either from a dedicated branch for tips, awards and
 * lucky boxes, or from the generic chat row whose text the get*Style builders assemble as spans.
 * Nickname backgrounds load asynchronously into nickNameBgMap, and a load that finishes triggers
 * notifyItemChanged so the row is rebound and picks up the cached bitmaps. Profile taps open a
 * bottom sheet through manager, which must be set first, and forward its actions to the listener.
 * Removed text ids are stored per user in MMKV so that updateHistoryMsg can drop them from
 * reloaded history.
 */
package com.example.other.liveroom.adapter

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AnimFileManager
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.GameInfoHelper
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.MmkvPreferences
import com.example.config.OutfitAnimationUtil
import com.example.config.TextHelper
import com.example.config.ThreadUtil
import com.example.config.dp
import com.example.config.singleClick
import com.example.config.sp
import com.example.config.model.Girl
import com.example.config.model.OutfitAnimationModel
import com.example.config.model.gift.GiftMenuModel
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.view.CircleCropTransform
import com.example.other.R
import com.example.other.dialog.LiveRoomProfileBottomSheetDialog
import com.example.other.dialog.LiveRoomProfileBottomSheetDialog.LiveRoomProfileClickListener
import app.constants.FreeTicketTypes
import app.constants.GameTypes
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.LiveMessageKeys
import app.constants.LiveRoomModes
import app.constants.UserTagKeys
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import org.jetbrains.anko.textColor
import live.room.spans.LiveMessageSpans
import com.example.config.R.drawable as cfgDrawable
import com.example.config.R.string as cfgString
import com.example.config.R.layout as cfgLayout
import com.example.config.R.id as cfgId

/**
 * The multi-type delegate maps each message to a layout id, and convert branches again on
 * messageType inside that layout. hostData, manager and the listener are filled in by the owner
 * after construction, and each use of them checks for null.
 */
class LiveRoomChatAdapter(list: MutableList<LiveMessage>) :
    BaseDelegateMultiAdapter<LiveMessage, BaseViewHolder>(list) {
    val TAG = "LiveRoomChatAdapter"
    /**
     * Set by addGirlData and handed to every profile dialog as its host.
     */
    private var hostData: UserInfo? = null
    /**
     * Null until setOnLiveRoomChatItemClickListener is called; calls go through ?. so events
     * before that are dropped.
     */
    private var mListener: OnLiveRoomChatItemClickListener? = null
    /**
     * A profile dialog is built on every nickname or avatar tap, but it is shown only when this is
     * non-null.
     */
    var manager: FragmentManager? = null
    /**
     * When this equals LiveRoomModes.multiHosts, gift rows add the receiver's nickname, just as
     * they do for admin or assistant ticket types.
     */
    var roomType: String = LiveRoomModes.liveRoom
    /**
     * Keyed by outfit id, each value holds the decoded file bitmap at index 0 and the bitmap Glide
     * loaded at index 1; showNickName reads both indexes, and the map is also passed to
     * buildLuckyGiftMessage.
     */
    var nickNameBgMap = ArrayMap<Int, List<Bitmap>>()

    init {
        // The item type returned is the layout resource id itself, which is why every addItemType
        // call below maps an id to itself.
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<LiveMessage>() {
            override fun getItemType(data: List<LiveMessage>, position: Int): Int {
                // A position at or past the end of the list gets the generic chat layout instead
                // of throwing an index error.
                return if (position >= data.size) {
                    R.layout.liveroom_chat_item
                } else when (data[position].messageType) {
                    // These four types share the generic row; convert then picks between text,
                    // gift and follow rendering. Types not listed here, such as liveTitle and
                    // official, also reach the generic row through else.
                    LiveMessageKeys.text, LiveMessageKeys.enterLive, LiveMessageKeys.gift, LiveMessageKeys.follow -> R.layout.liveroom_chat_item
                    LiveMessageKeys.inviteFollow -> cfgLayout.item_follow_tip_view
                    LiveMessageKeys.inviteGuard -> cfgLayout.item_guard_tip_view
                    LiveMessageKeys.inviteGifts, LiveMessageKeys.sysInviteGifts -> cfgLayout.item_gift_invite_view
                    LiveMessageKeys.luckyGiftAwardMsg -> R.layout.liveroom_chat_award_item
                    LiveMessageKeys.becomeFansLiveMsg, LiveMessageKeys.guardSuccessLiveMsg -> R.layout.liveroom_chat_joinfans_item
                    LiveMessageKeys.sendLuckyBox -> R.layout.item_liveroom_send_lucky_box
                    else -> R.layout.liveroom_chat_item
                }
            }
        }.apply {
            // All seven ids that getItemType can return are registered here, each with the same id
            // as its layout.
            addItemType(R.layout.liveroom_chat_item, R.layout.liveroom_chat_item)
            addItemType(cfgLayout.item_gift_invite_view, cfgLayout.item_gift_invite_view)
            addItemType(cfgLayout.item_follow_tip_view, cfgLayout.item_follow_tip_view)
            addItemType(cfgLayout.item_guard_tip_view, cfgLayout.item_guard_tip_view)
            addItemType(
                R.layout.liveroom_chat_award_item,
                R.layout.liveroom_chat_award_item
            )
            addItemType(
                R.layout.liveroom_chat_joinfans_item,
                R.layout.liveroom_chat_joinfans_item
            )
            addItemType(
                R.layout.item_liveroom_send_lucky_box,
                R.layout.item_liveroom_send_lucky_box
            )
        })
    }

    /**
     * Returns the delegate's result unchanged.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /*
    * 获取昵称背景*/
    private fun getNickNameBg(outfitId: Int, success: () -> Unit) {
        // Two loads run side by side for one outfit: AnimFileManager preloads the outfit and its
        // file is decoded, while Glide fetches animationUrl. Whichever callback sees the other
        // bitmap already present stores the pair [file bitmap, Glide bitmap] and calls success. If
        // the outfit is unknown or has an empty imageUrl, nothing is loaded and success is not
        // called.
        val arr = arrayListOf<OutfitAnimationModel>()
        val outfitAnimationModel = OutfitAnimationUtil.findOutfitById(outfitId)
        if (outfitAnimationModel != null && !outfitAnimationModel.imageUrl.isNullOrEmpty()) {
            arr.add(outfitAnimationModel)
            var bitmap: Bitmap? = null
            var centerBitmap: Bitmap? = null
            // The !! throws if the adapter's context is null at this point.
            AnimFileManager.preload(context!!, arr) {
                // If decoding fails, the preload callback returns early; bitmap stays null, the
                // pair is never stored and success is not called from either side.
                val temp = BitmapFactory.decodeFile(
                    AnimFileManager.getFilePath(outfitId.toString())
                ) ?: return@preload
                bitmap = temp
                // Posting to the main thread keeps the map write and the success callback (which
                // calls notifyItemChanged) off the preload callback's thread.
                ThreadUtil.runOnMainThread {
                    if (centerBitmap != null) {
                        nickNameBgMap[outfitId] = arrayListOf(temp, centerBitmap!!)
                        success()
                    }
                }
            }
            // Glide delivers onResourceReady on the main thread. Here the pair is stored only if
            // the file bitmap has already been decoded; otherwise the preload side completes the
            // pair later.
            ImageLoader2.requestFor(AppManager.appContext).asBitmap()
                .load(
                    CacheKeyGlideUrl(outfitAnimationModel.animationUrl)
                ).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        centerBitmap = resource
                        bitmap?.let {
                            nickNameBgMap[outfitId] = arrayListOf(it, resource)
                            success()
                        }
                    }
                })
        }
    }


    /*
    * 显示昵称背景*/
    private fun showNickName(
        info: UserInfo?,
        sb: SpannableStringBuilder,
        nikeName: String?,
        textSize: Float = 11f,
        success: () -> Unit
    ) {
        // An outfit id of 0 (no cpNicknameBean) means no background. On a cache hit both bitmaps
        // are used at once. On a miss the span is drawn plain this time and the load is started.
        // For example, outfit 12 binds plain first; once both loads finish, map[12] is set,
        // success runs the caller's notifyItemChanged, and the rebind finds the bitmaps.
        val outfitId = info?.cpNicknameBean?.outfitId ?: 0
        var bitmap: Bitmap? = null
        var centerBitmap: Bitmap? = null
        if (outfitId > 0) {
            val bitmaps = nickNameBgMap[outfitId]
            if (bitmaps != null) {
                bitmap = bitmaps[0]
                centerBitmap = bitmaps[1]
            } else {
                getNickNameBg(outfitId, success)
            }
        }

        // The outfit's frontColor is passed even while its bitmaps are still loading, so the text
        // color can apply before the background does.
        val outfitAnimation = OutfitAnimationUtil.findOutfitById(outfitId)


        // The nickname span is clickable and opens the profile sheet for the same UserInfo.
        LiveMessageSpans.appendNicknameSpan(
            sb,
            nikeName ?: "",
            { toUserProfileDialog(info) },
            info,
            textSize,
            bitmap,
            centerBitmap,
            outfitAnimation?.frontColor
        )
    }


    private fun toUserProfileDialog(userInfo: UserInfo?) {
        // A null user opens nothing.
        val me = userInfo ?: return
        val dialog =
            LiveRoomProfileBottomSheetDialog.newInstance(me, hostData = hostData)
        // The sheet's actions are forwarded as follows: onFollow calls onProfileAvatarClick,
        // onMessage calls onProfileChatClick and onVideoCall calls onProfileGiftClick with the
        // family id; onAvatarClick has an empty body.
        dialog.onLiveProfileClick = object : LiveRoomProfileClickListener {
            override fun onAvatarClick(girl: Girl) {

            }

            override fun onFollow(girl: Girl) {
                mListener?.onProfileAvatarClick(girl)
            }

            override fun onMessage(girl: Girl) {
                mListener?.onProfileChatClick(girl)
            }

            override fun onVideoCall(girl: Girl, familyId: Int?) {
                mListener?.onProfileGiftClick(girl, familyId)
            }

        }
        // Shown with the tag "nikeName" only when a FragmentManager has been supplied.
        manager?.let {
            dialog.show(it, "nikeName")
        }
    }

    // Each menu entry goes on its own line: gift icon, then the serve text
    private fun getGiftServeMenuOfficialStyle(menuList: List<GiftMenuModel>, textView: TextView): CharSequence {
        // For two entries the result reads "[icon] serveA\n[icon] serveB"; a null serve adds
        // nothing after the space.
        val sb = SpannableStringBuilder()
        menuList.forEachIndexed { index, model ->
            if (index > 0) {
                sb.append("\n")
            }
            // The TextView is passed down so the asynchronous gift image can refresh it once
            // loaded.
            addGiftServeMenuIconStyle(sb, model, textView)
            sb.append(" ")
            sb.append(model.serve ?: "")
        }
        return sb
    }

    // Inserts a placeholder icon span and swaps in the gift image once it is loaded
    private fun addGiftServeMenuIconStyle(sb: SpannableStringBuilder, item: GiftMenuModel, textView: TextView) {
        // Looks the gift up by name first (a null name searches for ""), then by giftId if the
        // name finds nothing.
        var giftModel: GiftModel? = GiftImageLoader.findGiftByName(item.giftName ?: "")
        if (giftModel == null) {
            giftModel = item.giftId?.let { GiftImageLoader.findGiftById(it) }
        }
        // The placeholder text is made unique by the current length. On an empty builder it is
        // "[gift_0]" and covers 0..8; the ImageSpan then draws over exactly that range, so the
        // bracket text is not shown.
        val placeholder = "[gift_${sb.length}]"
        val start = sb.length
        val end = start + placeholder.length
        sb.append(placeholder)
        // Falls back to the laser_ball drawable when the gift is unknown or has no cached
        // drawable; either way the icon is a 12dp square.
        val drawable = giftModel?.let { GiftImageLoader.getGiftDrawableOrNull(it) }
            ?: AppManager.appContext.resources.getDrawable(cfgDrawable.laser_ball)
        drawable.setBounds(0, 0, 12f.dp, 12f.dp)
        val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER)
        sb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A network reload is attempted only when the gift was found and has an imageUrl.
        if (!giftModel?.imageUrl.isNullOrEmpty()) {
            ImageLoader2.requestFor(AppManager.appContext).asBitmap()
                .load(CacheKeyGlideUrl(giftModel?.imageUrl))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val giftDrawable = BitmapDrawable(AppManager.appContext.resources, resource)
                        giftDrawable.setBounds(0, 0, 12f.dp, 12f.dp)
                        // The old span is swapped for the loaded image over the same start..end
                        // range of the same builder, so the text itself does not change.
                        sb.removeSpan(span)
                        sb.setSpan(
                            ImageSpan(giftDrawable, DynamicDrawableSpan.ALIGN_CENTER),
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // This compares plain string content, not spans; the text is reassigned
                        // only when the view still shows this menu's text, so a view recycled for
                        // another message keeps its own content.
                        if (textView.text?.toString() == sb.toString()) {
                            textView.text = sb
                        }
                    }
                })
        }
    }

    /*获取关注消息*/
    fun getFollowStyle(msg: LiveMessage, holder: BaseViewHolder): CharSequence {
        // Despite its name, this holds Resources; it is used only to read the "followed" suffix
        // string.
        val context = holder.itemView.resources
        val suffix = context.getString(cfgString.room_chat_recond_followed)
        // The built text is: [user level unless chatGirl][VIP badge when badgeType is set][guard
        // badge and love level unless chatGirl or bigUser][sender nickname + space][suffix +
        // space][followed nickname + space].
        val sb = run {
            val sb = SpannableStringBuilder()
            // bigUser senders still get the level here, while chatGirl senders do not.
            if (msg.senderInfo?.messageShowType != UserTagKeys.chatGirl) {
                LiveMessageSpans.appendUserLevel(sb, msg)
            }
            if (!msg.senderInfo?.badgeType.isNullOrEmpty()) {
                LiveMessageSpans.appendVipBadge(sb, msg)
            }
            val isChatGirl =
                msg.senderInfo?.messageShowType == UserTagKeys.chatGirl || msg.senderInfo?.messageShowType == UserTagKeys.bigUser
            if (!isChatGirl) {
                if (msg.senderInfo?.guarded == true) {
                    LiveMessageSpans.appendGuardBadge(sb, msg)
                }
                if ((msg.senderInfo?.loveLevel ?: 0) > 0) {
                    LiveMessageSpans.appendLoveLevel(sb, msg)
                }
            }
            // The nickname is masked against the configured live sensitive-word list and gets a
            // trailing space; a null or empty nickname gives null, and then no nickname span is
            // added.
            val nickName =
                if (!msg.senderInfo?.nickname.isNullOrEmpty()) {
                    "${
                        TextHelper.maskSensitiveWords(
                            (msg.senderInfo?.nickname ?: ""),
                            CommonConfig.getInstance().configData?.liveSensitiveWordList
                        )
                    } "
                } else {
                    null
                }
            if (!nickName.isNullOrEmpty()) {
                // The lambda reads holder.adapterPosition when the background load finishes, not
                // when the row is bound.
                showNickName(msg.senderInfo, sb, nickName) {
                    notifyItemChanged(holder.adapterPosition)
                }
            }
            sb.append("${suffix} ")
            val followNickName =
                if (!msg.followNickname.isNullOrEmpty()) {
                    "${
                        TextHelper.maskSensitiveWords(
                            (msg.followNickname ?: ""),
                            CommonConfig.getInstance().configData?.liveSensitiveWordList
                        )
                    } "
                } else {
                    null
                }
            // A minimal UserInfo for the followed user carries only udid and nickname; with no
            // cpNicknameBean its outfit id resolves to 0, so it never gets a background, and a tap
            // opens the profile with just these fields.
            val userInfo = UserInfo().apply {
                udid = msg.followUdid
                nickname = msg.followNickname
            }
            if (!followNickName.isNullOrEmpty()) {
                showNickName(userInfo, sb, followNickName) {
                    notifyItemChanged(holder.adapterPosition)
                }
            }
            sb
        }
        return sb
    }


    /**
     * 获取送出礼物文案
     */
    fun getGiftStyle(
        msg: LiveMessage,
        textView: TextView?,
        position: Int, isReceiver: Boolean = false, onClickAction: () -> Unit = {}
    ): CharSequence {
        // Unlike getFollowStyle, the user level is appended here for every sender type.
        val sb = SpannableStringBuilder()
        LiveMessageSpans.appendUserLevel(sb, msg)

        if (!msg.senderInfo?.badgeType.isNullOrEmpty()) {
            LiveMessageSpans.appendVipBadge(sb, msg)
        }
        val isChatGirl =
            msg.senderInfo?.messageShowType == UserTagKeys.chatGirl || msg.senderInfo?.messageShowType == UserTagKeys.bigUser
        if (!isChatGirl) {
            if (msg.senderInfo?.guarded == true) {
                LiveMessageSpans.appendGuardBadge(sb, msg)
            }
            if ((msg.senderInfo?.loveLevel ?: 0) > 0) {
                LiveMessageSpans.appendLoveLevel(sb, msg)
            }
        }
        val nickName =
            if (!msg.senderInfo?.nickname.isNullOrEmpty()) {
                "${
                    TextHelper.maskSensitiveWords(
                        (msg.senderInfo?.nickname ?: ""),
                        CommonConfig.getInstance().configData?.liveSensitiveWordList
                    )
                }: "
            } else {
                null
            }
        if (!nickName.isNullOrEmpty()) {
            showNickName(msg.senderInfo, sb, nickName) {
                notifyItemChanged(position)
            }
        }
        // A bold 14sp span in goldColor, applied below to the gift name of non-lucky gifts.
        val goldColor = "#f9b721"
        val mLightGoldSpan = TextAppearanceSpan(
            null, Typeface.BOLD, 14f.sp,
            ColorStateList.valueOf(Color.parseColor(goldColor)), null
        )
        // Lucky gifts with a receiver name shown to receivers get clickable "send lucky gift to "
        // plus the receiver nickname at 14sp. Other lucky gifts get clickable "send lucky gift ".
        // Non-lucky gifts with a shown receiver get "send gift to <name> [". All remaining gifts
        // get "send gift [".
        if (msg.giftMessage?.giftSource == GiftSource.luckySource && !msg.receiverInfo?.nickname.isNullOrEmpty() && isReceiver) {
            // The receiver nickname cannot be null at this !!, because the condition above checked
            // isNullOrEmpty.
            val nickName2 = TextHelper.maskSensitiveWords(
                msg.receiverInfo?.nickname!!, CommonConfig.getInstance().configData?.liveSensitiveWordList
            )
            val text = "send lucky gift to "
            LiveMessageSpans.appendClickableText(sb, text) { onClickAction() }
            showNickName(msg.receiverInfo, sb, nickName2, 14f) {
                notifyItemChanged(position)
            }
        } else if (msg.giftMessage?.giftSource == GiftSource.luckySource) {
            val text = "send lucky gift "
            LiveMessageSpans.appendClickableText(sb, text) { onClickAction() }
        } else if (!msg.receiverInfo?.nickname.isNullOrEmpty() && isReceiver) {
            val nickName2 = TextHelper.maskSensitiveWords(
                msg.receiverInfo?.nickname!!, CommonConfig.getInstance().configData?.liveSensitiveWordList
            )
            val text = "send gift to "
            sb.append(text)
            showNickName(msg.receiverInfo, sb, nickName2, 14f) {
                notifyItemChanged(position)
            }
            sb.append(" [")
        } else {
            sb.append("send gift [")
        }
        // Closes the bracket opened above, followed by the count: giftNum 3 gives "]x3", and a
        // missing giftNum prints "]xnull".
        val sendGiftTip =
            "]x${msg.giftMessage?.giftNum?.toString() ?: "null"}"

        // Lucky gifts show the gift image instead of its name; if the gift id is not found, no
        // image is added.
        if (msg.giftMessage?.giftSource == GiftSource.luckySource) {
            msg.giftMessage?.let { message ->
                val giftId = message.giftId
                val giftModel = GiftImageLoader.findGiftById(giftId.toLong())
                giftModel?.let {
                    LiveMessageSpans.appendImageSpan(sb, it.imageUrl, GiftImageLoader.getGiftDrawable(it), false, false, false, textView)
                }
            }
        }

        // Non-lucky gifts append the name in the gold span, giving for example "send gift
        // [Rose]x3".
        if (msg.giftMessage?.giftSource != GiftSource.luckySource) {
            msg.giftMessage?.let { message ->
                message.giftName?.let {
                    val start = sb.length
                    val end = sb.length + it.length
                    sb.append(it)
                    sb.setSpan(mLightGoldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }


        // Lucky branches never opened a "[", so they get only "x3"; all others get the bracketed
        // tip.
        val money =
            if (msg.giftMessage?.giftSource == GiftSource.luckySource) {
                "x${msg.giftMessage?.giftNum?.toString() ?: "null"}"
            } else {
                sendGiftTip
            }

        // This completes the text for the caller, which sets it on the TextView right away; the
        // nickname background comes in later through notifyItemChanged.
        sb.append(money)
        return sb
    }

    /**
     * Appends at the end and notifies a single insertion; isSend is not read.
     */
    fun insertMsg(msg: LiveMessage, isSend: Boolean) {
        val index = data.size
        data.add(index, msg)
        notifyItemRangeInserted(index, 1)
    }

    /**
     * Appends the whole batch after the current last item and notifies msg.size insertions
     * starting at the old size.
     */
    fun insertMsgAll(msg: ArrayList<LiveMessage>, isSend: Boolean) {
        val index = data.size
        data.addAll(index, msg)
        notifyItemRangeInserted(index, msg.size)
    }

    /**
     * Later profile dialogs receive this value as their host.
     */
    fun addGirlData(girlData: UserInfo?) {
        hostData = girlData
    }

    /**
     * A full dataset notification is used because every row disappears at once.
     */
    fun clearAllData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun getMessageStyle(msg: LiveMessage, position: Int): CharSequence {
        val translate = if (msg.textMessage?.isTranslate == true) msg.textMessage?.translate else msg.textMessage?.text
        val afterSB = SpannableStringBuilder()
        var hasSpan = false
        // Here the level depends only on messageShowType being non-empty, unlike the follow and
        // gift builders.
        if (!msg.senderInfo?.messageShowType.isNullOrEmpty()) {
            LiveMessageSpans.appendUserLevel(afterSB, msg)
        }
        if (!msg.senderInfo?.badgeType.isNullOrEmpty()) {
            LiveMessageSpans.appendVipBadge(afterSB, msg)
        }
        val isChatGirl =
            msg.senderInfo?.messageShowType == UserTagKeys.chatGirl || msg.senderInfo?.messageShowType == UserTagKeys.bigUser
        if (!isChatGirl) {
            if (msg.senderInfo?.guarded == true) {
                // hasSpan records whether a guard badge or love level was drawn, and the
                // styled-body check below uses it.
                hasSpan = true
                LiveMessageSpans.appendGuardBadge(afterSB, msg)
            }
            if ((msg.senderInfo?.loveLevel ?: 0) > 0) {
                hasSpan = true
                LiveMessageSpans.appendLoveLevel(afterSB, msg)
            }
        }
        val nickName =
            if (!msg.senderInfo?.nickname.isNullOrEmpty()) {
                "${
                    TextHelper.maskSensitiveWords(
                        (msg.senderInfo?.nickname ?: ""),
                        CommonConfig.getInstance().configData?.liveSensitiveWordList
                    )
                }${if (msg.messageType == LiveMessageKeys.enterLive) " " else ": "}"
            } else {
                null
            }

        if (!nickName.isNullOrEmpty()) {
            showNickName(msg.senderInfo, afterSB, nickName) {
                notifyItemChanged(position)
            }
        }
        if (!msg.textMessage?.replyNickname.isNullOrEmpty()) {
            val text = "@${msg.textMessage?.replyNickname} "
            // The reply tag passes a no-op click and 0 as its last argument.
            LiveMessageSpans.appendUserTypeName(afterSB, text, {}, msg.senderInfo?.messageShowType ?: "", 0)
        }
        val outfitId = msg.senderInfo?.cpNicknameBean?.outfitId ?: 0
        // A styled body is used only when the sender has no outfit background and has a VIP badge
        // or a guard or love span. Otherwise, and whenever an outfit is set, the masked text is
        // appended plain.
        if (outfitId <= 0 && (!msg.senderInfo?.badgeType.isNullOrEmpty() || hasSpan)) {
            LiveMessageSpans.appendStyledText(
                afterSB,
                TextHelper.maskSensitiveWords(
                    translate ?: "",
                    CommonConfig.getInstance().configData?.liveSensitiveWordList
                ).toString()
            )
            return afterSB
        }
        afterSB.append(
            TextHelper.maskSensitiveWords(
                translate ?: "",
                CommonConfig.getInstance().configData?.liveSensitiveWordList
            ).toString()
        )

        return afterSB
    }

    /**
     * Removes the first entry that indexOf matches. Items after it are re-notified so their bound
     * positions refresh: in a 10-item list, removing index 3 leaves 9 items and notifies 6 changes
     * from index 3. Any exception is caught and ignored.
     */
    fun removeMsg(msg: LiveMessage) {
        try {
            val index = data.indexOf(msg)
            if (index != -1) {
                data.removeAt(index)
                notifyItemRemoved(index)
                val range = data.size - index
                if (range > 0) {
                    notifyItemRangeChanged(index, range)
                }
                msg.textMessage?.let { textMessage ->
                    val id = textMessage.id
                    // Only text messages with a positive id are remembered.
                    if (id > 0) {
                        // Remember removed text ids per user so they stay hidden in history
                        val key = RemoveTextKeyPrefix + CommonConfig.getInstance().userId
                        // The stored list is copied into an ArrayList so the new id can be
                        // appended, and the whole list is then written back under the same key.
                        val list = ArrayList<Int>(MmkvPreferences.getDefault().getList(key, Int::class.java))
                        list.add(id)
                        MmkvPreferences.getDefault().putList(key, list)
                    }
                }
            }
        } catch (throwable: Throwable) {
        }
    }

    /**
     * An empty history leaves the current rows untouched. Otherwise, for each removed id stored
     * for this user, the first history message carrying that id is dropped, and the old rows are
     * replaced with removal and insertion notifications.
     */
    fun updateHistoryMsg(historyList: ArrayList<LiveMessage>) {
        if (historyList.isNotEmpty()) {
            val key = RemoveTextKeyPrefix + CommonConfig.getInstance().userId
            val removedIds = ArrayList<Int>(MmkvPreferences.getDefault().getList(key, Int::class.java))
            for (removedId in removedIds) {
                for (i in historyList.indices) {
                    if (historyList[i].textMessage?.id == removedId) {
                        historyList.removeAt(i)
                        break
                    }
                }
            }
            val size = data.size
            data.clear()
            notifyItemRangeRemoved(0, size)
            data.addAll(0, historyList)
            notifyItemRangeInserted(0, historyList.size)
        }
    }

    fun setOnLiveRoomChatItemClickListener(mListener: OnLiveRoomChatItemClickListener) {
        this.mListener = mListener
    }

    /**
     * The profile callbacks come from the bottom sheet opened in toUserProfileDialog, and
     * onLuckyBoxClick comes from the join buttons on lucky-box and text rows.
     */
    interface OnLiveRoomChatItemClickListener {
        fun onProfileAvatarClick(girl: Girl)
        fun onProfileChatClick(girl: Girl)
        fun onProfileGiftClick(girl: Girl, familyId: Int?)
        fun onLuckyBoxClick(luckyBoxId: Int?)
    }


    /**
     * Layout params and visibility are restored at the start of every bind, because the else
     * branch below zeroes the size and hides the row, and a recycled holder would otherwise keep
     * that state.
     */
    override fun convert(holder: BaseViewHolder, item: LiveMessage) {

        val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.bottomMargin = 2f.dp
        holder.itemView.layoutParams = lp
        holder.itemView.visibility = View.VISIBLE
        // A lucky-box row shows the message text (up to 5 lines, with clickable spans) and a join
        // button that reports the box id.
        if (item.messageType == LiveMessageKeys.sendLuckyBox) {
            holder.getView<TextView>(R.id.live_msg_item)?.let { tv ->
                tv.maxLines = 5
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.textSize = 11f
                tv.text = getMessageStyle(item, holder.adapterPosition)
            }
            val joinBtnTv = holder.getView<TextView>(R.id.join_btn)
            joinBtnTv?.singleClick {
                mListener?.onLuckyBoxClick(item.luckyBoxId)
            }
            return
        }
        // Fans and guard notices share one layout; the button's background and label are chosen by
        // the type, and a tap is passed to setOnItemChildClick with the bound position.
        if (item.messageType == LiveMessageKeys.becomeFansLiveMsg || item.messageType == LiveMessageKeys.guardSuccessLiveMsg) {
            holder.setText(R.id.join_msg, item.textMessage?.text ?: "")
            val joinBtnTv = holder.getView<ConstraintLayout>(R.id.join_btn)
            if (item.messageType == LiveMessageKeys.becomeFansLiveMsg) {
                joinBtnTv.setBackgroundResource(cfgDrawable.room_joinfans_msg_btn)
                holder.setText(R.id.join_tv, AppManager.appContext.getString(cfgString.join_fans_group_btn))
            } else if (item.messageType == LiveMessageKeys.guardSuccessLiveMsg) {
                joinBtnTv.setBackgroundResource(cfgDrawable.room_guard_type_msg_btn)
                holder.setText(R.id.join_tv, AppManager.appContext.getString(cfgString.guard_her_str))
            }
            joinBtnTv?.singleClick {
                setOnItemChildClick(it, holder.bindingAdapterPosition)
            }
            return
        }

        // Gift invites load the gift icon when the id is known. The send button goes to item-child
        // click, and the avatar opens the profile sheet.
        if (item.messageType == LiveMessageKeys.inviteGifts || item.messageType == LiveMessageKeys.sysInviteGifts) {
            val clMsg = holder.getView<View>(cfgId.gift_invite_root)
            val ivHead = holder.getView<ImageView>(cfgId.iv_head)
            val ivGift = holder.getView<View>(cfgId.iv_gift)
            val model = item.giftMessage?.let { GiftImageLoader.findGiftById(it.giftId.toLong()) }
            model?.let {
                // The view is cast to ImageView here, even though it was fetched as a plain View.
                GiftImageLoader.loadGiftImage(it, ivGift as ImageView)
            }
            clMsg.visibility = View.VISIBLE
            val ivGiftSend = holder.getView<ImageView>(cfgId.iv_gift_send)
            ivGiftSend?.singleClick {
                setOnItemChildClick(it, holder.bindingAdapterPosition)
            }
            ivHead?.singleClick {
                toUserProfileDialog(item.senderInfo)
            }
            ImageLoader2.requestFor(ivHead).load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                .error(cfgDrawable.girl_blur_round)
                .transform(CircleCropTransform(ivHead.context)).into(ivHead)
            return
        }
        // A tap on the follow tip first reports the child click, then plays the follow GIF. The
        // tip root's height is set to 0 when the animation ends or the GIF fails, which collapses
        // the tip.
        if (item.messageType == LiveMessageKeys.inviteFollow) {
            val clFollow = holder.getView<View>(cfgId.follow_root)
            val ivHead = holder.getView<ImageView>(cfgId.iv_head)
            val ivFollowSend = holder.getView<ImageView>(cfgId.iv_follow_send)
            clFollow.visibility = View.VISIBLE
            ivFollowSend?.singleClick {
                setOnItemChildClick(it, holder.bindingAdapterPosition)
                ImageLoader2.requestFor(ivFollowSend).asGif().load(cfgDrawable.gif_item_room_followed).listener(object : RequestListener<GifDrawable> {
                    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // Play once; collapse the tip when the animation ends
                        resource?.setLoopCount(1)
                        resource?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                val rootLp: ViewGroup.LayoutParams = clFollow.layoutParams
                                rootLp.height = 0
                                clFollow.layoutParams = rootLp
                            }
                        })
                        // Returning false lets Glide still deliver the GIF into the target view.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
                        val lp: ViewGroup.LayoutParams = clFollow.layoutParams
                        lp.height = 0
                        clFollow.layoutParams = lp
                        return false
                    }
                }).into(ivFollowSend)
            }

            ivHead?.singleClick {
                toUserProfileDialog(item.senderInfo)
            }
            ImageLoader2.requestFor(ivHead).load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                .error(cfgDrawable.girl_blur_round)
                .transform(CircleCropTransform(ivHead.context)).into(ivHead)
            return
        }
        // Like the follow tip, but the send tap only reports the child click and plays no
        // animation.
        if (item.messageType == LiveMessageKeys.inviteGuard) {
            val clGuard = holder.getView<View>(cfgId.guard_root)
            val ivHead = holder.getView<ImageView>(cfgId.iv_head)
            val ivGuardMsgSend = holder.getView<ImageView>(cfgId.iv_guard_send)
            clGuard.visibility = View.VISIBLE
            ivGuardMsgSend?.singleClick {
                setOnItemChildClick(it, holder.bindingAdapterPosition)
            }
            ivHead?.singleClick {
                toUserProfileDialog(item.senderInfo)
            }
            ImageLoader2.requestFor(ivHead).load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                .error(cfgDrawable.girl_blur_round)
                .transform(CircleCropTransform(ivHead.context)).into(ivHead)
            return
        }
        // For award rows, a gameType of none leaves the icon empty and the drawable null. Missing
        // coins default to 0, a missing gift id to 0 and a missing count to 1, and the span's own
        // click action is empty. A tap on the whole TextView reports the child click instead.
        if (item.messageType == LiveMessageKeys.luckyGiftAwardMsg) {
            holder.getView<TextView>(R.id.live_msg_item)?.let { tv ->
                tv.movementMethod = LinkMovementMethod.getInstance()
                var gameIcon = ""
                var gameDrawable: Drawable? = null
                if (item.gameType != GameTypes.none) {
                    gameIcon = GameInfoHelper.getGameIcon(item.gameType)
                    gameDrawable = GameInfoHelper.getGameDrawable(item.gameType)
                }
                val span = LiveMessageSpans.buildWinMessage(item.senderInfo?.avatar ?: "", item.senderInfo?.nickname ?: "", item.awardCoins ?: 0, item.gameType ?: "", gameIcon, gameDrawable, item.giftMessage?.giftId?.toLong() ?: 0L, item.giftMessage?.giftNum ?: 1, tv) {
                }
                tv.text = span
                tv.singleClick {
                    setOnItemChildClick(tv, holder.adapterPosition)
                }
            }
            return
        }
        // From here on the generic chat row is used: the reply, avatar and title are hidden on
        // each bind and shown again only by the branches that need them.
        val root = holder.getView<View>(R.id.cl_item_root)
        val tvTitle = holder.getView<View>(R.id.tv_live_title)
        val liveMsg = holder.getView<TextView>(R.id.live_msg_item)
        val tvReply = holder.getView<TextView>(R.id.tv_live_reply)
        tvReply.visibility = View.GONE
        val ivTranslate = holder.getView<ImageView>(R.id.translate)
        val ivHead = holder.getView<ImageView>(R.id.iv_head)
        ivHead.visibility = View.GONE
        val titleText = tvTitle as TextView?
        titleText?.visibility = View.GONE
        liveMsg.maxLines = 5
        liveMsg.movementMethod = LinkMovementMethod.getInstance()
        liveMsg.textSize = 11f


        val joinLuckBoxBtn = holder.getView<TextView>(R.id.join_btn)

        // The join button appears only on text messages with a positive luckyBoxId, and it is
        // hidden again on every other bind of this layout.
        if (item.messageType == LiveMessageKeys.text && item.luckyBoxId != null && (item.luckyBoxId ?: 0) > 0) {
            joinLuckBoxBtn?.visibility = View.VISIBLE
            joinLuckBoxBtn?.singleClick {
                mListener?.onLuckyBoxClick(item.luckyBoxId)
            }
        } else {
            joinLuckBoxBtn?.visibility = View.GONE
        }
        // Host, chatGirl and bigUser senders all get msg_item_biguser_bg; every other sender gets
        // msg_item_bg.
        if (item.senderInfo?.messageShowType == UserTagKeys.host) {
            (root as ConstraintLayout).setBackgroundResource(cfgDrawable.msg_item_biguser_bg)
        } else if (item.senderInfo?.messageShowType == UserTagKeys.chatGirl) {
            (root as ConstraintLayout).setBackgroundResource(cfgDrawable.msg_item_biguser_bg)
        } else if (item.senderInfo?.messageShowType == UserTagKeys.bigUser) {
            (root as ConstraintLayout).setBackgroundResource(cfgDrawable.msg_item_biguser_bg)
        } else {
            (root as ConstraintLayout).setBackgroundResource(cfgDrawable.msg_item_bg)
        }
        // The text color is reset to white on each bind, because the liveTitle and official
        // branches change it.
        liveMsg.textColor = Color.parseColor("#FFFFFF")
        // The translate icon appears only for chatGirl messages whose isTranslate is exactly
        // false; a null value hides it.
        if (item.senderInfo?.messageShowType == UserTagKeys.chatGirl) {
            if (item.textMessage?.isTranslate == false) {
                ivTranslate.visibility = View.VISIBLE
            } else {
                ivTranslate.visibility = View.GONE
            }
        } else {
            ivTranslate.visibility = View.GONE
        }
        when (item.messageType) {
            LiveMessageKeys.text, LiveMessageKeys.enterLive -> {
                // A blank text hides the row but keeps its wrap-content size; the reply line is
                // still evaluated separately below.
                val content = item.textMessage?.text?.trim()?.toString()
                if (content.isNullOrBlank()) {
                    holder.itemView.visibility = View.GONE
                } else {
                    holder.itemView.visibility = View.VISIBLE
                    liveMsg.text = getMessageStyle(item, holder.adapterPosition)
                }
                if (!item.textMessage?.replyContent?.trim()?.toString().isNullOrEmpty()) {
                    tvReply.visibility = View.VISIBLE
                    tvReply.text = item.textMessage?.replyContent
                } else {
                    tvReply.visibility = View.GONE
                }
                ivTranslate.singleClick {
                    setOnItemChildClick(it, holder.adapterPosition)
                }
            }
            // The click reads the item at the holder's current position and checks its type again,
            // so a recycled holder cannot open the profile of some other message.
            LiveMessageKeys.liveTitle -> {
                liveMsg.textSize = 13f
                holder.itemView.singleClick {
                    val current = data.getOrNull(holder.bindingAdapterPosition)
                    if (current?.messageType == LiveMessageKeys.liveTitle) {
                        toUserProfileDialog(current.senderInfo)
                    }
                }
                ivHead.visibility = View.VISIBLE
                ImageLoader2.requestFor(ivHead)
                    .load(CacheKeyGlideUrl(item.senderInfo?.avatar))
                    .error(cfgDrawable.girl_blur_round).transform(CircleCropTransform(ivHead.context))
                    .into(ivHead)

                // The title is shown only for a non-empty nickname; otherwise it stays hidden from
                // the reset above.
                item.senderInfo?.let { info ->
                    val nickname = info.nickname
                    if (nickname != null && nickname.isNotEmpty()) {
                        titleText?.visibility = View.VISIBLE
                        titleText?.text = nickname
                    }
                }
                liveMsg.textColor = Color.parseColor("#FFDC60")
                liveMsg.text = item.textMessage?.liveTitle
            }
            // If the message has a serve menu, it is shown as icon lines; otherwise the plain text
            // is shown.
            LiveMessageKeys.official -> {
                liveMsg.textColor = Color.parseColor("#FFDC60")
                val giftServeMenuList = item.giftServeMenuList
                if (!giftServeMenuList.isNullOrEmpty()) {
                    liveMsg.text = getGiftServeMenuOfficialStyle(giftServeMenuList, liveMsg)
                } else {
                    liveMsg.text = item.textMessage?.text
                }
            }
            LiveMessageKeys.gift -> {
                holder.itemView.visibility = View.VISIBLE
                // For cpType packs, the lucky-gift builder receives the receiver flag (true for
                // admin or assistant ticket types, or multiHosts rooms) and nickNameBgMap. When it
                // needs an outfit it lacks, it calls back, and getNickNameBg then rebinds the row.
                if (item.giftMessage?.giftTypePack == GiftTypeKeys.cpType) {
                    liveMsg.text = LiveMessageSpans.buildLuckyGiftMessage(item, {
                        toUserProfileDialog(item.senderInfo)
                    }, true, CommonConfig.getInstance().freeTicketTypes == FreeTicketTypes.adminType ||
                            CommonConfig.getInstance().freeTicketTypes == FreeTicketTypes.assistantType || roomType == LiveRoomModes.multiHosts, nickNameBgMap) { outfitId ->
                        getNickNameBg(outfitId) {
                            notifyItemChanged(holder.adapterPosition)
                        }
                    }
                } else {
                    // The position is read once at bind time and used for the nickname-background
                    // rebinds, while the click action reads the position again when tapped.
                    val adapterPosition = holder.adapterPosition
                    val isReceiver = CommonConfig.getInstance().freeTicketTypes == FreeTicketTypes.adminType ||
                            CommonConfig.getInstance().freeTicketTypes == FreeTicketTypes.assistantType || roomType == LiveRoomModes.multiHosts
                    liveMsg.text = getGiftStyle(
                        item,
                        liveMsg,
                        adapterPosition,
                        isReceiver
                    ) {
                        setOnItemChildClick(liveMsg, holder.adapterPosition)
                    }
                }
            }
            LiveMessageKeys.follow -> {
                liveMsg.text = getFollowStyle(item, holder)
            }
            else -> {
                // Unknown message types are collapsed to zero size and hidden; the reset at the
                // top of convert undoes this when the holder is reused.
                val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.height = 0
                layoutParams.width = 0
                layoutParams.bottomMargin = 0
                holder.itemView.layoutParams = layoutParams
                holder.itemView.visibility = View.GONE
            }
        }
        // The report icon is wired on every generic-row bind that reaches this point, including
        // collapsed rows.
        val report = holder.getView<ImageView>(R.id.report_iv)
        report?.singleClick {
            setOnItemChildClick(it, holder.bindingAdapterPosition)
        }

    }

    companion object {
        /**
         * The MMKV key for removed text ids is this prefix followed by the current userId.
         */
        private val RemoveTextKeyPrefix = "text"
    }
}
