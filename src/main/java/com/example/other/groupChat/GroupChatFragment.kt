package com.example.other.groupChat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.ContextProvider
import com.example.config.AppManager
import com.example.config.ChannelInfo
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.GroupChatListBean
import com.example.config.model.GroupChatUserBean
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.ChatGirlRoomInfo
import com.example.config.singleClick
import com.example.other.ChatImageActivity
import com.example.other.chat.ChatAdapter
import com.example.other.chat.groupList.fans.GroupFansFragment
import com.example.other.chat.fansContent.FansContentActivity
import com.example.other.databinding.FragmentGroupChatBinding
import io.reactivex.disposables.CompositeDisposable

/**
 * The chat of a girl's fans group: the group's messages (shown by ChatAdapter in group mode), a
 * pinned notice, the text input, the gift panel and the translate switch. GroupChatPresenter polls
 * the group while the screen is in front.
 */
class GroupChatFragment : BaseViewPagerFragment(), GroupChatView {
    private var _binding: FragmentGroupChatBinding? = null
    private val binding get() = _binding

    private lateinit var presenter: GroupChatContract
    private var adapter: ChatAdapter? = null
    private var giftPanDialog: GiftPanDialog2? = null
    override val consumeLogModel = ConsumeLogModel()

    private var groupId = ""
    private var girlId = ""
    private var girlName = ""
    private var girlAvatar = ""
    private var girlCountry = ""
    private var previousPage = ""

    /** The user's card in this group; sent messages carry it so they show on the user's side. */
    private var myUserInfo: GroupChatUserBean? = null
    private var girl: Girl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            groupId = it.getString(ARG_GROUP_ID) ?: ""
            girlId = it.getString(ARG_GIRL_ID) ?: groupId
            girlName = it.getString(ARG_GIRL_NAME) ?: ""
            girlAvatar = it.getString(ARG_GIRL_AVATAR) ?: ""
            girlCountry = it.getString(ARG_GIRL_COUNTRY) ?: ""
            previousPage = it.getString(ARG_PREVIOUS_PAGE) ?: ""
        }
        presenter = GroupChatPresenter(this, girlId, groupId, previousPage)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentGroupChatBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.title?.text = girlName
        binding?.back?.singleClick { activity?.finish() }
        adapter = ChatAdapter(
            girlId, girlAvatar, girlName, 0, girlCountry, "", null, AdapterListener(),
            presenter.isTranslateEnabled(), "chatGirl", "female", isGrouupChat = true
        )
        binding?.list?.layoutManager = LinearLayoutManager(context)
        binding?.list?.adapter = adapter
        binding?.send?.singleClick { sendText() }
        binding?.translateSwitch?.singleClick { presenter.launchToggleTranslate() }
        binding?.gift?.singleClick { openGiftPan() }
        // The group's members page (with its quit) takes the chat's place; back returns to the chat.
        binding?.members?.singleClick {
            parentFragmentManager.beginTransaction().replace(id, GroupFansFragment.newInstance(groupId, girlName))
                .addToBackStack(null).commit()
        }
        presenter.markRefreshing()
    }

    override fun onResume() {
        super.onResume()
        presenter.startPolling()
    }

    override fun onPause() {
        super.onPause()
        presenter.cancelPolling()
    }

    override fun onDestroyView() {
        adapter?.release()
        _binding = null
        super.onDestroyView()
    }

    private fun sendText() {
        val text = binding?.editMsg?.text?.toString()?.trim()
        if (text.isNullOrEmpty()) {
            ToastUtils.showToast("empty msg")
            return
        }
        val contentModel = ChatContentModel()
        contentModel.type = "text"
        contentModel.text = text
        val item = ChatItem()
        item.msgType = "text"
        item.fromId = ChannelInfo.userId
        item.sendTime = System.currentTimeMillis()
        item.contentModel = contentModel
        item.content = AppManager.gson.toJson(contentModel)
        item.userInfo = myUserInfo ?: GroupChatUserBean(userId = ChannelInfo.userId)
        presenter.addMessage(item)
        binding?.editMsg?.setText("")
    }

    private fun openGiftPan() {
        val act = activity ?: return
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    giftPanDialog?.dismiss()
                    sendGift(gift)
                }
            })
            giftPanDialog?.setRechargeClickListener { startActivity(Intent(activity, AddActivity::class.java)) }
        }
        giftPanDialog?.updateCoins("")
        giftPanDialog?.setGirl(girl)
        giftPanDialog?.show(act.supportFragmentManager, "GiftPanDialog2 GroupChatFragment")
    }

    /** A gift the balance can't pay for opens the coin store instead. */
    private fun sendGift(gift: GiftModel) {
        if (CommonConfig.getInstance().getCoins() < gift.coins) {
            ToastUtils.showToast("coins not enough to send gift~")
            startActivity(Intent(activity, AddActivity::class.java))
            return
        }
        presenter.sendGift(gift)
    }

    private fun scrollToBottom() {
        val count = adapter?.itemCount ?: 0
        if (count > 0) binding?.list?.scrollToPosition(count - 1)
    }

    override fun insertMsg(item: ChatItem, needScrollDown: Boolean) {
        adapter?.insertMsg(item, item.fromId == ChannelInfo.userId)
        if (needScrollDown) scrollToBottom()
    }

    override fun insertLatestMsg(list: List<ChatItem>) {
        adapter?.insertLatestMsg(list)
        scrollToBottom()
    }

    override fun insertList(items: ArrayList<ChatItem>) {
        activity?.runOnUiThread {
            adapter?.updateHistoryMsg(ArrayList(items))
            scrollToBottom()
        }
    }

    override fun notifyLastItemChange(item: ChatItem) {
        adapter?.notifyLastItemChange(item)
    }

    override fun refreshTranslatedMsg() {
        adapter?.notifyDataSetChanged()
    }

    override fun setTranslateSwitchStatus(status: Boolean) {
        adapter?.setTranslateSwitch(status)
        binding?.translateSwitch?.text = if (status) "Translate: ON" else "Translate: OFF"
        adapter?.notifyDataSetChanged()
    }

    override fun updateFansContentList(list: List<Girl.FansContentBean>) {
        binding?.fansContent?.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        binding?.fansContent?.singleClick {
            val intent = Intent(context, FansContentActivity::class.java)
            intent.putExtra("ARG_PREVIOUS_PAGE", previousPage)
            intent.putExtra("ARG_GIRL_DATA", girl)
            startActivity(intent)
        }
    }

    override fun updateData(
        guardStatus: String,
        topNotice: String,
        loveInfo: Girl.LoveInfo?,
        liveWindowInfo: ChatGirlRoomInfo?,
        canSendMsg: Boolean,
        myUserInfo: GroupChatUserBean?,
        groupOwnerInfo: GroupChatListBean?,
        showUploadMoreBtn: Boolean?
    ) {
        this.myUserInfo = myUserInfo ?: this.myUserInfo
        groupOwnerInfo?.let { owner ->
            if (!owner.nickname.isNullOrEmpty()) binding?.title?.text = owner.groupName ?: owner.nickname
            girl = (girl ?: Girl(girlId, owner.avatar ?: "", owner.nickname ?: "")).apply {
                locale = owner.locale
                this.guardStatus = guardStatus
            }
        }
        binding?.topNotice?.visibility = if (topNotice.isEmpty()) View.GONE else View.VISIBLE
        binding?.topNotice?.text = topNotice
        // The server closes the input for users who may not talk in the group.
        binding?.editMsg?.isEnabled = canSendMsg
        binding?.send?.isEnabled = canSendMsg
    }

    override fun showSendGiftSuccess(gift: GiftModel) {
        ToastUtils.showToast("${gift.name ?: "Gift"} sent")
    }

    override fun showLuckyGiftResult(gift: GiftModel, awardCoins: Int) {
        ToastUtils.showToast("${gift.name ?: "Lucky gift"}: +$awardCoins coins")
    }

    override fun getmCompositeDisposable(): CompositeDisposable? = compositeDisposable


    override fun showError() {
        ToastUtils.showToast("load failed")
    }

    /** Taps in the message list; message kinds a group never carries need nothing here. */
    private inner class AdapterListener : ChatAdapter.ChatAdapterListener {
        override fun onRefresh() = presenter.markRefreshing()
        override fun onLoadMore() = presenter.markRefreshing()
        override fun onCollapse(msg: ChatItem) = Unit
        override fun onTranslate(msg: ChatItem) = presenter.launchToggleTranslate()
        override fun onDelete(msg: ChatItem) {
            adapter?.removeMsg(msg)
        }

        override fun onReport(msg: ChatItem) = Unit
        override fun onResend(msg: ChatItem) {
            adapter?.removeMsg(msg)
            msg.showAlert = false
            presenter.addMessage(msg)
        }

        override fun onEditPhoto(msg: ChatItem) = Unit
        override fun onItemClick(msg: ChatItem) = openMedia(msg)
        override fun onItemClick(view: View, msg: ChatItem) = openMedia(msg)
        override fun onGiftSent(msg: ChatItem?, gift: GiftModel) = sendGift(gift)
        override fun onAssistClick(msg: ChatItem?) = Unit
        override fun onFeedbackSelect(msg: FeedbackNode) = Unit
        override fun onAvatarClick(msg: ChatItem) = Unit
        override fun onAuthorAvatarClick(msg: ChatItem) = Unit
        override fun canSendGift(msg: ChatItem?, gift: GiftModel): Boolean =
            CommonConfig.getInstance().getCoins() >= gift.coins

        override fun onContentClick(msg: ChatContentModel?) = openFansContent()
        override fun onContentClick2(msg: ChatContentModel?) = openFansContent()
        override fun onAssistantClick() = Unit
        override fun onCardClick() = Unit
        override fun onUrlClick(url: String) {
            LinkClickUtils.handleLink("", url)
        }

        override fun onLinkClick(url: String?, pram: String?) {
            LinkClickUtils.handleLink(pram, url)
        }

        override fun onTextClick(url: String?) {
            if (!url.isNullOrEmpty()) LinkClickUtils.handleLink("", url)
        }
    }

    private fun openMedia(msg: ChatItem) {
        if (msg.msgType != "image" && msg.msgType != "video") return
        val intent = Intent(activity, ChatImageActivity::class.java)
        intent.putExtra(ChatImageActivity.getSourceArg(), ChatImageActivity.GroupChat)
        intent.putExtra("data", msg)
        intent.putExtra(ChatImageActivity.getGirlArg(), girl)
        startActivity(intent)
    }

    private fun openFansContent() {
        val intent = Intent(context, FansContentActivity::class.java)
        intent.putExtra("ARG_PREVIOUS_PAGE", previousPage)
        intent.putExtra("ARG_GIRL_DATA", girl)
        startActivity(intent)
    }

    companion object {
        const val ARG_GROUP_ID = "ARG_GROUP_ID"
        const val ARG_GIRL_AVATAR = "ARG_GIRL_AVATAR"
        const val ARG_GIRL_NAME = "ARG_GIRL_NAME"
        const val ARG_GIRL_ID = "ARG_GIRL_ID"
        const val ARG_GIRL_COUNTRY = "ARG_GIRL_COUNTRY"
        const val ARG_GIRL_LIBRARY = "ARG_GIRL_LIBRARY"
        const val ARG_PREVIOUS_PAGE = "ARG_PREVIOUS_PAGE"

        fun getArgGroupId(): String = ARG_GROUP_ID
        fun getArgGirlAvatar(): String = ARG_GIRL_AVATAR
        fun getArgGirlName(): String = ARG_GIRL_NAME
        fun getArgGirlId(): String = ARG_GIRL_ID
        fun getArgGirlCountry(): String = ARG_GIRL_COUNTRY
        fun getArgGirlLibrary(): String = ARG_GIRL_LIBRARY
        fun getArgPreviousPage(): String = ARG_PREVIOUS_PAGE

        /** The extras of the opening intent become the arguments. */
        @JvmStatic
        fun newInstance(bundle: Bundle?): GroupChatFragment =
            GroupChatFragment().apply { arguments = bundle }
    }
}
