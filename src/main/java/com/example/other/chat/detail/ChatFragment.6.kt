package com.example.other.chat.detail

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.KeyboardHelper
import com.example.config.MmkvPreferences
import com.example.config.PriceFormatter
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.UriPathUtil
import com.example.config.UserIdManager
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.Video
import com.example.config.view.CircleCropTransform
import com.example.other.chat.ChatAdapter
import com.example.other.chat.ChatTipAdapter
import com.tencent.bugly.crashreport.CrashReport
import h2.KeyboardHeightListener
import org.json.JSONObject
import app.constants.PrefKeys
import app.constants.VipPrivilegeKeys
import app.analytics.LogKeys

class ChatFragment : BaseViewPagerFragment(), ChatDetailView,
    KeyboardHeightListener {
    /**
     * gift use
     */
    private var giftPanDialog: GiftPanDialog2? = null
    lateinit var adapter: ChatTipAdapter
    private var girlDatas: Girl? = null
    private var momentsImageList: ArrayList<Video>? = null

    private var showGiftHintRb: Runnable? = null
    private var girl: Girl? = null
    private var presenter: ChatPresenter? = null

    private var chatId = 0

    /**
     * tap times of the hidden setting button, 10 quick taps trigger it
     */
    private var mHits = LongArray(10)
    private var index = 0


    /**
     * type: real, chatGirl or mock
     */
    private var authorId = "0"
    private var authorNickName = ""
    private var authorAvator = ""
    private var authorType = "mock"
    val PAGE_URL = ""
    private var replyMsgId: String? = null
    private var replyMsgStr: String? = null

    /**
     * 初始化头像
     */
    private fun initViewWithOutNet() {
        // Real authors get a cross-fade and default_icon on error. A blank avatar loads
        // default_icon directly. Every branch needs binding to be set.
        if ("real" == authorType) {
            if (authorAvator != null && !authorAvator.isBlank()) {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(authorAvator))
                    .error(R.drawable.default_icon)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            } else {
                ImageLoader2.with(AppManager.appContext)
                    .load(R.drawable.default_icon)
                    .error(R.drawable.default_icon)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            }
        } else if ("chatGirl" == authorType) {
            // The first entry of the girl's avatarList wins. authorAvator is used when girl, the
            // list or that URL is null. The full list goes along so the loader can retry with
            // other entries.
            val url: String? = girl?.avatarList?.get(0)?.getUrl() ?: authorAvator

            AvatarLoader.getInstance().loadAvatarWithRetry(
                url,  // 优先使用girl自身的头像
                authorId,
                girl?.avatarList,
                binding?.icon?.avatarIv!!,
                RequestOptions()
                    .error(R.drawable.error)
                    .skipMemoryCache(false)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade()
            )
        } else {
            // Mock authors load the same way but with no cross-fade and no error drawable.
            if (authorAvator != null && !authorAvator.isBlank()) {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(authorAvator))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            } else {
                ImageLoader2.with(AppManager.appContext)
                    .load(R.drawable.default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .into(binding?.icon?.avatarIv!!)
            }
        }
    }

    /**
     * Initialize an instance of a list popup menu
     *
     * @param v list view item
     */
    private fun initializeListPopupMenu(v: View, msg: ChatItem) {
        // Returns without a popup when the fragment is detached.
        val activity: Context = context ?: return

        val listPopupWindow = ListPopupWindow(
            activity, null,
            androidx.appcompat.R.attr.listPopupWindowStyle
        )


        val list = ArrayList<String>()
        list.add("Reply")

        val listAdapter = ArrayAdapter(
            activity,
            com.example.other.R.layout.layout_repley_text,
            list
        )

        // Moves the popup 6 dp further down from the anchor.
        listPopupWindow.verticalOffset += DensityUtils.dp2px(6f)

        // Bubbles 90 dp wide or narrower get the "_end" background.
        if (v.width <= DensityUtils.dp2px(90f)) {
            listPopupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.list_popup_window_chat_end
                )
            )
        } else {
            listPopupWindow.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.list_popup_window_chat
                )
            )
        }

        listPopupWindow.setAdapter(listAdapter)
        listPopupWindow.anchorView = v

        // item listener
        listPopupWindow.setOnItemClickListener { _, _, _, _ ->

            var msgContent: ChatContentModel? = null
            msgContent = ChatContentModel()
            try {
                // If parsing the message JSON fails, the earlier reply state is kept. The failure
                // is logged and reported, and the popup is dismissed either way.
                msgContent = CommonConfig.AccountManager.getInstance().gson!!
                    .fromJson(msg.content, ChatContentModel::class.java)
                replyMsgId = msg.chatId.toString()
                replyMsgStr = msgContent.text
                binding?.replyHintCl?.visibility = View.VISIBLE
                binding?.replyHintTv?.text = msgContent.text
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable("msg_error", msg.content, e)
                val ee = Throwable("chat msg:" + msg.content)
                CrashReport.postCatchedException(ee)
            }
            listPopupWindow.dismiss()
        }

        listPopupWindow.show()
    }

    /**
     * 最新消息插入,带延迟插入动画，让消息看起来是一条一条冒出来的
     */
    private fun insertLatestMsgDelayed(
        data: List<ChatItem>, adapter: RecyclerView.Adapter<*>,
        chatFragment: ChatFragment
    ) {
        for (i in data.indices) {
            // Message i is posted i seconds later, so three messages appear at 0 s, 1 s and 2 s.
            // Each one scrolls to the newest row after its own insert.
            ThreadUtil.runOnMainThreadDelayed({
                (adapter as ChatAdapter).insertMsg(data[i], false)
                var lastIndex = adapter.itemCount
                chatFragment.binding?.apply {
                    list?.scrollToPosition(lastIndex - 1)
                }
            }, i * 1000L)
        }
    }

    private fun handleLatestMsgInserted(
        data: List<ChatItem>, chatFragment: ChatFragment
    ) {
        if (data.size > 0) {
            if (chatFragment.checkLastMsgSendTime(data)) {
                chatFragment.showGiftAnimation()
            }

            chatFragment.binding?.list?.apply {
                this.adapter?.let {
                    val chatAdapter = it as ChatAdapter
                    chatAdapter.insertLatestMsg(data)
                    var lastIndex = chatAdapter.itemCount
                    chatFragment.binding?.apply {
                        list?.scrollToPosition(lastIndex - 1)
                    }
                }
            }
        }
        // This runs even when data is empty, so the welcome check happens on every call.
        chatFragment.checkCreateWelcome()
    }

    private fun runShowGiftHint(chatFragment: ChatFragment) {
        chatFragment.showGiftAnimation()
        // Cleared after running so the hint is not treated as still pending.
        chatFragment.showGiftHintRb = null
    }

    private fun updateHistoryAndScroll(
        adapter: RecyclerView.Adapter<*>,
        historyList: ArrayList<ChatItem>, chatFragment: ChatFragment
    ) {
        (adapter as ChatAdapter).updateHistoryMsg(historyList)
        var lastIndex = adapter.itemCount
        // Skips scrolling when the list is empty, because lastIndex - 1 would be -1.
        if (lastIndex > 0) {
            chatFragment.binding?.apply {
                list?.scrollToPosition(lastIndex - 1)
            }
        }
    }

    private fun insertMsgAndScroll(chatFragment: ChatFragment, msg: ChatItem, isSend: Boolean) {
        chatFragment.binding?.list?.apply {
            if (this == null) {
                return  // reference is null
            }

            // If no adapter is attached yet, the message is dropped without a scroll or an image
            // list refresh.
            if (this.adapter == null) {
                return
            }
            (chatFragment.binding?.list?.adapter as ChatAdapter)!!.insertMsg(
                    msg,
                    isSend
                )
            chatFragment.binding?.list?.apply {
                this.scrollToPosition(this.adapter!!.getItemCount() - 1);
            }

            // Sent messages can change the image set, so the image list is rebuilt after every
            // insert.
            chatFragment.updataImageList(chatFragment.girlDatas, chatFragment.momentsImageList)
        }
    }

    private fun onImagePicked(fragment: ChatFragment, images: List<Uri>) {
        // Only the first picked item is used.
        val uri = images[0]
        val cr = fragment.activity?.getContentResolver()
        // Accepts MIME types starting with either "image/" or "images/". Anything else falls
        // through, and videos get no handling.
        if (cr != null && (cr?.getType(uri)?.startsWith("image/") == true || cr?.getType(uri)
                ?.startsWith("images/") == true)
        ) {
            // The user's own account (uid or accountId) or the send-photo privilege takes the
            // decode and upload path behind a loading indicator.
            if (fragment.authorId == CommonConfig.AccountManager.getInstance()
                    .uid || fragment.authorId == CommonConfig.AccountManager.getInstance().accountId
                || PriceFormatter.hasPrivilege(VipPrivilegeKeys.getSendPhotoInMsg())
            ) {
                fragment.showLoading("")
                fragment.decodeAndUploadImg(uri)
            } else {
                // without the photo privilege the image message is built and sent on a pool thread
                ThreadUtil.runOnPoolThread {
                    val imgChatItem = ChatItem()
                    imgChatItem.msgType = "image"
                    // The sender id is "-1" on this locally built message.
                    imgChatItem.fromId = "-1"
                    //create chat content model（图片）
                    val msgContent = ChatContentModel()
                    val context = fragment.context
                    if (context != null) {
                        // If the path cannot be resolved, nothing is sent. If the context is gone,
                        // the message is still sent with no imageUrl.
                        val url = UriPathUtil.getRealPathFromUri(context, uri) ?: return@runOnPoolThread
                        msgContent.imageUrl = url
                    }
                    msgContent.type = "image"
                    //prepare message
                    val msgGson: String?
                    msgGson = CommonConfig.AccountManager.getInstance().gson?.toJson(msgContent)
                    imgChatItem.contentModel = msgContent
                    imgChatItem.content = msgGson
                    // prepareSend is called before sendMessage.
                    fragment.presenter?.prepareSend()

                    if ("real" == fragment.authorType) {
                    } else if ("chatGirl" == fragment.authorType) {
                    } else {
                    }
                    //send message
                    fragment.presenter?.sendMessage(imgChatItem)
                    // A CHAT task report follows every send. A JSON error only prints a stack
                    // trace.
                    val messageReportUrlParam = JSONObject()
                    try {
                        messageReportUrlParam.put("author_id_str", fragment.authorId)
                        messageReportUrlParam.put("page_url", fragment.PAGE_URL)
                        messageReportUrlParam.put(
                            LogKeys.getLocaleKey(),
                            fragment.girl?.getLocale()
                        )
                        UiLogHandler.instance.reportTask(
                            SensorsLogConst.Tasks.CHAT,
                            messageReportUrlParam
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (cr?.getType(uri)?.startsWith("video/") == true) {
            // videos are not handled
        }
    }

    /**
     * 连续点击10次（每次间隔不超过500ms）触发隐藏设置
     */
    private fun onDisplaySettingButton() {
        // Taps count toward one run only while each comes within 500 ms of the previous one. For
        // example, taps at 0, 400, 800 … 3600 ms make ten in a row and fire. A 600 ms gap restarts
        // the count, with that tap as the first.
        val currentTime = System.currentTimeMillis()
        // An all-zero first slot means no run is in progress. After a successful run the array is
        // cleared, so the next tap starts a fresh run here even though index is still 10.
        if (mHits[0] == 0L) {
            mHits[0] = currentTime
            index = 1
            return
        }
        if (currentTime - mHits[index - 1] > 500L) {
            index = 1
            mHits = LongArray(10)
            mHits[0] = currentTime
            return
        }
        // The tenth tap brings index to 10. The next line then fires before index can pass the end
        // of the array.
        mHits[index++] = currentTime
        if (index == 10) {
            ToastUtils.showToast("success")
            mHits = LongArray(10)
            // Turns on the hidden environment flag. It then copies the user id and the stored ad
            // key, one per line, to the clipboard.
            MmkvPreferences.getDefault()
                .putBoolean(PrefKeys.EnvKeys.getKey(), true)
            val activity = activity
            if (activity != null) {
                val systemText = UserIdManager.userId + "\n" +
                        MmkvPreferences.getDefault()
                            .getString(PrefKeys.AdKeysHolder.getAdKey())
                SystemUtil.copyText(systemText, activity)
            }
        }
    }

    /**
     * index picks the tab the gift panel opens on, 0 by default.
     */
    private fun openGiftPan(index: Int = 0) {
        val messageReportUrlParam = JSONObject()
        try {
            messageReportUrlParam.put(LogKeys.getActionKey(), "BUTTON")
            messageReportUrlParam.put(LogKeys.getTargetKey(), "gift")
            messageReportUrlParam.put(LogKeys.getTypeKey(), "REDIRECT")
            messageReportUrlParam.put("page_url", "Dialogue")
            messageReportUrlParam.put("author_id_str", authorId)
            UiLogHandler.instance.reportClick(messageReportUrlParam)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val activity = activity
        if (activity != null) {
            // The keyboard is hidden before the panel opens.
            KeyboardHelper.hideKeyboard(activity)
        }
        giftPanDialog?.updateCoins("")
        giftPanDialog?.index = index //设置打开tab
        giftPanDialog?.setGuardStatus(girl?.getGuardStatus() ?: "")
        giftPanDialog?.setGirl(girl)
        giftPanDialog?.setCgName(authorNickName)
        giftPanDialog?.cgAvatar = authorAvator
        // The panel shows only when the dialog exists and the fragment is attached to an activity.
        activity?.apply {
            giftPanDialog?.show(this.supportFragmentManager, "GiftPanDialog2 ChatFragment")
        }
    }

    private fun openMorePopup() {
        showEmojiPopu()
    }
}
