package com.example.other.chat

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.constants.MsgType
import app.constants.UpgradeKeys
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.UserIdManager
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import com.hwangjr.rxbus.RxBus
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

// This excerpt is one section of a larger adapter class. It holds the state fields and
// accessors, the view-type lookup, the image size calculation, the message insertion
// helpers and the attach callback; the remaining sections are elsewhere in the class.
class ChatAdapter(
    val authorAge: Int,
    val authorlocale: String?,
    val authorDesc: String?,
    val listener: ChatAdapterListener?,
    val dao: ChatItemDao?,
    val translateDao: TranslateCacheModelDao?
) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {

    var avatarList = ArrayList<Girl.AvatarBean>()
    var compositeDisposable: CompositeDisposable? = null
    var tv_feedback_wait_tipsLastVisibility: TextView? = null
    var authorId: String? = null
    var authorAvator: String? = null
    var authorNickname: String? = null
    var girl: Girl? = null

    var isShowTranslated = false

    var authorType: String? = null
    var authorGender: String? = null
    var isGrouupChat: Boolean = false
    var freeNum: Int = 0
    var showCpAvatar: Boolean = false
    var girlAvatarFrameId = 0
    val TAG = "ChatAdapter"
    var locale: String? = null
    var guardAuthorAvator: String? = null
    var groupAuthorId: String? = null
    val data = ArrayList<ChatItem>()

    /**
     * 检查是否需要显示送礼提示：从最新消息往前数，自己连续发送了两条文本消息就显示；
     * 遇到对方的消息或自己的礼物消息则停止计数。
     */
    fun checkLastSend(msgList: ArrayList<ChatItem>) {
        if (msgList.size == 0) return
        var sendCount = 0
        for (i in msgList.size - 1 downTo 0) {
            val item = msgList[i]
            if (item.msgType == "systemType" || item.msgType == "timeline") {
                continue
            }
            // A fromId of "-1" is counted as the current user's own message.
            if (item.fromId == UserIdManager.userId || item.fromId == "-1") {
                if (item.msgType == "text") {
                    // Counting stops at two, which is enough to trigger the hint.
                    if (++sendCount >= 2) {
                        break
                    }
                } else if (item.msgType == "gift") {
                    break
                }
            } else {
                break
            }
        }
        if ((sendCount) >= 2) {
            RxBus.get().post("SHOW_GIFT_HINT_CHAT_DETAIL", "");
        }
    }

    fun addMomentPrefixStyle(builder: SpannableStringBuilder, msg: String) {
        val txt: String = AppManager.appContext.resources.getString(R.string.chat_fragment_moment_record)
        val startIndex: Int = builder.length
        val endIndex: Int = startIndex + txt.length
        builder.append(txt)
        // EXCLUSIVE_EXCLUSIVE keeps the orange 13dp style on the prefix only, so the space and
        // message appended next stay unstyled.
        builder.setSpan(
            TextAppearanceSpan(
                null,
                0,
                DensityUtils.dpToPx(13f),
                ColorStateList.valueOf(Color.parseColor("#FFB200")),
                null
            ),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(" ")
        builder.append(msg)
    }

    fun clearChatHistory() {
        data.clear()
        notifyDataSetChanged()
    }

    fun formatExpireTime(expireTime: Long): String {
        val sdf: DateFormat =
            SimpleDateFormat(TimeUtils.localizeFormat("MMM d 'at' HH:mm"))
        // expireTime is epoch milliseconds. The pattern quotes "at" as literal text.
        val date = Date(expireTime)
        return AppManager.appContext.resources.getString(R.string.expires_no_str) + " " + sdf.format(
            date
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The numbers must match the holder types created elsewhere in the class. For voice, videoCall
     * and plain messages, 11, 8 and 2 are the other side's bubbles, and 10, 9 and 1 are the
     * current user's.
     */
    override fun getItemViewType(position: Int): Int {
        val type = data[position].msgType
        return if (type == "profile") {
            4
        } else if (type == "whatsapp") {
            5
        } else if (type == "timeline") {
            3
        } else if (type == "gift") {
            6
        } else if (type == "voice") {
            if (data[position].fromId != authorId) {
                // 群聊中既不是自己也不是当前账号发出的消息按对方消息处理
                if (isGrouupChat
                    && data[position].userInfo?.userId != UserIdManager.userId
                    && data[position].userInfo?.userId != CommonConfig.getInstance().uid.toString()
                ) {
                    11
                } else {
                    10
                }
            } else {
                11
            }
        } else if (type == "videoCall") {
            if (data[position].fromId != authorId) {
                if (isGrouupChat
                    && data[position].userInfo?.userId != UserIdManager.userId
                    && data[position].userInfo?.userId != CommonConfig.getInstance().uid.toString()
                ) {
                    8
                } else {
                    9
                }
            } else {
                8
            }
        } else if (type == "systemType") {
            12
        } else if (type == "feedbackSelect") {
            13
        }  else if (type == "activeTime") {
            14
        } else if (type == "moment") {
            15
        } else if (type == "recharge") {
            16
        } else if (type == "tips") {
            // The content is parsed on every lookup. If content is empty or the parse fails, the
            // default model stays in place and the type falls back to 17.
            var tipsModel: ChatContentModel? = ChatContentModel()
            val item = data[position]
            if (item.content.isNotEmpty()) {
                try {
                    tipsModel = CommonConfig.getInstance().gson!!.fromJson(item.content, ChatContentModel::class.java)
                    // A translation from the payload is copied onto the item only when the item
                    // has none, so an existing translation is never overwritten.
                    if (item.translateStr==null||item.translateStr.isEmpty()){
                        if (!tipsModel!!.translateStr.isNullOrEmpty()){
                            item.translateStr = tipsModel!!.translateStr
                        }
                    }
                } catch (error: Exception) {
                    DebugLogger.errorWithThrowable("msg_error",item.content,error)
                    CrashReport.postCatchedException(Throwable("chat msg:" + item.content))
                }
            }
            if (tipsModel!!.tipsType == UpgradeKeys.loveUpgrade){
                20
            }else{
                17
            }
        } else if (type == "assistSuccess") {
            18
        } else if (type == "askForAssist") {
            19
        } else if (type == MsgType.imageType()) {
            21
        } else if (type == MsgType.videoType() || type == MsgType.audioType()) {
            22
        } else if (type == MsgType.giftType()) {
            23
        } else if (type == MsgType.richContentType()) {

            var contentModel: ChatContentModel? = ChatContentModel()
            val item = data[position]
            if (item.content.isNotEmpty()) {
                try {
                    contentModel = CommonConfig.getInstance().gson!!.fromJson(item.content, ChatContentModel::class.java)
                    if (item.translateStr==null||item.translateStr.isEmpty()){
                        if (!contentModel!!.translateStr.isNullOrEmpty()){
                            item.translateStr = contentModel!!.translateStr
                        }
                    }
                } catch (error: Exception) {
                    DebugLogger.errorWithThrowable("msg_error",item.content,error)
                    CrashReport.postCatchedException(Throwable("chat msg:" + item.content))
                }
            }

            // The same fallback applies here: empty or unparseable content gives 25.
            if (contentModel!!.type == MsgType.richContentSubType()) {
               24
            }else{
               25
            }
        } else if (type == MsgType.linkCardType()) {
            26
        }
        else {
            if (data[position].fromId != authorId) {
                if (isGrouupChat
                    && data[position].userInfo?.userId != UserIdManager.userId
                    && data[position].userInfo?.userId != CommonConfig.getInstance().uid.toString()
                ) {
                    2
                } else {
                    1
                }
            } else {
                2
            }
        }
    }

    fun hideProgress(msg: ChatItem): Int {
        // Returns -1 when the item is not in the list.
        return data.indexOf(msg)
    }

    /**
     * Fits an image into the bubble bounds stored in dp in the companion and converted to px here.
     * Aspect ratios beyond the extremes get fixed boxes. If max width were 200 and min height 100,
     * maxRatio is 2, so a 1000x400 image would be shown at the full max-by-min box.
     */
    fun imgSizeCalc(oldWidth: Int, oldHeight: Int): Size {
        val ratio = oldWidth.toFloat() / oldHeight
        val maxRatio = imgMaxWSize / imgMinHSize.toFloat()
        val minRatio = imgMinWSize.toFloat() / imgMaxHSize
        val imgMinHSizeCount = DensityUtils.dpToPx(imgMinHSize)
        val imgMaxHSizeCount = DensityUtils.dpToPx(imgMaxHSize)
        val imgMinWSizeCount = DensityUtils.dpToPx(imgMinWSize)
        val imgMaxWSizeCount = DensityUtils.dpToPx(imgMaxWSize)
        var width = oldWidth
        var height = oldHeight
        if (ratio >= maxRatio) {
            height = imgMinHSizeCount
            width = imgMaxWSizeCount
        } else if (ratio <= minRatio) {
            height = imgMaxHSizeCount
            width = imgMinWSizeCount
        } else {
            // Between the extremes the aspect ratio is kept. Wide images are capped at the max
            // width or grown to the min height and min width, whichever is larger.
            if (oldWidth >= oldHeight) {
                if (oldWidth >= imgMaxWSizeCount) {
                    width = imgMaxWSizeCount
                    height = (width / ratio).toInt()
                } else {
                    if (oldHeight < imgMinHSizeCount) {
                        height = imgMinHSizeCount
                        width = (height * ratio).toInt()
                        if (width < imgMinWSizeCount) {
                            width = imgMinWSizeCount
                            height = (width / ratio).toInt()
                        }
                    } else if (oldWidth < imgMinWSizeCount) {
                        width = imgMinWSizeCount
                        height = (width / ratio).toInt()
                    }
                }
            } else {
                if (oldHeight >= imgMaxHSizeCount) {
                    height = imgMaxHSizeCount
                    width = (height * ratio).toInt()
                } else {
                    if (oldWidth < imgMinHSizeCount) {
                        width = imgMinHSizeCount
                        height = (width / ratio).toInt()
                        if (height > imgMaxHSizeCount) {
                            height = imgMaxHSizeCount
                        }
                    } else if (oldWidth < imgMinWSizeCount) {
                        width = imgMinWSizeCount
                        height = (width / ratio).toInt()
                        if (height > imgMaxHSizeCount) {
                            height = imgMaxHSizeCount
                        }
                    }
                }
            }
        }
        return Size(width,height)
    }

    fun insertLatestMsg(latestList: List<ChatItem>) {
        val dataCount: Int = data.size // 当前列表数据量
        // An empty list takes the batch as is, with no id checks.
        if (dataCount <= 0) { // 没数据直接添加
            data.addAll(latestList)
            notifyItemRangeInserted(dataCount, latestList.size)
            return
        }
        if (latestList.isEmpty()) {
            return
        }
        // Fast path: if the first new id is above the current last id, the whole batch is appended
        // in one range insert.
        if (latestList[0].id != null && data[dataCount - 1].id != null && latestList[0].id!! > data[dataCount - 1].id!!) {
            data.addAll(latestList)
            notifyItemRangeInserted(dataCount, latestList.size)
            return
        }
        // Otherwise each item goes after the nearest older id found scanning from the end. An item
        // whose id already exists, is null, or is older than every loaded id is not inserted.
        for (addItem in latestList) {
            DebugLogger.info(TAG, "addItem.id:" + addItem.id)
            for (i in data.indices.reversed()) {
                if (data[i].id != null && addItem.id != null && data[i].id == addItem.id) {
                    DebugLogger.info(TAG, "data[i].id:" + data[i].id + " equal")
                    break
                }
                if (data[i].id != null && addItem.id != null && data[i].id!! < addItem.id!!) {
                    DebugLogger.info(TAG, "data[i].id:" + data[i].id + " less than ")
                    data.add(i + 1, addItem)
                    break
                }
            }
        }
        // Insert positions are scattered, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    fun millis2FitTimeSpanWith(millis: Int, precision: Int): String? {
        if (millis <= 0) return "0:00"
        // For example, 75000 gives "1:15" and 5000 gives "0:05". Minutes are not wrapped into
        // hours, so 3900000 gives "65:00".
        val minutes = millis / 1000 / 60
        val seconds = millis / 1000 % 60
        return minutes.toString() + ":" + if (seconds >= 10) seconds.toString() else "0" + seconds
    }

    fun insertMsg(msg: ChatItem, isSend: Boolean) {
        DebugLogger.debug(TAG,"insertMsg")
        // Sent messages always go at the end. Received ones go after the last item with a smaller
        // id, or at the end when none is found.
        var insertIndex = data.size
        if (!isSend) {  //他人消息消息列表按消息id排序
            var i = data.size - 1
            while (i > -1) {
                // A duplicate is dropped only when its id is positive. Otherwise the scan keeps
                // going and the copy is inserted.
                if (data[i].id != null && msg.id != null && data[i].id == msg.id) {
                    if (msg.id!! > 0){
                        return
                    }
                }
                if (data[i].id != null && msg.id != null && data[i].id!! < msg.id!!) {
                    insertIndex = i + 1
                    break
                }
                i--
            }
        }
        data.add(insertIndex, msg)
        DebugLogger.info(TAG, "insertIndex:" + insertIndex + " data.size:" + data.size)
        notifyItemRangeInserted(insertIndex, 1)
        // Only messages sent by the user count toward the gift hint.
        if (isSend) {
            checkLastSend(data)
        }
    }

    fun notifyLastItemChange(msg: ChatItem) {
        // The list must not be empty, since last() throws on an empty list. Only content,
        // showAlert and tips are copied over.
        val item = data.last()
        item.content = msg.content
        item.showAlert = msg.showAlert
        item.tips = msg.tips
        notifyItemChanged(data.size - 1)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Hands the attached RecyclerView to the base adapter after the default attach handling.
        setRecyclerView(recyclerView)
    }

    interface ChatAdapterListener {
        fun onAvatarClick(item: ChatItem)
        fun onAvatarClick2(item: ChatItem)
        fun onContentClick(msg: ChatContentModel?)
        fun onContentClick2(msg: ChatContentModel?)
        fun onGiftSent(item: ChatItem, gift: GiftModel)
        fun onLoadMore()
        fun onTranslate(item: ChatItem)
        fun onTextClick(text: String)
        fun onLinkClick(type: String, url: String)
        fun onResend(item: ChatItem)
        fun onReport(item: ChatItem)
        fun onDelete(item: ChatItem)
        fun onEditPhoto(item: ChatItem)
        fun canSendGift(item: ChatItem, gift: GiftModel): Boolean
        fun onRefresh()
        fun onFeedbackSelect(feedbackNode: FeedbackNode)
        fun onAssistantClick()
        fun onAssistClick(item: ChatItem)
        fun onCardClick()
        fun onCollapse(item: ChatItem)
        fun onUrlClick(content:String)
        fun onItemClick(item: ChatItem)
        fun onItemViewClick(view: View, item: ChatItem)
    }

    companion object {
        /**
         * These are shared by every adapter instance and are read by imgSizeCalc as dp values.
         */
        private var imgMinHSize = 0
        private var imgMaxHSize = 0
        private var imgMinWSize = 0
        private var imgMaxWSize = 0
    }
}
