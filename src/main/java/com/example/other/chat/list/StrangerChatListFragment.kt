/*
 * Shows a list of chats with strangers and opens a chat detail screen when an entry is tapped.
 * onCreate reads the fragment arguments and builds the presenter. onViewCreated wires up the
 * title, back button, pull-to-refresh and list adapter. onResume, pull-to-refresh and a matching
 * activity result each ask the presenter to load the list, and the presenter answers through
 * updateMsgList or showNoData, which post their view work to the UI thread. A REPORT_AUTHOR bus
 * event removes an entry from the adapter, and the view binding and presenter are shared by all of
 * these paths.
 */
package com.example.other.chat.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.PageNames
import com.example.config.StatusBarHelper
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.MsgList
import com.example.config.singleClick
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.FragmentStrangerChatListLayoutBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import events.MainTabEvents
import io.reactivex.disposables.CompositeDisposable

class StrangerChatListFragment : BaseViewPagerFragment(), ChatListView {

    /**
     * Set from arguments in onCreate, where Bundle.getInt gives 0 if the key is missing.
     */
    private var columnCount = 1

    /**
     * Handed to the presenter in onCreate and stays null when the argument is absent.
     */
    private var entranceType: String? = null

    private var _binding: FragmentStrangerChatListLayoutBinding? = null
    /**
     * Every use goes through safe calls, so view updates do nothing while _binding is null.
     */
    private val binding get() = _binding

    /**
     * This default stays unless a non-empty TITLE argument is supplied.
     */
    private var titleText: String? = "Stranger Message List"

    init {
        // Assigned at construction, so it is set before any lifecycle callback runs.
        PAGE = "stranger_chat_list"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
            entranceType = it.getString(ARGEntranceType)
            // A missing key yields the empty default, and the check below then keeps the default
            // title.
            val tt = it.getString(TITLE, "")
            if (!tt.isNullOrEmpty()) {
                titleText = tt
            }
        }
        // This must run before onResume calls loadMsgList, because reading the lateinit presenter
        // earlier would throw.
        presenter = ChatListPresenterImpl(this, entranceType)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentStrangerChatListLayoutBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // The !! throws if the binding is null, but onCreateView has already inflated it by
            // this point.
            StatusBarHelper.fitStatusBar(it, binding?.bar!!)
        }
        initView(view)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
    }

    private fun initView(view: View) {
        if (!titleText.isNullOrEmpty()) {
            binding?.title?.text = titleText
        }
        binding?.back?.let { v ->
            singleClick(v) { activity?.finish() }
        }
        // The spinner started here is cleared by updateMsgList or hideRefresh.
        binding?.swipe?.setOnRefreshListener { refresh() }
        binding?.list?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        // updateMsgList, showNoData and reportAuthor all cast the list adapter to ChatListAdapter,
        // so it has to stay this type.
        val adapter = ChatListAdapter(object : ChatListAdapter.OnItemClickListener {
            override fun onItemClick(item: MsgList.ItemList) {
                navigateToChatDetail(item)
            }

            // Long-pressing an entry does nothing on this screen.
            override fun onItemLongClick(parentView: View, item: MsgList.ItemList) {
            }
        })
        adapter.setUpdateUnread(false)
        binding?.list?.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the result code equals 0x134B, the same number passed as the
        // request code when the detail screen is opened.
        if (resultCode == 0x134B) {
            refresh()
        }
    }

    private fun navigateToChatDetail(item: MsgList.ItemList) {

        // The reporter's page context is set before the detail screen starts.
        SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
        SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
        SensorLogReporter.setPreviousPageAlt(PageNames.previousPageAltName())
        SensorLogReporter.setPreviousPageDefault(PageNames.getSecondPageName())
        SensorLogReporter.setTriggerPageDefault(PageNames.getFirstPageName())

        val mIntent = Intent(context, ChatDetailActivity::class.java)

        val param = Bundle()
        param.putString(ChatDetailActivity.getAuthorIdKey(), item.user?.id)
        param.putString(ChatDetailActivity.getNicknameKey(), item.user?.nickname)
        // The first avatarList URL wins if the list is non-empty, otherwise avatar is used, and
        // then an empty string. For example, an empty avatarList with avatar "a.png" sends
        // "a.png".
        if (item.user?.avatarList != null && item.user?.avatarList!!.size > 0) {
            param.putString(ChatDetailActivity.getAvatarKey(), item.user?.avatarList?.get(0)?.url ?: "")
        } else {
            param.putString(ChatDetailActivity.getAvatarKey(), item.user?.avatar ?: "")
        }
        param.putString(ChatDetailActivity.getLocaleKey(), item.user?.locale)
        // This falls back to 23 when the user or its age is null.
        param.putInt(ChatDetailActivity.getAgeKey(), item.user?.age ?: 23)
        param.putString(ChatDetailActivity.getDescKey(), item.user?.description)
        param.putString(ChatDetailActivity.getFromKey(), "wwssw")
        param.putInt(ChatDetailActivity.getChatIdKey(), item.chatId)
        param.putString(ChatDetailActivity.getAuthorTypeKey(), item.user?.type)
        param.putString(ChatDetailActivity.getGenderKey(), item.user?.gender)
        // For "chatGirl" users the udid extra carries the id; every other type carries the udid.
        if (item.user?.type == "chatGirl") {
            param.putString(ChatDetailActivity.getUdidKey(), item.user?.id)
        } else {
            param.putString(ChatDetailActivity.getUdidKey(), item.user?.udid)
        }
        // The vaccount extra is only put when a user exists, so it is absent from the extras otherwise.
        item.user?.let {
            param.putBoolean(
                ChatDetailActivity.getVaccountKey(),
                it.isvAccount()
            )
        }

        mIntent.putExtras(param)
        // The outcome comes back through onActivityResult.
        startActivityForResult(mIntent, 0x134B)
    }

    private fun refresh() {
        presenter.loadMsgList()
    }


    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, including each return from the detail screen.
        presenter.loadMsgList()
    }

    override lateinit var presenter: ChatListPresenter

    override fun getmCompositeDisposable(): CompositeDisposable {
        // The disposable is created on first call and stored, so later calls return the same
        // instance.
        return compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
    }

    override fun updateLiveList(itemList: List<Girl>?, showMoreLiving: Boolean?) {
    }

    override fun updatePinChat(chat: MsgList.ItemList, pinFlag: Boolean) {

    }

    override fun deleteChat(chat: MsgList.ItemList) {
    }

    override fun updateLikeMeIcon(iconUrl: String) {
    }

    override fun updateMsgList(itemList: List<MsgList.ItemList>) {
        // The presenter may call this off the main thread, and if the fragment has no activity the
        // update is dropped.
        activity?.runOnUiThread {
            binding?.swipe?.isRefreshing = false
            // An empty result leaves the adapter untouched, so earlier items stay visible and
            // showNoData shows the tip only if the adapter is already empty.
            if (itemList.isNotEmpty()) {
                binding?.list?.adapter?.let {
                    val adp = it as ChatListAdapter
                    adp.updateData(itemList)

                    // The count is checked after updateData, since the adapter can still hold no
                    // items.
                    if (it.itemCount == 0) {
                        showNoData()
                    } else {
                        binding?.emptyTip?.visibility = View.GONE
                        binding?.swipe?.visibility = View.VISIBLE
                    }
                }
            } else {
                showNoData()
            }
        }
    }

    override fun showNoData() {
        activity?.runOnUiThread {
            binding?.list?.adapter?.let { adp ->
                val ada = adp as ChatListAdapter
                // The tip is only made visible here and is hidden again only in updateMsgList.
                if (ada.itemCount == 0) {
                    binding?.emptyTip?.visibility = View.VISIBLE
                    binding?.matchBtn?.let {
                        // The match button closes this screen and posts SHOW_MSG_LIST with the
                        // message-list tab event.
                        singleClick(it) {
                            activity?.finish()
                            RxBus.get().post("SHOW_MSG_LIST", MainTabEvents.msgListTab())
                        }
                    }
                }
            }
        }
    }

    override fun hideRefresh() {
        // Unlike updateMsgList, this touches the view directly, so it must be called on the main
        // thread.
        binding?.swipe?.isRefreshing = false
    }

    override fun showError() {
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"
        const val ARGEntranceType = "EntranceType"
        const val TITLE = "TITLE"

        /**
         * These arguments are the ones onCreate reads back.
         */
        @JvmStatic
        fun newInstance(
            columnCount: Int,
            type: String?,
            title: String
        ) =
            StrangerChatListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                    putString(ARGEntranceType, type)
                    putString(TITLE, title)
                }
            }
    }

    /**
     * Delivered on the main thread, this removes the adapter entry matching udid and ignores a
     * null udid.
     */
    @Subscribe(tags = [Tag("REPORT_AUTHOR")], thread = EventThread.MAIN_THREAD)
    fun reportAuthor(udid: String?) {
        if (null != udid) binding?.list?.let {
            it.adapter?.let { adapter ->
                (adapter as ChatListAdapter).removeById(udid)
            }
        }
    }

}
