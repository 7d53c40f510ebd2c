package com.example.other.chat

import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.view.View
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.TranslateUtils
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.FeedbackNode
import com.example.config.model.gift.GiftModel
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateCacheModelDao
import com.example.config.model.translate.TranslateModel
import com.example.config.net.api.Api
import com.example.config.singleClick
import com.example.config.view.AvatarFrameView
import com.example.config.view.svgaframe.BaseSvgaRecyclerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatAdapter(
) : BaseSvgaRecyclerAdapter<RecyclerView.ViewHolder>() {
    private val data: ArrayList<ChatItem>

    /**
     * May be null; in that case item writes are skipped while the translation cache is still
     * written.
     */
    private val dao: ChatItemDao?

    private val translateDao: TranslateCacheModelDao

    /**
     * 是否显示翻译后的文本
     */
    private var isShowTranslated: Boolean = true

    // 是否显示cp头像
    private var showCpAvatar: Boolean = true

    interface ChatAdapterListener {
        fun onDelete(msg: ChatItem)
        fun onResend(msg: ChatItem)
        fun onTranslate(msg: ChatItem)
        fun onEditPhoto(msg: ChatItem)
        fun onReport(msg: ChatItem)
        fun onAssistClick(msg: ChatItem)
        fun onLoadMore()
        fun onFeedbackSelect(node: FeedbackNode)
        fun onGiftSent(msg: ChatItem, gift: GiftModel)
        fun onCollapse(msg: ChatItem)
        fun canSendGift(msg: ChatItem, gift: GiftModel): Boolean
        fun onRefresh()
        fun onLinkClick(url: String, text: String)
        fun onAvatarClick(msg: ChatItem)
        fun onAvatarClick2(msg: ChatItem)
        fun onAssistantClick()
        fun onCardClick()
        fun onContentClick(content: ChatContentModel)
        fun onContentClick2(content: ChatContentModel)
        fun onTextClick(text: String)
        fun onUrlClick(url: String)
        fun onItemClick(msg: ChatItem)
        fun onItemClick(view: View, msg: ChatItem)
    }

    /**
     * Requests a translation of textModel.text into TranslateUtils.targetLanguage. The call runs
     * on the IO scheduler and results come back on the main thread, because both outcomes change
     * holder views. A non-empty result shows the first translation. An empty result or an error
     * resets the row and re-arms the icon so the user can retry.
     */
    private val subscribeTranslate = fun(
        textModel: ChatContentModel,
        item: ChatItem,
        adapter: ChatAdapter,
        holder: RecyclerView.ViewHolder,
        msgHash: String
    ) {
        ApiProvider.getTranslateService()
            .translate(
                Api.getToken(),
                textModel.text,
                Api.transFrom(),
                TranslateUtils.targetLanguage
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: TranslateModel? ->
                if (!response?.data?.translations.isNullOrEmpty()) {
                    // response is non-null here, because the check above is false for a null
                    // response; only the first translation is used.
                    val translations = response!!.data.translations
                    // Html.fromHtml decodes markup and entities in the service text, so "&amp;"
                    // shows as "&".
                    item.translateStr =
                        Html.fromHtml(translations[0].translatedText).toString()
                    if (!isShowTranslated) {
                        item.setSwitchStatus(true)
                    }
                    // Holders of other types get no view changes, but the item and the cache are
                    // still updated.
                    when (holder) {
                        is ChatViewHolder -> {
                            holder.translate_layout?.visibility = View.VISIBLE
                            holder.translate_switch?.text = item.translateStr
                            holder.translate_progress?.visibility = View.GONE
                            holder.translate_icon?.visibility = View.INVISIBLE
                            // Replaces the retry listener set on failure, so tapping the hidden
                            // icon cannot start a second request.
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


                    // Only items with an id are persisted. Items without one keep translateStr in
                    // memory only and lose it when the item is reloaded.
                    if (item.id != null) {
                        // Database writes stay off the main thread. The cache row is keyed by the
                        // msgHash supplied by the caller, so identical text can reuse the stored
                        // translation.
                        ThreadUtil.runOnPoolThread {
                            dao?.insertOrReplace(item)
                            val translateCacheModel = TranslateCacheModel()
                            translateCacheModel.msg = textModel.text
                            translateCacheModel.msgMd5 = msgHash
                            translateCacheModel.translateStr =
                                Html.fromHtml(translations[0].translatedText).toString()
                            translateDao.insertOrReplace(translateCacheModel)
                        }
                    }
                } else {
                    // An empty or null result is handled like an error. The text is cleared so a
                    // recycled row never shows a stale translation.
                    when (holder) {
                        is ChatViewHolder -> {
                            holder.translate_layout?.visibility = View.GONE
                            holder.translate_icon!!.visibility = View.VISIBLE
                            holder.translate_progress!!.visibility = View.GONE
                            holder.translate_switch!!.text = ""
                            // Retry shows the progress indicator and hides the icon before the
                            // request restarts, matching the state the success branch expects to
                            // undo.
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
                // Logged for empty responses as well, since this runs after both branches.
                DebugLogger.debug("translate", "success")
            }, { throwable: Throwable? ->
                DebugLogger.debug("translate", "${throwable?.localizedMessage}")
                // Same reset as the empty-result branch, with the icon left as the only way to try
                // again.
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
            })
    }

    private fun translateMsgMainLanuch(
        msg: ChatItem,
        holder: RecyclerView.ViewHolder,
        content: ChatContentModel
    ) {
        // Starts translateMsg from the main dispatcher so it can touch holder views. A new scope
        // is created for every call.
        CoroutineScope(Dispatchers.Main).launch {
            translateMsg(msg, holder, content)
        }
    }


    /**
     * Picks the cp avatar image in priority order: girlAvatar if non-empty, then the configured cp
     * avatar url, then the default round icon with an empty url. The outfit id falls back to -1
     * when room status or couple outfit data is absent.
     */
    fun addCpAvatarStyle(avatarView: AvatarFrameView?, girlAvatar: String?) {
        if (showCpAvatar) {
            if (girlAvatar.isNullOrEmpty()) {
                if (CommonConfig.getInstance().getCpAvatarUrl().isNullOrEmpty()) {
                    avatarView?.setCpAvatar(
                        CommonConfig.getInstance().getRoomStatusData()?.coupleOutfitBean?.curCpAvatarOutfitId
                            ?: -1,
                        "",
                        defaultImage = R.drawable.default_icon_round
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
}
