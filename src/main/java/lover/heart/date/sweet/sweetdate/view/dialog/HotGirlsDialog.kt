/*
 * Shows a full-screen dialog with a horizontal list of girls passed in as a serialized list, and
 * lets the user report them, call or message one, open a profile, refresh the list or confirm. The
 * list lives in the adapter and in girlData; scrolling releases this list's video players that
 * left view, and the lifecycle methods pause, resume and release players through the shared
 * PlayerManager. Confirm sends every listed author id to the server and, for a chat link in the
 * reply, opens a chat screen before closing the dialog or its host activity.
 */
package lover.heart.date.sweet.sweetdate.view.dialog

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppManager
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.ToastUtils
import com.example.config.dialog.BaseDialogFragment
import com.example.config.dialog.ReportPopup
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommonResponseT
import com.example.config.model.Girl
import com.example.config.model.HotGirlModel
import com.example.config.singleClick
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chat.detail.ChatFragment
import com.example.other.play.PlayVideoNewActivity
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import app.constants.CallPathConfig
import app.constants.ProfileKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.HotGirlsDialogLayoutBinding
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import lover.heart.date.sweet.sweetdate.view.dialog.adapter.HotGirlDialogAdapter
import app.network.ApiProvider
import org.json.JSONObject
import player.PlayerManager

class HotGirlsDialog : BaseDialogFragment() {
    companion object {
        const val TAG = "HotGirlsDialog"
        const val ARG_PARAMS = "ARG_PARAMS"

        /**
         * Delegates to create, so both factories build the same fragment and arguments.
         */
        @JvmStatic
        fun newInstance(data: ArrayList<Girl>): HotGirlsDialog {
            return create(data)
        }

        fun create(data: ArrayList<Girl>): HotGirlsDialog {
            val fragment = HotGirlsDialog()
            var bundle = Bundle()
            // An ArrayList is Serializable, which is why the factories take ArrayList rather than
            // List; getIntentData reads the list back under the same key.
            bundle.putSerializable(ARG_PARAMS, data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set only in getIntentData; the report button reads it, while the confirm button reads the
     * adapter's data instead.
     */
    var girlData: List<Girl>? = null
    /**
     * Rebuilt from scratch on every report tap, so it never keeps ids from an earlier tap.
     */
    var authorId: MutableList<String>? = null
    private var binding: HotGirlsDialogLayoutBinding? = null
    /**
     * Held so onDestroy can dispose the confirm request and stop its result handler from running
     * after the dialog is gone.
     */
    private var confirmDisposable: Disposable? = null
    /**
     * Starts with no data; getIntentData fills it before the list is shown.
     */
    val mAdapter = HotGirlDialogAdapter(R.layout.item_hot_girl_layout, null)

    override fun getIntentData(bundle: Bundle?) {
        bundle?.let {
            // Clearing first means a second call replaces the list rather than appending a
            // duplicate copy.
            mAdapter?.data?.clear()
            girlData = bundle?.getSerializable(ARG_PARAMS) as MutableList<Girl>
            mAdapter?.addData(girlData!!)
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = HotGirlsDialogLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.ivHotGirlDialogClose?.singleClick {
            dismiss()
        }
        binding?.ivHotGirlDialogReport?.singleClick {
            // Reports by udid, not authorId: with girls whose udids are "u1" and "u2", the popup
            // receives ["u1", "u2"]; an empty girlData gives an empty list.
            authorId = ArrayList<String>()
            val girls = girlData ?: listOf()
            for (i in 0 until girls.size) {
                authorId?.add(girls.get(i).udid)
            }

            // Skipped when the fragment is no longer attached to an activity, because the popup
            // needs one to show.
            activity?.let { it1 ->
                ReportPopup.showReportDialog(
                    it1,
                    authorId!!,
                    "-2",
                    binding?.ivHotGirlDialogReport!!,
                    ProfileKeys.getProfile(), ReportCallback(this)
                )
            }
        }
        binding?.rvHotGirlList?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Child clicks are handled by view id, so only the call and message icons act; a
            // negative position is ignored.
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (position >= 0) {
                    val data = adapter.data[position] as Girl
                    when (view.id) {
                        R.id.iv_hot_girl_call -> toCall(data)
                        R.id.iv_hot_girl_message -> toMessage(data)
                        else -> {}
                    }
                }
            }
            // A tap elsewhere on a row opens that girl's profile.
            mAdapter?.setOnItemClickListener { adapter, view, position ->
                val data = adapter.data?.get(position) as Girl
                toAuthor(data)
            }

            // Releases this list's players that have scrolled out of the visible range
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Both positions are read once per scroll-state change and compared with each
                    // player's stored playPosition.
                    val firstVisiblePosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val lastVisiblePosition =
                        (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                    // Reads every registered player, not only this list's; the playTag check below
                    // limits release to players from this dialog's adapter.
                    if (PlayerManager.getManagers().size >= 0) {
                        val removeItem = arrayListOf<String>()
                        for (entry in PlayerManager.getManagers()) {
                            val playerManager = entry.value as PlayerManager
                            // With items 2 to 4 visible, a player at position 0 or 5 is outside
                            // the range and gets released, one at 3 is kept.
                            if (playerManager.playPosition < firstVisiblePosition || playerManager.playPosition > lastVisiblePosition) {
                                if (playerManager.playTag == "HotGirlDialogAdapter") {
                                    PlayerManager.releaseByKey(entry.key)
                                    // Keys are only collected here and removed after the loop, so
                                    // the map is not changed while it is being iterated.
                                    removeItem.add(entry.key)
                                }
                            }
                        }
                        if (removeItem.size > 0) {
                            for (key in removeItem) {
                                PlayerManager.getManagers().remove(key)
                            }
                            // Rebinds the rows so items whose players were released can set up
                            // their views again.
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
            })
            // The adapter is attached after the listeners, so the handlers are in place before any
            // row can be tapped.
            adapter = mAdapter
        }
        binding?.tvHotGirlDialogRefresh?.singleClick {
            // The callback holds this dialog, through which it receives the refreshed result.
            ApiProvider.refreshHotGirls(RefreshCallback(this))
        }
        binding?.tvHotGirlDialogConfirm?.singleClick {
            // Comma-separated author ids of all listed girls
            val buffer = StringBuffer()
            // With author ids "a", "b" and "c" the buffer becomes "a,b,c"; the last item gets no
            // trailing comma, and an empty list sends an empty string.
            mAdapter.data.forEachIndexed { index, girl ->
                buffer.append(girl.authorId + if (index == mAdapter.data.size - 1) "" else ",")
            }
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the handler below starts activities and dismisses the dialog.
            val url = ApiProvider.getApi().pushGirlUdids(buffer.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            confirmDisposable = url.subscribe(Consumer<CommonResponseT<HotGirlModel>> {
                    val bean = it.data
                    // A reply without a uri just closes the dialog, with no navigation.
                    if (bean?.uri != null) {
                        val uri = Uri.parse(bean!!.uri)
                        // Missing query parameters default to "-1", which the branches below treat
                        // as absent.
                        val userId = uri.getQueryParameter("userId") ?: "-1"
                        val authorId = uri.getQueryParameter("authorId") ?: "-1"
                        val path = uri.path
                        DebugLogger.error(TAG, "$path")
                        // Only a chat path leads to navigation; userId is checked first, so when
                        // both ids are present the authorId is ignored.
                        if (path == CallPathConfig.chatPath()) {
                            if (userId != "-1") {
                                SensorLogReporter.apply {
                                    setSecondPageName(UserSession.currentPage())
                                    setFirstPageName(UserSession.chatPage())
                                    setPreviousPageAlt(UserSession.getPreviousPage())
                                    setPreviousPageDefault(UserSession.currentPage())
                                    setTriggerPageDefault(UserSession.chatPage())
                                }
                                // A userId goes under ChatFragment.getAuthorIdKey(), while an
                                // authorId below goes under ChatDetailActivity.getAuthorIdKey().
                                val intent =
                                    Intent(activity, ChatDetailActivity::class.java)
                                val bundle =
                                    Bundle().apply {
                                        putString(ChatFragment.getAuthorIdKey(), userId)
                                    }
                                intent.putExtras(bundle)
                                activity?.startActivity(intent)
                            } else if (authorId != "-1") {
                                SensorLogReporter.apply {
                                    setSecondPageName(UserSession.currentPage())
                                    setFirstPageName(UserSession.chatPage())
                                    setPreviousPageAlt(UserSession.getPreviousPage())
                                    setPreviousPageDefault(UserSession.currentPage())
                                    setTriggerPageDefault(UserSession.chatPage())
                                }
                                val intent =
                                    Intent(activity, ChatDetailActivity::class.java)
                                val bundle =
                                    Bundle().apply {
                                        putString(ChatDetailActivity.getAuthorIdKey(), authorId)
                                    }
                                intent.putExtras(bundle)
                                activity?.startActivity(intent)
                            } else {
                                // Reached when the chat link carries neither id; the dialog still
                                // closes below.
                                ToastUtils.showToast("Wrong girl id")
                            }

                        }
                        // Runs for every non-null uri, chat path or not: on the home screen only
                        // this dialog closes, elsewhere the whole host activity finishes.
                        if (AppManager.getCurrentActivity() is HomePageActivity) {
                            dismiss()
                        } else {
                            activity?.finish()
                        }
                    } else {
                        dismiss()
                    }
                }, Consumer {
                    // A failed request is only printed; the dialog stays open and nothing is shown
                    // to the user.
                    it.printStackTrace()
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Changes the player library's global show type while this dialog exists; onDestroy sets
        // it to 4.
        GSYVideoType.setShowType(-4)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is torn down before the players are released, and the confirm request is
        // disposed so its handler cannot touch the destroyed dialog.
        mAdapter.onDestroy()
        confirmDisposable?.dispose()
        // Releases every registered player, including any not created by this dialog.
        PlayerManager.releaseAll()
        GSYVideoType.setShowType(4)
    }

    /**
     * Set by the caller; it is called after the base dismiss handling, on every dismissal path.
     */
    var dissmListener: DialogInterface.OnDismissListener? = null
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dissmListener?.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        // Pauses all players registered in PlayerManager, not only this list's, while the dialog
        // is in the background.
        PlayerManager.pauseAll()
    }

    override fun onResume() {
        super.onResume()
        // Resumes all registered players when the dialog comes back.
        PlayerManager.resumeAll()
    }

    override fun getDialogHeight(): Int {
        // The height is the full screen height in pixels, and the width below matches the parent,
        // so the dialog covers the screen.
        return DensityUtils.getScreenHeight(AppManager.appContext)
    }

    override fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    private fun toAuthor(girl: Girl?) {
        val bundle = Bundle()
        // Uses udid as the author id when authorId is blank, so the profile always gets some id;
        // udid is also passed under its own key.
        if (girl?.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorIdKey(), girl?.udid)
        } else {
            bundle.putString(AuthorFragment.getAuthorIdKey(), girl?.authorId)
        }
        bundle.putString(AuthorFragment.getAuthorUdidKey(), girl?.udid)
        // Takes the first avatar's url as the profile image.
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), girl?.avatarList?.get(0)?.url)
        bundle.putString(AuthorFragment.getAuthorNameKey(), girl?.nickname)
        // A blank type is sent as "mock", the same default toCall uses.
        if (girl?.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "mock")
        } else {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), girl?.type)
        }
        // Page names are set before the activity starts so the analytics for the next screen
        // record this dialog as their source.
        SensorLogReporter.apply {
            setSecondPageName(UserSession.currentPage())
            setFirstPageName(UserSession.authorPage)
            setPreviousPageAlt(UserSession.getPreviousPage())
            setPreviousPageDefault(UserSession.currentPage())
            setTriggerPageDefault(UserSession.authorPage)
        }
        val intent =
            Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun toCall(girl: Girl?) {
        // Logging errors are caught and printed so that a failed click report never stops the call
        // from starting.
        try {
            val json = JSONObject()
            json.put(LogKeys.eventNameKey(), "video_call")
            json.put(LogKeys.elementTypeKey(), "BUTTON")
            json.put(LogKeys.actionTypeKey(), "REDIRECT")
            json.put("page_url", "show")
            // The click log records udid under author_id_str, even when authorId is set.
            json.put("author_id_str", girl?.udid)
            json.put(LogKeys.localeKey(), girl?.locale ?: "")
            UiLogHandler.getInstance().reportClick(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        SensorLogReporter.apply {
            setFirstPageName(UserSession.videoCallPage())
            setSecondPageName(UserSession.currentPage())
            setTriggerPageDefault(UserSession.videoCallPage())
            setPreviousPageDefault(UserSession.currentPage())
            setPreviousPageAlt(UserSession.getPreviousPage())
        }
        val intent = Intent(context, PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        // The player screen gets the whole Girl plus fixed values for page url, vertical mode and
        // female gender.
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "play_vertical")
        intent.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
        intent.putExtra(
            PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER,
            "female"
        )
        if (girl?.type.isNullOrBlank()) {
            intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
        } else {
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE,
                girl?.type
            )
        }
        // The two ids fall back on each other: a blank authorId is replaced by udid, and a blank
        // udid by authorId, so with authorId "a" and udid "" both extras are "a".
        if (girl?.authorId.isNullOrBlank()) {
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID,
                girl?.udid
            )
        } else {
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID,
                girl?.authorId
            )
        }
        if (girl?.udid.isNullOrBlank()) {
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID,
                girl?.authorId
            )
        } else {
            intent.putExtra(
                PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID,
                girl?.udid
            )
        }
        startActivity(intent)
    }

    private fun toMessage(item: Girl?) {
        SensorLogReporter.apply {
            setSecondPageName(UserSession.currentPage())
            setFirstPageName(UserSession.chatPage())
            setPreviousPageAlt(UserSession.getPreviousPage())
            setPreviousPageDefault(UserSession.currentPage())
            setTriggerPageDefault(UserSession.chatPage())
        }
        val intent =
            Intent(context, ChatDetailActivity::class.java)
        val bundle =
            Bundle().apply {
                // The chat screen gets udid as its author id, unlike toAuthor and toCall, which
                // prefer authorId.
                putString(ChatDetailActivity.getAuthorIdKey(), item?.udid)
                putString(ChatDetailActivity.getNicknameKey(), item?.nickname)
                putString(ChatDetailActivity.getAvatarKey(), item?.avatarList?.get(0)?.url)
                // The whole Girl is passed as well, besides the separate nickname, avatar and type
                // extras.
                putSerializable(ChatDetailActivity.getDataKey(), item)
                putString(ChatDetailActivity.getAuthorTypeKey(), item?.type)
                // Gender is always sent as "female", whatever the Girl holds.
                putString(ChatDetailActivity.getGenderKey(), "female")
            }
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
