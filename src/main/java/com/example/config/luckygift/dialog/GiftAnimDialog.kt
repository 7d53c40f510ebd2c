/*
 * Shows a full-screen dialog that plays a gift animation file from a local directory and reports
 * the end of playback through CompleteListener. onCreate reads the Bundle built by newInstance,
 * picks the file name and calls loadAnimFile. loadAnimFile copies the file into dir and reports
 * back through a callback. init and play run only after both that copy and onViewCreated have
 * happened, which isCopy, isViewCreated and isInit track. During playback the player asks
 * setupFetchResource for tagged images: name tags get text drawn on a name background, and other
 * tags get an avatar composited with a frame through coroutines and Glide. A completion, from the
 * player or from an outfit timer, sets isComplete, notifies the listener and dismisses the dialog
 * while the host activity is alive.
 */
package com.example.config.luckygift.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.AnimFileManager
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.DirsUtils
import com.example.config.GiftImageLoader
import com.example.config.CacheKeyGlideUrl
import com.example.config.OutfitAnimationUtil
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.databinding.LayoutGiftAnimBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.model.gift.GiftModel
import com.tencent.qgame.animplayer.util.ScaleType
import data.callback.DataCallback
import data.callback.VideoEventListener
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.mix.Resource
import app.constants.AnimTypeKeys
import app.constants.ResourceTagKeys
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 礼物动画Dialog - 显示礼物动画并处理动画完成回调
 *
 * 功能：
 * - 根据礼物类型加载对应的动画文件
 * - 支持CP礼物动画和普通礼物动画
 * - 支持头像、用户名等动态内容替换
 * - 动画播放完成后自动关闭并触发回调
 */
class GiftAnimDialog : BaseDialogFragment() {

    // 动画播放相关
    private val dir: String by lazy { DirsUtils.getDirPath("GIFMP4") }
    /**
     * Read in onCreate; it decides the file name and, for the three in-types, the fixed 360x380 dp
     * view size in init.
     */
    private var animType: String? = null
    private var animId: Int? = null
    private var listener: CompleteListener? = null
    /**
     * Guards the two completion paths: the first one to run sets it, and the other then skips
     * onComplete and dismissal. onFailed sets it back to false.
     */
    private var isComplete: Boolean = false
    /**
     * Set inside init before play, so neither onViewCreated nor a copy callback can start a second
     * init.
     */
    private var isInit: Boolean = false
    /**
     * Set by the copy callbacks in loadAnimFile. It stays false when no file or model is found,
     * and then init never runs.
     */
    private var isCopy: Boolean = false
    /**
     * Set in onViewCreated; the copy callbacks check it so that init waits for the view.
     */
    private var isViewCreated: Boolean = false
    /**
     * Name of the animation file inside dir. It is empty until onCreate sets it, and loadAnimFile
     * returns at once while it is empty.
     */
    private var fileName: String = ""

    // 用户信息相关
    private var sendAvatar = ""
    private var sendName = ""
    private var girlAvatar = ""
    private var girlName = ""
    private var avatarFrameUrl = ""  // 头像框URL
    private var nameBgUrl = ""       // 名字背景URL
    /**
     * Only decides whether onCreate preloads the frame and the name background.
     */
    private var isCpGift = false

    // 视图相关
    private var binding: LayoutGiftAnimBinding? = null

    /**
     * A null argument is ignored, so an existing listener can't be cleared through this method.
     */
    fun setListener(listener: CompleteListener?) {
        if (listener != null) {
            this.listener = listener
        }
    }

    /**
     * 初始化动画配置
     * 包括尺寸调整、VideoEventListener设置和FetchResource处理
     */
    private fun init() {
        // 根据动画类型调整视图尺寸
        if (animType == AnimTypeKeys.scaleInType() ||
            animType == AnimTypeKeys.slideInType() ||
            animType == AnimTypeKeys.fadeInType()
        ) {
            // For the three in-types the player view gets a fixed 360x380 dp size instead of its
            // layout size.
            val layoutParams = binding?.animView?.layoutParams
            layoutParams?.width = DensityUtils.dp(360f)
            layoutParams?.height = DensityUtils.dp(380f)
            binding?.animView?.layoutParams = layoutParams
        }

        binding?.animView?.enableVersion1(true)

        // 设置缩放类型为拉伸填充
        binding?.animView?.setScaleType(ScaleType.FIT_XY)

        // 设置VideoEventListener
        setupVideoEventListener()

        // 设置FetchResource数据回调
        setupFetchResource()

        // 标记为已初始化并开始播放
        isInit = true
        play(fileName)
    }

    /**
     * 设置视频事件监听器
     */
    private fun setupVideoEventListener() {
        // init attaches this listener before it calls play, so the start and completion events of
        // the first run are received.
        binding?.animView?.setAnimListener(
            object : VideoEventListener {
                override fun onVideoDestroy() {
                }

                override fun onVideoRender(frameIndex: Int, frame: AnimConfig?) {
                }

                // Logs the error, deletes the copied file at dir/fileName, then clears isComplete.
                override fun onFailed(errorType: Int, errorMsg: String?) {
                    DebugLogger.error("GiftAnimDialog", errorMsg)
                    AnimFileManager.deleteFile(dir + "/" + fileName)
                    isComplete = false
                }

                override fun onVideoComplete() {
                    // 防重复调用
                    if (!isComplete) {
                        isComplete = true
                        // The listener call and the dismissal are posted to the main thread. When
                        // activity is null, both checks compare null with false and fail, so the
                        // dialog is not dismissed.
                        ThreadUtil.runOnMainThread {
                            listener?.onComplete()
                            // 安全关闭Dialog
                            if (activity?.isDestroyed == false && activity?.isFinishing == false) {
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                }

                // Outfit animations (animId > 0) with a positive showSeconds get a timer that
                // stops playback early. For example, showSeconds 5 schedules the stop after 5 *
                // 1000 = 5000 ms.
                override fun onVideoStart() {
                    // 特殊处理：outfit类型动画自定义播放时长
                    animId?.let { id ->
                        if (id > 0) {
                            // 查找礼物数据，获取展示时长
                            val outfitModel = OutfitAnimationUtil.findOutfitById(id)
                            outfitModel?.showSeconds?.let { seconds ->
                                if (seconds > 0) {
                                    ThreadUtil.runOnMainThreadDelayed({
                                        // Stops first, then runs the same guarded completion as
                                        // onVideoComplete; whichever path reaches isComplete first
                                        // notifies the listener.
                                        binding?.animView?.stopPlay()
                                        if (!isComplete) {
                                            isComplete = true
                                            listener?.onComplete()
                                            if (activity?.isDestroyed == false && activity?.isFinishing == false) {
                                                dismissAllowingStateLoss()
                                            }
                                        }
                                    }, seconds * 1000L)
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * 设置FetchResource数据回调
     */
    private fun setupFetchResource() {
        // Supplies bitmaps for tagged slots in the animation. fetchImage answers through result in
        // one of three ways: synchronously, from a Glide target, or from a coroutine.
        binding?.animView?.setFetchResource(
            object : DataCallback {
                override fun releaseResource(items: MutableList<Resource>) {
                    items.forEach { }
                }

                override fun fetchImage(
                    resource: Resource,
                    result: (Bitmap?) -> Unit
                ) {
                    // Empty tags get null at once. For other tags, text holds the avatar URL for
                    // avatar tags, the name for name tags, and null for any unknown tag.
                    val tag = resource.tag
                    if (tag.isNotEmpty()) {
                        // 1. 根据tag确定头像URL或要显示的文字
                        val text: String? = when (tag) {
                            ResourceTagKeys.sendAvatarTag() -> sendAvatar
                            ResourceTagKeys.girlAvatarTag() -> girlAvatar
                            ResourceTagKeys.sendNameTag() -> sendName
                            ResourceTagKeys.girlNameTag() -> girlName
                            else -> null
                        }

                        // 2. 处理名字类tag
                        if (tag == ResourceTagKeys.sendNameTag() || tag == ResourceTagKeys.girlNameTag()) {
                            // 头像框URL有效时加载 nameBgUrl 作为背景，否则使用资源名背景
                            val context = this@GiftAnimDialog.context
                            if (context != null) {
                                // The name background from nameBgUrl is loaded only when
                                // avatarFrameUrl begins with http. Otherwise the bundled
                                // cp_gift_name_bg is decoded and combined with the text
                                // synchronously.
                                if (avatarFrameUrl.isNotEmpty() && avatarFrameUrl.startsWith("http")) {
                                    Glide.with(context)
                                        .asBitmap()
                                        .load(CacheKeyGlideUrl(nameBgUrl))
                                        .error(R.drawable.cp_gift_name_bg)
                                        .into(avatarFrameTarget(context, text, result))
                                } else {
                                    // 降级：直接用资源背景
                                    val bg = BitmapFactory.decodeResource(context.resources, R.drawable.cp_gift_name_bg)
                                    result(combineNameAndBackground(context, text ?: "", bg))
                                }
                            } else {
                                // Without a context no bitmap can be built, so the slot gets null.
                                result(null)
                            }
                            // Name tags stop here, so they are not also sent through the avatar
                            // path below.
                            return
                        }

                        // 3. 下载并合成头像+头像框
                        lifecycleScope.launch {
                            // Unknown tags also reach this call with text null, so
                            // fetchAvatarWithFrameAsync uses default_icon_round as the avatar. The
                            // job runs in the fragment's lifecycleScope.
                            nameBitmapJob(text, result)
                        }
                    } else {
                        result(null)
                    }
                }

                override fun fetchText(
                    resource: Resource,
                    result: (String?) -> Unit
                ) {
                    // 刷新资源（留空）
                }
            }
        )
    }

    /**
     * 停止播放并清空监听
     */
    override fun onDestroy() {
        // Stops the player and drops the listener, so no completion callback runs against a
        // destroyed fragment.
        binding?.animView?.stopPlay()
        binding?.animView?.setAnimListener(null)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 处理数据传输
        sendAvatar = arguments?.getString(SEND_USER_AVATAR) ?: ""
        sendName = arguments?.getString(SEND_USER_NAME) ?: ""
        girlAvatar = arguments?.getString(GIRL_AVATAR) ?: ""
        girlName = arguments?.getString(GIRL_NAME) ?: ""
        avatarFrameUrl = arguments?.getString(AVATAR_FRAME) ?: ""
        nameBgUrl = arguments?.getString(NAME_BG) ?: ""
        isCpGift = arguments?.getBoolean(IS_CP_GIFT) ?: false
        // Bundle.getInt returns 0 for a missing key, so animId is 0 rather than null when none was
        // given. The id > 0 checks treat 0 as no id.
        animId = arguments?.getInt(ANIM_ID)

        // 预加载头像框和名字背景
        if (isCpGift) {
            // Warms Glide's cache, so the later frame and name-background loads in fetchImage and
            // fetchAvatarWithFrameAsync can be served from it.
            preloadAvatarAndFrame(context, avatarFrameUrl, nameBgUrl)
        }

        animType = arguments?.getString(ANIM_TYPE) ?: ""
        // The file name is resolved by three rules, and a later rule overrides an earlier one.
        // First, animType plus the suffix. Then, when animId > 0, the id plus the suffix. Then,
        // for the three in-types, animType plus In plus the suffix. For example, animId 12 with
        // any other type gives 12 followed by the suffix.
        fileName = animType + CommonConfig.getInstance().fileSuffix()

        animId?.let { id ->
            if (id > 0) {
                fileName = id.toString() + CommonConfig.getInstance().fileSuffix()
            }
        }

        if (animType == AnimTypeKeys.scaleInType() ||
            animType == AnimTypeKeys.slideInType() ||
            animType == AnimTypeKeys.fadeInType()
        ) {
           fileName = animType + "In" + CommonConfig.getInstance().fileSuffix()
        }

        // 先确保文件就绪，再在 onViewCreated 中开始初始化/播放
        loadAnimFile(fileName)
    }

    /**
     * 预加载头像框和名字背景
     */
    fun preloadAvatarAndFrame(context: Context?, frameUrl: String?, nameBgUrl: String?) {
        // Only URLs that start with http are preloaded; null and other values are skipped.
        if (context == null) return

        frameUrl?.let {
            if (it.startsWith("http")) {
                Glide.with(context)
                    .asBitmap()
                    .load(CacheKeyGlideUrl(it))
                    .preload()
            }
        }

        nameBgUrl?.let {
            if (it.startsWith("http")) {
                Glide.with(context)
                    .asBitmap()
                    .load(CacheKeyGlideUrl(it))
                    .preload()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the view as ready, then starts init only if the copy has already finished.
        // Otherwise the copy callback starts it later.
        isViewCreated = true
        // 视图就绪且文件已拷贝后再初始化与播放
        if (!isInit && isCopy) {
            init()
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops when the fragment pauses; nothing in this class restarts it.
        binding?.animView?.stopPlay()
    }

    companion object {
        // ========== 常量定义（按字母顺序排序） ==========
        const val ANIM_ID = "ANIM_ID"              // 动画ID
        const val ANIM_TYPE = "ANIM_TYPE"          // 动画类型
        const val AVATAR_FRAME = "AVATAR_FRAME"    // 头像框URL
        const val GIRL_AVATAR = "GIRL_AVATAR"     // 女生头像
        const val GIRL_NAME = "GIRL_NAME"         // 女生姓名
        const val IS_CP_GIFT = "IS_CP_GIFT"        // 是否CP礼物
        const val NAME_BG = "NAME_BG"              // 名字背景URL
        const val SEND_USER_AVATAR = "SEND_USER_AVATAR"  // 发送者头像
        const val SEND_USER_NAME = "SEND_USER_NAME"      // 发送者姓名

        /**
         * 创建GiftAnimDialog实例
         * @param animType 动画类型
         * @param sendAvatar 发送者头像URL
         * @param sendName 发送者姓名
         * @param girlAvatar 女生头像URL（可选）
         * @param girlName 女生姓名（可选）
         * @param avatarFrame 头像框URL（可选）
         * @param nameBgUrl 名字背景URL（可选）
         * @param animId 动画ID（可选）
         * @param isCpGift 是否CP礼物（默认false）
         */
        @JvmStatic
        fun newInstance(
            animType: String,
            sendAvatar: String? = null,
            sendName: String? = null,
            girlAvatar: String? = null,
            girlName: String? = null,
            avatarFrame: String? = null,
            nameBgUrl: String? = null,
            animId: Int? = null,
            isCpGift: Boolean = false
        ): GiftAnimDialog {
            // Optional values that are absent are not put into the Bundle; isCpGift is always put.
            val dialog = GiftAnimDialog()
            val bundle = Bundle().apply {
                putString(ANIM_TYPE, animType)
                sendAvatar?.let { putString(SEND_USER_AVATAR, it) }
                sendName?.let { putString(SEND_USER_NAME, it) }
                girlAvatar?.let { putString(GIRL_AVATAR, it) }
                girlName?.let { putString(GIRL_NAME, it) }
                avatarFrame?.let { putString(AVATAR_FRAME, it) }
                nameBgUrl?.let { putString(NAME_BG, it) }
                animId?.let { putInt(ANIM_ID, it) }
                putBoolean(IS_CP_GIFT, isCpGift)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        // The binding is kept for init and the listeners. Every use goes through binding?., so a
        // null binding turns those calls into no-ops.
        binding = LayoutGiftAnimBinding.inflate(
            inflater,
            container,
            false
        )
        return binding?.root
    }

    /**
     * The dialog spans the full screen height, and getDialogWidth makes it span the full width.
     */
    override fun getDialogHeight(): Int = DensityUtils.screenHeight(AppManager.appContext)

    override fun getDialogAlpha(): Float = 0f

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun initView() {
        // Taps outside do not close the dialog; the completion paths call dismissAllowingStateLoss
        // instead.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Arguments are read in onCreate instead, so this hook is empty.
     */
    override fun getIntentData(args: Bundle?) {}

    interface CompleteListener {
        fun onComplete()
    }

    /**
     * There are two routes to a local copy in dir. A file that AnimFileManager reports for
     * fileName is copied directly. Otherwise a GiftModel is built from the gift list, the outfit
     * data or an existing local file, and handed to copyGiftFiles. Both routes set isCopy in their
     * callback and post init to the main thread.
     */
    private fun loadAnimFile(fileName: String?) {
        if (fileName.isNullOrEmpty()) return
        val currentContext = context ?: return

        // 1. 检查是否存在与fileName同名的文件
        if (AnimFileManager.hasFile(currentContext, fileName)) {
            // 1.1 存在，则复制到本地目录
            val fileNames = arrayOf(fileName)
            AnimFileManager.copyFiles(currentContext, dir, fileNames) {
                isCopy = true
                ThreadUtil.runOnMainThread {
                    // 仅在视图已创建后再初始化并播放
                    if (isViewCreated && !isInit && isCopy) {
                        init()
                    }
                }
            }
        } else {
            // 1.2 不存在，再检查本地是否存在相关的mp4文件

            // 1.2.1 找出本地同名的GiftModel数据
            var currentGiftModel: GiftModel? = null

            // 先通过animType查找
            val type = animType
            if (type != null) {
                // Looks the model up by animType name first; a positive animId replaces this
                // result below.
                currentGiftModel = GiftImageLoader.findGiftByName(type)
            }

            // 有animId时，使用outfit数据构造GiftModel
            val id = animId
            if (id != null && id > 0) {
                val outfit = OutfitAnimationUtil.findOutfitById(id)
                // An outfit model is built even when findOutfitById returns null; its animationUrl
                // is then empty.
                val outfitGiftModel = GiftModel()
                currentGiftModel = outfitGiftModel
                outfitGiftModel.animationUrl = outfit?.animationUrl ?: ""
                outfitGiftModel.MP4Locacl = "$dir/$fileName"
                outfitGiftModel.name = outfit?.id.toString()
            }

            // 如果还是未找到，检查本地文件是否存在
            if (currentGiftModel == null) {
                val localFile = File("$dir/$fileName")
                // Reached only when neither lookup found a model: a file already present in dir
                // still gets a default model named after animType.
                if (localFile.exists()) {
                    // 创建默认的GiftModel
                    currentGiftModel = GiftModel().apply {
                        name = this@GiftAnimDialog.animType
                    }
                }
            }

            // 1.2.2 复制到本地目录，fileName
            currentGiftModel?.let { model ->
                model.MP4Locacl = "$dir/$fileName" // 重新给地址赋值，要复制到的文件名字
                AnimFileManager.copyGiftFiles(
                    currentContext,
                    arrayListOf(model)
                ) {
                    isCopy = true
                    ThreadUtil.runOnMainThread {
                        // 仅在视图已创建后再初始化并播放
                        if (isViewCreated && !isInit && isCopy) {
                            init()
                        }
                    }
                }
            }
        }
    }

    private fun play(fileName: String) {
       // startPlay runs on a new plain thread, not the main thread, and binding is read from that
       // thread.
       Thread {
           val localFile = File("$dir/$fileName")
           binding?.animView?.startPlay(localFile)
       }.start()
    }

    /**
     * 名字背景加载完成后与文字合成
     */
    private fun avatarFrameTarget(
        context: Context,
        text: String?,
        result: (Bitmap?) -> Unit
    ): CustomTarget<Bitmap> =
        object : CustomTarget<Bitmap>() {

            // Glide calls this with the downloaded name background, and the text is drawn over it
            // before the bitmap goes to the player.
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                val finalBg = this@GiftAnimDialog.combineNameAndBackground(
                    context,
                    text ?: "",
                    resource
                )
                result(finalBg)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // 无需处理
            }
        }

    /**
     * Draws content over bgBitMap, which is stretched to a fixed 276x68 pixel bitmap. It returns
     * null only when context is null.
     */
    fun combineNameAndBackground(
        context: Context?,
        content: String,
        bgBitMap: Bitmap
    ): Bitmap? {
        if (context == null) return null

        val maxLen = 8
        var displayText = content

        // Names longer than 8 characters are cut. A 10-character name keeps its first 8 characters
        // and gains ..., while a name of exactly 8 characters stays as it is.
        if (content.length > maxLen) {
            displayText = content.substring(0, maxLen) + "..."
        }

        // 准备画笔：白色，14sp，居中
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#FFFFFF")
        // 14 sp is converted to pixels with scaledDensity, so the user's font scale applies.
        paint.textSize = 14 * context.resources.displayMetrics.scaledDensity
        paint.textAlign = Paint.Align.CENTER

        // 获取画笔字体
        val typeface = paint.typeface
        if (typeface != null) {
            paint.typeface = typeface
        }

        // 创建空白 Bitmap：276x68 px
        val width = 276
        val height = 68
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        // 绘制背景
        canvas.drawBitmap(
            bgBitMap,
            Rect(0, 0, bgBitMap.width, bgBitMap.height),
            Rect(0, 0, width, height),
            null
        )

        // 计算居中 Y
        val fm = paint.fontMetrics
        // fm.top is negative, so this puts the baseline where the box from top to bottom is
        // centred vertically. With height 68, top -20 and bottom 5, the baseline is (68 - 5 + 20)
        // / 2 = 41.5.
        val textY = (height - fm.bottom - fm.top) / 2

        // 在画布上绘制居中文字 (x=width/2 为水平居中)
        canvas.drawText(displayText, width / 2.0f, textY, paint)

        return resultBitmap
    }

    /**
     * 通用：根据固定尺寸（targetWidth x targetHeight）生成文字Bitmap
     * - 背景使用 Glide 根据 bgUrl 下载，缩放到目标尺寸
     * - 文字按居中绘制在背景之上
     */
    fun createTextBitmapFixedSize(
        context: Context,
        bgUrl: String,
        text: String,
        targetWidth: Int,
        targetHeight: Int,
        textSizeSp: Float = 14f,
        textColor: Int = Color.WHITE,
        typeface: Typeface? = null,
        bgColor: Int? = null
    ): Bitmap {
        // Uses the same 8-character cut as combineNameAndBackground.
        var displayText = text
        if (text.length > 8) {
            displayText = text.substring(0, 8) + "..."
        }

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = textSizeSp * context.resources.displayMetrics.scaledDensity
            textAlign = Paint.Align.CENTER
            // 当有字体时使用，否则保持默认
            if (typeface != null) {
                this.typeface = typeface
            }
        }

        // 构造目标画布并填充背景色（若需要）
        val config = Bitmap.Config.ARGB_8888
        // Layers are drawn on one canvas, bottom to top: the optional bgColor, then
        // cp_gift_name_bg, then the text. The downloaded bgUrl image is drawn later by the Glide
        // target.
        val result = Bitmap.createBitmap(targetWidth, targetHeight, config)
        val canvas = Canvas(result)
        if (bgColor != null) {
            canvas.drawColor(bgColor)
        }

        // 使用 Glide 的自定义 Target：下载后贴背景图
        Glide.with(context).asBitmap().load(bgUrl).into(textBitmapTarget(targetWidth, targetHeight, canvas, textPaint, displayText))

        // 叠加本地名字背景资源
        val bgDrawable = ContextCompat.getDrawable(context, R.drawable.cp_gift_name_bg)
        // The drawable is first rendered into its own bitmap at the target size, then copied onto
        // the canvas.
        val padBgBitmap = createBitmap(targetWidth, targetHeight, config)
        val bgCanvas = Canvas(padBgBitmap)
        bgDrawable?.setBounds(0, 0, targetWidth, targetHeight)
        bgDrawable?.draw(bgCanvas)
        canvas.drawBitmap(padBgBitmap, Rect(0, 0, padBgBitmap.width, padBgBitmap.height), Rect(0, 0, targetWidth, targetHeight), null)

        // 文字居中绘制（水平与垂直）
        val fm = textPaint.fontMetrics
        val textY = (targetHeight - fm.bottom - fm.top) / 2
        canvas.drawText(displayText, targetWidth / 2f, textY, textPaint)

        // The bitmap is returned before the bgUrl download completes. When the download arrives,
        // textBitmapTarget draws the scaled image and the text again onto this same bitmap.
        return result
    }

    private fun textBitmapTarget(
        targetWidth: Int,
        targetHeight: Int,
        canvas: Canvas,
        textPaint: Paint,
        displayText: String
    ): CustomTarget<Bitmap> {
        // Holds the canvas of the returned bitmap and redraws the text after the background,
        // because the background covers the text drawn earlier.
        return object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val scaledBg = Bitmap.createScaledBitmap(resource, targetWidth, targetHeight, true)
                canvas.drawBitmap(scaledBg, Rect(0, 0, scaledBg.width, scaledBg.height), Rect(0, 0, targetWidth, targetHeight), null)

                // 在背景上重新绘制文字
                val fm = textPaint.fontMetrics
                val textY = (targetHeight - fm.bottom - fm.top) / 2
                canvas.drawText(displayText, targetWidth / 2f, textY, textPaint)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                // 无需处理
            }
        }
    }

    /**
     * Runs inside lifecycleScope from fetchImage, with the avatar URL as its first argument. The
     * download and compositing run on IO, and result is called back on Main, with null when the
     * fragment has no context.
     */
    private val nameBitmapJob: suspend (String?, (Bitmap?) -> Unit) -> Unit =
        { avatarUrl: String?, result: (Bitmap?) -> Unit ->
            val currentContext = context
            // 使用协程对头像/头像框下载并合成
            val avatarBitmap = if (currentContext != null) {
                // 44x44 is the composite size in pixels that is passed on to combineAvatarAndBg.
                fetchAvatarWithFrameAsync(
                    context = currentContext,
                    avatarUrl = avatarUrl,
                    frameUrl = avatarFrameUrl,
                    targetWidth = 44,
                    targetHeight = 44
                )
            } else {
                null
            }

            // 在主线程回调
            withContext(Dispatchers.Main) {
                result(avatarBitmap)
            }
        }

    /**
     * 将头像裁剪为圆形并叠加头像框
     */
    fun combineAvatarAndBg(
        context: Context,
        avatar: Bitmap,
        bg: Bitmap,
        targetWidth: Int,
        targetHeight: Int
    ): Bitmap {
        val result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // 头像绘制（带圆形裁剪）
        val avatarCross = (targetWidth * 0.66).toInt()
        val scaledAvatar = Bitmap.createScaledBitmap(avatar, avatarCross, avatarCross, true)

        // 裁剪为圆形
        val clipPath = Path()
        clipPath.addCircle(targetWidth / 2f, targetHeight / 2f, avatarCross / 2f, Path.Direction.CCW)
        // save and restore limit the circular clip to the avatar, so the frame drawn next can
        // cover the whole area.
        canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawBitmap(
            scaledAvatar,
            (targetWidth - avatarCross) / 2f,
            (targetHeight - avatarCross) / 2f,
            null
        )
        canvas.restore()

        // 头像框绘制（覆盖整个区域）
        val scaledBackground = Bitmap.createScaledBitmap(bg, targetWidth, targetHeight, true)
        // The frame is stretched to the full target size and drawn on top of the clipped avatar.
        canvas.drawBitmap(scaledBackground, 0f, 0f, null)
        return result
    }

    /**
     * 使用协程并发下载头像和头像框，并在 IO 线程进行合成
     * - 内部处理失败兜底
     */
    suspend fun fetchAvatarWithFrameAsync(
        context: Context,
        avatarUrl: String?,
        frameUrl: String?,
        targetWidth: Int,
        targetHeight: Int
    ): Bitmap? = withContext(Dispatchers.IO) {
        // Both downloads start in parallel on IO, and submit().get() blocks its IO thread until
        // Glide finishes. An empty URL or an exception loads default_icon_round instead.
        val avatarBitmapDef = async {
            try {
                if (!avatarUrl.isNullOrEmpty()) {
                    Glide.with(context)
                        .asBitmap()
                        .load(CacheKeyGlideUrl(avatarUrl))
                        .error(R.drawable.default_icon_round)
                        .submit()
                        .get()
                } else {
                    Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.default_icon_round)
                        .submit()
                        .get()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.default_icon_round)
                    .submit()
                    .get()
            }
        }

        // The frame follows the same pattern, with cp_gift_avatar_frame as the fallback.
        val frameBitmapDef = async {
            try {
                if (!frameUrl.isNullOrEmpty()) {
                    Glide.with(context)
                        .asBitmap()
                        .load(CacheKeyGlideUrl(frameUrl))
                        .error(R.drawable.cp_gift_avatar_frame)
                        .submit()
                        .get()
                } else {
                    Glide.with(context)
                        .asBitmap()
                        .load(R.drawable.cp_gift_avatar_frame)
                        .submit()
                        .get()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Glide.with(context)
                    .asBitmap()
                    .load(R.drawable.cp_gift_avatar_frame)
                    .submit()
                    .get()
            }
        }

        val avatarBitmap = try {
            avatarBitmapDef.await()
        } catch (ignored: Exception) {
            null
        }
        val frameBitmap = try {
            frameBitmapDef.await()
        } catch (ignored: Exception) {
            null
        }

        // If either bitmap is null, the result is null rather than a partial composite.
        if (avatarBitmap == null || frameBitmap == null) {
            null
        } else {
            combineAvatarAndBg(context, avatarBitmap, frameBitmap, targetWidth, targetHeight)
        }
    }
}
