/*
 * Shows a paged list of relation entries from ApiProvider.fetchRelationList. Pull-to-refresh
 * reloads from offset 0, and scrolling to the bottom appends the next page at the running offset
 * start. requestData either replaces or appends rows, then advances start; isLoading and mScrollDy
 * gate the scroll trigger. Tapping a row opens the author screen, and each row's buttons remove
 * the relation after a hint popup, open chat, or start the video-call flow. Every navigation first
 * records page names through SensorLogReporter, and every subscription is added to
 * compositeDisposable from BaseActivity.
 */
package com.example.other.relation

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.network.ApiProvider
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.StatusBarHelper
import com.example.config.singleClick
import com.example.config.AppContextHolder
import com.example.config.base.BaseActivity
import com.example.config.model.CommonResponse
import com.example.config.model.Girl
import com.example.config.model.RelationList
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.databinding.ActivityRelationListBinding
import com.example.other.play.PlayVideoNewActivity
import com.tencent.bugly.crashreport.CrashReport
import app.analytics.LogKeys
import app.analytics.MatchKeys
import app.constants.PageNames
import app.popup.CallPopupData
import app.popup.CallPopupListener
import app.popup.PopupHelper
import org.json.JSONObject

class RelationListActivity : BaseActivity(), OnItemChildClickListener, OnItemClickListener {
    /**
     * Set in onCreate before initView runs; every use goes through ?. so a null binding turns view
     * updates into no-ops.
     */
    private var binding: ActivityRelationListBinding? = null
    /**
     * Created lazily on first access, which happens in initView, and starts with no data.
     */
    val mAdapter: RelationListAdapter by lazy {
        RelationListAdapter(R.layout.item_relation_list, null)
    }
    /**
     * Assigned in initView just before the scroll listener is added, so the listener never reads
     * it uninitialized.
     */
    lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Holds only the dy of the most recent onScrolled call, which is positive for a downward step.
     */
    var mScrollDy = 0
    /**
     * Offset of the next page to request. It is reset to 0 on refresh and grows by the item count
     * of each successful response, so two full pages leave it at 40.
     */
    var start = 0
    // true while a page request is in flight, so one page is asked for only once
    var isLoading = false
    /**
     * Page size sent with every request; the scroll check compares against its own literal 20.
     */
    val REQUEST_COUNT = 20
    private fun initView() {
        binding?.back?.singleClick {
            finish()
        }
        // Resetting start to 0 makes the response take the index == 0 branch, which replaces the
        // list instead of appending to it.
        binding?.refresh?.setOnRefreshListener {
            start = 0
            requestData(start)
        }
        binding?.rvRelationList?.apply {
            mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            layoutManager = mLayoutManager
            mAdapter.setOnItemChildClickListener(this@RelationListActivity)
            mAdapter.setOnItemClickListener(this@RelationListActivity)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // This returns RecyclerView.NO_POSITION (-1) when no item is fully visible. In
                    // that case -1 + 1 = 0 can never reach a size of 20 or more, so no load
                    // starts.
                    val lastVisibleItem = mLayoutManager?.findLastCompletelyVisibleItemPosition()
                    // load the next page once the last item is fully shown while scrolling down
                    if(mAdapter.data.size >= 20) {
                        // Reached only once the list holds at least 20 items, the page size. With
                        // 20 items, the last fully visible index 19 gives 19 + 1 >= 20. Loading
                        // also needs the latest scroll step to have been downward and no request
                        // in flight.
                        if(lastVisibleItem!!+1 >= mAdapter.data.size && mScrollDy > 0 && !isLoading) {
                            requestData(start)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    mScrollDy = dy
                }
            })
        }
    }
    /**
     * isLoading is set before the call, and both the success and error handlers clear it and stop
     * the refresh spinner, so the scroll trigger can fire again after any outcome.
     */
    private fun requestData(index: Int) {
        isLoading = true
        ApiProvider.fetchRelationList(
            index, REQUEST_COUNT
        )
            .subscribe(
                { ret: RelationList ->
                    isLoading = false
                    binding?.refresh?.isRefreshing = false
                    // Index 0 is a first load or refresh. A non-empty result replaces all rows,
                    // while an empty or null result keeps the current rows and shows the empty
                    // tips view.
                    if (index == 0) {
                        if(ret.itemList!=null && ret.itemList.isNotEmpty()){
                            binding?.emtipDataTips?.visibility = View.GONE
                            // Clearing the backing list in place before addData makes the
                            // refreshed page replace the old rows rather than follow them.
                            mAdapter.data.clear()
                            mAdapter.addData(ret.itemList)
                        }else{
                            binding?.emtipDataTips?.visibility = View.VISIBLE
                        }
                    } else {
                        mAdapter.addData(ret.itemList)
                    }
                    // Advancing by the count actually returned keeps the offset exact after a
                    // short page: start 20 plus 7 returned items gives 27.
                    start += ret.itemList.size
                },
                { e: Throwable ->
                    isLoading = false
                    binding?.refresh?.isRefreshing = false
                    e.printStackTrace()
                },
                {},
                {
                    // The subscription is tracked in the disposable container inherited from
                    // BaseActivity.
                    compositeDisposable?.add(it)
                }
            )
    }
    /**
     * The author id falls back to udid when authorId is null or blank, and the type falls back to
     * "mock". The avatar is the first avatarList url, or null when the list is missing or empty.
     */
    private fun toAuthor(b: Girl){
        val bundle = Bundle()
        if(!b.authorId.isNullOrBlank()){
            bundle.putString(AuthorFragment.getAuthorIdKey(), b.authorId)
        }else{
            bundle.putString(AuthorFragment.getAuthorIdKey(), b.udid)
        }
        bundle.putString(AuthorFragment.getAuthorUdidKey(), b.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), b.avatarList?.getOrNull(0)?.url)
        bundle.putString(AuthorFragment.getAuthorNameKey(), b.nickname)
        if(!b.type.isNullOrBlank()){
            bundle.putString(AuthorFragment.getAuthorTypeKey(), b.type)
        }else{
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "mock")
        }

        // These five calls name the current page as the source and authorPage as the target.
        // toChat and toMessage repeat the pattern with chatPage and playPage.
        SensorLogReporter.setSecondPageName(PageNames.currentPage)
        SensorLogReporter.setFirstPageName(PageNames.authorPage)
        SensorLogReporter.setPreviousPageAlt(PageNames.currentPage)
        SensorLogReporter.setPreviousPageDefault(PageNames.currentPage)
        SensorLogReporter.setTriggerPageDefault(PageNames.authorPage)

        val intent = Intent(this, AuthorDetailActivity::class.java)
        intent!!.putExtras(bundle)
        startActivity(intent)
    }
    /**
     * Unlike toAuthor, this always passes udid under the author id key and passes type as is, even
     * when blank. The whole entry is also serialized under the data key.
     */
    private fun toChat(b: Girl){
        SensorLogReporter.setSecondPageName(PageNames.currentPage)
        SensorLogReporter.setFirstPageName(PageNames.chatPage)
        SensorLogReporter.setPreviousPageAlt(PageNames.currentPage)
        SensorLogReporter.setPreviousPageDefault(PageNames.currentPage)
        SensorLogReporter.setTriggerPageDefault(PageNames.chatPage)
        val intent = Intent(this, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getAuthorIdKey(), b.udid)//udid
        bundle.putString(ChatDetailActivity.getNicknameKey(), b.nickname)//nickname
        bundle.putString(ChatDetailActivity.getAvatarKey(), b.avatarList?.getOrNull(0)?.url)//avator
        bundle.putSerializable(ChatDetailActivity.getDataKey(), b)
        bundle.putString(ChatDetailActivity.getAuthorTypeKey(), b.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        intent.putExtras(bundle)
        startActivity(intent)
    }
    /**
     * The order matters: binding must exist before initView uses it, and the spinner is switched
     * on by hand because this first load does not come from a pull gesture.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRelationListBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        StatusBarHelper.setStatusBarColor(this,Color.WHITE,0)
        StatusBarHelper.setStatusBarMode(this)

        initView()
        binding?.refresh?.isRefreshing = true
        // start is still 0 here, so the response fills the list through the replace branch.
        requestData(start)
    }

    /**
     * position indexes the adapter's data, and every entry is cast to Girl; ids other than the
     * three checked are ignored.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val b = adapter.data.get(position) as Girl
        val id = view.id
        if (id == R.id.iv_remove) {
            // Of the two callbacks passed to createPopup, the first does nothing and the second
            // performs the removal.
            val popup = PopuWindowsHint.createPopup(AppContextHolder.appContext,resources.getString(com.example.config.R.string.pop_tips20)
                ,{
                },{
                    // remove the relation on the server, then drop the item from the list
                    ApiProvider.removeRelation(b.udid)
                        .subscribe(
                            { _: CommonResponse ->
                                // The row is removed only after the server call succeeds, so a
                                // failed call leaves the list unchanged. Her row is looked up
                                // again, as a refresh or another removal may have moved it since
                                // the tap.
                                val index = mAdapter.data.indexOf(b)
                                if (index >= 0) {
                                    // Removing from the backing list and then calling
                                    // notifyItemRemoved with the same index updates only that row.
                                    // The empty tips view is then toggled to match the remaining
                                    // count.
                                    adapter.data.removeAt(index)
                                    adapter.notifyItemRemoved(index)
                                }
                                if (adapter.data.isEmpty()) {
                                    binding?.emtipDataTips?.visibility = View.VISIBLE
                                } else {
                                    binding?.emtipDataTips?.visibility = View.GONE
                                }
                            },
                            { e: Throwable ->
                                e.printStackTrace()
                            },
                            {},
                            {
                                compositeDisposable?.add(it)
                            }
                        )
                }, cancelText = resources.getString(com.example.config.R.string.cancel))
            // Any exception from showing the popup is printed, and the tap has no further effect.
            try {
                popup.show(view,this,"RelationListActivity onItemChildClick")
            }catch (e: Exception){
                e.printStackTrace()
            }
        } else if (id == R.id.iv_message) {
            toChat(b)
        } else if (id == R.id.video_call) {
            videoCall(b)
        }
    }

    /**
     * A row tap opens the author screen for that entry.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val b = adapter.data.get(position) as Girl
        toAuthor(b)
    }

    /**
     * Despite its name, this reports a video_call click event to UiLogHandler and then opens
     * PlayVideoNewActivity for the entry. A failure while building the JSON is caught, so the
     * navigation still happens.
     */
    private fun toMessage(b: Girl) {
         val jsonObject = JSONObject()
         try {
            jsonObject.put(LogKeys.typeKey(), "video_call")
            jsonObject.put(LogKeys.clickTypeKey(), "BUTTON")
            jsonObject.put(LogKeys.redirectKey(), "REDIRECT")
            jsonObject.put("page_url_parameter", "title=rank")
            jsonObject.put("page_url", "show")
            jsonObject.put("author_id_str", b.udid)
            jsonObject.put(LogKeys.localeKey(), b.locale ?: "")
            UiLogHandler.getInstance().reportClick(jsonObject)
         } catch (e: Exception) {
             e.printStackTrace()
         }
        SensorLogReporter.setSecondPageName(PageNames.currentPage)
        SensorLogReporter.setFirstPageName(PageNames.playPage)
        SensorLogReporter.setPreviousPageAlt(PageNames.currentPage)
        SensorLogReporter.setPreviousPageDefault(PageNames.currentPage)
        SensorLogReporter.setTriggerPageDefault(PageNames.playPage)
        val intent = Intent(this, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA,b)
        // The video index is -1. Author id falls back to udid, udid falls back to authorId, and
        // type falls back to "mock", the same fallbacks used in toAuthor.
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO,-1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL,"rank_page")
        intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL,true)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER,"female")
        if(!b.type.isNullOrBlank()){
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE,b.type)
        }else{
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE,"mock")
        }
        if(!b.authorId.isNullOrBlank()){
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID,b.authorId)
        }else{
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, b.udid)
        }
        if(!b.udid.isNullOrBlank()){
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID,b.udid)
        }else{
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, b.authorId)
        }
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "rank_page")
        startActivity(intent)
    }

    /**
     * The confirm popup is shown only when the account is enabled and coins suffice for
     * "coinsPerVideoCall". Otherwise toMessage runs at once with no popup and no connecting log.
     */
    fun videoCall(girl: Girl) {
        if(CommonConfig.AccountManager.getInstance().isEnabled()
                && CommonConfig.AccountManager.getInstance().isCoinsEnough("coinsPerVideoCall")
        ) {
            val callPopupData = CallPopupData()
            callPopupData.bindGirl(girl)
            // Confirming calls toMessage and logs "got it"; cancelling only logs the cancel, both
            // keyed by authorId. If createConfirmPopup returns null, nothing is shown.
            PopupHelper.createConfirmPopup(this, callPopupData, object: CallPopupListener {
                override fun onCancel() {
                    SensorLogReporter.logConnectingCancel(girl.authorId, MatchKeys.getVideoCall())
                }
                override fun onConfirm() {
                    toMessage(girl)
                    SensorLogReporter.logConnectingGotIt(girl.authorId, MatchKeys.getVideoCall())
                }
            })?.let { popupWindow ->
                try {
                    // The popup is centered on the window's decor view. A failure to show it is
                    // printed and also sent to CrashReport, wrapped with a tag naming this method.
                    popupWindow.showAtLocation(
                        window?.decorView, Gravity.CENTER, 0, 0)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CrashReport.postCatchedException(Throwable("RelationListActivity videoCall", e))
                }
            }
        } else {
            toMessage(girl)
        }
    }
}
