/*
 * Backs one chat conversation in a RecyclerView: `data` holds the rows in display order,
 * getItemViewType turns each ChatItem's msgType and sender into a view type, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder parses the message's JSON
 * content once and fills the row, forwarding taps to the host's ChatAdapterListener.
 * updateHistoryMsg and updateMsg replace the whole list, and insertLatestMsg and insertMsg place
 * rows by id. Translation runs from a tap through translateMsgMainLanuch into translateMsg, which
 * checks a local MD5-keyed cache under a mutex before asking the network. Avatar frame animations
 * start and stop as rows attach and detach, cached by position in the inherited svgaMap.
 */
package com.example.other.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.cache.AvatarLoader
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.view.AvatarFrameView
import com.example.config.view.ContextTransformation
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import me.jessyan.autosize.utils.AutoSizeUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieDrawable
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.GiftImageLoader
import com.example.config.ToastUtils
import com.example.config.PopuWindows.show
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.MomentsModelList
import com.example.config.model.MomentsUser
import com.hwangjr.rxbus.RxBus
import app.constants.IntModeCodes
import app.constants.PageKeys
import app.analytics.LogKeys
import org.json.JSONObject
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.example.config.Md5Hash
import com.example.config.LevelDrawables
import com.example.config.ThreadUtil
import com.example.config.singleClick
import com.example.config.view.CornerViewLeftImageView
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import android.text.Html
import app.network.ApiProvider
import com.example.config.DebugLogger
import com.example.config.TranslateUtils
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.model.translate.TranslateModel
import com.example.config.net.api.Api
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.Size
import app.constants.MsgType
import app.constants.UpgradeKeys
import com.example.config.DensityUtils
import com.example.config.TimeUtils
import com.example.config.ChannelInfo
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import android.view.LayoutInflater
import android.view.ViewGroup
import com.example.config.view.svgaframe.AvatarFrameHolder
import com.example.other.R as OtherR
import com.example.config.SystemUtil
import com.example.config.model.util.GreenDaoManager

/**
 * authorId identifies the other party of a private chat: rows whose fromId equals it are drawn on
 * her side. The last four parameters are only copied into the private fields of the same names by
 * the init block below.
 */
class ChatAdapter(
    private var authorId: String?,
    var authorAvator: String?,
    private var authorNickname: String?,
    private val authorAge: Int,
    private val authorlocale: String?,
    private val authorDesc: String?,
    private var girl: Girl?,
    private val listener: ChatAdapterListener,
    private var isShowTranslated: Boolean,
    private var authorType: String?,
    private var authorGender: String?,
    isGrouupChat:Boolean = false,
    freeNum: Int = 0,
    showCpAvatar: Boolean = false,
    avatarFrameId: Int = -1
) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {
    // 是否显示cp头像
    private var showCpAvatar = false
    //用户获取免费聊天的次数
    private var freeNum : Int = 0

    /**
     * When true, the sender is found from userInfo.userId instead of fromId, both for layout side
     * and for avatar frames.
     */
    private var isGrouupChat : Boolean = false

    /**
     * Frame outfit id for the girl's avatar; onViewAttachedToWindow clears the frame when it is
     * zero or negative and loads one when it is positive.
     */
    private var girlAvatarFrameId = -1

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * the four defaults above or they would overwrite the constructor values.
     */
    init {
        this.isGrouupChat = isGrouupChat
        this.freeNum = freeNum
        this.showCpAvatar = showCpAvatar
        this.girlAvatarFrameId = avatarFrameId
    }
    /**
     * Read once when the adapter is created; a later language change does not update it.
     */
    private var locale: String = SystemUtil.getLocaleStringSwitchLan()


    /**
     * Rows in display order, so an index here is an adapter position; every list change made in
     * this class is followed by a matching notify call, and outside code that edits the list must
     * notify as well.
     */
    val data: ArrayList<ChatItem> = ArrayList()
    /**
     * Serializes translateMsg so translations run one at a time; a kotlinx Mutex is not reentrant,
     * so translateMsg must never call itself while holding it.
     */
    private val mutex = Mutex()
    private var guardAuthorAvator:String? = null
    /**
     * Copy of authorId taken at construction and compared with userInfo.userId in group chats to
     * find the girl's rows.
     */
    private var groupAuthorId = authorId
    private val TAG = this::class.java.simpleName
    /**
     * Set by the host; while null, subscribeTranslate does nothing at all, because Kotlin skips
     * the argument of a ?. call, so no request is built or subscribed.
     */
    var compositeDisposable: CompositeDisposable? = null
    /**
     * Stores ChatItem rows, used here to persist translateStr and switchStatus after a
     * translation.
     */
    private val dao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    /**
     * Cache of translated texts keyed by the MD5 of the source text, read by requestTranslation
     * and written after a network translation.
     */
    private val translateDao = GreenDaoManager.getInstance().getmDaoSession().translateCacheModelDao
    private var tv_feedback_wait_tipsLastVisibility:TextView? = null

    /**
     * Everything the user does in a row is handed to the host through these callbacks; the adapter
     * itself only changes views. Some are reused for other meanings: bindMessage calls onTranslate
     * for a tap on locked media and onCollapse for open media, and onWhatsAppCardClick calls
     * onReport to unlock a card.
     */
    interface ChatAdapterListener {
        fun onRefresh()
        fun onLoadMore()
        fun onCollapse(msg: ChatItem)
        fun onTranslate(msg: ChatItem)
        fun onDelete(msg: ChatItem)
        fun onReport(msg: ChatItem)
        fun onResend(msg: ChatItem)
        fun onEditPhoto(msg: ChatItem)
        fun onItemClick(msg: ChatItem)
        fun onGiftSent(msg: ChatItem?, gift:GiftModel)
        fun onAssistClick(msg: ChatItem?)
        fun onFeedbackSelect(msg:FeedbackNode)
        fun onAvatarClick(msg: ChatItem)
        fun onAuthorAvatarClick(msg: ChatItem)
        fun onItemClick(view: View, msg: ChatItem)
        /**
         * onCancelGiftClick treats any result other than true as failure and shows a toast.
         */
        fun canSendGift(msg: ChatItem?, gift: GiftModel): Boolean
        fun onContentClick(msg: ChatContentModel?)
        fun onContentClick2(msg: ChatContentModel?)
        fun onAssistantClick()
        fun onCardClick()
        fun onUrlClick(url:String)
        fun onLinkClick(url:String?,pram:String?)
        fun onTextClick(url:String?=null)
    }

    /**
     * Null until updateIcon runs; the load methods then get an empty list, so their failure
     * bookkeeping has no entry to update.
     */
    private var avatarList : ArrayList<Girl.AvatarBean>? = null

    // Drops whatsapp messages while the "coinsPerWhatsapp" switch is on
    private fun checkRemoveWhatsapp(historyList:List<ChatItem>):ArrayList<ChatItem>{
        // Builds a new list and keeps the input's order; for example [text, whatsapp, gift] with
        // the switch on gives [text, gift], and with it off all three stay.
        val newHistoryList = arrayListOf<ChatItem>()
        historyList.forEach {
            // The coins check is read again for each whatsapp item, so a switch change mid-loop
            // affects only the items after it.
            if (it.msgType == "whatsapp" && CommonConfig.AccountManager.getInstance().isCoinsEnough("coinsPerWhatsapp")){

            }else{
                newHistoryList.add(it)
            }
        }
        return newHistoryList
    }

    /**
     * Matches by id rather than by equals and returns the first match from the top, or -1; two
     * items whose ids are both null also match each other.
     */
    private fun findMsgPosition(msg:ChatItem):Int{
        for (i in 0 until data!!.size) {
            if (msg.id == data!![i].id){
                return i
            }
        }
        return -1
    }

    /**
     * Makes an animated GIF loop forever before Glide draws it; both callbacks return false so
     * Glide still puts the resource or error drawable into the target itself.
     */
    private fun <T> getGlideListenerT(url: String, holder: RecyclerView.ViewHolder, msg: ChatItem): RequestListener<T> {
        return object : RequestListener<T> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<T>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: T & Any,
                model: Any,
                target: Target<T>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                if (resource is GifDrawable) {
                    resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                }
                return false
            }
        }
    }

    /**
     * The URL is resolved through AvatarLoader with authorId, falling back from url to
     * authorAvator to an empty string. Local "file:" URLs load as plain strings and remote ones
     * are wrapped in CacheKeyGlideUrl. The result is sized to a 40dp square, transformed with
     * ContextTransformation and cross-faded. On failure the default round icon is shown and the
     * girl's avatarList entry records the failing URL.
     */
    fun loadMessageAvatar(url: String?, holder: ChatViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(authorId ?: "", url ?: authorAvator ?: "")
        val requestManager = ImageLoader2.with(holder.itemView)
        // toLongOrNull yields null when there is no girl, no authorId or a non-numeric id; the
        // failure bookkeeping compares entries against this value.
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else CacheKeyGlideUrl(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Each failure stores the URL on the matching entry and counts repeats: a
                    // first failure of "u1" gives ("u1", 1), a second gives ("u1", 2), and then a
                    // failure of "u2" restarts at ("u2", 1).
                    avatarList.forEachIndexed { _, it ->
                        if (girlAuthorId == it.authorId) {
                            it.apply {
                                this.avatarUrl = avatarUrl
                                this.hasLogMalformedUrl?.let {
                                    this.hasLogMalformedUrl = if (it.first == avatarUrl) {
                                        it.first to it.second + 1
                                    }else{
                                        avatarUrl to 1
                                    }
                                }?:kotlin.run {
                                    this.hasLogMalformedUrl = avatarUrl to 1
                                }
                            }
                        }
                    }
                    // Returning false lets Glide show the error drawable set above.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f)
            )
            .transform(ContextTransformation(AppContextHolder.appContext))
            .into(holder.icon.avatarIv);
    }

    /**
     * Same URL resolution, caching, sizing, cross-fade and failure bookkeeping as
     * loadMessageAvatar, drawn into the avatar of a video call row.
     */
    fun loadVideoCallAvatar(url: String?, holder: ChatVideoCallViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(authorId ?: "", url ?: authorAvator ?: "")
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else CacheKeyGlideUrl(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Same failure bookkeeping as in loadMessageAvatar: a repeat of the same URL
                    // increments the count, and a new URL restarts it at 1.
                    avatarList.forEachIndexed { _, it ->
                        if (girlAuthorId == it.authorId) {
                            it.apply {
                                this.avatarUrl = avatarUrl
                                this.hasLogMalformedUrl?.let {
                                    this.hasLogMalformedUrl = if (it.first == avatarUrl) {
                                        it.first to it.second + 1
                                    }else{
                                        avatarUrl to 1
                                    }
                                }?:kotlin.run {
                                    this.hasLogMalformedUrl = avatarUrl to 1
                                }
                            }
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f)
            )
            .transform(ContextTransformation(AppContextHolder.appContext))
            .into(holder.icon.avatarIv);
    }

    /**
     * Unlike loadMessageAvatar, no disk cache strategy or cross-fade is set here, so Glide's defaults
     * apply.
     */
    fun loadAvatarCircle(url: String?, holder: MsgProfileViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(authorId ?: "", url ?: authorAvator ?: "")
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else CacheKeyGlideUrl(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Same failure bookkeeping as in loadMessageAvatar.
                    avatarList.forEachIndexed { _, it ->
                        if (girlAuthorId == it.authorId) {
                            it.apply {
                                this.avatarUrl = avatarUrl
                                this.hasLogMalformedUrl?.let {
                                    this.hasLogMalformedUrl = if (it.first == avatarUrl) {
                                        it.first to it.second + 1
                                    }else{
                                        avatarUrl to 1
                                    }
                                }?:kotlin.run {
                                    this.hasLogMalformedUrl = avatarUrl to 1
                                }
                            }
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .override(
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f)
                )
            .transform(ContextTransformation(AppContextHolder.appContext))
            .into(holder.profileIcon);
    }

    /**
     * Loads into the avatar inside holder.icon. loadWhatsAppIcon applies the same URL rules but
     * loads into holder.whatsappIcon and adds a cross-fade.
     */
    fun loadWhatsAppAvatar(url: String?, holder: MsgWhatsAppViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(authorId ?: "", url ?: authorAvator ?: "")
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager.load(if (avatarUrl.startsWith("file:")) avatarUrl else CacheKeyGlideUrl(avatarUrl))
                .error(R.drawable.default_icon_round)
                .skipMemoryCache(false)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                    ): Boolean {
                        // Same failure bookkeeping as in loadMessageAvatar.
                        avatarList.forEachIndexed { _, it ->
                            if (girlAuthorId == it.authorId) {
                                it.apply {
                                    this.avatarUrl = avatarUrl
                                    this.hasLogMalformedUrl?.let {
                                        this.hasLogMalformedUrl = if (it.first == avatarUrl) {
                                            it.first to it.second + 1
                                        }else{
                                            avatarUrl to 1
                                        }
                                    }?:kotlin.run {
                                        this.hasLogMalformedUrl = avatarUrl to 1
                                    }
                                }
                            }
                        }
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable?>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
            .override(
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f)
            )
                .transform(ContextTransformation(AppContextHolder.appContext))
                .into(holder.icon.avatarIv)
    }

    fun loadWhatsAppIcon(url: String?, holder: MsgWhatsAppViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.getInstance().resolveUrl(authorId ?: "", url ?: authorAvator ?: "")
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else CacheKeyGlideUrl(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Same failure bookkeeping as in loadMessageAvatar.
                    avatarList.forEachIndexed { _, it ->
                        if (girlAuthorId == it.authorId) {
                            it.apply {
                                this.avatarUrl = avatarUrl
                                this.hasLogMalformedUrl?.let {
                                    this.hasLogMalformedUrl = if (it.first == avatarUrl) {
                                        it.first to it.second + 1
                                    }else{
                                        avatarUrl to 1
                                    }
                                }?:kotlin.run {
                                    this.hasLogMalformedUrl = avatarUrl to 1
                                }
                            }
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .override(
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.appContext,40f)
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .transform(ContextTransformation(AppContextHolder.appContext))
            .into(holder.whatsappIcon)
    }

    /**
     * Loads url into holder.img with a circle crop and cross-fade; nothing is requested when url
     * or coverList is null or empty, so the image keeps whatever was set before.
     */
    fun loadCover(url: String?, coverList: ArrayList<String>?, videoId:Long, holder: ChatViewHolder) {
        if (url == null || url.isEmpty() || coverList == null || coverList.isEmpty()) {
            return
        }
        // Uses the application context, so Glide ties this request to the application's lifecycle
        // and not to the row's view.
        val requestManager = ImageLoader2.with(AppContextHolder.appContext)
        requestManager
                .load(CacheKeyGlideUrl(url))
                .skipMemoryCache(false)
                .apply(RequestOptions.bitmapTransform(CircleCropTransform(AppContextHolder.appContext)))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                ): Boolean {
                    return false
                }


            })
                .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.img)
    }

    /**
     * Shows a known translation at once together with the card's number; otherwise it shows the
     * spinner and starts the translation, whose result translateMsg writes into this same holder.
     * The cast holds only because it is wired from the ChatAdminWhatsAppViewHolder branch of
     * onBindViewHolder.
     */
    private fun  onAdminWhatsAppTranslateClick(
        viewHolder: RecyclerView.ViewHolder,
        msg: ChatItem,
        chatAdapter: ChatAdapter,
        content: Ref.ObjectRef<ChatContentModel>,
        view: ImageView
    ) {
        val holder = viewHolder as ChatAdminWhatsAppViewHolder
        holder.translate_layout?.visibility = View.VISIBLE

        // switchStatus = true marks this message as one that shows its translation, which later
        // binds read.
        if (!msg.translateStr.isNullOrEmpty()) {
            holder.translate_icon.visibility = View.INVISIBLE
            holder.translate_progress.visibility = View.GONE
            holder.translate_msg.text = msg.translateStr
            holder.translate_whatsapp_tv?.text = content.element.whatsappNum
            msg.switchStatus = true
        } else {
            holder.translate_progress.visibility = View.VISIBLE
            holder.translate_icon.visibility = View.INVISIBLE
            chatAdapter.translateMsgMainLanuch(msg, viewHolder, content.element)
        }
    }

    private fun  onBindViewHolderLambda10( chatAdapter: ChatAdapter, msg: ChatItem, view: AvatarFrameView) {
        chatAdapter.listener.onAuthorAvatarClick(msg)
    }

    private fun  onBindViewHolderLambda11( chatAdapter: ChatAdapter, msg: ChatItem, view: View) {
        chatAdapter.listener?.onDelete(msg)
    }

    private fun  onBindViewHolderLambda12( view: AvatarFrameView) {
        return
    }

    private fun  onBindViewHolderLambda13( chatAdapter: ChatAdapter, msg: ChatItem, view: AvatarFrameView) {
        chatAdapter.listener?.onAuthorAvatarClick(msg)
    }

    private fun  onBindViewHolderLambda14( chatAdapter: ChatAdapter, msg: ChatItem, view: AvatarFrameView) {
        chatAdapter.listener?.onAuthorAvatarClick(msg)
    }

    private fun  onBindViewHolderLambda15( chatAdapter: ChatAdapter, msg: ChatItem, view: TextView) {
        chatAdapter.listener?.onResend(msg)
    }

    private fun  onRechargeUrlClick(chatAdapter:ChatAdapter,model: Ref.ObjectRef<ChatContentModel>,view: ConstraintLayout) {
        chatAdapter.listener?.onTextClick(model.element.rechargeUrl)
    }

    private fun  onBindViewHolderLambda18( view: AvatarFrameView) {
        return
    }

    /**
     * Forwards the tapped sub-node only when index i lies inside subNodeItemList; a null or empty
     * list, or an index past its end, is ignored.
     */
    private fun  onFeedbackItemClick(msg:ChatItem,chatAdapter:ChatAdapter,adapter: BaseQuickAdapter<*, *>,view: View,i:Int) {
        if (!msg.feedbackNode?.subNodeItemList.isNullOrEmpty() && msg.feedbackNode.subNodeItemList!!.size > i) {
            (chatAdapter.listener)?.onFeedbackSelect(msg.feedbackNode.subNodeItemList!![i])
        }
    }

    private fun  onBindViewHolderLambda2( chatAdapter: ChatAdapter, view: View) {
        chatAdapter.listener?.onLoadMore()
    }

    /**
     * Bounds for chat images in dp, read by imgSizeCalc: widths run from 116 to 155 and heights
     * from 56 to 155.
     */
    companion object {
        private var imgMinWSize = 116
        private var imgMaxWSize = 155

        private var imgMinHSize = 56
        private var imgMaxHSize = 155

        /**
         * Lives in the companion object, so one value is shared by every ChatAdapter in the
         * process.
         */
        var lastSendGiftTime = 0L
    }
    /**
     * Only a card whose momentId is set does anything. It builds a MomentsModelList that carries
     * just the moment id, the author id and the girl's locale, with blanks elsewhere, and posts it
     * on RxBus under "JUMP_MOMENT_DETAIL".
     */
    private fun onMomentCardClick(it: Ref.ObjectRef<*>, adapter: ChatAdapter, view_add: ConstraintLayout) {
        val contentModel = it.element as ChatContentModel?
        if (!contentModel?.momentId.isNullOrEmpty()) {
            val momentsUser = MomentsUser(adapter.authorId ?: "", adapter.girl?.locale ?: "", "", "", "", "", "", "", false, "")
            val contentModel1 = it.element as ChatContentModel?
            val item = MomentsModelList(contentModel1?.momentId ?: "", momentsUser, "", "", "", ArrayList(), 0, "", false, 0, "", source_channel = PageKeys.messageDetail)
            RxBus.get().post("JUMP_MOMENT_DETAIL", item)
        }
    }

    private fun onBindViewHolderLambda21(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAuthorAvatarClick(it)
    }

    private fun onBindViewHolderLambda22(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda24(it: AvatarFrameView) {

    }

    /**
     * The Lottie animation's running state decides the action: while it runs, a tap pauses both
     * the player and the animation; otherwise it starts playback and the animation.
     */
    private fun onVoiceItemClick(it: RecyclerView.ViewHolder, it1: View) {
        val holder = it as ChatVoiceHolder
        if (holder.voice_animation.isAnimating) {
            holder.player.onVideoPause()
            holder.voice_animation.pauseAnimation()
        } else {
            holder.player.startPlayLogic()
            holder.voice_animation.playAnimation()
            holder.voice_animation.repeatCount = 100
            holder.voice_animation.repeatMode = LottieDrawable.RESTART
        }
    }

    /**
     * A null URL leaves the existing playUrl in place.
     */
    private fun onBindViewHolderLambda27(it: Ref.ObjectRef<*>, it1: String?) {
        if (it1 != null) (it.element as ChatContentModel).playUrl = it1
    }

    private fun onBindViewHolderLambda29(it: ImageView) {

    }

    private fun onBindViewHolderLambda30(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAuthorAvatarClick(it)
    }

    /**
     * Nothing happens once sendStatus is codeThree. Of the popup's two callbacks, the first does
     * nothing and the second asks listener.canSendGift with the parsed GiftModel; a false or null
     * answer shows the failure toast.
     */
    private fun onCancelGiftClick(it: ChatItem, adapter: ChatAdapter, giftModel: Ref.ObjectRef<*>, it1: ImageView) {
        if (it.sendStatus != IntModeCodes.codeThree) {
            PopuWindowsHint.createPopup(it1.context, it1.resources.getString(R.string.cancel_gift_confirm_pop), {}, {
                if(adapter.listener?.canSendGift(it, giftModel.element as GiftModel) != true){
                    ToastUtils.showToastRes(R.string.cancel_gift_fail_toast)
                }
            }, dismissNow = true, title = it1.resources.getString(R.string.cancel_gift_pop_title),
                confirmText = it1.resources.getString(R.string.cancel_gift_pop_cancel_button)
            ).show(it1, AppManager.getCurrentActivity(), "ChatAdapter cancelGift")
        }
    }

    private fun onBindViewHolderLambda36(adapter: ChatAdapter, it: ConstraintLayout) {
        adapter.listener?.onRefresh()
    }

    private fun onBindViewHolderLambda37(it: ImageView) {

    }

    /**
     * Returning true tells Android the long press was consumed, so no click follows it.
     */
    private fun onBindViewHolderLambda38(adapter: ChatAdapter, it: ChatItem, it1: View): Boolean {
        adapter.listener?.onItemClick(it1, it)

        return true
    }

    /**
     * The menu is anchored on the bubble (msg_layout) rather than on the pressed view; the cast
     * holds because the handler is attached from bindMessage.
     */
    private fun onMessageLongClick(adapter: ChatAdapter, ui: RecyclerView.ViewHolder, it: ChatItem, it1: View): Boolean {
        adapter.listener?.onItemClick((ui as ChatViewHolder).msg_layout, it)
        return true
    }

    private fun onAskFansMomentClick(adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it: TextView) {
        adapter.listener?.onContentClick2(contentModel.element as ChatContentModel)
    }

    /**
     * The URL is taken from the text shown in reply_hint, so it is whatever bindMessage last wrote
     * there from replyMsgStr.
     */
    private fun onReplyHintClick(adapter: ChatAdapter, ui: RecyclerView.ViewHolder, it: TextView) {
        val url = (ui as ChatViewHolder).reply_hint.text.toString()
        adapter.listener?.onUrlClick(url)
    }

    private fun onBindViewHolderLambda41(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        // Avatar taps are only handled in group chats
        if(adapter.isGrouupChat)adapter.listener?.onAuthorAvatarClick(it)
    }

    private fun onVideoCallAvatarClick(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAuthorAvatarClick(it)
    }

    private fun onMessageAvatarClick(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAuthorAvatarClick(it)
    }

    private fun onBindViewHolderLambda45(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda46(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onAssistClick(it)
    }

    /**
     * Forwards the request only while sendStatus is codeTwo; any other state ignores the tap.
     */
    private fun onAskAssistClick(it: ChatItem, adapter: ChatAdapter, it1: AppCompatTextView) {
        if (it.sendStatus == IntModeCodes.codeTwo) {
            adapter.listener?.onAssistClick(it)
        }
    }

    /**
     * The same flow as onAdminWhatsAppTranslateClick, for ordinary message rows, writing the
     * translation into translate_switch.
     */
    private fun onMessageTranslateClick(ui: RecyclerView.ViewHolder, it: ChatItem, adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it1: View) {
        val holder = ui as ChatViewHolder
        holder.translate_layout?.visibility = View.VISIBLE

        // Show the cached translation if there is one, otherwise translate now
        if (!it.translateStr.isNullOrEmpty()) {
            holder.translate_icon.visibility = View.INVISIBLE
            holder.translate_progress.visibility = View.GONE
            holder.translate_switch.text = it.translateStr
            it.switchStatus = true
        } else {
            holder.translate_progress.visibility = View.VISIBLE
            holder.translate_icon.visibility = View.INVISIBLE

            adapter.translateMsgMainLanuch(it, ui, contentModel.element as ChatContentModel)
        }
    }

    /**
     * The gift is looked up by askGiftId; when no gift matches, nothing is sent.
     */
    private fun onBindViewHolderLambda52(contentModel: Ref.ObjectRef<*>, adapter: ChatAdapter, it: ChatItem, it1: TextView) {
        val findGiftById = GiftImageLoader.findGiftById((contentModel.element as ChatContentModel).askGiftId.toLong())
        if (findGiftById != null) {
            adapter.listener?.onGiftSent(it, findGiftById)
        }
    }

    private fun onBindViewHolderLambda54(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onCollapse(it)
    }

    private fun onBindViewHolderLambda55(it: Ref.ObjectRef<*>, it1: String) {
        val item = (it.element as ChatContentModel)
        item.playUrl = it1
    }

    private fun onBindViewHolderLambda56(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onEditPhoto(it)
    }

    private fun onBindViewHolderLambda57(adapter: ChatAdapter, it: ChatItem, it1: ImageView) {
        adapter.listener?.onTranslate(it)
    }

    /**
     * The first argument is left empty and the third-party recharge URL goes in the second.
     */
    private fun onThirdPayRechargeClick(adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it: ConstraintLayout) {
        adapter.listener?.onLinkClick("", (contentModel.element as ChatContentModel).thirdPayInfoBean.rechargeUrl)
    }

    private fun onBindViewHolderLambda6Lambda5(adapter: ChatAdapter, contentModel: Ref.ObjectRef<*>, it: TextView) {
        adapter.listener?.onContentClick(contentModel.element as ChatContentModel)
    }

    private fun onBindViewHolderLambda61(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda62(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAuthorAvatarClick(it)
    }

    private fun onBindViewHolderLambda64(adapter: ChatAdapter, it1: ImageView) {
        adapter.listener?.onAssistantClick()
    }

    private fun onBindViewHolderLambda65(adapter: ChatAdapter, it1: TextView) {
        adapter.listener?.onAssistantClick()
    }

    private fun onBindViewHolderLambda66(adapter: ChatAdapter, it: LinearLayout) {
        adapter.listener?.onAssistantClick()
    }

    /**
     * Only a locked card reacts: it asks the host to unlock it through onReport and then reports
     * an unlock click. Any exception while building the JSON is caught, so logging never stops the
     * tap.
     */
    private fun onWhatsAppCardClick(contentModel: Ref.ObjectRef<*>, adapter: ChatAdapter, it: ChatItem, it1: View) {
        if ((contentModel.element as ChatContentModel).isLocked) {
            adapter.listener?.onReport(it)
            //点击解锁按钮
            try {
                JSONObject().apply {
                    put(LogKeys.typeKey(), "CARD")
                    put(LogKeys.getPlatformKey(), "whatspp")
                    put(LogKeys.actionKey(), "UNLOCK")

                    put("page_url","Dialogue")
                    put("page_url_parameter","author_id="+adapter.authorId)
                }.also { UiLogHandler.getInstance().reportClick(it) }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }
    }

    private fun onBindViewHolderLambda68(it: AvatarFrameView) {

    }

    private fun onBindViewHolderLambda69(adapter: ChatAdapter, it: ChatItem, player_cover: AvatarFrameView) {
        adapter.listener?.onAuthorAvatarClick(it)
    }

    private fun onCardViewClick(adapter: ChatAdapter, view: CardView) {
        adapter.listener.onCardClick()

    }

    private fun onItemLayoutClick(
        adapter: ChatAdapter,
        msg: ChatItem,
        view: ConstraintLayout
    ) {
        adapter.listener?.onItemClick(msg)

    }

    // Clicks on the avatar frame are consumed without any action
    private fun onAvatarFrameClick(view: AvatarFrameView) {
    }

    private fun onItemRootClick(
        adapter: ChatAdapter,
        msg: ChatItem,
        view: ConstraintLayout
    ) {
        adapter.listener?.onItemClick(msg)
    }

    private fun onImageClick(adapter: ChatAdapter, msg: ChatItem, view: CornerViewLeftImageView) {
        adapter.listener.onEditPhoto(msg)
    }

    /**
     * Fills the sender header from msg.userInfo. Guard badge, charm level and love level show only
     * for userType "real" with a positive value; userLevel 3, for instance, shows "LV3" with that
     * level's background and icon. With no userInfo, the views keep what they showed before.
     */
    private fun showTopView(
        msg: ChatItem,
        nickname: TextView,
        guard_image: ImageView,
        charm_ll: RelativeLayout,
        charm_num: TextView?,
        charm_img: ImageView?,
        love_level_tv: TextView,
    ) {
        msg.userInfo?.let { userInfo ->
            nickname.setText(userInfo.nickname)
            if (userInfo.guarded == true && userInfo.userType == "real") {
                guard_image.setVisibility(View.VISIBLE)
            } else {
                guard_image.setVisibility(View.GONE)
            }
            if (userInfo.userLevel > 0 && userInfo.userType == "real") {
                charm_ll.setVisibility(View.VISIBLE)
                charm_num?.let { it.setText("LV" + userInfo.userLevel) }
                charm_num?.let { it.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(userInfo.userLevel)) }
                charm_img?.let { it.setImageResource(LevelDrawables.getIconLevelDrawable(userInfo.userLevel)) }
            } else {
                charm_ll.setVisibility(View.GONE)
            }
            if (userInfo.loveLevel > 0 && userInfo.userType == "real") {
                love_level_tv.setVisibility(View.VISIBLE)
                love_level_tv.setText(userInfo.loveLevel.toString())
            } else {
                love_level_tv.setVisibility(View.GONE)
            }


        }
    }

    /**
     * Runs on the main dispatcher while holding mutex. A message that already has translateStr is
     * saved and shown as it is. Otherwise the MD5 of the text is looked up in translateDao on the
     * IO dispatcher, and a hit is saved and shown. An exception, an empty lookup, or an error
     * while showing sends the work to onTranslateFailed and so to the network.
     */
    private suspend fun translateMsg(msg: ChatItem, holder: RecyclerView.ViewHolder, content: ChatContentModel) {
        mutex.withLock {
            // A second tap that queued behind the lock finds the first call's result here and
            // shows it without another lookup.
            if (!msg.translateStr.isNullOrEmpty()) {
                // With the global switch off, switchStatus is what keeps the translation visible
                // when bindMessage redraws the row.
                if (!isShowTranslated) {
                    msg.switchStatus = true
                }
                // The database write goes through ThreadUtil.runOnSerialThread and not through
                // this coroutine.
                ThreadUtil.runOnSerialThread {
                    dao?.insertOrReplace(msg)
                }
                if (holder is ChatViewHolder) {
                    holder.translate_switch?.text = msg.translateStr
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    // Once the translation is shown, clicks on the icon do nothing
                    holder.translate_icon?.singleClick { }
                } else if (holder is ChatAdminWhatsAppViewHolder) {
                    holder.translate_msg?.text = msg.translateStr
                    holder.translate_whatsapp_tv?.text = content.whatsappNum
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    holder.translate_icon?.singleClick { }
                }
                return
            }
            // A content without text returns and leaves the row as the caller set it.
            val text = content.text ?: return
            // The cache key is the MD5 of the exact source text, so any change in the text misses
            // the cache.
            val key = Md5Hash.md5(text).orEmpty()
            val bean = try {
                // Only the database query moves to IO; the coroutine comes back to Main, so the
                // view updates below run on the main thread.
                withContext(Dispatchers.IO) {
                    requestTranslation(key)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
                // subscribeTranslate observes on the main thread, so its view updates still happen
                // there even though it is started from a pool thread.
                ThreadUtil.runOnPoolThread {
                    onTranslateFailed(content, msg, this@ChatAdapter, holder, key)
                }
                return
            }

            // An empty result means this text was never cached, so it goes to the network.
            if (bean.isNullOrEmpty()) {
                ThreadUtil.runOnPoolThread {
                    onTranslateFailed(content, msg, this@ChatAdapter, holder, key)
                }
                return
            }
            try {
                if (!isShowTranslated) {
                    msg.switchStatus = true
                }
                // When several cached rows share the key, the first one returned wins.
                msg.translateStr = bean[0].translateStr
                // A message that has not been stored yet (null id) is shown but not saved.
                if (msg.id != null) {
                    ThreadUtil.runOnSerialThread {
                        dao?.insertOrReplace(msg)
                    }
                }
                if (holder is ChatViewHolder) {
                    holder.translate_switch?.text = msg.translateStr
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    // Replaces the translate click, so the hidden icon can no longer start another
                    // request.
                    holder.translate_icon?.singleClick { }
                } else if (holder is ChatAdminWhatsAppViewHolder) {
                    holder.translate_msg?.text = msg.translateStr
                    holder.translate_whatsapp_tv?.text = content.whatsappNum
                    holder.translate_layout?.visibility = View.VISIBLE
                    holder.translate_progress?.visibility = View.GONE
                    holder.translate_icon?.visibility = View.INVISIBLE
                    holder.translate_icon?.singleClick { }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
                ThreadUtil.runOnPoolThread {
                    onTranslateFailed(content, msg, this@ChatAdapter, holder, key)
                }
            }
        }
    }

    /** The stored translations of the text whose MD5 is [key]; empty when none was saved. */
    private fun requestTranslation(key: String): List<TranslateCacheModel> =
        translateDao.queryBuilder()
            .where(TranslateCacheModelDao.Properties.MsgMd5.eq(key))
            .list()

    /** With no stored translation to show, the text goes to the translation service. */
    private fun onTranslateFailed(
        content: ChatContentModel,
        msg: ChatItem,
        adapter: ChatAdapter,
        holder: RecyclerView.ViewHolder,
        key: String
    ) {
        subscribeTranslate(content, msg, adapter, holder, key)
    }

    /**
     * A function-typed property, invoked through onTranslateFailed. It translates textModel.text
     * from Api.transFrom() into TranslateUtils.getTargetLanguage() on IO and handles the reply on
     * the main thread. A non-empty reply is decoded, shown and, for stored messages, saved to both
     * DAOs. An empty reply or an error hides the translation and re-arms the icon so a tap
     * retries.
     */
    private val subscribeTranslate = fun(
        textModel: ChatContentModel,
        item: ChatItem,
        adapter: ChatAdapter,
        holder: RecyclerView.ViewHolder,
        msgHash: String
    ) {
        // The subscription is added to compositeDisposable, so disposing it drops the pending
        // reply and the row keeps its spinner.
        compositeDisposable?.add(ApiProvider.getApi()
            .translate(
                Api.getToken(),
                textModel.text,
                Api.transFrom(),
                TranslateUtils.getTargetLanguage()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: TranslateModel? ->
                if (!response?.data?.translations.isNullOrEmpty()) {
                    // The isNullOrEmpty check just above guarantees response is non-null here.
                    val translations = response!!.data.translations
                    // Html.fromHtml decodes markup and entities in the service text, so "&amp;"
                    // shows as "&".
                    item.translateStr =
                        Html.fromHtml(translations[0].translatedText).toString()
                    // As in translateMsg, switchStatus is set only when the global switch is off.
                    if (!isShowTranslated) {
                        item.setSwitchStatus(true)
                    }
                    when (holder) {
                        is ChatViewHolder -> {
                            holder.translate_layout?.visibility = View.VISIBLE
                            holder.translate_switch?.text = item.translateStr
                            holder.translate_progress?.visibility = View.GONE
                            holder.translate_icon?.visibility = View.INVISIBLE
                            holder.translate_icon?.singleClick {
                                // Already translated: taps on the hidden icon do nothing
                            }
                        }
                        is ChatAdminWhatsAppViewHolder -> {
                            holder.translate_layout?.visibility = View.VISIBLE
                            holder.translate_msg?.text = item.translateStr
                            holder.translate_whatsapp_tv?.text = textModel.whatsappNum
                            holder.translate_progress?.visibility = View.GONE
                            holder.translate_icon?.visibility = View.INVISIBLE
                            holder.translate_icon?.singleClick {
                                // Already translated: taps on the hidden icon do nothing
                            }
                        }
                    }


                    // Writes the message and a TranslateCacheModel keyed by msgHash, so the next
                    // translateMsg for the same text finds it in the cache and skips the network.
                    if (item.id != null) {
                        ThreadUtil.runOnPoolThread {
                            dao?.insertOrReplace(item)
                            val translateCacheModel = TranslateCacheModel()
                            translateCacheModel.msg = textModel.text
                            translateCacheModel.msgMd5 = msgHash
                            // Decoded the same way as item.translateStr, so the cache and the
                            // message hold the same string.
                            translateCacheModel.translateStr =
                                Html.fromHtml(translations[0].translatedText).toString()
                            translateDao.insertOrReplace(translateCacheModel)
                        }
                    }
                } else {
                    // No translation came back: the row returns to its untranslated state, and a
                    // tap on the icon shows the spinner and retries through
                    // translateMsgMainLanuch, cache first.
                    when (holder) {
                        is ChatViewHolder -> {
                            holder.translate_layout?.visibility = View.GONE
                            holder.translate_icon!!.visibility = View.VISIBLE
                            holder.translate_progress!!.visibility = View.GONE
                            holder.translate_switch!!.text = ""
                            holder.translate_icon!!.singleClick {
                                holder.translate_layout?.visibility = View.VISIBLE
                                holder.translate_progress!!.visibility = View.VISIBLE
                                holder.translate_icon!!.visibility = View.INVISIBLE
                                translateMsgMainLanuch(item, holder, textModel)
                            }
                        }
                        is ChatAdminWhatsAppViewHolder -> {
                            holder.translate_layout?.visibility = View.GONE
                            holder.translate_icon!!.visibility = View.VISIBLE
                            holder.translate_progress!!.visibility = View.GONE
                            holder.translate_msg!!.text = ""
                            holder.translate_whatsapp_tv?.text = ""
                            holder.translate_icon!!.singleClick {
                                holder.translate_layout?.visibility = View.VISIBLE
                                holder.translate_progress!!.visibility = View.VISIBLE
                                holder.translate_icon!!.visibility = View.INVISIBLE
                                translateMsgMainLanuch(item, holder, textModel)
                            }
                        }
                    }

                }
                // Logged whenever the request completes, including the empty-reply case.
                DebugLogger.debug("translate", "success")
            }, { throwable: Throwable? ->
                DebugLogger.debug("translate", "${throwable?.localizedMessage}")
                // A failed request resets the row exactly as an empty reply does, with the same
                // retry on tap.
                when (holder) {
                    is ChatViewHolder -> {
                        holder.translate_layout?.visibility = View.GONE
                        holder.translate_icon!!.visibility = View.VISIBLE
                        holder.translate_switch!!.text = ""
                        holder.translate_progress!!.visibility = View.GONE
                        holder.translate_icon!!.singleClick {
                            holder.translate_layout?.visibility = View.VISIBLE
                            holder.translate_progress!!.visibility = View.VISIBLE
                            holder.translate_icon!!.visibility = View.INVISIBLE
                            translateMsgMainLanuch(item, holder, textModel)
                        }
                    }
                    is ChatAdminWhatsAppViewHolder -> {
                        holder.translate_layout?.visibility = View.GONE
                        holder.translate_icon!!.visibility = View.VISIBLE
                        holder.translate_msg!!.text = ""
                        holder.translate_whatsapp_tv?.text = ""
                        holder.translate_progress!!.visibility = View.GONE
                        holder.translate_icon!!.singleClick {
                            holder.translate_layout?.visibility = View.VISIBLE
                            holder.translate_progress!!.visibility = View.VISIBLE
                            holder.translate_icon!!.visibility = View.INVISIBLE
                            translateMsgMainLanuch(item, holder, textModel)
                        }
                    }
                }
            }))
    }

    /**
     * Each call starts a coroutine in a fresh Main-dispatched scope; nothing in the adapter
     * cancels it, and the mutex inside translateMsg queues overlapping calls.
     */
    private fun translateMsgMainLanuch(
        msg: ChatItem,
        holder: RecyclerView.ViewHolder,
        content: ChatContentModel
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            translateMsg(msg, holder, content)
        }
    }


    /**
     * With showCpAvatar off, the frame is cleared with (-1, "", -1). When it is on, the outfit id
     * comes from the room status data, or -1 when that is missing. The picture is girlAvatar when
     * given, else the configured CP avatar URL, else an empty URL with the default round icon as
     * placeholder.
     */
    fun addCpAvatarStyle(avatarView: AvatarFrameView?, girlAvatar: String?) {
        if (showCpAvatar) {
            if (girlAvatar.isNullOrEmpty()) {
                if (CommonConfig.getInstance().getCpAvatarUrl().isNullOrEmpty()) {
                    avatarView?.setCpAvatar(
                        CommonConfig.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpAvatarOutfitId
                            ?: -1,
                        "",
                        R.drawable.default_icon_round
                    )
                } else {
                    avatarView?.setCpAvatar(
                        CommonConfig.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpAvatarOutfitId
                            ?: -1,
                        CommonConfig.getInstance().getCpAvatarUrl(),
                        -1
                    )
                }
            } else avatarView?.setCpAvatar(
                CommonConfig.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                girlAvatar,
                -1
            )
        } else avatarView?.setCpAvatar(-1, "", -1)

    }

    /**
     * 检查是否需要显示送礼提示：从最新消息往前数，自己连续发送了两条文本消息就显示；
     * 遇到对方的消息或自己的礼物消息则停止计数。
     */
    fun checkLastSend(msgList: ArrayList<ChatItem>) {
        // Example, newest first: text (mine), timeline, text (mine) gives a count of 2 and posts
        // the hint; text (mine) then text (hers) stops at 1 and posts nothing.
        if (msgList.size == 0) return
        var sendCount = 0
        for (i in msgList.size - 1 downTo 0) {
            val item = msgList[i]
            // System lines and timeline rows are skipped without ending the count.
            if (item.msgType == "systemType" || item.msgType == "timeline") {
                continue
            }
            // fromId "-1" counts as the current user here, the same rule bindMessage uses for its
            // own messages.
            if (item.fromId == ChannelInfo.userId || item.fromId == "-1") {
                if (item.msgType == "text") {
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

    /**
     * Appends the localized prefix, styled at 13dp in a fixed color, then a space and msg. For an
     * empty builder and a prefix of length 6, the span covers [0, 6). SPAN_EXCLUSIVE_EXCLUSIVE
     * keeps the space and msg that follow from taking the style.
     */
    fun addMomentPrefixStyle(builder: SpannableStringBuilder, msg: String) {
        val txt: String = AppManager.appContext.resources.getString(R.string.chat_fragment_moment_record)
        val startIndex: Int = builder.length
        val endIndex: Int = startIndex + txt.length
        builder.append(txt)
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

    /**
     * Empties the list and redraws every row; the inherited svgaMap is left as it is.
     */
    fun clearChatHistory() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * expireTime is epoch milliseconds. SimpleDateFormat built from a pattern alone uses the
     * device's default locale and time zone, so the result reads "<expires label> <month> <day> at
     * <hour:minute>" in local time.
     */
    fun formatExpireTime(expireTime: Long): String {
        val sdf: DateFormat =
            SimpleDateFormat(TimeUtils.localizeFormat("MMM d 'at' HH:mm"))
        val date = Date(expireTime)
        return AppManager.appContext.resources.getString(R.string.expires_no_str) + " " + sdf.format(
            date
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The number returned must match a case in onCreateViewHolder. For voice, video call and plain
     * messages, rows from authorId go on the left side, and the current user's rows go on the
     * right. In a group chat, a row from a member who is neither ChannelInfo.userId nor
     * CommonConfig's userId also goes left. So another member's text gives 2 (item_msg_left), and
     * one's own text gives 1 (item_msg).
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
            // Voice: 11 is the left voice layout and 10 the right one.
            if (data[position].fromId != authorId) {
                // 群聊中既不是自己也不是当前账号发出的消息按对方消息处理
                if (isGrouupChat
                    && data[position].userInfo?.userId != ChannelInfo.userId
                    && data[position].userInfo?.userId != CommonConfig.getInstance().userId.toString()
                ) {
                    11
                } else {
                    10
                }
            } else {
                11
            }
        } else if (type == "videoCall") {
            // Video call: 8 is the left call layout and 9 the right one.
            if (data[position].fromId != authorId) {
                if (isGrouupChat
                    && data[position].userInfo?.userId != ChannelInfo.userId
                    && data[position].userInfo?.userId != CommonConfig.getInstance().userId.toString()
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
            // Tips content is parsed here just to choose the layout; when parsing fails, the empty
            // model's tipsType decides, and the row gets 17.
            var tipsModel: ChatContentModel? = ChatContentModel()
            val item = data[position]
            if (item.content.isNotEmpty()) {
                try {
                    tipsModel = CommonConfig.getInstance().gson!!.fromJson(item.content, ChatContentModel::class.java)
                    // Side effect during layout choice: a translation found inside the content is
                    // copied onto the item when the item has none, so later binds can show it.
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

            // Rich content is parsed the same way: subtype richContentSubType gets 24, anything
            // else (including unparsable content) gets 25.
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
                    && data[position].userInfo?.userId != ChannelInfo.userId
                    && data[position].userInfo?.userId != CommonConfig.getInstance().userId.toString()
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

    /**
     * Despite its name it only returns the position of msg by equals, or -1, and changes nothing.
     */
    fun hideProgress(msg: ChatItem): Int {
        return data.indexOf(msg)
    }

    /**
     * The aspect ratio comes from the raw size; bounds are converted to px by DensityUtils.dpToPx.
     * Say 1dp = 2px: the limits become width 232–310 and height 112–310. 800x600 (ratio 1.33) is
     * capped to width 310 and height 232. 200x100 (ratio 2) gets height 112, width 224, then
     * widened to 232 with height 116.
     */
    fun imgSizeCalc(oldWidth: Int, oldHeight: Int): Size {
        // A height of 0 with a positive width gives an infinite ratio, which lands in the widest
        // box below.
        val ratio = oldWidth.toFloat() / oldHeight
        val maxRatio = imgMaxWSize / imgMinHSize.toFloat()
        val minRatio = imgMinWSize.toFloat() / imgMaxHSize
        val imgMinHSizeCount = DensityUtils.dpToPx(imgMinHSize)
        val imgMaxHSizeCount = DensityUtils.dpToPx(imgMaxHSize)
        val imgMinWSizeCount = DensityUtils.dpToPx(imgMinWSize)
        val imgMaxWSizeCount = DensityUtils.dpToPx(imgMaxWSize)
        var width = oldWidth
        var height = oldHeight
        // Wider than 155:56 gets the widest, flattest box; narrower than 116:155 gets the
        // narrowest, tallest box; only the ratios between are scaled.
        if (ratio >= maxRatio) {
            height = imgMinHSizeCount
            width = imgMaxWSizeCount
        } else if (ratio <= minRatio) {
            height = imgMaxHSizeCount
            width = imgMinWSizeCount
        } else {
            // Landscape or square: shrink to the maximum width, or grow to the minimum height and
            // then the minimum width, keeping the ratio.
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
                // Portrait: a tall image is capped at the maximum height with its width scaled; a
                // narrow one is widened to the minimum width, with its height capped at the
                // maximum.
                if (oldHeight >= imgMaxHSizeCount) {
                    height = imgMaxHSizeCount
                    width = (height * ratio).toInt()
                } else {
                    if (oldWidth < imgMinHSizeCount) {
                        width = imgMinWSizeCount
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

    /**
     * With data ids [1, 3, 5] and new ids [4, 6], the fast path fails because 4 is not above 5.
     * Item 4 goes after 3, giving [1, 3, 4, 5], and item 6 goes after 5, giving [1, 3, 4, 5, 6].
     * An item whose id already exists is skipped. An item with no smaller existing id, or with a
     * null id, is not inserted.
     */
    fun insertLatestMsg(latestList: List<ChatItem>) {
        val dataCount: Int = data.size // 当前列表数据量
        // An empty adapter takes the whole list as it is, even when latestList is empty.
        if (dataCount <= 0) { // 没数据直接添加
            data.addAll(latestList)
            notifyItemRangeInserted(dataCount, latestList.size)
            return
        }
        if (latestList.isEmpty()) {
            return
        }
        // Fast path: when the first new id is above the last existing id, the new rows are
        // appended in their given order without per-item checks.
        if (latestList[0].id != null && data[dataCount - 1].id != null && latestList[0].id!! > data[dataCount - 1].id!!) {
            data.addAll(latestList)
            notifyItemRangeInserted(dataCount, latestList.size)
            return
        }
        for (addItem in latestList) {
            DebugLogger.info(TAG, "addItem.id:" + addItem.id)
            // Scans from the newest row backwards, so the equal-id check only sees rows newer than
            // the first row with a smaller id.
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
        // Rows may land anywhere in the list, so the whole list is redrawn rather than notified
        // range by range.
        notifyDataSetChanged()
    }

    /**
     * Formats as minutes:seconds with the minutes unbounded: 75000 gives "1:15", 5000 gives
     * "0:05", 3600000 gives "60:00", and zero or less gives "0:00"; precision plays no part.
     */
    fun millis2FitTimeSpanWith(millis: Int, precision: Int): String? {
        if (millis <= 0) return "0:00"
        val minutes = millis / 1000 / 60
        val seconds = millis / 1000 % 60
        return minutes.toString() + ":" + if (seconds >= 10) seconds.toString() else "0" + seconds
    }

    /**
     * A sent message is always appended. A received one goes right after the newest row with a
     * smaller id, or at the end when none is found: with ids [1, 3, 5], id 4 lands at index 2. A
     * sent message can also trigger the gift hint through checkLastSend.
     */
    fun insertMsg(msg: ChatItem, isSend: Boolean) {
        DebugLogger.debug(TAG,"insertMsg")
        var insertIndex = data.size
        if (!isSend) {  //他人消息消息列表按消息id排序
            var i = data.size - 1
            while (i > -1) {
                if (data[i].id != null && msg.id != null && data[i].id == msg.id) {
                    // Only positive ids are treated as duplicates; a row whose id is zero or
                    // negative is inserted again even when one with the same id exists.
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
        if (isSend) {
            checkLastSend(data)
        }
    }

    /**
     * Precondition: data is not empty, since last() throws NoSuchElementException on an empty
     * list. Only content, showAlert and tips are copied into the last row.
     */
    fun notifyLastItemChange(msg: ChatItem) {
        val item = data.last()
        item.content = msg.content
        item.showAlert = msg.showAlert
        item.tips = msg.tips
        notifyItemChanged(data.size - 1)
    }

    /**
     * Keeps the attached RecyclerView in the inherited recyclerView field;
     * onDetachedFromRecyclerView clears it again.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Binds one row: the message content is parsed once (an unparsable content leaves an empty
     * model), then each row kind shows its parts and forwards its taps to the listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = data[position]
        // The parsed model is kept in a Ref so click handlers created during this bind read it
        // when tapped instead of parsing again.
        val contentRef = Ref.ObjectRef<ChatContentModel>()
        contentRef.element = parseContent(msg)
        val content = contentRef.element
        when (holder) {
            is ChatViewHolder -> bindMessage(holder, msg, contentRef)
            is GapLineViewHolder -> holder.time.text =
                if (msg.msgType == "timeline") TimeUtils.formatDateOrTime(msg.content.toLongOrNull() ?: 0L)
                else content.text ?: msg.content
            is SystemLineViewHolder -> holder.msg.text = content.text ?: msg.content
            is MsgProfileViewHolder -> {
                // Profile, WhatsApp and video call rows use the girl's avatar from authorAvator;
                // before updateIcon they get an empty avatarList.
                loadAvatarCircle(authorAvator, holder, avatarList ?: arrayListOf())
                holder.name.text = authorNickname
                holder.desc.text = authorDesc
            }
            is MsgWhatsAppViewHolder -> {
                loadWhatsAppAvatar(authorAvator, holder, avatarList ?: arrayListOf())
                loadWhatsAppIcon(authorAvator, holder, avatarList ?: arrayListOf())
                holder.msg.text = content.text
                holder.whatsapp.text = if (content.isLocked) "******" else content.whatsappNum
                // Setting the listener on every bind replaces the one left by the row's previous
                // message.
                holder.itemView.setOnClickListener { onWhatsAppCardClick(contentRef, this, msg, it) }
            }
            is ChatViewGiftHolder -> bindGift(holder, msg, content)
            is ChatVideoCallViewHolder -> {
                loadVideoCallAvatar(authorAvator, holder, avatarList ?: arrayListOf())
                holder.msg.text = content.text
                holder.icon.singleClick { onVideoCallAvatarClick(this, msg, holder.icon) }
            }
            is ChatVoiceHolder -> {
                // content.duration is in seconds and the formatter takes milliseconds, so 65 shows
                // as "1:05".
                holder.duration.text = millis2FitTimeSpanWith(content.duration * 1000, 0)
                holder.player.setUp(content.playUrl, true, "")
                holder.player.setVideoAllCallBack(VoiceAutoCompleteListener(holder))
                holder.itemView.setOnClickListener { onVoiceItemClick(holder, it) }
            }
            is FeedBackViewHolder -> {
                holder.msg.text = content.text ?: msg.feedbackNode?.nodeShowTitle
                // A new layout manager and FAQListAdapter are created on every bind from this
                // message's subNodeItemList.
                holder.feedback_rv.layoutManager = LinearLayoutManager(holder.itemView.context)
                holder.feedback_rv.adapter = FAQListAdapter(OtherR.layout.layout_feeb_back_item, msg.feedbackNode?.subNodeItemList).apply {
                    setOnItemClickListener { adapter, view, i -> onFeedbackItemClick(msg, this@ChatAdapter, adapter, view, i) }
                }
            }
            is ChatMomentViewHolder -> {
                holder.msg.text = content.text
                ImageLoader2.with(holder.itemView).load(content.cover ?: content.imageUrl).into(holder.img)
                holder.view_add.singleClick { onMomentCardClick(contentRef, this, holder.view_add) }
            }
            is ChatRechargeViewHolder -> {
                holder.msg.text = content.text
                // A recharge with third-party pay info goes through onLinkClick; otherwise
                // rechargeUrl goes through onTextClick.
                holder.recharge_layout.singleClick {
                    if (content.thirdPayInfoBean != null) onThirdPayRechargeClick(this, contentRef, holder.recharge_layout)
                    else onRechargeUrlClick(this, contentRef, holder.recharge_layout)
                }
            }
            is ChatAssistHolder -> holder.msg.text = content.text
            is ChatAskAssistHolder -> {
                holder.msg.text = content.text
                holder.assist_btn.singleClick { onAskAssistClick(msg, this, holder.assist_btn) }
            }
            is LoveUpgradeViewHolder -> holder.contentTv.text = content.text
            is FansContentViewHolder -> {
                holder.msg.text = content.text
                ImageLoader2.with(holder.itemView).load(content.cover).into(holder.cover)
                // Reads contentRef.element at tap time, which holds the model parsed in this bind.
                holder.itemView.setOnClickListener { listener.onContentClick(contentRef.element) }
            }
            is GuardMessageViewHolder -> {
                girlAvatar(holder.icon)
                holder.msg.text = content.text
                holder.btn.singleClick { listener.onItemClick(msg) }
            }
            is ChatAskFansMomentViewHolder -> {
                girlAvatar(holder.icon)
                holder.msg.text = content.text
                holder.btn.singleClick { onAskFansMomentClick(this, contentRef, holder.btn) }
            }
            is ChatCpNicknameViewHolder -> {
                holder.msg.text = content.text
                holder.btn_cp_name?.singleClick { listener.onItemClick(msg) }
            }
            is ChatAdminWhatsAppViewHolder -> {
                holder.msg.text = content.text
                // The admin card shows a known translation at once, and shows the translate icon
                // only when none is known.
                holder.translate_layout?.visibility = if (msg.translateStr.isNullOrEmpty()) View.GONE else View.VISIBLE
                holder.translate_msg.text = msg.translateStr
                holder.translate_progress.visibility = View.GONE
                holder.translate_icon.visibility = if (msg.translateStr.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
                holder.translate_icon.singleClick { onAdminWhatsAppTranslateClick(holder, msg, this, contentRef, holder.translate_icon) }
            }
        }
    }

    /**
     * Never returns null: empty content, a JSON null and a parse error all give an empty
     * ChatContentModel; parse errors are also logged with the raw content.
     */
    private fun parseContent(msg: ChatItem): ChatContentModel {
        if (msg.content.isNullOrEmpty()) return ChatContentModel()
        return try {
            AppManager.gson.fromJson(msg.content, ChatContentModel::class.java) ?: ChatContentModel()
        } catch (e: Exception) {
            DebugLogger.errorWithThrowable("msg_error", msg.content, e)
            ChatContentModel()
        }
    }

    /**
     * Resolves the girl's avatar the same way as the Glide loaders, from authorId and
     * authorAvator.
     */
    private fun girlAvatar(avatarView: AvatarFrameView) {
        avatarView.setAvatar(AvatarLoader.getInstance().resolveUrl(authorId ?: "", authorAvator ?: ""))
        // The frame consumes the tap without any action.
        avatarView.singleClick { onAvatarFrameClick(avatarView) }
    }

    /** A text, image or video message, with its translation, reply link and send state. */
    private fun bindMessage(holder: ChatViewHolder, msg: ChatItem, contentRef: Ref.ObjectRef<ChatContentModel>) {
        val content = contentRef.element
        // A row is the current user's when fromId is ChannelInfo.userId or "-1"; those rows show
        // the user's own avatar and get no avatar click.
        val mine = msg.fromId == ChannelInfo.userId || msg.fromId == "-1"
        if (mine) {
            holder.icon.setAvatar(CommonConfig.getInstance().getUserAvatar() ?: "")
        } else {
            loadMessageAvatar(authorAvator, holder, avatarList ?: arrayListOf())
            holder.icon.singleClick { onMessageAvatarClick(this, msg, holder.icon) }
        }
        // Only image and video rows show holder.img; every other type is drawn as text in
        // holder.msg.
        val media = msg.msgType == "image" || msg.msgType == "video"
        holder.msg.visibility = if (media) View.GONE else View.VISIBLE
        holder.img.visibility = if (media) View.VISIBLE else View.GONE
        if (media) {
            // Prefers local files over remote ones: local cover, then local path, then the
            // content's cover, then its image URL.
            val cover = msg.localCoverPath ?: msg.localPath ?: content.cover ?: content.imageUrl
            // Paths starting with "/" or "file:" are loaded directly.
            if (cover != null && (cover.startsWith("/") || cover.startsWith("file:"))) {
                ImageLoader2.with(holder.itemView).load(cover).into(holder.img)
            } else {
                // A remote cover first clears the recycled image so the previous message's picture
                // is not shown while loadCover runs; when cover is null, loadCover returns early
                // and the image stays empty.
                ImageLoader2.with(AppContextHolder.appContext).clear(holder.img)
                holder.img.setImageDrawable(null)
                loadCover(cover, arrayListOf(cover ?: ""), content.id ?: 0L, holder)
            }
            // A locked photo or video asks to be unlocked; an open one shows full screen.
            holder.msg_layout.setOnClickListener { if (content.isLocked) listener.onTranslate(msg) else listener.onCollapse(msg) }
        } else {
            holder.msg.text = content.text ?: msg.content
            // Text rows drop any click listener a previous media bind left on the recycled bubble.
            holder.msg_layout.setOnClickListener(null)
        }
        // Both sides of a message get the long-press menu.
        holder.msg_layout.setOnLongClickListener { onMessageLongClick(this, holder, msg, it) }
        holder.reply_hint.visibility = if (msg.replyMsgStr.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.reply_hint.text = msg.replyMsgStr
        holder.reply_hint.singleClick { onReplyHintClick(this, holder, holder.reply_hint) }
        // The translation shows when one is known and the switch is on; otherwise the icon asks.
        val translated = !msg.translateStr.isNullOrEmpty() && (isShowTranslated || msg.switchStatus)
        holder.translate_layout?.visibility = if (translated) View.VISIBLE else View.GONE
        holder.translate_switch.text = if (translated) msg.translateStr else ""
        holder.translate_progress.visibility = View.GONE
        // The icon shows only on the other party's text without a visible translation; INVISIBLE
        // keeps its space, so the bubble does not shift when it hides.
        holder.translate_icon.visibility = if (!mine && !media && !translated) View.VISIBLE else View.INVISIBLE
        holder.translate_icon.singleClick { onMessageTranslateClick(holder, msg, this, contentRef, it) }
        // Own message with no id yet and no alert means it is still sending.
        holder.progress.visibility = if (mine && msg.id == null && !msg.showAlert) View.VISIBLE else View.GONE
        // showAlert marks a failed send; tapping the alert resends through the listener.
        holder.cancel.visibility = if (msg.showAlert) View.VISIBLE else View.GONE
        holder.cancel.setOnClickListener { listener.onResend(msg) }
    }

    /** A gift: its picture and count, and a withdraw button while it can still be taken back. */
    private fun bindGift(holder: ChatViewGiftHolder, msg: ChatItem, content: ChatContentModel) {
        // The gift is parsed separately from the ChatContentModel; a parse error gives null, and
        // the text then falls back to content.text.
        val giftRef = Ref.ObjectRef<GiftModel>()
        giftRef.element = try {
            AppManager.gson.fromJson(msg.content, GiftModel::class.java)
        } catch (e: Exception) {
            null
        }
        val gift = giftRef.element
        girlAvatar(holder.icon)
        // The count is at least 1, so a gift with giftNum 0 reads "<name> x1", and a missing name
        // leaves only " x1".
        holder.msg.text = gift?.let { "${it.name ?: ""} x${maxOf(it.giftNum, 1)}" } ?: content.text
        gift?.let { GiftImageLoader.loadGiftImage(it, holder.gift_iv) }
        // The withdraw button shows only for a parsed gift whose sendStatus is codeTwo;
        // onCancelGiftClick further ignores codeThree.
        holder.cancel_gift_iv.visibility =
            if (gift != null && msg.sendStatus == IntModeCodes.codeTwo) View.VISIBLE else View.GONE
        holder.cancel_gift_iv.singleClick { onCancelGiftClick(msg, this, giftRef, holder.cancel_gift_iv) }
    }

    /**
     * Each case must match a number from getItemViewType: 12 and 17 share the system line layout,
     * 3 and 14 share GapLineViewHolder with different layouts, and 24 and 25 share
     * ChatCpNicknameViewHolder; 7 inflates item_msg_left_en.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg, parent, false)
                )
            }

            2 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_left, parent, false)
                )
            }

            3 -> {
                GapLineViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_timeline, parent, false)
                )
            }

            4 -> {
                MsgProfileViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_profile, parent, false)
                )
            }

            5 -> {
                MsgWhatsAppViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_whatsapp, parent, false)
                )
            }

            6 -> {
                ChatViewGiftHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_gift, parent, false)
                )
            }

            7 -> {
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_left_en, parent, false)
                )
            }

            8 -> {
                ChatVideoCallViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_phone_call_left, parent, false)
                )
            }

            9 -> {
                ChatVideoCallViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_phone_call_right, parent, false)
                )
            }

            10 -> {
                ChatVoiceHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_voice_right, parent, false)
                )
            }

            11 -> {
                ChatVoiceHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_voice_left, parent, false)
                )
            }

            12, 17 -> {
                SystemLineViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_system_msg, parent, false)
                )
            }

            13 -> {
                FeedBackViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_feed_back_msg, parent, false)
                )
            }

            14 -> {
                GapLineViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_active_time, parent, false)
                )
            }

            15 -> {
                ChatMomentViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_left_moment, parent, false)
                )

            }

            16 -> {
                ChatRechargeViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg_recharge, parent, false)
                )
            }

            18 -> {
                ChatAssistHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_assist_msg, parent, false)
                )
            }
            19 -> {
                ChatAskAssistHolder(LayoutInflater.from(parent.context).inflate(OtherR.layout.item_ask_assist_msg, parent, false))
            }

            20 ->{
                LoveUpgradeViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_love_upgrade_msg, parent, false))
            }

            21 -> {
                 FansContentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_fans_content_msg, parent, false))
            }

            22 -> {
                GuardMessageViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_invite_guard_msg, parent, false))
            }

            23 -> {
                ChatAskFansMomentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_ask_fans_moment, parent, false))
            }

            24 -> {
                ChatCpNicknameViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_inviting_wear_couple_nickname, parent, false))
            }

            25 -> {
                ChatCpNicknameViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_girl_use_couple_nickname, parent, false))
            }

            26 -> {
                ChatAdminWhatsAppViewHolder(LayoutInflater.from(parent.context)
                    .inflate(OtherR.layout.item_admin_whatsapp, parent, false))
            }

            else -> {
                // Any other number falls back to the item_msg layout, the same as 1.
                ChatViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(OtherR.layout.item_msg, parent, false)
                )
            }
        }
    }

    /**
     * Clears the reference set in onAttachedToRecyclerView.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Starts the avatar frame for the row coming on screen. The girl's rows use girlAvatarFrameId.
     * Other rows use the room status frame when they are the current user's, and the sender's own
     * frame otherwise. A positive id reuses the animation cached in svgaMap for this position, or
     * has setFrameFromServer load it. Zero or less drops the cache entry and resets the frames.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is -1 for a row no longer bound, and can point past a shrunken
        // list, so both bounds are checked before indexing data.
        if (data.isNotEmpty() && holder.bindingAdapterPosition < data.size && holder.bindingAdapterPosition >= 0) {
            val chatItem = data[holder.bindingAdapterPosition]
            // Group chats identify the girl by the sender's userInfo userId against groupAuthorId,
            // and private chats by fromId against authorId.
            val isGirl = if (isGrouupChat) {
                chatItem.userInfo?.userId == groupAuthorId
            } else {
                chatItem.fromId == authorId
            }
            if (holder is AvatarFrameHolder) {
                // Outside group chats every message that is not the girl's is the current user's
                val isLeft = !isGrouupChat || (chatItem.userInfo?.userId == ChannelInfo.instance.userId
                        || chatItem.userInfo?.userId == CommonConfig.getInstance().userId.toString())
                // The frame comes from the current user's room status data, the sender's userInfo,
                // or the adapter's girl frame id.
                val avatarId = if (!isGirl) {
                    if (isLeft) {
                        CommonConfig.getInstance().roomStatusData?.avatarFrameOutfitId
                    } else {
                        chatItem.userInfo?.avatarFrameOutfitId
                    }
                } else {
                    girlAvatarFrameId
                }
                avatarId?.let { frameId ->
                    if (frameId.toInt() > 0) {
                        // svgaMap is keyed by adapter position, so a cached animation belongs to
                        // whichever row occupies that position.
                        val svgaVideoItem = svgaMap[holder.bindingAdapterPosition]
                        if (holder is ChatViewHolder || holder is ChatViewGiftHolder
                            || holder is ChatAskFansMomentViewHolder || holder is GuardMessageViewHolder
                        ) {
                            // Holders with two avatar views use the main one when it is visible or
                            // the left one is hidden, otherwise the left one.
                            if (holder.avatarView?.visibility == View.VISIBLE
                                || holder.leftAvatarView?.visibility != View.VISIBLE
                            ) {
                                if (svgaVideoItem == null) {
                                    holder.avatarView?.let {
                                        it.setFrameFromServer(
                                            frameId.toInt(), holder.bindingAdapterPosition, svgaMap
                                        )
                                    }
                                } else {
                                    holder.avatarView?.frameView?.setVideoItem(svgaVideoItem)
                                    holder.avatarView?.frameView?.startAnimation()
                                }
                            } else {
                                if (svgaVideoItem == null) {
                                    holder.leftAvatarView?.setFrameFromServer(
                                        frameId.toInt(),
                                        holder.bindingAdapterPosition,
                                        svgaMap
                                    )
                                } else {
                                    holder.leftAvatarView?.frameView?.setVideoItem(svgaVideoItem)
                                    holder.leftAvatarView?.frameView?.startAnimation()
                                }
                            }
                        } else {
                            if (svgaVideoItem == null) {
                                holder.avatarView?.setFrameFromServer(
                                    frameId.toInt(), holder.bindingAdapterPosition, svgaMap
                                )
                            } else {
                                holder.avatarView?.frameView?.setVideoItem(svgaVideoItem)
                                holder.avatarView?.frameView?.startAnimation()
                            }
                        }
                    } else {
                        // Zero or a negative id means no frame: the cached animation for this
                        // position is dropped and the avatar views are reset.
                        svgaMap.remove(holder.bindingAdapterPosition)
                        if (holder is ChatViewHolder || holder is ChatViewGiftHolder
                            || holder is ChatAskFansMomentViewHolder || holder is GuardMessageViewHolder
                        ) {
                            holder.avatarView?.reset()
                            holder.leftAvatarView?.reset()
                        } else {
                            holder.avatarView?.reset()
                        }
                    }
                } ?: run {
                    // No frame id, or the frame could not be applied: drop the cached animation and clear the frames
                    svgaMap.remove(holder.bindingAdapterPosition)
                    if (holder is ChatViewHolder || holder is ChatViewGiftHolder
                        || holder is ChatAskFansMomentViewHolder || holder is GuardMessageViewHolder
                    ) {
                        holder.avatarView?.reset()
                        holder.leftAvatarView?.reset()
                    } else {
                        holder.avatarView?.reset()
                    }
                }
            }
        }
    }


    /**
     * Removes by equals and notifies only the removed position; any Throwable raised along the way
     * is swallowed.
     */
    fun removeMsg(msg: ChatItem) {
        try {
            val indexOf = data.indexOf(msg)
            if (indexOf != -1) {
                data.removeAt(indexOf)
                notifyItemRemoved(indexOf)
            }
        } catch (_: Throwable) {
        }
    }


    /**
     * Stops both frame animations when a row leaves the screen, pairing with the start in
     * onViewAttachedToWindow.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (data.isNotEmpty() && holder.bindingAdapterPosition < data.size && holder.bindingAdapterPosition >= 0) {
            if (holder is AvatarFrameHolder) {
                holder.avatarView?.stopAnim()
                holder.leftAvatarView?.stopAnim()
            }
        }
    }

    /**
     * Only a changed value does anything. A new non-negative value redraws every fansContent row,
     * so 0 to 3 refreshes them, while a change to -1 is stored without a redraw.
     */
    fun setFansContentFreeNum(num: Int) {
        if (freeNum != num) {
            freeNum = num
            if (freeNum >= 0) {
                for (i in 0 until data.size) {
                    val chatItem = data[i]
                    if (chatItem.msgType == MsgType.fansContent) {
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Delegates cleanup to the inherited releaseCommon.
     */
    override fun release() {
        releaseCommon()
    }

    /**
     * Only stores the flag; rows already on screen change on their next bind.
     */
    fun setTranslateSwitch(translated: Boolean) {
        isShowTranslated = translated
    }
    /**
     * Replaces the row by equals, or by id when equals finds nothing, and redraws it; a message
     * not in the list is ignored.
     */
    fun unlockMsg(msg: ChatItem){
        data.let { data ->
           var index = data.indexOf(msg)
            if(index == -1){
                index = findMsgPosition(msg)
            }
            if (index != -1) {
                data[index] = msg
                notifyItemChanged(index)
            }
        }
    }
    /**
     * Copies sendStatus onto the first row with the same id and redraws that row; an empty list is
     * left alone.
     */
    fun updateCancelGiftStatus(msg: ChatItem){
        data?.let { d ->
            if(d.isEmpty()) return@let 0

            var index = 0
            for (i in 0 until d.size) {
                val item = d[i]
                if (item.id == msg.id) {
                    item.sendStatus = msg.sendStatus
                    index = i
                    break
                }
            }
            notifyItemChanged(index)
        }
    }
    /**
     * A null id is stored as -1, which clears the girl's frames; an unchanged id does nothing, and
     * any change redraws every row.
     */
    fun updateGirlFrame(frameId: Int?) {
        if (girlAvatarFrameId == frameId) {
            return
        }
        girlAvatarFrameId = frameId ?: -1
        notifyDataSetChanged()
    }

    /**
     * The three animation hooks required by BaseSvgaRecyclerAdapter do nothing here; frames start
     * and stop in onViewAttachedToWindow and onViewDetachedFromWindow.
     */
    override fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int) {}

    override fun resumeAnim() {}

    override fun stopAnim() {}

    /**
     * Replaces the whole list with the filtered history. An empty input, or one that is empty
     * after filtering, keeps the current rows. Otherwise old rows are notified as removed and new
     * ones as inserted, so 10 old and 7 new rows give a removal of 0..9 and an insertion of 0..6.
     */
    fun updateHistoryMsg(historyList: ArrayList<ChatItem>){
        DebugLogger.debug("test_chat","updateHistoryMsg")
        if(historyList.isEmpty()){
            return
        }
        // Whatsapp rows are dropped by the same switch as in checkRemoveWhatsapp before the list
        // is replaced.
        val filterHistoryList=checkRemoveWhatsapp(historyList)
        if(filterHistoryList.isNullOrEmpty()){
            return
        }
        data.let { data ->
            val oldSize = data.size
            data.clear()
            notifyItemRangeRemoved(0, oldSize)

            data.addAll(filterHistoryList)
            notifyItemRangeInserted(0, filterHistoryList.size)
        }
    }

    /**
     * Stores the girl and her avatar list for the failure bookkeeping of the load methods, and
     * takes her first avatar only when no avatar was given; then redraws every row with the new
     * nickname and frame.
     */
    fun updateIcon(girlInfo: Girl){
        this.girl= girlInfo
        DebugLogger.debug("test_chat","updateIcon")
        if (authorAvator.isNullOrEmpty()){
            authorAvator = girlInfo.avatarList?.firstOrNull()?.url ?: ""
        }
        authorNickname=girlInfo.nickname.toString()
        avatarList = girlInfo.avatarList
        // A missing frame id becomes -1, which clears her frames.
        girlAvatarFrameId = girlInfo.avatarFrameOutfitId?.toInt()?:-1
        notifyDataSetChanged()

    }


    /**
     * Same replacement as updateHistoryMsg, except that an input whose items are all filtered out
     * still clears every row.
     */
    fun updateMsg(itemList: List<ChatItem>) {
        DebugLogger.debug("test_chat","updateMsg")
        if(itemList.isEmpty()){
            return
        }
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
