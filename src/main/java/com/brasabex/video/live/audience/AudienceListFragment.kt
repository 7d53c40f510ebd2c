/*
 * Shows the viewers of a live room in a pull-to-refresh list and opens a profile sheet when one is
 * tapped. newInstance packs the show type, room id, EnterLive snapshot and room type into
 * arguments, which onCreate reads back. After the view exists, initView fills the adapter from the
 * snapshot. Each pull calls getData, which picks one of two endpoints by room type and sends the
 * reply to refreshResult. That method replaces the list and posts the reply on RxBus. The adapter
 * outlives the view, so its animations follow onResume and onPause and it is released in
 * onDestroy.
 */
package com.brasabex.video.live.audience

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.constants.LiveRoomModes
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.liveroom.EnterLive
import com.example.config.model.liveroom.LiveUserList
import com.example.config.model.liveroom.UserInfo
import com.example.other.R
import com.example.other.audience.AudienceListAdapter
import com.example.other.databinding.FragmentAudienceListBinding
import com.example.other.dialog.LiveRoomProfileBottomSheetDialog
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@StabilityInferred(parameters = 0)
class AudienceListFragment : BaseJavisFragment(), SwipeRefreshLayout.OnRefreshListener{
    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access goes through the
     * nullable binding and does nothing outside that window.
     */
    private var _binding: FragmentAudienceListBinding? = null

    private val binding: FragmentAudienceListBinding?
        get() = _binding
    private var type: String? = null
    private var roomId: String? = null
    var roomType: String? = null

    var item: EnterLive? = null
    /**
     * Created once per fragment, not per view, so it keeps its data across view recreation until
     * onDestroy releases it.
     */
    var audienceAdapter = AudienceListAdapter(R.layout.item_audience_list_layout, null)
    fun getData() {
        // Multi-host rooms are queried by the signed-in account's user id, not by roomId; both
        // calls pass 0 and 50 as their numeric arguments.
        if (roomType == LiveRoomModes.getMultiHosts()) {
            ApiProvider.getApi()
                .multLiveUserList(
                    CommonConfig.AccountManager.getInstance().userId, 0, 50
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        refreshResult(response)
                    }, { throwable ->
                        binding?.commonRefresh?.isRefreshing = false
                        // On failure only the refresh spinner stops; the adapter keeps whatever it
                        // showed before.
                        throwable.printStackTrace()
                    }, {

                    }, {
                        // Registers the subscription with the base fragment's compositeDisposable
                        // so it can be disposed along with the fragment.
                        compositeDisposable?.add(it)
                    }
                )
        } else {
            // Other room types need roomId; when it is null, no request is made.
            roomId?.let {
                ApiProvider.getApi()
                    .liveUserList(
                        it, 0, 50,type
                    ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { response ->
                            refreshResult(response)
                        }, { throwable ->
                            binding?.commonRefresh?.isRefreshing = false
                            throwable.printStackTrace()
                        }, {

                        }, {
                            compositeDisposable?.add(it)
                        }
                    )
            }
        }
    }

    /**
     * The spinner is stopped and the reply is posted on RxBus before any checks, so listeners also
     * receive a null reply. The adapter data is cleared and replaced only for a non-empty list; a
     * null or empty list just shows the empty tip.
     */
    private fun refreshResult(response: LiveUserList?) {
        binding?.commonRefresh?.isRefreshing = false
        audienceAdapter.release()
        RxBus.get().post("UPDATE_LIVE_USER_LIST", response)
        response?.liveUserList?.let {
            if (!it.isEmpty()) {
                binding?.commonEmptyTip?.visibility = View.GONE
                audienceAdapter.data.clear()
                audienceAdapter.addData(it);
            }else{
                binding?.commonEmptyTip?.visibility = View.VISIBLE
            }
        } ?: let {
            binding?.commonEmptyTip?.visibility = View.VISIBLE
        }

    }
    /**
     * Called from onActivityCreated, which runs after onCreateView, so the binding is set here. A
     * missing streamer avatar is passed as an empty string.
     */
    fun initView(){
        binding?.commonRefresh?.setOnRefreshListener(this)
        binding?.commonList?.let {
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            audienceAdapter.updateGirlAvatar(item?.streamerInfo?.avatar?:"")
            it.adapter = audienceAdapter
            binding?.commonLoadingProgress?.visibility = View.GONE
            // A tap posts the close event first and then opens the profile sheet, passing the
            // streamer info as host data.
            audienceAdapter.setOnItemChildClickListener { adapter, _, position ->
                val userInfo = adapter.data[position] as UserInfo
                if (userInfo.user){
                    item?.streamerInfo?.avatar
                }
                RxBus.get().post("ClOSE_AUDIENCE_DISALOG","")
                activity?.supportFragmentManager?.let { fragmentManager ->
                    // the dialog's boolean argument is left at its default
                    LiveRoomProfileBottomSheetDialog.newInstance(userInfo, hostData = item?.streamerInfo)
                        .show(fragmentManager, "LiveRoomProfileBottomSheetDialog")
                }
            }
            // The show type "buy" seeds the list from liveBuyUserList; any other value uses
            // liveUserList. A non-empty list returns right after filling. An empty or null list
            // shows the empty tip. A null item leaves the tip as the layout set it.
            if (type == "buy"){
                item?.let { enterLive ->
                    if (enterLive.liveBuyUserList?.isEmpty() == false){
                        audienceAdapter.data.clear()
                        audienceAdapter.addData(enterLive.liveBuyUserList as MutableList<UserInfo>)
                        return
                    } else {
                        binding?.commonEmptyTip?.visibility = View.VISIBLE
                    }
                }
            }else{
                item?.let {enterLive ->
                    if (enterLive.liveUserList?.isEmpty() == false){
                        audienceAdapter.data.clear()
                        audienceAdapter.addData(enterLive.liveUserList as MutableList<UserInfo>)
                        return
                    } else {
                        binding?.commonEmptyTip?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getString(ARG_PARAM)
            roomId = it.getString(ROOM_ID)
            // Arguments are read once, before any view exists, so initView and getData can rely on
            // these fields.
            item = it.getSerializable(ARG_DATA) as EnterLive
            roomType = it.getString(ARG_ROOM_TYPE)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentAudienceListBinding.inflate(inflater, container, false)
        return binding?.root
    }
    /**
     * Pull-to-refresh always refetches from the server and never reseeds from the snapshot.
     */
    override fun onRefresh() {
        getData()
    }

    override fun onResume() {
        super.onResume()
        audienceAdapter.resumeAnim()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The adapter is released before super.onDestroy runs.
     */
    override fun onDestroy() {
        audienceAdapter.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        audienceAdapter.stopAnim()
    }

    /**
     * These keys must match between newInstance, which writes them, and onCreate, which reads them
     * back.
     */
    companion object {
        const val ARG_PARAM = "SHOW_TYPE"
        const val ROOM_ID = "ROOM_ID"
        const val ARG_DATA = "ARG_DATA"
        const val ARG_ROOM_TYPE = "ARG_ROOM_TYPE"
        @JvmStatic
        fun newInstance(item: EnterLive,
                   param: String, roomId:String, roomType: String) =
            AudienceListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM, param)
                    putString(ROOM_ID, roomId)
                    putSerializable(ARG_DATA,item)
                    putString(ARG_ROOM_TYPE,roomType)
                }
            }
    }
}
