package com.example.other.groupChat

import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.GroupChatListBean
import com.example.config.model.GroupChatUserBean
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.ChatGirlRoomInfo
import io.reactivex.disposables.CompositeDisposable

/** The group chat screen as GroupChatPresenter fills it. */
interface GroupChatView {
    fun insertMsg(item: ChatItem, needScrollDown: Boolean)

    /** New messages from the poll, oldest first. */
    fun insertLatestMsg(list: List<ChatItem>)

    /** The whole history with its time markers. */
    fun insertList(items: ArrayList<ChatItem>)

    /** A message failed to send; its row shows the alert. */
    fun notifyLastItemChange(item: ChatItem)

    fun refreshTranslatedMsg()

    fun setTranslateSwitchStatus(status: Boolean)

    /** At most six of the owner's fans contents. */
    fun updateFansContentList(list: List<Girl.FansContentBean>)

    /** The group's state from the latest poll. */
    fun updateData(
        guardStatus: String,
        topNotice: String,
        loveInfo: Girl.LoveInfo?,
        liveWindowInfo: ChatGirlRoomInfo?,
        canSendMsg: Boolean,
        myUserInfo: GroupChatUserBean?,
        groupOwnerInfo: GroupChatListBean?,
        showUploadMoreBtn: Boolean?
    )

    fun showSendGiftSuccess(gift: GiftModel)

    fun showLuckyGiftResult(gift: GiftModel, awardCoins: Int)

    /** Requests are kept here and cancelled with the screen. */
    fun getmCompositeDisposable(): CompositeDisposable?

    /** The consume log that gift spending is reported with. */
    val consumeLogModel: ConsumeLogModel
}
