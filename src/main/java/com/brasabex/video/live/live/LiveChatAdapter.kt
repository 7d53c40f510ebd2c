/*
 * Shows a live room's chat feed in a RecyclerView with three row kinds: recharge prompts, gift
 * notices, and a one-line text row for everything else. The data list holds every row. The insert
 * and update methods change it and send the matching notify calls. getItemViewType maps each
 * item's msgType to a row kind, so onCreateViewHolder and onBindViewHolder pick the same layout
 * and holder class. Binding decodes the item's JSON content and builds a label from the sender and
 * the adapter's gender and author fields. Taps are routed to the ChatActionListener passed in by
 * the host.
 */
package com.brasabex.video.live.live

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.constants.GiftTypeKeys
import app.constants.GreetingKeys
import app.constants.IntModeCodes
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.ChannelInfo
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.tencent.bugly.crashreport.CrashReport
import live.room.spans.LiveMessageSpans
import org.jetbrains.anko.textColor

/**
 * gender chooses the "her"/"he" wording and the Girl tag for other senders, authorAvator and
 * authorNickname fill the recharge row, and listener receives every row tap; all are plain vars
 * read at bind time.
 */
class LiveChatAdapter(var gender: String, var authorId: String, var authorAvator: String, var authorNickname: String, var listener: LiveChatAdapter.ChatActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter only invokes these callbacks; its one reaction to a result is a failure toast
     * when cancelGift returns false.
     */
    interface ChatActionListener {

        fun onTranslateClick(textView: TextView, model: ChatItem)

        fun onItemClick(chatItem: ChatItem)

        fun cancelGift(msg: ChatItem, cancelGiftModel: GiftModel): Boolean

        fun onReportClick(chatItem: ChatItem)

        fun openRecharge(rechargeUrl: String)
    }

    /**
     * Holder for text-type rows; its ids come from the live module's R, matching the
     * live_chat_item layout inflated for TYPE_TEXT.
     */
    class LiveMsgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgItem: TextView = view.findViewById<TextView>(com.brasabex.video.live.R.id.live_msg_item)
        var translate: ImageView = view.findViewById<ImageView>(com.brasabex.video.live.R.id.translate)
        var cancelGift: ImageView = view.findViewById<ImageView>(com.brasabex.video.live.R.id.cancel_gift_iv)
        var cancelGiftTipTv: TextView = view.findViewById<TextView>(com.brasabex.video.live.R.id.cancel_gift_tip_tv)
        var report_iv: ImageView = view.findViewById<ImageView>(com.brasabex.video.live.R.id.report_iv)
    }

    /**
     * Gift row holder whose ids are resolved from com.example.other.R, because its layout,
     * play_gift_item, is inflated from that package.
     */
    class LiveMsgGiftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgItem: TextView = view.findViewById<TextView>(com.example.other.R.id.live_msg_item)
        var gift_iv: ImageView = view.findViewById<ImageView>(com.example.other.R.id.gift_iv)
        var cancelGift: ImageView = view.findViewById<ImageView>(com.example.other.R.id.cancel_gift_iv)
        var cancelGiftTipTv: TextView = view.findViewById<TextView>(com.example.other.R.id.cancel_gift_tip_tv)
    }

    /**
     * Recharge row holder for live_chat_recharge_item; icon_layout is the tap target that opens
     * the recharge page.
     */
    class LiveMsgRechargeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nick_name: TextView = view.findViewById<TextView>(com.brasabex.video.live.R.id.nick_name)
        var icon_layout = view.findViewById<ConstraintLayout>(com.brasabex.video.live.R.id.icon_layout)
        var item_msg = view.findViewById<AppCompatTextView>(com.brasabex.video.live.R.id.item_msg)
        var item_name = view.findViewById<TextView>(com.brasabex.video.live.R.id.item_name)
        var iconImage: ImageView = view.findViewById<View>(com.brasabex.video.live.R.id.icon_img) as ImageView
    }

    /**
     * Rows in display order; RecyclerView reads this list directly, so every change must be
     * followed by a notify call, as the methods below do.
     */
    val data = ArrayList<ChatItem>()
    /**
     * View type codes; anything other than 3 or 4 falls to the text layout in both
     * onCreateViewHolder and onBindViewHolder.
     */
    val TYPE_TEXT = 0
    val TYPE_GIFT = 3
    val TYPE_RECHARGE = 4

    override fun getItemCount(): Int {
        return data.size
    }
    /**
     * Only the exact strings "recharge" and "gift" get their own rows; text, icon, image, video,
     * voice, whatsapp and unknown types all share the text holder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when {
            item.msgType == "recharge" -> TYPE_RECHARGE
            item.msgType == "gift" -> TYPE_GIFT
            else -> TYPE_TEXT
        }
    }

    /**
     * Appends the batch after the current rows with no duplicate check, so callers must not pass
     * items already in data.
     */
    fun insertLatestMsg(latestList: List<ChatItem>) {
        val start = data.size
        data.addAll(latestList)
        notifyItemRangeInserted(start, latestList.size)
    }

    /**
     * Own sent messages (isSend true) always go to the end; received ones are placed by id and
     * dropped if already present.
     */
    fun insertMsg(msg: ChatItem, isSend: Boolean) {
        var insertIndex = data.size
        if (!isSend) {
            // Scans from the newest row backwards, so the first smaller id found is the closest
            // predecessor; rows with a null id are skipped over.
            for (index in (data.size - 1) downTo 0) {
                val auditaId = data[index].id
                val newMsgId = msg.id
                // the message is already in the list
                if (auditaId != null && newMsgId != null && auditaId == newMsgId) {
                    return
                }
                // Example: ids [1, 3, 5] and a new id 4: index 2 holds 5, which is not smaller,
                // index 1 holds 3 < 4, so insertIndex becomes 2 and data becomes [1, 3, 4, 5]. If
                // no smaller id exists, insertIndex stays data.size and the message is appended.
                if (auditaId != null && newMsgId != null && auditaId < newMsgId) {
                    insertIndex = index + 1
                    break
                }
            }
        }
        data.add(insertIndex, msg)
        AppLogger.info("LiveChatAdapter", "insertIndex:$insertIndex data.size:${data?.size}")
        notifyItemRangeInserted(insertIndex, 1)
    }

    /**
     * Reuses one holder for many items, so every branch below must set every view state it
     * touches, or the previous item's state stays visible.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads the item by the holder's adapter position, while the row kind below is chosen from
        // the position argument.
        val item = data[holder.adapterPosition]
        // Starts from an empty model so a parse failure or empty content still lets the branches
        // read fields. The exception is logged and reported, and the row is still bound.
        var model: ChatContentModel? = ChatContentModel()
        if (item.content.length > 0) {
            try {
                model = CommonConfig.getInstance().getGson()!!.fromJson<ChatContentModel>(item.content, ChatContentModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.errorWithThrowable("msg_error", item.content, e)
                CrashReport.postCatchedException(Throwable("chat msg:${item.content}"))
            }
        }
        // Restores normal size and a 5dp bottom margin on every bind, because the unknown-type
        // branch shrinks the row to 0x0 and a recycled holder would otherwise stay collapsed.
        val viewHolderParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        viewHolderParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        viewHolderParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        viewHolderParams.bottomMargin = DensityUtils.dpToPx(5f)
        holder.itemView.layoutParams = viewHolderParams
        when (getItemViewType(position)) {
            TYPE_RECHARGE -> {
                val vh: LiveMsgRechargeViewHolder = holder as LiveMsgRechargeViewHolder
                // The recharge row always uses the "her :" label, whatever gender holds.
                vh.nick_name.setText("her :")

                // Loads the author's avatar through a cache-keyed URL, with a circle-crop
                // transform given the white colour; hunt23 is shown while loading and on failure.
                ImageLoader2.with(holder.itemView)
                    .load(CacheKeyGlideUrl(authorAvator))
                    .placeholder(R.drawable.hunt23)
                    .error(R.drawable.hunt23)
                    .transform(com.example.config.view.CircleCropTransform(AppContextHolder.appContext, 2, Color.parseColor("#ffffff")))
                    .into(vh.iconImage)

                model?.let {
                    val formattedAmount = it.text
                    if (formattedAmount != null) {
                        vh.item_msg?.setText(formattedAmount)
                    }
                }
                vh.item_name.setText(authorNickname)
                // The click lambda reads model at tap time, so it opens the rechargeUrl decoded
                // for this bind.
                vh.icon_layout?.let {
                    it.singleClick {
                        listener?.let {
                            //回調跳轉
                            it.openRecharge(model!!.rechargeUrl)
                        }
                    }
                }
            }
            TYPE_GIFT -> {
                val vh: LiveMsgGiftViewHolder = holder as LiveMsgGiftViewHolder
                // Own gifts, and those with fromId "-1", are drawn in the highlight colour; all
                // others are white.
                if (item.fromId == com.example.config.ChannelInfo.userId || item.fromId == "-1") {
                    vh.msgItem.textColor = Color.parseColor("#f9b721")
                } else {
                    vh.msgItem.textColor = Color.parseColor("#FFFFFF")
                }
                // Gift rows decode content a second time as GiftModel. On failure, the default
                // GiftModel is used, which is not lucky-type and has the default coins.
                var giftModel: GiftModel = GiftModel()
                if (item.content.length > 0) {
                    try {
                        giftModel = CommonConfig.getInstance().getGson()!!.fromJson<GiftModel>(item.content, GiftModel::class.java)
                    } catch (e: Exception) {
                        AppLogger.errorWithThrowable("msg_error", item.content, e)
                    }
                }

                holder.itemView.setVisibility(View.VISIBLE)
                var nick_name = ""
                if (item.fromId == com.example.config.ChannelInfo.userId || item.fromId == "-1") {
                    nick_name = "Me:"
                } else {
                    if (gender == "female") {
                        nick_name = "her :"
                    } else {
                        nick_name = "he :"
                    }
                }
                // Lucky gifts get a full span summary and no gift icon; other gifts show just the
                // sender label next to the gift image found by name.
                if (giftModel.giftTypePack == GiftTypeKeys.luckyType) {
                    vh.msgItem?.setText(
                        LiveMessageSpans.buildLuckyGiftSummary(
                            nick_name,
                            giftModel,
                            authorNickname,
                        ),
                    )
                    vh.gift_iv?.setVisibility(View.GONE)
                } else {
                    vh.msgItem?.setText(nick_name)
                    vh.gift_iv?.setVisibility(View.VISIBLE)
                    // If no gift matches the name, loadGiftImage is not called, so gift_iv keeps
                    // whatever it last displayed.
                    val gift = com.example.config.GiftImageLoader.findGiftByName(giftModel.name)
                    gift?.let {
                        com.example.config.GiftImageLoader.loadGiftImage(gift, vh.gift_iv)
                    }
                }

                // Three cancel states, none for lucky gifts. In the first, sendStatus equals
                // codeThree: the withdraw4 icon and tip text show and taps do nothing. In the
                // second, the gift is young and costly enough: the withdraw3 icon is tappable. In
                // the third, both views are hidden.
                if (item.sendStatus == IntModeCodes.codeThree && giftModel.giftTypePack != GiftTypeKeys.luckyType) {
                    vh.cancelGift?.apply {
                        this.setVisibility(View.VISIBLE)
                        this.setImageResource(R.drawable.icon_gift_withdraw4)
                        // A recycled holder may still hold the cancel handler of another gift.
                        this.setOnClickListener(null)
                    }
                    vh.cancelGiftTipTv?.apply {
                        this.setVisibility(View.VISIBLE)
                    }
                } else if (item.sendTime > System.currentTimeMillis() - CommonConfig.getInstance().getCancelGiftTimeLimit() && giftModel.coins >= CommonConfig.getInstance().getCancelGiftMinCoins() && giftModel.giftTypePack != GiftTypeKeys.luckyType) {
                    // This state needs sendTime within getCancelGiftTimeLimit of now and coins at
                    // least getCancelGiftMinCoins. Example: with a 60000 ms limit, a gift sent
                    // 30000 ms ago qualifies. The check runs only at bind time, so the icon stays
                    // until the row is rebound.
                    vh.cancelGift?.apply {
                        this.setVisibility(View.VISIBLE)
                        this.setImageResource(R.drawable.icon_gift_withdraw3)
                    }
                    vh.cancelGiftTipTv?.apply {
                        this.setVisibility(View.GONE)
                    }
                    // Rechecks sendStatus at tap time because updateCancelGiftStatus changes the
                    // captured item in place. A gift already at codeThree opens no popup even if
                    // the row has not been rebound yet.
                    vh.cancelGift?.singleClick(block = {
                        if (item.sendStatus != IntModeCodes.codeThree) {
                            HintPopup.show(
                                PopuWindowsHint.createCancelGiftPopu(
                                    it.context,
                                    it.resources.getString(R.string.cancel_gift_confirm_pop),
                                    onLeftClick = {
                                    },
                                    onRightClick = {
                                        if (!listener.cancelGift(item, giftModel)) {
                                            ToastUtils.showToastRes(R.string.cancel_gift_fail_toast)
                                        }
                                    },
                                    buttonCenter = true,
                                    title = it.resources.getString(R.string.cancel_gift_pop_title),
                                    right = it.resources.getString(R.string.cancel_gift_pop_cancel_button),
                                ),
                                it,
                                AppContextHolder.getCurrentActivity(),
                                "LiveChatAdapter cancelGift",
                            )
                        }
                    })
                } else {
                    // Explicitly hides both views, so a recycled holder cannot keep a cancel icon
                    // from a previous gift.
                    vh.cancelGift?.apply {
                        this.setVisibility(View.GONE)
                    }
                    vh.cancelGiftTipTv?.apply {
                        this.setVisibility(View.GONE)
                    }
                }
            }
            else -> {
                val vh: LiveMsgViewHolder = holder as LiveMsgViewHolder
                // Same colour rule as gift rows: own messages and fromId "-1" are highlighted.
                if (item.fromId == com.example.config.ChannelInfo.userId || item.fromId == "-1") {
                    vh.msgItem.textColor = Color.parseColor("#f9b721")
                } else {
                    vh.msgItem.textColor = Color.parseColor("#FFFFFF")
                }
                // Report taps always go to the listener with this row's item, whatever its
                // msgType.
                vh?.report_iv?.let {
                    it.singleClick {
                        listener.onReportClick(item)
                    }
                }
                when (item.msgType) {
                    "text" -> {
                        // Trims the decoded text; a null or blank result hides the whole row
                        // instead of showing an empty label.
                        val str = model?.text?.trim()?.toString()
                        if (str != null && str.length > 0) {
                            holder.itemView.setVisibility(View.VISIBLE)
                            // Only the user id counts as own here, so a fromId of "-1" gets the
                            // translate icon and another sender's label even though it is coloured
                            // as own.
                            if (item.fromId != com.example.config.ChannelInfo.userId) {
                                vh.translate.setVisibility(View.VISIBLE)
                                // Female senders get the styled Girl tag through getNikeNameStyle;
                                // all other values of gender fall to the plain "he : " prefix.
                                if (gender == "female") {
                                    vh.msgItem?.setText(getNikeNameStyle("Girl", model?.text?.trim()?.toString() ?: ""))
                                } else {
                                    vh.msgItem?.setText("he : " + model?.text?.trim())
                                }
                            } else {
                                vh.translate.setVisibility(View.GONE)
                                vh.msgItem?.setText("Me: " + model?.text?.trim())
                            }
                        } else {
                            holder.itemView.setVisibility(View.GONE)
                        }
                        // Attached for every text row, including own and hidden ones; the listener
                        // gets the TextView so it can replace the shown text with a translation.
                        vh?.translate?.singleClick {
                            listener?.onTranslateClick(vh.msgItem, item)
                        }
                    }
                    "icon" -> {
                        var content: String = ""
                        // Only the like and hello greeting keys have wording; any other name
                        // leaves content empty, so just the sender prefix shows.
                        if (model?.name == GreetingKeys.like) {
                            content = "I like u~"
                        } else if (model?.name == GreetingKeys.hello) {
                            content = "Hello~"
                        }
                        holder.itemView.setVisibility(View.VISIBLE)
                        vh.translate.setVisibility(View.GONE)
                        if (item.fromId != com.example.config.ChannelInfo.userId) {
                            if (gender == "female") {
                                vh.msgItem?.setText(getNikeNameStyle("Girl", content))
                            } else {
                                vh.msgItem?.setText("he : " + content)
                            }
                        } else {
                            vh.msgItem?.setText("Me: " + content)
                        }
                    }
                    "image" -> {
                        // Image, video, voice and whatsapp messages show only a bracketed
                        // placeholder after the sender label, with translation hidden.
                        holder.itemView.setVisibility(View.VISIBLE)
                        vh.translate.setVisibility(View.GONE)
                        if (item.fromId != com.example.config.ChannelInfo.userId) {
                            if (gender == "female") {
                                vh.msgItem?.setText("her : " + "[image]")
                            } else {
                                vh.msgItem?.setText("he : " + "[image]")
                            }
                        } else {
                            vh.msgItem?.setText("Me: " + "[image]")
                        }
                    }
                    "video" -> {
                        holder.itemView.setVisibility(View.VISIBLE)
                        vh.translate.setVisibility(View.GONE)
                        if (item.fromId != com.example.config.ChannelInfo.userId) {
                            if (gender == "female") {
                                vh.msgItem?.setText("her : " + "[video]")
                            } else {
                                vh.msgItem?.setText("he : " + "[video]")
                            }
                        } else {
                            vh.msgItem?.setText("Me: " + "[video]")
                        }
                    }
                    "voice" -> {
                        holder.itemView.setVisibility(View.VISIBLE)
                        vh.translate.setVisibility(View.GONE)
                        if (item.fromId != com.example.config.ChannelInfo.userId) {
                            if (gender == "female") {
                                vh.msgItem?.setText("her : " + "[voice]")
                            } else {
                                vh.msgItem?.setText("he : " + "[voice]")
                            }
                        } else {
                            vh.msgItem?.setText("Me: " + "[voice]")
                        }
                    }
                    "whatsapp" -> {
                        holder.itemView.setVisibility(View.VISIBLE)
                        vh.translate.setVisibility(View.GONE)
                        if (item.fromId != com.example.config.ChannelInfo.userId) {
                            if (gender == "female") {
                                vh.msgItem?.setText("her : " + "[whatsapp]")
                            } else {
                                vh.msgItem?.setText("he : " + "[whatsapp]")
                            }
                        } else {
                            vh.msgItem?.setText("Me: " + "[whatsapp]")
                        }
                    }
                    else -> {
                        // Unknown text-holder types are hidden and shrunk to zero size with no
                        // margin, so they leave no gap; the reset at the top of the next bind
                        // undoes this.
                        holder.itemView.setVisibility(View.GONE)
                        val viewHolderParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                        viewHolderParams.height = 0
                        viewHolderParams.width = 0
                        viewHolderParams.bottomMargin = 0
                        holder.itemView.layoutParams = viewHolderParams
                    }
                }

                // Item taps go to onItemClick for every text-holder row, including hidden ones,
                // which cannot be tapped while GONE.
                holder.itemView?.let {
                    it.singleClick {
                        listener?.let {
                            //回調跳轉
                            it.onItemClick(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds "<level tag>: <content>" as a span; the tag's look comes from LiveMessageSpans, and
     * only "Girl" is passed from this class.
     */
    private fun getNikeNameStyle(userLevel: String, content: String): CharSequence {
        val span = SpannableStringBuilder()
        LiveMessageSpans.appendUserLevelTag(span, userLevel)
        span.append(": ")
        span.append(content)
        return span
    }

    /**
     * Each viewType gets its own layout and holder class, and the casts in onBindViewHolder rely
     * on this mapping staying in step with getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_RECHARGE -> {
                 var itemView = LayoutInflater.from(parent.context).inflate(com.brasabex.video.live.R.layout.live_chat_recharge_item, parent, false)
                return LiveMsgRechargeViewHolder(itemView)
            }
            TYPE_GIFT -> {
                var itemView = LayoutInflater.from(parent.context).inflate(com.example.other.R.layout.play_gift_item, parent, false)
                return LiveMsgGiftViewHolder(itemView)
            }
            else -> {
                var itemView = LayoutInflater.from(parent.context).inflate(com.brasabex.video.live.R.layout.live_chat_item, parent, false)
                return LiveMsgViewHolder(itemView)
            }
        }
    }

    /**
     * Only replaces the field; no rows are notified.
     */
    fun updateAId(id: String) {
        authorId = id
    }

    //  单独更新礼物是否能撤销
    fun updateCancelGiftStatus(msg: ChatItem) {
        // Copies only sendStatus onto the first row with the same id, then rebinds that row so the
        // cancel icon state is recomputed. An empty list does nothing.
        if (data.isNotEmpty()) {
            var position = 0
            for (index in 0 until data.size) {
                var item = data[index]
                if (item.id == msg.id) {
                    item.sendStatus = msg.sendStatus
                    position = index
                    break
                }
            }
            notifyItemChanged(position)
        }
    }

    /**
     * No rows are rebound, so labels already on screen keep the old gender wording until they are
     * bound again.
     */
    fun updateGender(ge: String) {
        gender = ge
    }

    /**
     * Empties the feed and redraws it fully.
     */
    fun clearAllData() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * A null or empty history list leaves current rows untouched. Otherwise it swaps in the whole
     * list, removes the old range, then forces a full redraw.
     */
    fun updateHistoryMsg(historyList: ArrayList<ChatItem>) {
        AppLogger.debug("currentThread:", Thread.currentThread().toString())
        if (!historyList.isNullOrEmpty()) {
            var start = data.size
            if (data.size > 0) {
                data.clear()
                notifyItemRangeRemoved(0, start)
            }
            data.addAll(historyList)
            notifyDataSetChanged()
        }
    }

    /**
     * Same replacement as updateMsg's history counterpart, but reports the new rows as an inserted
     * range starting at 0 rather than a full data change.
     */
    fun updateMsg(itemList: List<ChatItem>) {
        if (!itemList.isNullOrEmpty()) {
            var start = data.size
            if (data.size > 0) {
                data.clear()
                notifyItemRangeRemoved(0, start)
            }
            data.addAll(itemList)
            notifyItemRangeInserted(0, itemList.size)
        }
    }

    /**
     * Linear scan by id that returns the first match or -1 when none is found; a null id matches a
     * row whose id is also null.
     */
    private fun findMsgPosition(msg: ChatItem): Int {
        for (index in 0 until data.size) {
            if (msg.id == data[index].id) {
                return index
            }
        }
        return -1
    }
}
