/*
 * Shows the user's call history in a RecyclerView and swaps it for a no-data tip when there is
 * nothing to show. The presenter created in onCreate loads the entries and calls back into
 * replaceList or updateList, which replace or append rows in CallHistoryAdapter and switch
 * visibility between the list and the tip. Tapping a row or its video-call button opens the author
 * detail screen, and the message icon opens a chat, each after recording the analytics source
 * path. A method subscribed to the "CALL_HISTORY_NOTIFICATION" tag reloads the data. The binding
 * lives only between onCreateView and onDestroyView, so every view access uses null-safe calls.
 */
package com.example.other.chat.callHistory

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CallHistory
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.FragmentCallHistoryBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.EventTags
import app.analytics.UserSession

class CallHistoryFragment : BasePayFragment(), CallHistoryView<CallHistory> {

    /**
     * Cleared in onDestroyView, so any later call that goes through binding does nothing instead
     * of touching a destroyed view.
     */
    private var _binding: FragmentCallHistoryBinding? = null
    private val binding get() = _binding

    var callHistoryLayoutManager: LinearLayoutManager? = null
    /**
     * Assigned in onCreate, which runs before onViewCreated reaches initList and its
     * loadCallHistory call.
     */
    override lateinit var presenter: CallHistoryPresenter

    init {
        PAGE = "callHistory"
    }

    /**
     * Builds the layout manager and adapter and routes the adapter's callbacks, with showNoData
     * going to showError. It then asks the presenter for data.
     */
    private fun initList() {
        binding?.list?.let {
            callHistoryLayoutManager = LinearLayoutManager(it.context)
            it.layoutManager = callHistoryLayoutManager
            it.adapter = CallHistoryAdapter(object : CallHistoryAdapter.CallHistoryListener {

                override fun showNoData() {
                    showError()
                }

                override fun onItemClick(girl: Girl) {
                    toAuthor(girl)
                }

                override fun onVideoCallClick(girl: Girl) {
                    toAuthor(girl)
                }

                override fun onMsgIconClick(girl: Girl) {
                    toMsg(girl)
                }

            })
        }
        // This call sits outside the let, so the load is requested even when the list view is
        // null.
        presenter.loadCallHistory()
    }

    private fun toAuthor(girl: Girl) {

        val bundle = Bundle()
        // Falls back to udid when authorId is null or blank. For example, authorId "" and udid
        // "u1" store "u1" as the author id.
        bundle.putString(
            AuthorFragment.getAuthorIdKey(),
            if (!girl.authorId.isNullOrBlank()) girl.authorId else girl.udid
        )
        bundle.putString(AuthorFragment.getAuthorUdidKey(), girl.udid)
        // Uses the first avatar's URL and stores null when avatarList is null.
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), girl.avatarList?.get(0)?.url)
        bundle.putString(AuthorFragment.getAuthorNameKey(), girl.nickname)
        // Uses "mock" when type is null or blank.
        bundle.putString(
            AuthorFragment.getAuthorTypeKey(),
            if (!girl.type.isNullOrBlank()) girl.type else "mock"
        )

        //设置来源路径
        SensorLogReporter.setPreviousPageDefault(UserSession.callHistoryPageName())
        SensorLogReporter.setFirstPageName(UserSession.authorEntryName())

        SensorLogReporter.setPreviousPageAlt(UserSession.callHistoryPageName())
        SensorLogReporter.setSecondPageName(UserSession.callHistoryPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.authorEntryName())

        var intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun toMsg(item: Girl) {

        //设置来源路径
        SensorLogReporter.setPreviousPageDefault(UserSession.chatPageName())
        SensorLogReporter.setFirstPageName(UserSession.chatEntryName())

        SensorLogReporter.setPreviousPageAlt(UserSession.callHistoryPageName())
        SensorLogReporter.setSecondPageName(UserSession.chatPageName())
        SensorLogReporter.setTriggerPageDefault(UserSession.chatEntryName())

        var intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        // Unlike toAuthor, authorId is passed as-is here, with no fallback to udid.
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), item.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), item.nickname)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), item.type)
        // A missing gender is sent as "female".
        bundle.putString(ChatDetailActivity.getGenderKey(), item.gender ?: "female")

        // The udid extra carries authorId only for "chatGirl" entries; every other type passes udid
        // instead.
        if ("chatGirl" == item.type) {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.authorId)
        } else {
            bundle.putString(ChatDetailActivity.getUdidKey(), item.udid)
        }

        // Stays an empty string when there is no first avatar URL, so the avatar extra is never null.
        var avatarUrl = ""
        item.avatarList?.get(0)?.url?.let {
            avatarUrl = it
        }
        bundle.putString(ChatDetailActivity.getAvatarKey(), avatarUrl)
        // The whole Girl object also goes along as a serializable extra, next to the separate
        // string fields.
        bundle.putSerializable(ChatDetailActivity.getDataKey(), item)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Shows the no-data tip when no adapter is attached or the adapter has zero items.
     */
    override fun checkError() {
        // the list exists only while the view does
        binding?.list ?: return
        if (binding?.list?.adapter == null || binding?.list?.adapter?.itemCount == 0) {
            showError()
        }
    }

    fun initView() {

        initList()
        binding?.matchBtn?.let {
            it.singleClick {
                // The event is posted before the host activity finishes, so subscribers receive it
                // while this screen is still closing.
                RxBus.get().post("SHOW_MSG_LIST", EventTags.showMsgList)
                activity?.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets this fragment as its view, so its results come back through
        // replaceList, updateList and showError.
        presenter = CallHistoryPresenterImpl(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCallHistoryBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Replaces all rows. If no adapter exists yet, initList creates one first, and that also
     * starts another load. Empty data shows the tip and hides the list, but replace is still
     * called so old rows are cleared.
     */
    override fun replaceList(data: List<CallHistory>) {
        binding?.list?.let {
            if (it.adapter == null) {
                initList()
            }
            it.adapter?.run {
                if (data.isNotEmpty()) {
                    binding?.noDataTip?.visibility = View.GONE
                    binding?.list?.visibility = View.VISIBLE
                } else {
                    binding?.noDataTip?.visibility = View.VISIBLE
                    binding?.list?.visibility = View.GONE
                }
                (this as CallHistoryAdapter).replace(data)
            }
        }
    }

    @Subscribe(tags = [Tag("CALL_HISTORY_NOTIFICATION")], thread = EventThread.MAIN_THREAD)
    fun setCallData(arg: String) {
        presenter.loadCallHistory()
    }

    override fun showError() {
        binding?.noDataTip?.let {
            it.visibility = View.VISIBLE
        }

        binding?.list?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Appends a page of rows and does nothing if no adapter is attached. itemCount is read before
     * addData, so an empty page shows the tip only when the adapter was already empty. With 5
     * existing rows and empty data, visibility stays as it was.
     */
    override fun updateList(data: List<CallHistory>) {
        binding?.list?.let {
            it.adapter?.run {
                if (data.isNotEmpty()) {
                    binding?.noDataTip?.visibility = View.GONE
                    binding?.list?.visibility = View.VISIBLE
                } else if (itemCount == 0) {
                    binding?.noDataTip?.visibility = View.VISIBLE
                    binding?.list?.visibility = View.GONE
                }
                (this as CallHistoryAdapter).addData(data)
            }
        }
    }

    companion object {

        private val ARG_PARAM1 = "param1"

        private val ARG_PARAM2 = "param2"

        private val ARG_PARAM3 = "param3"

        private val ARG_PARAM4 = "from"

        @JvmStatic
        fun newInstance(bundle: Bundle?): CallHistoryFragment {
            val fragment = CallHistoryFragment()
            val args = bundle
            fragment.arguments = args
            return fragment
        }
    }
}
