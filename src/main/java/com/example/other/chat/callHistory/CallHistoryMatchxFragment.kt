/*
 * Displays call history as a pull-to-refresh list of Girl entries and opens an author detail or
 * chat screen when a row is tapped. onCreate creates a CallHistoryMatchxPresenter with this
 * fragment as its view. onViewCreated calls initView, and initList then builds the adapter and
 * asks the presenter for offset 0. Refresh and the CALL_HISTORY_NOTIFICATION bus event reload from
 * 0, and load-more continues from the current item count. The presenter answers through
 * replaceList, updateList, checkError and finishLoad.
 */
package com.example.other.chat.callHistory

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.UserSession
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.FragmentCallHistoryPagesBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import app.constants.EventTags

class CallHistoryMatchxFragment:BasePayFragment(),CallHistoryView<Girl>,OnLoadMoreListener,OnRefreshListener {

    /**
     * Set in onCreateView. The nullable getter lets the ?. calls below do nothing when no view is
     * inflated, but checkError uses !! and needs it set.
     */
    private var _binding: FragmentCallHistoryPagesBinding? = null
    private val binding: FragmentCallHistoryPagesBinding? get() = _binding

    init {
        // Assigns the inherited PAGE value at construction, before any lifecycle callback runs.
        PAGE = "callHistory"
    }


    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"
        private const val ARG_PARAM4 = "from"


        /**
         * Stores args as the fragment's arguments, and a null args leaves arguments null.
         */
        @JvmStatic
        fun newInstance(args: Bundle?): CallHistoryMatchxFragment {
            val fragment = CallHistoryMatchxFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Assigned in onCreate, which runs before onViewCreated reaches initList and its loadList
     * call. Reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: CallHistoryPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = CallHistoryMatchxPresenter(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        _binding = FragmentCallHistoryPagesBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    var callHistoryLayoutManager: LinearLayoutManager?=null
    /**
     * Runs from initView and again from replaceList whenever the adapter is missing. Each run
     * rewires the listeners, builds a fresh adapter and requests offset 0.
     */
    private fun initList() {

        binding?.refreshLayout?.setEnableRefresh(true)
        binding?.refreshLayout?.setEnableLoadMore(true)
        binding?.refreshLayout?.setOnRefreshListener(this)
        binding?.refreshLayout?.setOnLoadMoreListener(this)
        binding?.list?.let {
            callHistoryLayoutManager = LinearLayoutManager(it.context)
            it.layoutManager = callHistoryLayoutManager
            // A row tap and a video-call tap both open author detail. When the adapter reports no
            // data, the no-data tip is shown.
            it.adapter = CallHistoryMatchxAdapter(object :
                CallHistoryMatchxAdapter.CallHistoryListener {
                override fun onItemClick(girl: Girl) {
                    toAuthor(girl)
                }
                override fun onVideoCallClick(girl: Girl) {
                    toAuthor(girl)
                }

                override fun onMessageClick(girl: Girl) {
                    toMsg(girl)
                }

                override fun showNoData() {
                    showError()
                }

            })
        }

        start = 0
        presenter.loadList(start)
    }



    /**
     * The author id falls back to udid when authorId is blank: authorId "" with udid "u1" sends
     * "u1" under both the id and udid keys. A blank type is sent as "mock".
     */
    private fun toAuthor(girl: Girl) {
        val bundle = Bundle().apply {
            if (girl.authorId.isNullOrBlank()) {
                putString(AuthorFragment.getAuthorIdKey(), girl.udid)
            } else {
                putString(AuthorFragment.getAuthorIdKey(), girl.authorId)
            }
            putString(AuthorFragment.getAuthorUdidKey(), girl.udid)
            putString(AuthorFragment.getAuthorAvatorKey(), girl.avatarList?.get(0)?.url)
            putString(AuthorFragment.getAuthorNameKey(), girl.nickname)
            if (girl.type.isNullOrBlank()) {
                putString(AuthorFragment.getAuthorTypeKey(), "mock")
            } else {
                putString(AuthorFragment.getAuthorTypeKey(), girl.type)
            }
        }
        // The page names are recorded before startActivity so the detail screen is logged with the
        // history page as its source.
        SensorLogReporter.setSecondPageName(UserSession.historyPageName())
        SensorLogReporter.setFirstPageName(UserSession.authorEntryName())
        SensorLogReporter.setPreviousPageAlt(UserSession.historyPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.historyPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.authorEntryName())
        val intent = Intent(context, AuthorDetailActivity::class.java).apply {
            putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * Gender defaults to "female" and the avatar to an empty string. The whole Girl also travels
     * as a Serializable extra.
     */
    private fun toMsg(item: Girl) {
        SensorLogReporter.setSecondPageName(UserSession.chatPageName())
        SensorLogReporter.setFirstPageName(UserSession.chatEntryName())
        SensorLogReporter.setPreviousPageAlt(UserSession.historyPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.chatPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.chatEntryName())

        val intent = Intent(context, ChatDetailActivity::class.java)
        intent.putExtras(Bundle().apply {
            putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
            putString(ChatDetailActivity.getNicknameKey(), item.nickname)
            putString(ChatDetailActivity.getAuthorTypeKey(), item.type)
            putString(ChatDetailActivity.getGenderKey(), item.gender ?: "female")
            // For the "chatGirl" type the udid extra carries the authorId; every other type uses udid.
            if ("chatGirl" == item.type) {
                putString(ChatDetailActivity.getUdidKey(), item.authorId)
            } else {
                putString(ChatDetailActivity.getUdidKey(), item.udid)
            }
            val avater = item.avatarList?.get(0)?.url ?: ""
            putString(ChatDetailActivity.getAvatarKey(), avater)
            putSerializable(ChatDetailActivity.getDataKey(), item)
        })

        startActivity(intent)
    }

    /**
     * The offset passed to loadList, where 0 means the first page.
     */
    var start=0
    override fun onRefresh(refreshLayout: RefreshLayout) {
        start=0
        presenter.loadList(start)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With 20 rows shown this requests loadList(20), and with no binding or adapter it falls
        // back to 0.
        start=binding?.list?.adapter?.itemCount?:0
        presenter.loadList(start)
    }



    /**
     * The no-data tip appears only when the list is empty, so a failed reload keeps existing rows
     * visible.
     */
    override fun checkError() {
        if (binding!!.list.adapter==null||binding!!.list.adapter!!.itemCount==0){
            showError()
        }
    }

    /**
     * Appends the result, and does nothing when the adapter is missing. An empty page leaves the
     * visibility as it is, so existing rows stay on screen.
     */
    override fun updateList(result: List<Girl>) {
        val list = binding?.list
        if (list!=null)
            if (list.adapter != null) {
                if (result.isNotEmpty()){
                    binding?.noDataTip?.visibility = View.GONE
                    binding?.list?.visibility = View.VISIBLE
                }
                (list.adapter as CallHistoryMatchxAdapter).addData(result)
            }
    }

    /**
     * If the adapter is missing, initList creates it and also requests offset 0 again before this
     * result is applied. An empty result swaps the list for the no-data tip.
     */
    override fun replaceList(result: List<Girl>) {
        val list = binding?.list
        if (list!=null) {
            if (list.adapter == null) {
                initList()
            }
            list.adapter?.let {
                if (result.isNotEmpty()){
                    binding?.noDataTip?.visibility = View.GONE
                    binding?.list?.visibility = View.VISIBLE
                }else{
                    binding?.noDataTip?.visibility = View.VISIBLE
                    binding?.list?.visibility = View.GONE
                }
                (it as CallHistoryMatchxAdapter).replace(result)
            }
        }
    }



    override fun showError() {
        binding?.noDataTip?.visibility = View.VISIBLE
        binding?.list?.visibility = View.GONE
    }



    /**
     * Stops both the refresh and the load-more indicators, whichever one is active.
     */
    override fun finishLoad() {
        binding?.refreshLayout?.finishRefresh()
        binding?.refreshLayout?.finishLoadMore()
    }


    fun initView() {
        initList()
        // Posts the show-message-list event and then closes the hosting activity.
        binding?.matchBtn?.singleClick{
            RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
            activity?.finish()
        }
    }


    /**
     * The id is not read. Any notification on this tag reloads the list from offset 0 on the main
     * thread.
     */
    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [(Tag("CALL_HISTORY_NOTIFICATION"))]
    )
    fun setCallData(id: String) {
        start=0
        presenter.loadList(start)
    }
}
