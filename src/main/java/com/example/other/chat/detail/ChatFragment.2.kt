package com.example.other.chat.detail

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.capture.MediaDirs
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.ImageUrlModel
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.dialog.gift.GiftDataFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.FragmentChatBinding
import com.qmuiteam.qmui.widget.popup.b_2
import java.io.File
import java.util.Locale
import keyboard.KeyboardHeightListener
import listener.TranscodeCallback
import app.constants.ContextProvider
import app.constants.GiftTypeKeys
import app.constants.GuardGirlTypes
import message.ChatMsgFactory
import org.json.JSONObject
import svga.SvgaLoader
import svga.SvgaVideoItem
import transcode.TranscodeBuilder

class ChatFragment : BaseViewPagerFragment(), ChatDetailView, KeyboardHeightListener{
    val TAG = ChatFragment::class.java.simpleName
    private var _binding: FragmentChatBinding? = null
    private val binding get() = _binding
    private var emojiPopup: b_2? = null

    var authorId: String? = "0"
    private var authorAvator: String? = ""
    private var authorType: String? = "mock"
    private var authorUdid: String? = ""
    private var replyMsgId: String? = null
    private var replyMsgStr: String? = null
    var girl: Girl? = null

    private fun decodeAndUploadImg(b: Uri) {
        val outputDir =
            MediaDirs.getTranscodeDir(AppContextHolder.getAppContext()) + File.separator
        try {
            /*在 callback 中处理 文件转换 的数据。如：onStart(),onError(),onSuccess()*/
            TranscodeBuilder.with(context).load(b)
                .setPosition(0)
                .setOutputDir(outputDir)
                /*一些处理数据的过滤条件：跳过空路径和 gif 文件*/
                .setFilter {
                    // The `!!` is reached only after the empty check has passed, so a null path
                    // never gets there. Matching ".gif" ignores case.
                    !TextUtils.isEmpty(it) &&
                        !it!!.lowercase(Locale.getDefault()).endsWith(".gif")
                }
                .callback(object : TranscodeCallback {
                    override fun onSuccess(file: File?) {
                        AppLogger.debug(TAG, file?.absolutePath + "")
                        // A null file becomes an empty path. The source Uri string is passed along
                        // with it.
                        uploadToAliYun(file?.path ?: "", b.toString())
                    }

                    override fun onError(e1: Throwable?) {
                        e1?.printStackTrace()
                        AppLogger.debug(TAG, "onError :" + e1)
                        ToastUtils.showToast("transcode img failed")
                        hideLoading()
                    }

                    override fun onStart() {
                        /*转码开始*/
                        ToastUtils.showIfDebug("start transcode")
                    }
                }).start() //开始转码

        } catch (e: Throwable) {
            // This catches failures while building or starting the transcode. Failures during the
            // transcode itself arrive in onError instead. Both paths hide the loading state.
            hideLoading()
            val err = "transcode img failed:" + e.localizedMessage
            ToastUtils.showToast(err)
            AppLogger.debug(TAG, err)
        }
    }

    private var emojiPopupDimiss = false
    /**
     * The flag and the rescale take effect at once, but the popup is dismissed 200 ms later on the
     * main thread. It therefore stays on screen during that window.
     */
    private fun dismissEmojiPopu() {
        emojiPopupDimiss = true
        reScaleEmoji()
        ThreadUtil.runOnMainThreadDelayed({
            emojiPopup?.dismiss()
        }, 200L)
    }

    private fun feedbackReply(chatMsg: ChatItem): Boolean {
        // Returns true only for the feedback author while feedback is offline. The user's message
        // is stored at once and a canned reply is inserted 1000 ms later. A false result leaves
        // sending to the caller.
        if (authorId == CommonConfig.getInstance().getFeedbackAuthorId()) {
            if (CommonConfig.getInstance().isFeedbackOnline()) {
                return false
            }
            chatMsg.dbAuthorId = authorId
            insertMsg(chatMsg, true)
            ThreadUtil.runOnMainThreadDelayed({
                val msg = ChatMsgFactory.createReplyMsg(null, replyMsgId, replyMsgStr)
                insertMsg(msg, false)
            }, 1000L)
            return true
        }
        return false
    }

    /**
     * authorId wins whenever it is non-empty, and authorUdid is used only as a fallback. For
     * example, authorId "" with udid "u1" gives "u1". If both are empty or null, the result is "".
     */
    private fun getAuthorUdidValue(): String {
        val currentAuthorId: String = this.authorId ?: ""
        if (!this.authorId.isNullOrEmpty()) {
            return this.authorId ?: ""
        }
        if (!authorUdid.isNullOrEmpty()) {
            return authorUdid ?: ""
        }
        return currentAuthorId
    }

    var giftPanDialog: GiftPanDialog2? = null

    internal fun initGiftPan() {
        // The dialog and its three listeners are created only once. Later calls reuse the same
        // instance unchanged.
        if (giftPanDialog == null) {
            giftPanDialog =
                GiftPanDialog2.newInstance(ContextProvider.get())
            giftPanDialog?.apply {
                setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                    override fun onGiftSelected(gift: GiftModel) {
                        // The panel stays open only for a new-style lucky gift that was sent, when
                        // no coin threshold is configured or the gift costs less than it. Every
                        // other case, including a failed send, closes the panel.
                        if (sendGift(gift, true) && gift.giftType == GiftTypeKeys.newLuckyType) {
                            //新版本幸运礼物 未达到配置的金币数时保持礼物窗口
                            if (CommonConfig.getInstance().getConfigData()?.hideGiftMenuMinCoins == null
                                || gift.coins < CommonConfig.getInstance().getConfigData()?.hideGiftMenuMinCoins!!
                            ) {
                                return
                            }
                        }
                        //其他情况 隐藏礼物窗口
                        giftPanDialog?.dismiss()
                    }
                })
            }
            giftPanDialog?.setRechargeClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The click report sits inside its own try, so a failure there still sets the
                    // page names and opens the recharge screen.
                    try {
                        val data = JSONObject().apply {
                            put(LogKeys.buttonId, "recharge")    //商品或按钮的唯一标识符
                            put(LogKeys.buttonType, "BUTTON")    //按钮类型
                            put(LogKeys.buttonAction, "OPEN")    //按钮操作
                            put("author_id_str", girl?.getAuthorId())    //虚拟女生ID
                            put("page_url", "Dialogue")    //页面名称
                            put("page_url_parameter", authorId)    //虚拟女生ID
                        }

                        UiLogHandler.getInstance().reportClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The page names are set before the recharge screen starts.
                    SensorLogReporter.setSecondPageName(UserSession.secondPageName)
                    SensorLogReporter.setFirstPageName(UserSession.firstPageName)
                    startActivity(Intent(activity, AddActivity::class.java))
                }
            })

            giftPanDialog?.setGuardClickListener(object : GiftDataFragment.GuardClickListener {
                override fun onGuardClick(showView: View?) {
                    val message = getString(R.string.click_guard_gift_toast)
                    ToastUtils.showToast(message)
                    // 触发守护操作的逻辑
                    clickGuard(showView, GuardGirlTypes.guardPrivilege)
                }
            })
        }
    }

    private fun initIcon(imageview: ImageView) {
        // A null or empty avatar list always shows the default icon, even for a "real" author
        // whose authorAvator is set.
        if (!girl?.avatarList.isNullOrEmpty()) {
            if ("real" == authorType) {
                // For "real" authors only authorAvator is used, and the default icon is shown when
                // it is blank.
                val target: ViewTarget<ImageView, Drawable> = if (!authorAvator.isNullOrBlank()) {
                    ImageLoader2.with(AppContextHolder.getAppContext())
                        .load(ImageUrlModel(authorAvator))
                        .error(R.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                        .into(imageview)
                } else {
                    ImageLoader2.with(AppContextHolder.getAppContext())
                        .load(R.drawable.default_icon)
                        .error(R.drawable.default_icon)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                        .into(imageview)
                }
            } else {
                // The fallback order is: first avatar with retry, then authorAvator, then the
                // assistant icon, and finally the default icon.
                if (!girl?.avatarList.isNullOrEmpty() && !girl?.avatarList?.get(0)?.url.isNullOrEmpty()) {
                    AvatarLoader.getInstance().loadAvatarWithRetry(
                        girl?.avatarList?.get(0)?.url ?: authorAvator,
                        authorId,
                        girl?.avatarList,
                        imageview,
                        RequestOptions()
                            .error(R.drawable.error)
                            .skipMemoryCache(false)
                            .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL),
                        DrawableTransitionOptions.withCrossFade()
                    )
                } else if (!authorAvator.isNullOrBlank()) {
                    ImageLoader2.with(AppContextHolder.getAppContext())
                        .load(ImageUrlModel(authorAvator))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                        .into(imageview)
                } else if (authorId == CommonConfig.getInstance().getAssistantId()) {
                    ImageLoader2.with(AppContextHolder.getAppContext())
                        .load(R.drawable.icon_assistant_circle)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                        .error(R.drawable.icon_assistant_circle)
                        .into(imageview)

                } else {
                    ImageLoader2.with(AppContextHolder.getAppContext())
                        .load(R.drawable.default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                        .into(imageview)
                }
            }
        } else {
            ImageLoader2.with(AppContextHolder.getAppContext())
                .load(R.drawable.default_icon)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(CircleCropTransform(AppContextHolder.getAppContext()))
                .error(R.drawable.default_icon)
                .into(imageview)
        }
    }

    private fun hideGiftPan() {
        // Dismiss only while the dialog is attached to a fragment manager, which means it has been
        // shown and not yet removed.
        if (giftPanDialog?.fragmentManager != null) {
            giftPanDialog?.dismiss()
        }
    }

    private fun hideInputing() {
        // The nickname is shown again before the typing animation is paused and hidden.
        showNickname(girl)
        binding?.lavInputing?.pauseAnimation()
        binding?.lavInputing?.visibility = View.GONE
    }

    private val hideInputingRunnable = Runnable {
        hideInputing()
    }
    private fun hideStrategyMsgLayout() {
        // The strategy layout keeps its space as INVISIBLE, while the say-hi layout collapses as
        // GONE.
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.INVISIBLE
        binding?.sayHelloReplyInc?.clSendSayHi?.visibility = View.GONE
        setChatLayoutVisibility(View.VISIBLE)
        msgTipShow()
        pauseSayHiHandAnim()
    }
    private fun initAnim() {
        // The hand animation starts only after a successful decode. On failure the view is left
        // without a video item.
        SvgaLoader(context).decodeFromAssets("say_hi.svga",object : SvgaLoader.SvgaLoadCallback {
            override fun onSuccess(videoItem: SvgaVideoItem) {
                binding?.sayHelloReplyInc?.svgaIvHand?.setVideoItem(videoItem)
                showSayHiHandAnim()
            }

            override fun onFailure() {

            }
        })
    }
}
