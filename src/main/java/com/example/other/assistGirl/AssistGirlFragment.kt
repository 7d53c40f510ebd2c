/*
 * Shows a paged list of girls the user can assist, with pull-to-refresh and load-more, a
 * remaining-assist counter and a countdown to the assist card's expiry. `loadData` fetches a page
 * and stores `ratio` and `left`. It then updates `list` in one of three modes (single-row update,
 * first page, appended page) and passes the result to `updateView`, which refreshes the counter,
 * timer and adapter. Tapping a row's text button calls `assistGirl`, which opens
 * `AssistGirlDialog` with an `AssistConfirmListener`. That listener calls back into `left`,
 * `binding`, `adapter` and `sendAssistMsg` after the assist API succeeds.
 */
package com.example.other.assistGirl

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.AssistGirlDialog
import com.example.config.model.AssistGirlList
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.util.GreenDaoManager
import com.example.config.singleClick
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.databinding.FragmentAssistGirlBinding
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import app.constants.ProfileSourceChannels
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider

/**
 * A simple [Fragment] subclass.
 * Use the [AssistGirlFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AssistGirlFragment : BaseJavisFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Set in `onCreateView`; every later access goes through safe calls except the status-bar fit
     * in `onViewCreated`.
     */
    private var _binding: FragmentAssistGirlBinding? = null
    internal val binding: FragmentAssistGirlBinding?
        get() = _binding

    internal var adapter: AssistGirlAdapter? = null
    /**
     * Mirrors the rows shown by the adapter; click positions index into it, and its size is the
     * offset for the next page.
     */
    private var list : MutableList<Girl> = mutableListOf()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Both fields are overwritten by every successful `loadData`; `left` is also decremented by
     * `AssistConfirmListener`.
     */
    internal var ratio = 0.0
    internal var left = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        _binding = FragmentAssistGirlBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            StatusBarHelper.fitStatusBar(it, binding!!.backBtn)
        }

        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the page countdown and the adapter's per-row timers so they no longer tick after
        // the fragment is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        adapter?.finishAllTimer()
    }

    private fun initView() {
        binding?.backBtn?.singleClick{
            activity?.finish()
        }
        binding?.refreshLayout?.setEnableRefresh(true)
        binding?.refreshLayout?.setEnableLoadMore(true)
        binding?.refreshLayout?.setOnRefreshListener(this)
        binding?.refreshLayout?.setOnLoadMoreListener(this)

        adapter = AssistGirlAdapter(R.layout.item_assist_girl, mutableListOf())
        // A click on a TextView child starts an assist, and any other child opens the profile; the
        // size check ignores positions outside `list`.
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (list.size > position) {
                val girl = list[position]
                if (view is TextView) {
                    // A null expiry counts as 0, so the assist is allowed; if the expiry is still
                    // in the future, the click does nothing.
                    if ((girl.assistExpireTime ?: 0) <= System.currentTimeMillis()) {
                        assistGirl(girl, position)
                    }
                } else {
                    toAuthor(girl)
                }
            }
        }
        binding?.girlList?.layoutManager = LinearLayoutManager(context)
        binding?.girlList?.adapter = adapter
        loadData(0)
    }

    /**
     * Sends the assist message and stores the returned chat item locally.
     */
    internal fun sendAssistMsg(msg: ChatItem, authorId: String) {
        // On success the returned chat item is tagged with the author id and handed to
        // `ThreadUtil.execute` for insert-or-replace in the local chat table.
        ApiProvider.sendMessage(msg.content ?: "", msg.msgType, authorId, msg.replyMsgId, msg.replyMsgStr, "")
            .subscribe({ model ->
                if (model.code == 0) {
                    val chatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
                    model.data.dbAuthorId = authorId
                    ThreadUtil.execute {
                        chatItemDao.insertOrReplace(model.data)
                    }
                }
            }, { e ->
                e.printStackTrace()
            })
    }

    /**
     * 跳转到作者主页
     */
    private fun toAuthor(girl: Girl?) {
        val args = Bundle()
        args.putString(AuthorFragment.getAuthorAgeKey(), girl?.age?.toString())
        args.putString(AuthorFragment.getAuthorIdKey(), girl?.authorId)
        // Uses the udid as the profile id when authorId is null or empty.
        args.putString(
            AuthorFragment.getAuthorUdidKey(),
            if (girl?.authorId.isNullOrEmpty()) girl?.udid else girl?.authorId
        )
        args.putString(AuthorFragment.getAuthorAvatorKey(), girl?.avatar)
        args.putString(AuthorFragment.getAuthorNameKey(), girl?.nickname)
        args.putBoolean(AuthorFragment.getAuthorLiked(), girl?.liked ?: false)
        args.putSerializable(AuthorFragment.getDataKey(), girl)
        // The type is passed only when it is present and not blank.
        girl?.type?.let { type ->
            if (type.isNotBlank()) {
                args.putString(AuthorFragment.getAuthorTypeKey(), girl.type)
            }
        }
        args.putString(AuthorFragment.getSourceChannelKey(), ProfileSourceChannels.otherChannel)
        val intent = Intent(activity, AuthorDetailActivity::class.java)
        intent.putExtras(args)
        startActivity(intent)
    }

    /**
     * 更新控件
     */
    private fun updateView(data: AssistGirlList?, start: Int, isUpdate: Boolean = false, isHasMore: Boolean) {
        data?.let {
            adapter?.setRatio(data.assistExtraRatio)
            binding?.remainingCount?.text = data.assistLeftCount.toString()
            // For example, an expiry 60 000 ms ahead starts a 60-second timer; an expiry in the
            // past starts no new timer.
            val duration = data.assistCardExpireTime - System.currentTimeMillis()
            if (duration > 0) {
                countDownTimer?.cancel()
                countDownTimer = AssistPageCountDownTimer(duration, this)
                countDownTimer?.start()
            }
        }

        // Update mode returns before touching the adapter list, because `loadData` has already
        // replaced the single row.
        if (isUpdate) {
            return
        }
        when {
            // On a first page the adapter is reset to `list`; a later page appends only the new
            // items, and an empty page adds nothing.
            start <= 0 -> {
                adapter?.setList(list)
            }
            isHasMore -> {
                data?.itemList?.let { adapter?.addData(it) }
            }
        }
    }

    /**
     * 助力
     */
    fun assistGirl(girl: Girl?, position: Int) {
        // When no assists are left, a toast is shown instead of the dialog.
        if (left <= 0) {
            if (isAdded) {
                ToastUtils.showToast(getString(com.example.config.R.string.assist_user_up_2))
            }
            return
        }
        // The dialog opens only while the fragment is added and its activity is not finishing; the
        // same girl is passed as both target and source.
        if (girl != null && activity != null && !requireActivity().isFinishing && isAdded) {
            val dialog = AssistGirlDialog.newInstance(ratio, left)
            dialog.setListener(AssistConfirmListener(girl, this, girl, position))
            dialog.show(childFragmentManager, "AssistGirlDialog")
        }
    }

    /**
     * `start` is a list offset for paging; with `isUpdate` it is a row index, and only the first
     * returned item replaces that row.
     */
    fun loadData(start: Int, num: Int = 20, isUpdate: Boolean = false) {
        ApiProvider.getApi().getAssistGirlList(start, num)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                binding?.refreshLayout?.finishRefresh()
                binding?.refreshLayout?.finishLoadMore()
                ratio = data.assistExtraRatio
                left = data.assistLeftCount
                // This is true only when a later page returned items, so `updateView` knows it has
                // rows to append.
                var isHasMore = false
                when {
                    isUpdate -> {
                        if (!data.itemList.isNullOrEmpty()) {
                            // The bounds check protects `list`; the adapter row is still set even
                            // when `start` is past the end of `list`.
                            if (start < list.size) {
                                list[start] = data.itemList[0]
                            }
                            adapter?.setData(start, data.itemList[0])
                        }
                    }
                    // An empty first page shows the no-data layout and leaves `list` as it was.
                    start == 0 -> {
                        if (data.itemList.isNullOrEmpty()) {
                            binding?.noDataLayout?.visibility = View.VISIBLE
                        } else {
                            binding?.noDataLayout?.visibility = View.GONE
                            list.clear()
                            list.addAll(data.itemList)
                        }
                    }
                    else -> {
                        // A later page always hides the no-data layout, even when it is empty.
                        binding?.noDataLayout?.visibility = View.GONE
                        if (!data.itemList.isNullOrEmpty()) {
                            list.addAll(data.itemList)
                            isHasMore = true
                        }
                    }
                }
                updateView(data, start, isUpdate, isHasMore)
            }, { e ->
                binding?.refreshLayout?.finishRefresh()
                binding?.refreshLayout?.finishLoadMore()
                e.printStackTrace()
            }, { }, { disposable ->
                compositeDisposable?.add(disposable)
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(0)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more asks for the next page only after rows exist; for example, with 20 rows loaded
        // it requests `start` = 20.
        if (list.isNotEmpty()) {
            loadData(list.size)
        }
    }

    companion object {
        /**
         * Creates a new instance of AssistGirlFragment with empty arguments.
         *
         * @return A new instance of fragment AssistGirlFragment.
         */
        @JvmStatic
        fun newInstance() =
            AssistGirlFragment().apply {
                // The arguments bundle is empty, because the fragment reads no arguments.
                arguments = Bundle().apply {
                }
            }
    }
}
