package com.example.other.chat.detail

import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.MmkvPreferences
import com.example.config.PopuWindows.HintPopup
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.adapter.ChatMoreFeaturesAdapter
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.model.AssistGirlInfo
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.gift.GiftMenuModel
import com.example.other.author.LiveController
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.ActivityEntryKeys
import app.constants.GreetingKeys
import app.constants.PrefKeys
import keyboard.KeyboardHeightListener
import keyboard.KeyboardHeightProvider
import notify.AllStationNotifyController
import kotlin.math.abs

/**
 * Chat detail screen. As the KeyboardHeightListener it lifts chatLayout above the soft keyboard by
 * changing its bottom margin.
 */
class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener {

    private val TAG = ChatFragment::class.java.simpleName
    private var heightOffset: Int = 0
    var authorId: String = "0"
    var authorNickName: String = ""
    var authorAvator: String = ""
    var authorDesc: String = ""
    var authorType: String = "mock"
    var authorGender: String = "female"
    var authorUdid: String = ""
    var authorlocale: String = ""
    var hello: String = ""
    var from: String = ""
    var freeTime: Int = -1
    private var isUpdateChatList = false
    var editCpPop: HintPopup? = null
    var giftPanDialog: GiftPanDialog2? = null

    var authorAge: Int = 0
    var blocked: Boolean = false
    var isDiscountVip = false
    var chatId: Int = 0
    private var entranceType: String? = null

    var hasAddGiftView = false

    var cancelBtn: Button? = null
    lateinit var consumptionPreviousPageBak: String
    lateinit var consumptionSecondPreviousPageBak: String
    lateinit var consumptionTriggerPageBak: String

    var adChoicesContainer: LinearLayout? = null
    var adView: View? = null
    lateinit var adapter: ChatTipAdapter
    var allStationNotifyController: AllStationNotifyController? = null
    var animator: AnimatorSet? = null
    var assistGirlInfo: AssistGirlInfo? = null
    var chatMoreFeaturesAdapter: ChatMoreFeaturesAdapter? = null
    var emojiPopup: com.qmuiteam.qmui.widget.popup.b_2? = null
    var giftHintRightEdge: Int = 0
    var giftMenuList: ArrayList<GiftMenuModel>? = null
    var giftPopu: com.qmuiteam.qmui.widget.popup.b_2? = null
    var giftView: ImageView? = null
    var girl: Girl? = null
    var girlDatas: Girl? = null
    var iconGifg: ImageView? = null
    var iconPhoto: ImageView? = null
    var iconTranslate: ImageView? = null
    var iconVideo: ImageView? = null
    var keyboardHeightProvider: KeyboardHeightProvider? = null
    private var liveController: LiveController? = null
    private var mGiftPopup: PopupWindow? = null
    private var presenter: ChatDetailPresenter? = null
    lateinit var hideInputingRunnable: Runnable
    var emojiPopupDimiss: Boolean = false


    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        DebugLogger.info(TAG, "onKeyboardHeightChanged height:$height")
        // The gift popup is only dismissed while the activity is alive. On a finishing or
        // destroyed activity the dismiss is skipped, but the layout below is still adjusted.
        if (!(activity == null || activity!!.isFinishing || activity!!.isDestroyed)) {
            if (mGiftPopup != null) {
                mGiftPopup!!.dismiss()
            }
        }
        setKeyboardShow(height > 0)
        val params: ViewGroup.MarginLayoutParams?
        if (height > 0) {
            params = getBinding()?.chatLayout?.layoutParams as? ConstraintLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = height + heightOffset
            }
            getBinding()?.chatLayout?.layoutParams = params
            scrollList()
            // The CP edit popup moves up 100dp while the keyboard is open and goes back to 0 when
            // it closes.
            editCpPop?.decorView?.translationY = -DensityUtils.dp2px(100f).toFloat()
        } else {
            // Zero or negative heights mean the keyboard is hidden. Their absolute value is kept
            // as the offset for the next positive height.
            heightOffset = abs(height)
            DebugLogger.info(TAG, "xHeight:$heightOffset")
            params =  getBinding()?.chatLayout?.layoutParams as? ConstraintLayout.LayoutParams?
            if (params != null) {
                params.bottomMargin = 0
            }
            getBinding()?.chatLayout?.layoutParams = params
            editCpPop?.decorView?.translationY = 0f
        }
    }

    override fun onPause() {
        // The live controller is released before super.onPause.
        liveController?.release()
        super.onPause()
        DebugLogger.info(TAG, "onPause")
        // Only the listener is detached, so the provider survives the pause. Keyboard changes
        // while paused no longer touch the layout, and onResume attaches the listener again.
        keyboardHeightProvider?.setKeyboardHeightListener(null)
    }

    override fun onResume() {
        super.onResume()
        // The provider is created and started only once. After that, onResume just attaches the
        // listener, and onWindowFocusChanged starts the provider again when focus returns.
        if (keyboardHeightProvider==null){
            keyboardHeightProvider = KeyboardHeightProvider(activity).also { it.start() }
        }
        keyboardHeightProvider?.setKeyboardHeightListener(this)
        DebugLogger.info(TAG, "onResume")
        presenter?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current girl is written under ARG_PARAM5.
        outState.putSerializable(ARG_PARAM5, girl)
        DebugLogger.info(TAG, "onSaveInstanceState-1")
    }

    override fun onStop() {
        // The presenter is asked to update the chat list only while the flag is set. reportAuthor
        // clears it for this author.
        if (isUpdateChatList) {
            presenter?.updateChatList()
        }
        presenter?.cancelLoad()
        super.onStop()
        DebugLogger.info(TAG, "onStop")
        hideGiftHintAnimation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter?.loadMessages(authorType)
        presenter?.refreshChatState(authorType)


        MmkvPreferences.getInstance().getInt(PrefKeys.getChatEnterKey(), 0)
        CommonConfig.getInstance().onEnterChat()

        initGiftPan()


        // A system message from the arguments is sent only if it is present and not blank.
        // sendSysMsg itself only rejects an empty string.
        if (arguments!=null && arguments!!.containsKey(SYSMSG) && !arguments?.getString(SYSMSG).isNullOrBlank()){

            val content = arguments?.getString(SYSMSG)
            if (content != null) {
                sendSysMsg(content)
            }

        }

    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            keyboardHeightProvider?.start()
        }
    }

    /**
     * 打开礼物tab
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("OPEN_NEW_LUCKY_GIFT")],
    )
    fun openGiftPopToTab(gift:String?){
        // The gift panel is not opened on tab 1 when this chat was entered from a live room.
        if (entranceType != ActivityEntryKeys.getRoomLive()) {
            openGiftPan(1)
        }
    }

    /**
     * PRIVILEGE_UPGRADE 权益升级
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("PRIVILEGE_UPGRADE")],
    )
    fun privilegeUpgrade(message: String) {
        presenter?.refreshPrivilege()
        presenter?.refreshChatState(authorType)
    }

    override fun refreshTranslatedMsg() {
        getBinding()?.list?.adapter?.notifyDataSetChanged()
    }

    override fun replaceMsg(itemList: MutableList<ChatItem>, needArrange: Boolean, isFirstLoadedMsg: Boolean) {
        // needArrange asks for a full reload instead of rendering the given items.
        if (needArrange) {
            ToastUtils.showIfDebug("need arrange again")
            presenter?.loadMessages(authorType)
        } else {
            if (itemList.size > 0) {
                if (checkLastMsgSendTime(itemList)) {
                    showGiftAnimation()
                }

                val adapter = getBinding()?.list?.adapter
                if (adapter != null) {
                    // This cast throws if the list adapter is not a ChatAdapter.
                    adapter as ChatAdapter
                    ThreadUtil.runOnMainThread { replaceMsgInList(adapter, itemList, this) }
                }
            }
            // The welcome check runs on the first load even when the item list is empty.
            if (isFirstLoadedMsg) {
                checkCreateWelcome()
            }
        }
        DebugLogger.error(TAG, "replaceMsg")
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("REPORT_AUTHOR")])
    fun reportAuthor(udid: String?) {
        // A null udid is ignored. Otherwise the event applies only if it matches authorId or
        // authorUdid.
        if (udid == null || udid != authorId && udid != authorUdid) {
            return
        }
        isUpdateChatList = false
    }

    fun resendCover(contentUri: String, path: String, chatItem: ChatItem) {
        ThreadUtil.runOnMainThread { resendCoverInFragment(this, chatItem, path, contentUri) }
    }

    fun resendVideoAndImage(videoPath: String, contentUri: String, chatItem: ChatItem) {
        ThreadUtil.runOnMainThread { resendVideoAndImageInFragment(this, chatItem, videoPath, contentUri) }
    }

    /**
     * 监听CP名字变化的消息，如果变化的消息来自当前Fragment的作者，则将CP名字相关内容发送给作者
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("SEND_CP_NICKNAME_MSG")])
    fun sendCpNickname(arg: Bundle?) {
        arg?.apply {
            val udid = getString(ARG_PARAM1)
            val outfitId = getInt(ARG_OUTFIT_ID)
            val outfitTime = getLong(ARG_OUTFIT_TIME)
            val girlAwardGems = getInt(ARG_GIRL_AWARD_GEMS)
            // Bus events for other authors are ignored, so only the fragment for that author sends
            // the CP nickname message.
            if (udid == authorId) {
                sendCpNickname(outfitTime, outfitId, girlAwardGems)
            }
        }
    }

    override fun sendLike() {
        // An empty hello sends nothing. A value other than "like" or "hello" still adds a message
        // of type "like", but leaves msgType, text and name unset.
        if (hello.isNotEmpty()) {
            presenter?.sendLike()
            val item = ChatItem()
            item.fromId = "-1"
            val contentModel = ChatContentModel()
            contentModel.setType("like")
            when (hello) {
                "like" -> {
                    item.msgType = "icon"
                    contentModel.setText("Hi," + authorNickName + "! I liked you! Could u be my girl?")
                    contentModel.name = GreetingKeys.getLike()
                }
                "hello" -> {
                    item.msgType = "icon"
                    contentModel.setText("Hi," + authorNickName + "! Nice to meet u!")
                    contentModel.name = GreetingKeys.getHello()
                }
            }
            val gson = CommonConfig.getInstance().getGson()
            // When getGson returns null, content is stored as null but the content model is still
            // attached.
            val jsonStr = gson?.toJson(contentModel)
            item.setContentModel(contentModel)
            item.content = jsonStr
            presenter?.addMessage(item)
            presenter?.notifyLikeSent()
        }
    }
    fun sendSysMsg(sysMsg: String) {
        if (sysMsg.isNotEmpty()) {
            val item = ChatItem()
            item.fromId = "-1"
            val contentModel = ChatContentModel()
            item.msgType = "text"
            contentModel.setType("text")
            contentModel.setText(sysMsg)
            val gson = CommonConfig.getInstance().getGson()
            val jsonStr = gson?.toJson(contentModel)
            item.setContentModel(contentModel)
            item.content = jsonStr
            presenter?.addMessage(item)
        }
    }



    fun setChatLayoutVisibility(visibility: Int) {
        // The hidden-chat author's layout is never made visible. Every other visibility value is
        // applied as given.
        if (visibility == View.VISIBLE && authorId == CommonConfig.getInstance().getHiddenChatAuthorId()) return
        getBinding()?.chatLayout?.visibility = visibility
    }
}
