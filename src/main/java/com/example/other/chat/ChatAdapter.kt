package com.example.other.chat

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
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
import com.example.config.ImageUrlModel
import com.example.config.R
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.FeedbackNode
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.view.AvatarFrameView
import com.example.config.view.ContextTransformation
import com.example.config.view.CircleCropTransform
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Chat list adapter that forwards user actions through listener. The last four constructor
 * parameters are not properties and are copied into same-named fields by the init block.
 */
class ChatAdapter(
    private var authorId: String?,
    private var authorAvator: String?,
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

    private var showCpAvatar = false
    //用户获取免费聊天的次数
    private var freeNum : Int = 0
    private var isGrouupChat : Boolean = false
    private var girlAvatarFrameId = -1

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * the declarations above it; placed earlier, their default values would overwrite the
     * constructor arguments.
     */
    init {
        this.isGrouupChat = isGrouupChat
        this.freeNum = freeNum
        this.showCpAvatar = showCpAvatar
        this.girlAvatarFrameId = avatarFrameId
    }

    private var locale:String? = null
    /**
     * Declared nullable but assigned once and never reassigned, so the !! reads in this class
     * cannot throw.
     */
    private val data: ArrayList<ChatItem>? = ArrayList()
    /**
     * The lateinit fields here throw UninitializedPropertyAccessException if read before they are
     * assigned.
     */
    private lateinit var mutex: Mutex
    private var guardAuthorAvator:String? = null
    private var groupAuthorId:String? = null
    private lateinit var TAG:String
    private var compositeDisposable: CompositeDisposable? = null
    private lateinit var dao: ChatItemDao
    private lateinit var translateDao: TranslateCacheModelDao
    private var tv_feedback_wait_tipsLastVisibility:TextView? = null

    /**
     * Every click and gesture in the list is forwarded to this listener. canSendGift is the only
     * member that returns a value, letting the host refuse a gift before it is sent.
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
        fun onGiftSent(msg: ChatItem, gift:GiftModel)
        fun onAssistClick(msg: ChatItem)
        fun onFeedbackSelect(msg:FeedbackNode)
        fun onAvatarClick(msg: ChatItem)
        fun onAvatarClick2(msg: ChatItem)
        fun onItemClick(view: View, msg: ChatItem)
        fun canSendGift(msg: ChatItem, gift: GiftModel): Boolean
        fun onContentClick(msg: ChatContentModel)
        fun onContentClick2(msg: ChatContentModel)
        fun onAssistantClick()
        fun onCardClick()
        fun onUrlClick(url:String)
        fun onLinkClick(url:String,pram:String)
        fun onTextClick(url:String?=null)
    }

    /**
     * The loadAvatar methods each take their own avatarList parameter, which shadows this field
     * inside them.
     */
    private var avatarList : ArrayList<Girl.AvatarBean>? = null

    // Drops whatsapp messages while the "coinsPerWhatsapp" switch is on
    private fun checkRemoveWhatsapp(historyList:List<ChatItem>):ArrayList<ChatItem>{
        // Always builds a new list, so the caller's list is never modified. An empty input yields
        // an empty result.
        val newHistoryList = arrayListOf<ChatItem>()
        historyList.forEach {
            // The account switch is queried again for every whatsapp message, not once per call.
            if (it.msgType == "whatsapp" && CommonConfig.AccountManager.getInstance().isEnabled("coinsPerWhatsapp")){

            }else{
                newHistoryList.add(it)
            }
        }
        return newHistoryList
    }

    private fun findMsgPosition(msg:ChatItem):Int{
        // Matches on id only and returns the first hit, so with duplicate ids later copies are
        // never found. A result of -1 means the message is absent.
        for (i in 0 until data!!.size) {
            if (msg.id == data!![i].id){
                return i
            }
        }
        return -1
    }

    private fun <T> getGlideListenerT(url: String, holder: RecyclerView.ViewHolder, msg: ChatItem): RequestListener<T> {
        return object : RequestListener<T> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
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
                // Animated avatars loop forever instead of stopping after the GIF's own loop
                // count.
                if (resource is GifDrawable) {
                    resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                }
                // Returning false lets Glide go on to set the resource on the target itself.
                return false
            }
        }
    }

    fun loadAvatar1(url: String?, holder: ChatViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        // A null url falls back to the author's avatar before the URL is resolved.
        val avatarUrl = AvatarLoader.instance.resolveUrl(authorId, url ?: authorAvator)
        val requestManager = ImageLoader2.with(holder.itemView)
        // Null when there is no girl or her authorId does not parse as a Long.
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else ImageUrlModel(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure, each avatar entry whose authorId matches girlAuthorId gets the
                    // failed URL, and hasLogMalformedUrl counts repeated failures of that same
                    // URL. The count grows only while the same URL keeps failing: (u, 2) becomes
                    // (u, 3) if u fails again, and (v, 1) if v fails instead. A null pair starts
                    // at (u, 1).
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
                    // Returning false keeps Glide's normal failure path, so the error drawable is
                    // still shown.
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
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f)
            )
            .transform(ContextTransformation(AppContextHolder.instance.appContext))
            .into(holder.icon.avatarIv);
    }

    fun loadAvatar2(url: String?, holder: ChatVideoCallViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.instance.resolveUrl(authorId, url ?: authorAvator)
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else ImageUrlModel(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Same failure bookkeeping as in loadAvatar1: a repeat of the same URL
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
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f)
            )
            .transform(ContextTransformation(AppContextHolder.instance.appContext))
            .into(holder.icon.avatarIv);
    }

    /**
     * Unlike loadAvatar1, no disk cache strategy or cross-fade is set here, so Glide's defaults
     * apply.
     */
    fun loadAvatarCircle(url: String?, holder: MsgProfileViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.instance.resolveUrl(authorId, url ?: authorAvator)
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else ImageUrlModel(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Same failure bookkeeping as in loadAvatar1.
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
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f)
                )
            .transform(ContextTransformation(AppContextHolder.instance.appContext))
            .into(holder.profileIcon);
    }

    /**
     * Loads into the avatar inside holder.icon. loadAvatarCircle3 applies the same URL rules but
     * loads into holder.whatsappIcon and adds a cross-fade.
     */
    fun loadAvatarCircle2(url: String?, holder: MsgWhatsAppViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.instance.resolveUrl(authorId, url ?: authorAvator)
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager.load(if (avatarUrl.startsWith("file:")) avatarUrl else ImageUrlModel(avatarUrl))
                .error(R.drawable.default_icon_round)
                .skipMemoryCache(false)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                    ): Boolean {
                        // Same failure bookkeeping as in loadAvatar1.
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
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f)
            )
                .transform(ContextTransformation(AppContextHolder.instance.appContext))
                .into(holder.icon.avatarIv)
    }

    fun loadAvatarCircle3(url: String?, holder: MsgWhatsAppViewHolder, avatarList: ArrayList<Girl.AvatarBean>) {
        val avatarUrl = AvatarLoader.instance.resolveUrl(authorId, url ?: authorAvator)
        val requestManager = ImageLoader2.with(holder.itemView)
        val girlAuthorId = girl?.authorId?.toLongOrNull()
        requestManager
            .load(if (avatarUrl.startsWith("file:")) avatarUrl else ImageUrlModel(avatarUrl))
            .error(R.drawable.default_icon_round)
            .skipMemoryCache(false)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Same failure bookkeeping as in loadAvatar1.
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
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f),
                AutoSizeUtils.dp2px(AppContextHolder.instance.appContext,40f)
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .transform(ContextTransformation(AppContextHolder.instance.appContext))
            .into(holder.whatsappIcon)
    }

    fun loadCover2(url: String?, coverList: ArrayList<String>?, videoId:Long, holder: ChatViewHolder) {
        // Returns without loading anything unless both url and coverList are non-null and
        // non-empty.
        if (url == null || url.isEmpty() || coverList == null || coverList.isEmpty()) {
            return
        }
        // Built on the application context, so the request is not bound to the holder's view
        // lifecycle.
        val requestManager = ImageLoader2.with(AppContextHolder.instance.appContext)
        requestManager
                .load(ImageUrlModel(url))
                .skipMemoryCache(false)
                .apply(RequestOptions.bitmapTransform(CircleCropTransform(AppContextHolder.instance.appContext)))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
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

    private fun  onBindViewHolderLambda1(
        viewHolder: RecyclerView.ViewHolder,
        msg: ChatItem,
        chatAdapter: ChatAdapter,
        content: Ref.ObjectRef<ChatContentModel>,
        view: ImageView
    ) {
        // Throws ClassCastException if called with any other holder type.
        val holder = viewHolder as ChatAdminWhatsAppViewHolder
        holder.translate_layout?.visibility = View.VISIBLE

        // A cached translation is shown at once and marks the message as switched. Otherwise the
        // progress indicator shows and a translation is requested for this holder.
        if (!msg.translateStr.isNullOrEmpty()) {
            holder.translate_icon.visibility = View.INVISIBLE
            holder.translate_progress.visibility = View.GONE
            holder.translate_msg.text = msg.translateStr
            // Only this holder type shows the whatsapp number beside the translation; the view may
            // be absent, hence the safe call.
            holder.translate_whatsapp_tv?.text = content.element.whatsappNum
            msg.switchStatus = true
        } else {
            holder.translate_progress.visibility = View.VISIBLE
            holder.translate_icon.visibility = View.INVISIBLE
            chatAdapter.translateMsgMainLanuch(msg, viewHolder, content.element)
        }
    }

    private fun  onBindViewHolderLambda10( chatAdapter: ChatAdapter, msg: ChatItem, view: AvatarFrameView) {
        chatAdapter.listener.onAvatarClick2(msg)
    }

    private fun  onBindViewHolderLambda11( chatAdapter: ChatAdapter, msg: ChatItem, view: View) {
        chatAdapter.listener?.onDelete(msg)
    }

    /**
     * Consumes the avatar click without doing anything.
     */
    private fun  onBindViewHolderLambda12( view: AvatarFrameView) {
        return
    }

    private fun  onBindViewHolderLambda13( chatAdapter: ChatAdapter, msg: ChatItem, view: AvatarFrameView) {
        chatAdapter.listener?.onAvatarClick2(msg)
    }

    private fun  onBindViewHolderLambda14( chatAdapter: ChatAdapter, msg: ChatItem, view: AvatarFrameView) {
        chatAdapter.listener?.onAvatarClick2(msg)
    }

    private fun  onBindViewHolderLambda15( chatAdapter: ChatAdapter, msg: ChatItem, view: TextView) {
        chatAdapter.listener?.onResend(msg)
    }

    private fun  onBindViewHolderLambda17(chatAdapter:ChatAdapter,model: Ref.ObjectRef<ChatContentModel>,view: ConstraintLayout) {
        chatAdapter.listener?.onTextClick(model.element.rechargeUrl)
    }

    /**
     * Consumes the avatar click without doing anything.
     */
    private fun  onBindViewHolderLambda18( view: AvatarFrameView) {
        return
    }

    private fun  onBindViewHolderLambda19(msg:ChatItem,chatAdapter:ChatAdapter,adapter: BaseQuickAdapter<*, *>,view: View,i:Int) {
        // The size check keeps a clicked position past the end of the sub-node list from throwing.
        if (!msg.feedbackNode?.subNodeItemList.isNullOrEmpty() && msg.feedbackNode.subNodeItemList!!.size > i) {
            (chatAdapter.listener)?.onFeedbackSelect(msg.feedbackNode.subNodeItemList!![i])
        }
    }

    private fun  onBindViewHolderLambda2( chatAdapter: ChatAdapter, view: View) {
        chatAdapter.listener?.onLoadMore()
    }

    companion object {
        /**
         * Companion fields are shared and writable across all adapter instances.
         */
        private var imgMinWSize = 116
        private var imgMaxWSize = 155
        private var imgMinHSize = 56
        private var imgMaxHSize = 155

        /**
         * Lives in the companion, so it is shared by every ChatAdapter instance and is not reset
         * per chat.
         */
        var lastSendGiftTime = 0L
    }
}
