/*
 * Shows one chat or group-chat media item (picture or video) full screen and handles paying to see
 * locked content. onCreate reads the Intent extras, then loadMedia parses the item's JSON content,
 * sets up the group-chat header and, for group-chat content whose author is not guarded and whose
 * lock type is free or buy, a blurred cover with two unlock buttons. Pictures load through Glide
 * with loadImagerListener, and videos are set up in playVideo. Coin unlocks go through
 * clickCoinsUnlock, guard purchases through clickGuard, and a locked chat video pauses at a
 * preview limit and calls buy. loadMedia sets the shared flags videoUnlock, needUnlock, startPlay
 * and PAGE_URL, and the click, progress and finish handlers read them.
 */
package com.example.other

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.AvatarLoader
import com.example.coin.ui.add.AddVipActivity
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.AnimFileManager
import com.example.config.base.BasePayActivity
import com.example.config.MmkvPreferences
import com.example.config.databinding.LayoutExclusiveContentBinding
import com.example.config.AppLogger
import com.example.config.CacheKeyGlideUrl
import com.example.config.ChannelInfo
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.SkuModel
import com.example.config.AppManager
import com.example.config.PayUtils
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ImageLoader2
import com.example.config.view.BuyGuardGirlPopup
import com.example.config.view.BuyEasyPopupNew
import jp.wasabeef.glide.transformations.BlurTransformation
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.ActivityImageBinding
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tencent.bugly.crashreport.CrashReport
import app.network.ApiProvider
import app.analytics.LogKeys
import app.analytics.UserSession
import app.analytics.ResultKeys
import app.constants.EventKeys
import app.constants.MediaTypeKeys
import app.constants.PayModeKeys
import app.constants.StatusLabels
import app.constants.PrefKeys
import app.constants.GuardGirlTypes
import app.constants.VipPrivilegeKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class ChatImageActivity() : BasePayActivity() {
    /**
     * Free unlocks left, from ARG_UNLOCK_COUNT. When it is above zero, clickCoinsUnlock skips the
     * coin check and records a cost of 0.
     */
    var remainFreeUnlockCount = 0
    /**
     * Page name handed to showVideoCallNewPopup when the user lacks the save privilege.
     */
    val page_url = "ChatImage"
    @JvmField
    var binding: ActivityImageBinding? = null
    /**
     * Caller's origin from the arg_source extra. It is compared with chat and GroupChat to decide
     * load-error reporting, the group header, which URL is shown, download visibility and whether
     * the preview limit applies.
     */
    var source = ""
    /**
     * Item from the "data" extra. onCreate finishes early when it is null, so the rest of the
     * class uses data!!.
     */
    var data: ChatItem? = null
    /**
     * Parsed from data.content in loadMedia. It stays null if parsing fails, and every use then
     * falls back through ?. to defaults.
     */
    var content: ChatContentModel? = null
    var girl: Girl? = null
    private var buyTip: AppCompatTextView? = null
    /**
     * True when the parsed content reports itself locked, and false when content is null. finish
     * reads it together with videoUnlock.
     */
    var needUnlock = false
    /**
     * Lock type from ARG_LOCK_TYPE. It is matched against PayModeKeys free and buy to pick the
     * overlay text and the lock_type that unlockLog records.
     */
    var lockType = ""
    /**
     * Popup most recently built by showBuyVipAndCoins.
     */
    var buyVipAndCoinPopup: BuyEasyPopupNew? = null
    /**
     * Starts as the opposite of isLocked, but is false when content is null. Example: locked
     * content gives needUnlock true and videoUnlock false. Once buy's paid path sets videoUnlock
     * to true, the preview limit stops pausing playback and finish returns the item.
     */
    var videoUnlock = false
    var previousPage = ""
    /**
     * From ARG_VIDEO_CALL. It controls the video-call buttons, which only the group-chat branch
     * shows.
     */
    var isVideoCall = false
    /**
     * Read once when the activity is constructed. The unlock overlay appears only when this list
     * is non-empty, and clickGuard offers its first SKU.
     */
    private var guardList: ArrayList<SkuModel>? = PayUtils.getGuardSkuList()
    private var videoCallPopu: BuyEasyVipPopup? = null
    /**
     * Bound only when the exclusive-content stub is inflated. It stays null otherwise, so calls on
     * the overlay do nothing.
     */
    var exclusiveBinding: LayoutExclusiveContentBinding? = null
    /**
     * loadMedia clears this when it shows the unlock overlay. playVideo then builds the player
     * without starting it, and the unlock success handlers start playback instead.
     */
    var startPlay = true
    /**
     * "fans_work" by default and "work_view" in group chat. It is used as the page name in click
     * logs, consume records and the video-call intent.
     */
    var PAGE_URL = "fans_work"
    var loadImagerListener: RequestListener<Drawable> = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Only the direct chat source reports failed loads, sending the message id, masked
            // user id and image URL.
            if (source == chat) {
                ApiProvider.reportLoadError(
                    "message",
                    data?.id,
                    ChannelInfo.getMaskedUserId(),
                    "" + content?.imageUrl, ""
                )
            }
            // The error drawable here is R.drawable.error.
            binding?.img?.setImageResource(R.drawable.error)
            // Returning true tells Glide the failure is handled, so Glide does not touch the target
            // and the error image set just above stays.
            return true
        }

        // Called by Glide when the picture finishes loading.
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning true below stops Glide from setting the target itself, so this line is
            // what puts the picture on screen. saveImage later reads this drawable back as a
            // BitmapDrawable.
            binding?.img?.setImageDrawable(resource)
            return true
        }

    }

    /**
     * Reads the launch extras, closes at once if the item is missing, and otherwise loads the
     * media and wires the back button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        supportActionBar?.hide()
        // Missing string extras default to "", so string comparisons later never meet null.
        source = intent.getStringExtra(SOURCE) ?: ""
        // as? yields null for an absent extra or one of another type, and either case leads to the
        // early finish below.
        data = intent.getSerializableExtra("data") as? ChatItem
        girl = intent.getSerializableExtra(GIRL_ARG) as? Girl
        lockType = intent.getStringExtra("ARG_LOCK_TYPE") ?: ""
        remainFreeUnlockCount = intent.getIntExtra("ARG_UNLOCK_COUNT", 0)
        previousPage = intent.getStringExtra("ARG_PREVIOUS_PAGE") ?: ""
        isVideoCall = intent.getBooleanExtra("ARG_VIDEO_CALL", false)
        // At this point needUnlock is still false, so the overridden finish sets no result. The
        // return keeps loadMedia from reaching data!! with null.
        if (data == null) {
            ToastUtils.showToast("wrong data")
            finish()
            return
        }
        loadMedia()
        binding?.backImage?.singleClick {
            finish()
        }
    }

    /**
     * Parses the item's content, builds the group-chat header and any unlock overlay, derives the
     * lock flags, and then shows either a picture or a video depending on msgType.
     */
    private fun loadMedia() {
        try {
            // A parse error is logged and leaves content null. The code below still runs, and
            // every field falls back to its default.
            content = CommonConfig.AccountManager.getInstance().gson!!.fromJson(
                data!!.content,
                ChatContentModel::class.java
            )
        } catch (e: Exception) {
            AppLogger.errorWithThrowable("msg_error", data?.content, e)
        }
        // Group chat shows a header with the author's text and icon and may show the unlock
        // overlay. Other sources hide that header.
        if (source == GroupChat) {
            PAGE_URL = "work_view"
            binding?.contentCl?.visibility = View.VISIBLE
            if (content?.text.isNullOrEmpty()) {
                binding?.contentTips?.visibility = View.GONE
                binding?.girlIcon?.visibility = View.GONE
            } else {
                // The author icon uses the first avatarList entry, falling back to avatar and then
                // to "". It is circle-cropped and uses a blurred placeholder.
                binding?.contentTips?.text = ": ${content?.text}"
                ImageLoader2.with(this).load(
                    CacheKeyGlideUrl(
                        girl?.avatarList?.getOrNull(0)?.url
                            ?: girl?.avatar ?: "")
                )
                    .placeholder(R.drawable.girl_blur_round)
                    .error(R.drawable.girl_blur_round)
                    .transform(CircleCropTransform(this)).into(binding?.girlIcon!!)
            }
            // msgType is overwritten with the parsed resourceType, so the media branch below
            // follows the content JSON. If content is null, msgType becomes null and no branch
            // matches.
            data?.msgType = content?.resourceType
            if (isVideoCall) {
                binding?.videoCallBtn?.visibility = View.VISIBLE
                binding?.videoCallTv?.visibility = View.VISIBLE
            } else {
                binding?.videoCallBtn?.visibility = View.GONE
                binding?.videoCallTv?.visibility = View.GONE
            }
            binding?.videoCallBtn?.singleClick {
                toVideoCall()
            }
            binding?.videoCallTv?.singleClick {
                toVideoCall()
            }
            // Shows the overlay only when guard SKUs exist, the author's guardStatus is not
            // opened, and the lock type is free. A null girl also passes the guard check, because
            // null differs from opened. Example: guardStatus opened falls through to the final
            // else branch, which hides lockImage.
            if (!guardList.isNullOrEmpty() && girl?.guardStatus != StatusLabels.getOpened() && lockType == PayModeKeys.getFree()) {
                // Playback waits until an unlock succeeds.
                startPlay = false
                // inflate is called from only one of the branches in this chain, so the stub is
                // inflated at most once per loadMedia call.
                binding?.exclusiveCl?.inflate()?.let {
                    exclusiveBinding = LayoutExclusiveContentBinding.bind(it)
                }
                exclusiveBinding?.topTv?.text =
                    this.resources.getString(R.string.exclusive_content_btn)
                exclusiveBinding?.topIv?.setImageResource(R.drawable.icon_unlock_fans_contents)
                exclusiveBinding?.bottomTv?.text =
                    this.resources.getString(R.string.guard_her_unlock_all_str)
                exclusiveBinding?.bottomIv?.setImageResource(R.drawable.icon_urge_fans_content_guard)
                exclusiveBinding?.topBtn?.singleClick {
                    clickCoinsUnlock()
                }
                exclusiveBinding?.bottomBtn?.singleClick {
                    clickGuard()
                }
                // The cover is drawn behind the overlay with BlurTransformation(20, 3), through
                // the application context.
                binding?.lockImage?.let {
                    ImageLoader2.withApp(AppManager.appContext).load(
                        CacheKeyGlideUrl(
                            content?.cover ?: ""
                        )
                    )
                        .placeholder(R.drawable.blur1)
                        .error(R.drawable.blur1)
                        .transform(BlurTransformation(20, 3))
                        .into(it)
                    it.singleClick {

                    }
                }
            } else if (!guardList.isNullOrEmpty() && girl?.guardStatus != StatusLabels.getOpened() && lockType == PayModeKeys.getBuy()) {
                startPlay = false
                binding?.exclusiveCl?.inflate()?.let {
                    exclusiveBinding = LayoutExclusiveContentBinding.bind(it)
                }
                // msgType was set just above, so the price shown is coinsPerImage for pictures and
                // coinsPerVideo for anything else.
                exclusiveBinding?.topTv?.text =
                    this.resources.getString(
                        R.string.exclusive_content_btn1,
                        if (data!!.msgType == MediaTypeKeys.getPicture()) CommonConfig.AccountManager.getInstance().coinsPerImage.toString() else CommonConfig.AccountManager.getInstance().coinsPerVideo.toString()
                    )
                exclusiveBinding?.topIv?.setImageResource(R.drawable.icon_unlock_fans_contents)
                exclusiveBinding?.bottomTv?.text =
                    this.resources.getString(R.string.guard_her_unlock_all_str)
                exclusiveBinding?.bottomIv?.setImageResource(R.drawable.icon_urge_fans_content_guard)
                exclusiveBinding?.topBtn?.singleClick {
                    clickCoinsUnlock()
                }
                exclusiveBinding?.bottomBtn?.singleClick {
                    clickGuard()
                }
                binding?.lockImage?.let {
                    ImageLoader2.withApp(AppManager.appContext).load(
                        CacheKeyGlideUrl(
                            content?.cover ?: ""
                        )
                    )
                        .placeholder(R.drawable.blur1)
                        .error(R.drawable.blur1)
                        .transform(BlurTransformation(20, 3))
                        .into(it)
                    it.singleClick {

                    }
                }
            } else {
                // Guarded authors, an empty guard list or another lock type get no overlay.
                binding?.lockImage?.visibility = View.GONE
            }
        } else {
            binding?.contentCl?.visibility = View.GONE
        }
        // Example: isLocked false gives videoUnlock true and needUnlock false. A null content
        // gives false for both, because the fallbacks differ.
        videoUnlock = !(content?.isLocked() ?: true)
        needUnlock = content?.isLocked() ?: false
        when (data!!.msgType) {
            "text" -> {

            }

            // Both the MediaTypeKeys picture value and the literal "image" take this path.
            MediaTypeKeys.getPicture(), "image" -> {
                AppLogger.debug("test", "${content?.imageUrl}")
                binding?.player?.visibility = View.GONE
                binding?.img?.visibility = View.VISIBLE
                // Group chat shows the cover image and hides download. Chat shows imageUrl and
                // offers download.
                val url = if (source == GroupChat) {
                    binding?.ivDownload?.visibility = View.GONE
                    content?.cover ?: ""
                } else {
                    binding?.ivDownload?.visibility = View.VISIBLE
                    content?.imageUrl ?: ""
                }
                // URLs starting with "http" load through CacheKeyGlideUrl and get the download
                // click. Any other string is treated as a local file path, and this branch
                // attaches no download click.
                if (url.startsWith("http")) {

                    ImageLoader2.withApp(AppManager.appContext).load(
                        CacheKeyGlideUrl(url)
                    ).listener(loadImagerListener).into(binding?.img!!)
                    binding?.ivDownload?.singleClick {
                        saveImage(this)
                    }
                } else {
                    val file = File(url)
                    ImageLoader2.withApp(AppManager.appContext).load(file)
                        .listener(loadImagerListener).into(binding?.img!!)
                }


            }

            "video" -> {
                // Download is offered only for content that is already unlocked and outside group
                // chat.
                if (videoUnlock && source != GroupChat) {
                    binding?.ivDownload?.visibility = View.VISIBLE
                } else {
                    binding?.ivDownload?.visibility = View.GONE
                }
                GSYVideoType.setShowType(4)
                // The player is shown and the image view is hidden.
                binding?.player?.visibility = View.VISIBLE
                binding?.img?.visibility = View.GONE
                val gsyVideoOptionBuilder = GSYVideoOptionBuilder()
                // Player setup is posted through ThreadUtil rather than run inline. The builder is
                // created here and filled in playVideo.
                ThreadUtil.post { playVideo(this, gsyVideoOptionBuilder) }
            }
        }
    }

    /**
     * Unlocks a fans-content item with a free unlock or coins. With neither available, it logs a
     * failure and opens the buy popup.
     */
    private fun clickCoinsUnlock() {
        content?.let { content ->
            val item = Girl.FansContentBean()
            item.id = content.fansContentId.toString()
            item.resourceType = this.content!!.resourceType
            // The coin check uses the image key for pictures and the video key otherwise. Example:
            // remainFreeUnlockCount 2 skips the check entirely.
            if (remainFreeUnlockCount > 0 || CommonConfig.AccountManager.getInstance().isCoinsEnough(
                    if (item.resourceType == MediaTypeKeys.getPicture()) "unlockFansContentImageCoins" else "unlockFansContentVideoCoins"
                )
            ) {
                // item.id is content.fansContentId as a string, so parseInt receives its decimal
                // form.
                ApiProvider.getApi().unlockFansContent(
                    Integer.parseInt(
                        item.id ?: "-1"
                    )
                )
                    .subscribeOn(
                        Schedulers.io()
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // On code 0 the id is stored as true under the CacheKey MMKV store, the
                        // overlay is hidden, a video starts playing, and the activity posts
                        // UPDATE_UNLOCK_FANS_CONTENTS_SUCCESS with the item for other listeners.
                        if (it.code == 0) {
                            MmkvPreferences.getOrCreate(
                                PrefKeys.CacheKey
                            ).putBoolean(item.id.toString(), true)
                            binding?.lockImage?.visibility = View.GONE
                            exclusiveBinding?.exclusiveCl?.visibility = View.GONE
                            if (item.resourceType == MediaTypeKeys.getVideo()) {
                                binding?.player?.startPlayLogic()
                            }
                            RxBus.get()
                                .post("UPDATE_UNLOCK_FANS_CONTENTS_SUCCESS", item)
                            unlockLog(ResultKeys.getSuccess())
                            val consumeLogModel = ConsumeLogModel()
                            consumeLogModel.girlUdid = girl?.udid ?: ""
                            consumeLogModel.girlCountry = girl?.locale ?: ""
                            consumeLogModel.source_channel = EventKeys.fansWork
                            // Records the cost: 0 when a free unlock was available, coinsPerImage
                            // for pictures, and coinsPerVideo otherwise.
                            consumeLogModel.num =
                                if (remainFreeUnlockCount > 0) 0 else if (item.resourceType == MediaTypeKeys.getPicture()) CommonConfig.AccountManager.getInstance().coinsPerImage else CommonConfig.AccountManager.getInstance().coinsPerVideo
                            consumeLogModel.trigger_page =
                                PAGE_URL
                            consumeLogModel.previous_page =
                                previousPage
                            SensorLogReporter.reportConsume(
                                consumeLogModel
                            )
                        } else {
                            // A non-zero server code logs failure and shows the server message, if
                            // any.
                            unlockLog(ResultKeys.getFailed())
                            it.msg?.let { it1 -> ToastUtils.showToast(it1) }
                        }
                    }, {
                        // Network or parsing errors also log failure and show the throwable's
                        // message.
                        unlockLog(ResultKeys.getFailed())
                        it.message?.let { it1 -> ToastUtils.showToast(it1) }
                    })
            } else {
                // Not enough coins and no free unlocks. The buy popup is anchored to the bottom of
                // the decor view and receives the CoinsPop callback classes defined below.
                unlockLog(ResultKeys.getFailed())

                ViewUtils.createBuyPopup(
                    this,
                    "fans_work",
                    1,
                    0,
                    "",
                    CoinsPopClickCallback(),
                    CoinsPopDismissListener(),
                    CoinsPopBuyCallback(),
                    bt_string = "",
                    vip_notify_string = "",
                    coins_notify_string = "",
                    buy_reason = "fans_content",
                    author_id = girl?.udid ?: "",
                    icon_url = girl?.avatarList?.getOrNull(0)?.url ?: girl?.avatar
                    ?: "",
                    desc = "",
                    action_str = "",
                    chat_id = -1
                )?.onShowAsDropDown(
                    window?.decorView,
                    Gravity.BOTTOM,
                    0,
                    0
                )
            }
        }
    }

    /**
     * Logs the guard click, then offers the first guard SKU in a popup. When window is null, as it
     * is from the overlay button, the popup anchors to the decor view.
     */
    private fun clickGuard(window: View? = null) {
        // Logging failures are printed and swallowed, so the purchase popup still opens.
        try {
            val jsonObject = JSONObject()
            jsonObject.put(LogKeys.getUdidKey(), girl?.udid)
            jsonObject.put(LogKeys.localeKey(), girl?.locale)
            jsonObject.put(LogKeys.pageUrlKey, PAGE_URL)
            jsonObject.put(LogKeys.previousPageKey(), previousPage)
            jsonObject.put(LogKeys.lockTypeKey, "locked")
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_unlockwork_guard, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val list = guardList
        // With no guard SKUs there is nothing to sell, so only the click log is sent.
        if (list.isNullOrEmpty()) {
            return
        }
        ViewUtils.createGuardPopup(
            this, list[0], "fans_work", "-1", object : BillingRepository.BuyCallBack {
                override fun buySuccess(type: Int) {
                    // On success the author is marked as guarded locally, the overlay is hidden, a
                    // video starts, and UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS is posted on RxBus.
                    girl?.guardStatus = StatusLabels.getOpened()
                    binding?.lockImage?.visibility = View.GONE
                    this@ChatImageActivity.exclusiveBinding?.exclusiveCl?.visibility = View.GONE
                    if (content?.resourceType == MediaTypeKeys.getVideo()) {
                        binding?.player?.startPlayLogic()
                    }
                    RxBus.get().post("UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS", "")
                }

                override fun buyFailed(reason: String) {

                }
            }, girl = girl!!, udid = girl?.udid ?: "",
            source = "guard_girl", clickCallBack = ChatImageCallback(),
            buyTypr = GuardGirlTypes.GuardGirl
        )?.let { popup ->
            if (window == null) {
                this.window?.decorView?.let {
                    popup.onShowAsDropDown(it, Gravity.BOTTOM, 0, 0)
                }
            } else {
                popup.onShowAsDropDown(window, Gravity.BOTTOM, 0, 0)
            }

        }
    }

    /**
     * Saves the displayed picture for users with the save-photos privilege. Other users see an
     * unlock hint that leads to the VIP page.
     */
    private fun saveImage(context: Context) {
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.getSavePhotos())) {
            val jsonObject = JSONObject()
            jsonObject.put(LogKeys.getUdidKey(), girl?.udid)
            jsonObject.put(LogKeys.localeKey(), girl?.locale)
            jsonObject.put(LogKeys.LABEL_CG_LIBRARY, girl?.cgLibrary)
            try {
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.download_picturevideo, jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only a BitmapDrawable yields a bitmap. Any other drawable type makes the save
            // silently do nothing, though the download event has already been logged.
            val imageBitmap = (binding?.img?.drawable as? BitmapDrawable)?.bitmap
            if (null != imageBitmap) {
                ToastUtils.showToastRes(R.string.saving)
                // Writing the bitmap runs on a pool thread, so the "saving" toast appears first
                // and "save_success" follows afterwards.
                ThreadUtil.runOnPoolThread {
                    AnimFileManager.saveBitmap(context, imageBitmap)
                    ToastUtils.showToastRes(R.string.save_success)
                }
            }
        } else {
            // The hint uses the first avatar, or avatar, or "". Its action opens AddVipActivity
            // through showVideoCallNewPopup.
            PopuWindowsHint.showUnlockPopu(this, girl?.avatarList?.getOrNull(0)?.url ?: girl?.avatar
            ?: "", {
                showVideoCallNewPopup(page_url)
            })
        }
    }

    /**
     * Does nothing without a playUrl. Otherwise it wires download, configures and binds the
     * player, adds the preview limit, and starts playback unless startPlay was cleared.
     */
    private fun playVideo(
        context: Context,
        gsyVideoOptionBuilder: GSYVideoOptionBuilder
    ) {
        if (null != content?.playUrl) {
            binding?.ivDownload?.singleClick {
                downloadVideo(context)
            }
            // Plays from the URL with caching while playing, no looping, no wifi tip, no touch
            // gestures and no auto-rotate, and releases when audio focus is lost.
            gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setUrl(content?.playUrl)
                .setCacheWithPlay(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setPlayTag("test")
                .setShowFullAnimation(false)
                .setNeedShowWifiTip(false)
                .setNeedLockFull(false)
                .setLooping(false)
                .setThumbPlay(true)
                .setReleaseWhenLossAudio(true).build(
                    binding?.player!!
                )
            binding?.player?.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                // A locked video stops at the preview limit and asks to buy
                if (!videoUnlock && currentPosition >= CommonConfig.AccountManager.getInstance().unlockThreshold && source != GroupChat) {
                    binding?.player?.onVideoPause()
                    // buy re-parses the item, shows the price popup, and sets videoUnlock on
                    // payment so this check stops firing. Closing that popup finishes the
                    // activity.
                    buy(data!!)
                }
            }
            // PlayErrorHandler receives the player callbacks, and each override in it has an empty
            // body.
            binding?.player?.setVideoAllCallBack(
                PlayErrorHandler(
                    this
                )
            )
            // startPlay is false while the unlock overlay is shown. The unlock handlers call
            // startPlayLogic themselves.
            if (startPlay) {
                binding?.player!!.startPlayLogic()
            }
        }
    }

    /**
     * Same privilege gate and logging as saveImage, but saves the video from playUrl.
     */
    private fun downloadVideo(context: Context) {
        if (PayUtils.hasPrivilege(VipPrivilegeKeys.getSavePhotos())) {
            val jsonObject = JSONObject()
            jsonObject.put(LogKeys.getUdidKey(), girl?.udid)
            jsonObject.put(LogKeys.localeKey(), girl?.locale)
            jsonObject.put(LogKeys.LABEL_CG_LIBRARY, girl?.cgLibrary)
            try {
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.download_picturevideo, jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ToastUtils.showToastRes(R.string.saving)
            ThreadUtil.runOnPoolThread {
                // playUrl was non-null when this click was wired in playVideo, which is what the
                // !! relies on.
                AnimFileManager.saveVideo(context, content?.playUrl!!)
                ToastUtils.showToastRes(R.string.save_success)
            }
        } else {
            PopuWindowsHint.showUnlockPopu(this, girl?.avatarList?.getOrNull(0)?.url ?: girl?.avatar
            ?: "", {
                showVideoCallNewPopup(page_url)
            })
        }
    }


    /**
     * Called after a video unlock, from buy's paid path and from UnlockVideoBuyCallback.
     */
    fun updateLockedMsg(msg: ChatItem) {
    }

    fun getVideoCallPopu(): BuyEasyVipPopup? {
        return null
    }

    fun setVideoCallPopu(popup: BuyEasyVipPopup?) {
    }

    override fun onPause() {
        // Pauses playback before the base class handles the pause, so video stops whenever the
        // screen leaves the foreground.
        binding?.player?.onVideoPause()

        super.onPause()

    }

    override fun onResume() {

        super.onResume()

    }


    /**
     * Returns the item to the caller with result code 232 only when the content started locked,
     * was unlocked here, and did not come from group chat.
     */
    override fun finish() {
        if (needUnlock && videoUnlock && source != GroupChat) {
            val intent = Intent()
            intent.putExtra("result", data)
            this.setResult(232, intent)
        }
        super.finish()
    }

    /**
     * RxBus subscription for the COIN_OUT_POP tag, delivered on the main thread.
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("COIN_OUT_POP")]
    )
    fun openCoinFinishPop(action: String) {
        // Acts only while the activity is in front, then calls the no-argument openCoinFinishPop.
        if (isFront) {
            openCoinFinishPop()
        }

    }

    override fun onDestroy() {
        // All video players are released before the base teardown, and SWIPE_CARD2_REPLAY is
        // posted after it.
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
        super.onDestroy()
        RxBus.get().post("SWIPE_CARD2_REPLAY", "")
    }

    /**
     * Shows a non-cancelable dialog with the error text and an OK button that dismisses it. A
     * failure to show the dialog is swallowed.
     */
    private fun showBuyFailedPopup(activity: ChatImageActivity, errorInfo: String) {
        val dialog = Dialog(activity)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.popu_success, null)
        dialog.setContentView(dialogView)
        try {
            dialog.show()
        } catch (e: Throwable) {
        }
        dialog.setCancelable(false)
        dialogView.findViewById<TextView>(com.example.other.R.id.buy_number_et).text = errorInfo
        dialogView.findViewById<TextView>(com.example.other.R.id.ok).singleClick {
            dialog.dismiss()
        }
    }

    /**
     * Same layout as the failure dialog, but the whole setup sits in one try, so any error skips
     * the dialog silently.
     */
    private fun showSuccessPopupInternal(activity: ChatImageActivity, content: String) {
        try {
            val builder = Dialog(activity)
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.popu_success, null)
            builder.setContentView(dialogView)
            builder.show()
            builder.setCancelable(false)
            val mPopupWindow = builder
            dialogView.findViewById<TextView>(com.example.other.R.id.buy_number_et).text = content
            dialogView.findViewById<TextView>(com.example.other.R.id.ok).singleClick {
                mPopupWindow.dismiss()
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Points the sensor page names at the last and current pages, then opens AddVipActivity with
     * the save-photos privilege key.
     */
    private fun showVideoCallNewPopup(pageurl: String) {
        SensorLogReporter.setSecondPageName(UserSession.getLastPage())
        SensorLogReporter.setFirstPageName(UserSession.currentPage())
        val intent = Intent(this, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getSavePhotos())
        startActivity(intent)
    }

    /**
     * Logs a redirect click, sets every sensor page name from previousPage and PAGE_URL, then
     * opens PlayVideoNewActivity for the author with video -1.
     */
    private fun toVideoCall() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
            jsonObject.put(LogKeys.elementNameKey(), "video_call")
            jsonObject.put(LogKeys.actionTypeKey(), "REDIRECT")
            jsonObject.put("page_url", PAGE_URL)
            jsonObject.put("author_id_str", girl?.udid ?: "")
            jsonObject.put(LogKeys.localeKey(), girl?.locale ?: "")
            jsonObject.put(LogKeys.lastPageKey(), previousPage)
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorLogReporter.setSecondPageName(previousPage)
        SensorLogReporter.setFirstPageName(PAGE_URL)
        SensorLogReporter.setPreviousPageDefault(previousPage)
        SensorLogReporter.setTriggerPageDefault(PAGE_URL)
        SensorLogReporter.setSourcePageName(PAGE_URL)
        // The intent's context is AppManager's current activity rather than this activity.
        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, PAGE_URL)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl?.udid ?: "")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl?.udid ?: "")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_FROM, "chatGirl")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, PAGE_URL)
        startActivity(intent)
    }

    /**
     * Intent keys and source values shared with callers that launch this screen.
     */
    companion object {
        private const val AUTO_HIDE = true
        private const val AUTO_HIDE_DELAY_MILLIS = 3000

        private const val UI_ANIMATION_DELAY = 300
        /**
         * Values compared with source. GroupChat switches on the header and overlay, and chat
         * enables load-error reporting.
         */
        const val chat = "chat"
        const val GroupChat = "GroupChat"
        private const val GIRL_ARG = "GIRL_ARG"
        private const val SOURCE = "arg_source"
        const val ARG_LOCK_TYPE = "ARG_LOCK_TYPE"
        const val ARG_UNLOCK_COUNT = "ARG_UNLOCK_COUNT"
        const val ARG_PREVIOUS_PAGE = "ARG_PREVIOUS_PAGE"
        const val ARG_VIDEO_CALL = "ARG_VIDEO_CALL"
        /**
         * Expose the private extra keys so callers can build the launch Intent.
         */
        fun getGirlArg(): String = GIRL_ARG

        fun getSourceArg(): String = SOURCE
    }

    /**
     * Can be called from any thread; the dialog is posted to the UI thread.
     */
    fun showSuccessPopu(content: String) {
        runOnUiThread { showSuccessPopupInternal(this, content) }
    }

    /**
     * Can be called from any thread; the failure dialog is posted to the UI thread.
     */
    fun showBuyFailed(s: String) {
        runOnUiThread { showBuyFailedPopup(this, s) }
    }

    /**
     * 购买对话框
     */
    fun buy(msg: ChatItem) {
        // Starts from a default model, so a parse failure still shows a popup using default
        // values. The failure is logged and reported to Bugly.
        var contentModel = ChatContentModel()
        try {
            contentModel = CommonConfig.AccountManager.getInstance().gson!!.fromJson(
                msg.content,
                ChatContentModel::class.java
            )
        } catch (e: Exception) {
            AppLogger.errorWithThrowable("msg_error", msg.content, e)
            CrashReport.postCatchedException(Throwable("chat msg:${msg.content}"))
        }
        // Price defaults to 40 coins when the model has no coins value. It is stored on the
        // account and also shown in the popup.
        CommonConfig.AccountManager.getInstance().unlockCoins = contentModel?.coins ?: 40
        // next runs when the user accepts the price, and finish runs when the user declines.
        PopuWindowsHint.showCoinsPerUnlockPopup(activity = this,
            icon_url = girl?.avatarList?.getOrNull(0)?.url ?: girl?.avatar ?: "",
            name = girl?.nickname ?: "",
            coins = contentModel?.coins ?: 40,
            msgType = "video",
            next = {
                val coinsPerUnlock = CommonConfig.AccountManager.getInstance()
                val isUnlocked =
                    coinsPerUnlock.isCoinsEnough("coinsPerUnlockVideo")
                if (isUnlocked) {
                    // With enough coins, the consume is logged through ApiProvider.logConsume with
                    // the chat, author and message ids. The video is then marked unlocked,
                    // download appears, and playback resumes.
                    val consumeLogModel = ConsumeLogModel()
                    consumeLogModel.girlUdid = "${msg.dbAuthorId}"
                    consumeLogModel.girlCountry = msg.locale ?: ""
                    consumeLogModel.cgLibrary = girl?.cgLibrary ?: ""
                    ApiProvider.logConsume(
                        coinsPerUnlock.countryId,
                        EventKeys.unlockMsgVideo,
                        msg.chatId, "${msg.dbAuthorId}", msg.id.toLong(), consumeLogModel
                    )
                    updateLockedMsg(msg)
                    videoUnlock = true
                    binding?.ivDownload?.visibility = View.VISIBLE
                    binding?.player?.onVideoResume()
                } else {
                    // Without enough coins, the top-up popup is built with the price text, the
                    // author avatar resolved from fromId and the cover, and callbacks that hold
                    // this activity weakly.
                    val noCoins = resources.getString(R.string.Buy_Vip_And_Coins_tv48)
                    val notEnoughStr =
                        resources.getString(R.string.Buy_Vip_And_Coins_tv45)
                    val notEnoughBtStr =
                        resources.getString(R.string.Buy_Vip_And_Coins_tv46)
                            .format(contentModel?.coins.toString())
                    val atutorId = msg.fromId
                    val imgUrl = AvatarLoader.getInstance().resolveUrl(atutorId, contentModel?.cover ?: "")
                    val buyLabelStr =
                        resources.getString(R.string.Buy_Vip_And_Coins_tv47)
                    val clallback = UnlockVideoClickCallback(msg, this)
                    val callback = UnlockVideoBuyCallback(this, msg)
                    showBuyVipAndCoins(
                        1, 0, noCoins, notEnoughStr, notEnoughBtStr, "unlock_msg_video",
                        atutorId, imgUrl, "", buyLabelStr, "coinsPerUnlockVideo",
                        clallback, callback, msg.locale
                    )
                }
            }, finish = {
                run {
                    // Declining the price resets the window, releases every player and closes the
                    // screen.
                    resetWindow()
                    com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
                    com.shuyu.gsyvideoplayer.GSYVideoADManager.releaseAllVideos()
                    finish()
                }
            })
    }

    /**
     * Builds and shows the VIP/coins purchase popup for an unlock, anchored to the player.
     * Dismissing the popup closes the activity.
     */
    fun showBuyVipAndCoins(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        param: ViewUtils.ClickCallBack,
        param1: BillingRepository.BuyCallBack,
        author_country: String = ""
    ) {
        // Skipped when the activity is finishing or destroyed, or when data is missing, because
        // chat_id below needs data.
        if (!this.isFinishing && !isDestroyed && data != null) {
            buyVipAndCoinPopup = ViewUtils.createBuyPopup(
                context = this,
                source = "view_play",
                max_type = type,
                place = index,
                coins_action = buyType,
                click_callback = param,
                dismiss_listener = object : ViewUtils.PopDismissListener {
                    // Any dismissal, whether after a purchase or not, releases the players and
                    // finishes.
                    override fun onDismiss() {
                        resetWindow()
                        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
                        com.shuyu.gsyvideoplayer.GSYVideoADManager.releaseAllVideos()
                        finish()
                    }
                },
                call_back = param1,
                bt_string = btnStr,
                vip_notify_string = notEnoughStr,
                coins_notify_string = notEnoughBtStr,
                buy_reason = buyReason,
                author_id = author_id,
                icon_url = girlIconUrl,
                chat_id = data!!.chatId,
                desc = checkBoxStr,
                action_str = buyLabelStr,
                author_locale = author_country
            )
            // Showing the popup can throw once the window is gone, and that error is swallowed.
            try {
                if (!isFinishing && !isDestroyed && supportFragmentManager != null && !isFinishing && !isDestroyed) {
                    buyVipAndCoinPopup?.onShowAsDropDown(
                        binding?.player!!,
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Sends the coin-unlock click event with result. lock_type is "coins" for the buy lock type
     * and "free" for any other value.
     */
    fun unlockLog(result: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getUdidKey(), girl?.udid)
            jsonObject.put(LogKeys.localeKey(), girl?.locale)
            jsonObject.put(LogKeys.pageUrlKey, PAGE_URL)
            jsonObject.put(LogKeys.previousPageKey(), previousPage)
            if (lockType == PayModeKeys.getBuy()) {
                jsonObject.put(LogKeys.lockTypeKey, "coins")
            } else {
                jsonObject.put(LogKeys.lockTypeKey, "free")
            }
            jsonObject.put(LogKeys.resultKey(), result)
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_unlockwork_coins, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Holds the activity through a WeakReference so a long-lived popup does not keep it in memory.
     * enoughClick re-runs buy for the same item.
     */
    private class UnlockVideoClickCallback(private val item: ChatItem, imageCardActivity: ChatImageActivity) :
        ViewUtils.ClickCallBack {

        var activity: WeakReference<ChatImageActivity> = WeakReference(imageCardActivity)
        override fun enoughClick(type: Int) {
            activity.get()?.buy(item)
        }
    }


    /**
     * On a successful purchase it forwards the item to updateLockedMsg if the activity still
     * exists.
     */
    private class UnlockVideoBuyCallback(
        imageCardActivity: ChatImageActivity,
        private val item: ChatItem,
    ) :
        BillingRepository.BuyCallBack {

        var activity: WeakReference<ChatImageActivity> = WeakReference(imageCardActivity)
        override fun buySuccess(buyType: Int) {
            activity.get()?.updateLockedMsg(item)
        }

        override fun buyFailed(reason: String) {

        }
    }

    /**
     * Handed to the coin buy popup in clickCoinsUnlock; its method has an empty body.
     */
    private class CoinsPopClickCallback : ViewUtils.ClickCallBack {
        override fun enoughClick(type: Int) {
        }
    }

    private class CoinsPopDismissListener : ViewUtils.PopDismissListener {
        override fun onDismiss() {
        }
    }

    /**
     * Handed to the coin buy popup in clickCoinsUnlock; both methods have empty bodies.
     */
    private class CoinsPopBuyCallback : BillingRepository.BuyCallBack {
        override fun buySuccess(type: Int) {
        }

        override fun buyFailed(reason: String) {
        }
    }

    /**
     * Implements both listener types so one instance can serve as the guard popup's clickCallBack.
     */
    private class ChatImageCallback : ViewUtils.ClickCallBack, BuyGuardGirlPopup.LoveLevelClickListener {
        override fun enoughClick(type: Int) {
        }
    }

    /**
     * Receives the player's event callbacks through setVideoAllCallBack in playVideo. It keeps a
     * strong reference to the activity.
     */
    private class PlayErrorHandler(private val activity: ChatImageActivity) : GSYSampleCallBack() {
        override fun onStartPrepared(url: String?, vararg objects: Any?) {

        }

        override fun onPrepared(url: String?, vararg objects: Any?) {
        }

        override fun onClickStartIcon(url: String?, vararg objects: Any?) {
        }

        override fun onClickStartError(url: String?, vararg objects: Any?) {
        }

        override fun onClickStop(url: String?, vararg objects: Any?) {
        }

        override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
        }

        override fun onClickResume(url: String?, vararg objects: Any?) {
        }

        override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
        }

        override fun onClickSeekbar(url: String?, vararg objects: Any?) {
        }

        override fun onClickSeekbarFullscreen(url: String?, vararg objects: Any?) {
        }

        override fun onAutoComplete(url: String?, vararg objects: Any?) {
        }

        override fun onClickStartThumb(url: String?, vararg objects: Any?) {
        }

        override fun onClickBlank(url: String?, vararg objects: Any?) {
        }

        override fun onClickBlankFullscreen(url: String?, vararg objects: Any?) {
        }

        override fun onPlayError(url: String?, vararg objects: Any?) {
        }

        override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
        }

        override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
        }
    }

}
