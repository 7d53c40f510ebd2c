package com.example.other.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.DebugLogger
import com.example.config.SystemUtil
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.view.AvatarFrameView
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import kotlinx.coroutines.sync.Mutex

internal class ChatAdapter(
    private var authorId: String,
    private var authorAvator: String,
    private var authorNickname: String,
    private val authorAge: Int,
    private val authorlocale: String,
    private val authorDesc: String,
    private var girl: Girl?,
    private val listener: ChatAdapterListener,
    var isShowTranslated: Boolean,
    private var authorType: String,
    private var authorGender: String,
    private var isGrouupChat: Boolean,
    private var freeNum: Int,
    var showCpAvatar: Boolean,
    private var girlAvatarFrameId: Int
) :  BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {
    /**
     * Only the flag changes; rows already on screen show the new setting once they are rebound.
     */
    fun setTranslateSwitch(translated: Boolean) {
        isShowTranslated = translated
    }
    fun unlockMsg(msg: ChatItem){
        data.let { data ->
           var index = data.indexOf(msg)
            if(index == -1){
                index = findMsgPosition(msg)
            }
            // If neither lookup finds the message, nothing is replaced or redrawn.
            if (index != -1) {
                data[index] = msg
                notifyItemChanged(index)
            }
        }
    }
    fun updateCancelGiftStatus(msg: ChatItem){
        data?.let { d ->
            if(d.isEmpty()) return@let 0

            // Stays 0 when no id matches, so row 0 is the one notified in that case.
            var index = 0
            for (i in 0 until d.size) {
                val item = d[i]
                if (item.id == msg.id) {
                    // Only sendStatus is copied onto the stored item; its other fields stay as
                    // they were.
                    item.sendStatus = msg.sendStatus
                    index = i
                    break
                }
            }
            notifyItemChanged(index)
        }
    }
    fun updateGirlFrame(frameId: Int?) {
        // Skips a full redraw when the frame is unchanged; null is stored as -1.
        if (girlAvatarFrameId == frameId) {
            return
        }
        girlAvatarFrameId = frameId ?: -1
        notifyDataSetChanged()
    }
    private val TAG = this::class.java.simpleName

    private var avatarList: ArrayList<Girl.AvatarBean>? = null
    var locale: String = SystemUtil.getLocaleStringSwitchLan()
    private val dao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    private val translateDao = GreenDaoManager.getInstance().getmDaoSession().translateCacheModelDao
    var guardAuthorAvator: String = authorAvator
    private var groupAuthorId = authorId
    var tv_feedback_wait_tipsLastVisibility: TextView?=null
    private val data: ArrayList<ChatItem> = ArrayList()
    private val mutex = Mutex()
    companion object {
        // Shared by every adapter instance and 0 until it is set.
        private var lastSendGiftTime:Long =0L
        fun getLastSendGiftTime(): Long {
            return lastSendGiftTime
        }
    }

    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {}

    override fun resumeAnim() {}

    override fun stopAnim() {}

    interface ChatAdapterListener {
        fun onResend(item: ChatItem)
        fun onTranslate(item: ChatItem)
        fun onReport(item: ChatItem)
        fun onDelete(item: ChatItem)
        fun onCollapse(item: ChatItem)
        fun onRefresh()
        fun onEditPhoto(item: ChatItem)
        fun onLinkClick(url: String, orgUrl: String)
        fun onAssistClick(item: ChatItem)
        fun onContentClick(content: ChatContentModel)
        fun onFeedbackSelect(feedback: FeedbackNode)
        fun onGiftSent(item: ChatItem, gift: GiftModel)
        fun onLoadMore()
        fun onAvatarClick(item: ChatItem)
        fun onCardClick()
        fun onAssistantClick()
        fun onUrlClick(url: String)
        fun onTextClick(text: String)
        fun onAvatarClick2(item: ChatItem)
        fun onContentClick2(content: ChatContentModel)
        fun canSendGift(msg: ChatItem, selectedGift: GiftModel): Boolean
        fun onItemClick(item: View, chatItem: ChatItem)
        fun onItemClick(chatItem: ChatItem)

    }

    fun updateHistoryMsg(historyList: ArrayList<ChatItem>){
        DebugLogger.debug("test_chat","updateHistoryMsg")
        // Empty input, or input that filters down to nothing, leaves the current list as it is.
        if(historyList.isEmpty()){
            return
        }
        val filterHistoryList=checkRemoveWhatsapp(historyList)
        if(filterHistoryList.isNullOrEmpty()){
            return
        }
        data.let { data ->
            val oldSize = data.size
            // Clear before notifying the removal and add before notifying the insert, so the
            // adapter's size matches each notification.
            data.clear()
            notifyItemRangeRemoved(0, oldSize)

            data.addAll(filterHistoryList)
            notifyItemRangeInserted(0, filterHistoryList.size)
        }
    }

    fun updateIcon(girlInfo: Girl){
        this.girl= girlInfo
        DebugLogger.debug("test_chat","updateIcon")
        // A non-empty avatar is kept; the first avatar's url fills it only when it is missing.
        if (authorAvator.isNullOrEmpty()){
            authorAvator = girlInfo.avatarList?.firstOrNull()?.url ?: ""
        }
        authorNickname=girlInfo.nickname.toString()
        avatarList = girlInfo.getAvatarList()
        girlAvatarFrameId = girlInfo.avatarFrameOutfitId?.toInt()?:-1
        // The author fields apply to the whole adapter, so every row is refreshed.
        notifyDataSetChanged()

    }


    fun updateMsg(itemList: List<ChatItem>) {
        DebugLogger.debug("test_chat","updateMsg")
        if(itemList.isEmpty()){
            return
        }
        // Unlike updateHistoryMsg, an empty filtered result still replaces the list and leaves it
        // empty.
        val filterHistoryList=checkRemoveWhatsapp(itemList)
        data.let { data ->
            val oldSize = data.size
            data.clear()
            notifyItemRangeRemoved(0, oldSize)

            data.addAll(filterHistoryList)
            notifyItemRangeInserted(0, filterHistoryList.size)
        }
    }

}
