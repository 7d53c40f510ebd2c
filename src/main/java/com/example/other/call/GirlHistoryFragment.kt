/*
 * Shows a list of Girl entries and sends the user from a row either to the chat screen or to a buy
 * popup for a video call. The list arrives as a serialized ArrayList<Girl> in the fragment
 * arguments. initData reads it in onCreate and onCreateView turns it into a
 * GirlHistoryRecyclerViewAdapter, so arguments must be set before the fragment is created. Row
 * actions come back through the HistoryItemListener held in listener, and opening a chat also
 * records page names and a click log entry.
 */
package com.example.other.call

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.AvatarLoader
import com.example.config.CommonConfig
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.view.BuyEasyPopupNew
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import org.json.JSONObject
import java.io.Serializable

class GirlHistoryFragment : BasePayFragment() {
    private var columnCount = 1

    private val PAGE_URL = "History"

    var videoCallPopu: BuyEasyPopupNew? = null

    /**
     * The item the cached popup was built for, compared by identity; a different Girl object
     * forces a rebuild, even with equal data.
     */
    private var videoCallPopuItem: Girl? = null

    /**
     * Starts as an empty list, so it stays non-null when the arguments are null or hold no list.
     */
    private var data: ArrayList<Girl>? = ArrayList()

    /**
     * A row and its message icon open the chat; the video icon offers the call (its buy popup),
     * which goes on to the chat with her.
     */
    private var listener = object : GirlHistoryFragment.HistoryItemListener {
        /**
         * 点击列表跳转聊天
         */
        override fun onGirlClick(item: Girl) {
            toChatDeital(item)
        }

        /**
         * 历史页开启
         */
        override fun onGirlOpen(bean: Girl) {
            showVideoCallNewPopup(bean, 1)
        }

        override fun onObjectClick(serializable: Serializable?) {
            val girl: Girl = serializable as Girl
            toChatDeital(girl)
        }
    }

    private fun initData() {
        if (arguments != null) {
            // A missing value, or one of another type, gives an empty list.
            data = requireArguments().getSerializable(ARG_COLUMN_COUNT) as? ArrayList<Girl> ?: ArrayList()
        }
    }

    private fun showVideoCallNewPopup(item: Girl?, isVip: Int) {
        // The popup is reused while the item stays the same and rebuilt for a different item.
        if (videoCallPopu == null || videoCallPopuItem !== item) {
            videoCallPopuItem = item
            videoCallPopu = ViewUtils.createBuyPopup(
                activity!!,
                PAGE_URL,
                isVip,
                0,
                "coinsPerVideoCall",
                VideoCallClickListener(item, this),
                object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        resetWindow()
                    }

                },
                VideoCallCancelListener(),
                "Video Call (" + CommonConfig.AccountManager.getInstance().videoCallPrice + " coins/min)"
                ,
                "",
                "",
                "history_video_call",
                item?.authorId?.toString() ?: "",
                AvatarLoader.getInstance().resolveUrl(item?.authorId!!,item?.avatarList?.get(0)?.url?:""),
                "",
                "Buy more coins or vip to video call with her~",
                0,
                coverUrl = item?.locale ?: ""
                )
        }

        // The window is darkened before showing and restored by resetWindow from the popup's
        // dismiss listener.
        darkWindow()
        rootView?.let {
            videoCallPopu?.showAtLocation(
                it,
                Gravity.BOTTOM,
                0,
                0
            )
        }
    }

    /**
     * 跳转到聊天
     */
    private fun toChatDeital(item: Girl) {
        // Records the current, alternate and source page names with the reporter before the chat
        // activity starts.
        SensorLogReporter.setPreviousPageDefault(UserSession.getCurrentPageName())
        SensorLogReporter.setSecondPageName(UserSession.altPageName())
        SensorLogReporter.setFirstPageName(UserSession.getSourcePageName())
        SensorLogReporter.setPreviousPageAlt(UserSession.getCurrentPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.altPageName())

        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), item.avatarList?.get(0)?.url)

        // The author id is sent a second time as the udid; a null or blank type becomes "mock" and
        // a null or blank gender becomes "female".
        bundle.putString(ChatDetailActivity.getUdidKey(), item.authorId)
        bundle.putString(
            ChatDetailActivity.getAuthorTypeKey(),
            item.type.takeUnless { it.isNullOrBlank() } ?: "mock"
        )
        bundle.putString(
            ChatDetailActivity.getGenderKey(),
            item.gender.takeUnless { it.isNullOrBlank() } ?: "female"
        )
        bundle.putSerializable(ChatDetailActivity.getDataKey(), item)
        intent.putExtras(bundle)
        startActivity(intent)
        val obj = JSONObject()
        // A failure while building the log entry only prints its stack trace and skips the report;
        // the chat has already been launched by then.
        try {
            obj.put(LogKeys.typeKey(), "CARD")
            obj.put(LogKeys.actionKey(), "REDIRECT")
            obj.put("page_url", PAGE_URL)
            obj.put("card_type", "chat_card")
            obj.put("author_id_str", item.authorId)
            UiLogHandler.getInstance().reportClick(obj)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Takes the same path as a row click and goes straight to the chat.
     */
    fun toVideoCall(item: Girl) {
        toChatDeital(item)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_girlhistory_list, container, false)
        rootView = view
        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                // columnCount is never changed from 1 here, so this always picks a
                // LinearLayoutManager.
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }

                data?.let {
                    // At most the last 15 entries are shown, in reverse order: with 20 entries,
                    // subList(5, 20) reversed gives indices 19 down to 5.
                    if (it.size >15){
                        var curList: ArrayList<Girl> = ArrayList(
                            it.subList(it.size - 15,it.size ).reversed()
                        )


                        adapter = GirlHistoryRecyclerViewAdapter(curList, this@GirlHistoryFragment.listener)

                    }else {

                        // asReversed is only a reversed view, so it is copied into a new ArrayList
                        // for the adapter.
                        adapter = GirlHistoryRecyclerViewAdapter(ArrayList((it.asReversed())), this@GirlHistoryFragment.listener)

                    }

                }

            }
        }
        return rootView
    }

    override fun showError() {
    }

    /**
     * Callbacks from the adapter's rows back into this fragment; the listener field above
     * implements them.
     */
    interface HistoryItemListener {


        /**
         * 点击列表跳转聊天
         */
        fun onGirlClick(item: Girl)

        /**
         * 点击列表跳转聊天
         */
        fun onObjectClick(serializable: Serializable?)

        /**
         * 历史页开启
         */
        fun onGirlOpen(bean: Girl)




    }

    companion object {

        @JvmStatic
        fun newInstance(): GirlHistoryFragment {
            val fragment = GirlHistoryFragment()
            fragment.arguments = Bundle()
            return fragment
        }

        @JvmStatic
        fun newInstance(extras: Bundle?): GirlHistoryFragment {
            val fragment = GirlHistoryFragment()
            fragment.arguments = extras
            return fragment
        }

        /**
         * The argument key that initData reads the Girl list from.
         */
        const val ARG_COLUMN_COUNT = "column-count"
    }

}
