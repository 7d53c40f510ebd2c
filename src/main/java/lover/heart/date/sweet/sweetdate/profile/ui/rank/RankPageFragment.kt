/*
 * Shows one ranking list, chosen by the tabType and rankType arguments, as a three-slot podium
 * above a scrolling list of the remaining entries. The list is fetched through ApiProvider on the
 * first resume and again on each pull-to-refresh. loadData stores the response and passes itemList
 * to loadRankInfo. loadRankInfo paints entries 0 to 2 onto fixed header views and writes the rest
 * straight into RankListAdapter's data list. Podium and row clicks go to toProfile, which opens
 * AuthorDetailActivity, or to videoCall, which builds a Girl and either launches
 * PlayVideoNewActivity through toMessage or first shows a VIP popup. svgaMap is filled by the
 * headers' setFrameFromServer and decides which podium frame animations onResume restarts; onPause
 * stops them and onDestroy releases them.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.LevelDrawables
import com.example.config.model.Girl
import com.example.config.model.RankItem
import com.example.config.model.RankListModel
import com.example.config.singleClick
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.WrapContentLinearLayoutManager
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.play.PlayVideoNewActivity
import com.example.other.rank.RankItemDiffCallBack
import com.example.other.rank.RankListAdapter
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import app.analytics.EventKeys
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.VipPrivilegeKeys
import app.network.ApiProvider
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.R as AppR
import lover.heart.date.sweet.sweetdate.databinding.FragmentRankPageBinding
import com.opensource.svgaplayer.SVGAVideoEntity
import org.json.JSONObject
import java.util.HashMap

class RankPageFragment : BaseJavisFragment() {

    /**
     * Defaults to "received" but is overwritten in initView from the FRAGMENT_TYPE argument;
     * loadData passes it to fetchRankList.
     */
    var tabType = "received"
    /**
     * Defaults to "dailyRank" until initView reads the RANK_TYPE argument; it is the second
     * parameter of fetchRankList.
     */
    var rankType = "dailyRank"
    /**
     * The last successful response from loadData; showRulesPopupWindow reads its ruleList, so the
     * popup reflects whichever load finished most recently.
     */
    var rankModel: RankListModel? = null
    var buyEasyVipPopup: BuyEasyVipPopup? = null
    /**
     * Holds the subscription from the most recent loadData call; onDestroy disposes it if it is
     * still active.
     */
    var mDisposable: Disposable? = null
    /**
     * Rebuilt on every showRulesPopupWindow call; the OK button inside the popup dismisses
     * whatever instance this field holds at tap time.
     */
    var rulesPopup: QMUIPopup? = null

    /**
     * Created in initRecyclerView with an empty mutable list; loadRankInfo clears and refills that
     * same list in place with the entries after the first three.
     */
    var mAdatper: RankListAdapter? = null
    /**
     * Makes onResume start loadData only on the first resume; later reloads come from the
     * swipe-refresh listener.
     */
    var isLoad = false
    /**
     * Keyed by podium index 0, 1 or 2, as passed to setFrameFromServer; onResume restarts the
     * frame animation of each index found here.
     */
    var svgaMap: HashMap<Int, SVGAVideoEntity> = HashMap()
    private var _binding: FragmentRankPageBinding? = null
    /**
     * Nullable view accessor; the safe calls used almost everywhere turn view updates into no-ops
     * while it is null, but showRulesPopupWindow dereferences it with !!.
     */
    private val binding get() = _binding

    /**
     * Builds the rules popup from rankModel.ruleList and anchors it to the rules view. Each rule
     * is appended with a trailing newline, so ["A", "B"] becomes "A\nB\n". When the list is null
     * or empty, the content TextView keeps its layout text.
     */
    private fun showRulesPopupWindow() {

        // Accumulates the joined rule lines before they are set as a single text.
        val sb = StringBuffer()
        val contentView = LayoutInflater.from(context).inflate(R.layout.rank_rules_popup_layout, null, false)

        val ok = contentView.findViewById<View>(AppR.id.ok)
        val content = contentView.findViewById<TextView>(AppR.id.content)
        rankModel?.ruleList?.let {
            if (!it.isNullOrEmpty()) {
                it.forEach { item -> sb.append("$item\n") }
                content.text = sb.toString()
            }
        }

        // The click handler reads rulesPopup lazily, and the field is assigned just below, before
        // the user can tap OK.
        ok?.singleClick { rulesPopup?.dismiss() }

        // Full-width, wrap-height popup with no arrow that closes on an outside touch and dims the
        // background by 0.6.
        rulesPopup =
            QMUIPopups.popup(context, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .preferredDirection(2)
                .view(contentView)
                .dismissIfOutsideTouch(true)
                .dimAmount(0.6f)
                .arrow(false)
                .animStyle(3)
                .onDismiss {  }


        // Shows the popup only while the host activity is neither finishing nor destroyed, so it
        // is never attached to a window that is going away.
        if (!activity!!.isFinishing && !activity!!.isDestroyed) {
            rulesPopup?.show(binding!!.rules)
        }
    }

    /**
     * Reports a video_call click, sets the page names that SensorLogReporter keeps, then starts
     * PlayVideoNewActivity for the given Girl. It does nothing when the fragment has no context.
     */
    private fun toMessage(girl: Girl) {
        if (context == null) return
        val extendParams = JSONObject()
        // JSON errors are printed and swallowed, so a failed report never stops the navigation
        // that follows.
        try {
            extendParams.put(LogKeys.keyAction, "video_call")
            extendParams.put(LogKeys.keyElement(), "BUTTON")
            extendParams.put(LogKeys.keyRedirect, "REDIRECT")
            extendParams.put("page_url_parameter", "title=rank")
            extendParams.put("page_url", "show")
            // Uses udid when it is non-null and falls back to authorId otherwise.
            extendParams.put("author_id_str", girl.udid ?: girl.authorId)
            extendParams.put(LogKeys.keyLocale, girl.locale ?: "")
            UiLogHandler.getInstance().reportClick(extendParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Page names are copied from UserSession before startActivity, so they are already set
        // when the next screen starts.
        SensorLogReporter.setFirstPageName(UserSession.getCurrentPageName())
        SensorLogReporter.setSecondPageName(UserSession.currentPageUrl())
        SensorLogReporter.setTriggerPageDefault(UserSession.getCurrentPageName())
        SensorLogReporter.setPreviousPageDefault(UserSession.currentPageUrl())
        SensorLogReporter.setPreviousPageAlt(UserSession.altPageName())
        val i = Intent(context, PlayVideoNewActivity::class.java)
        i.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, girl)
        i.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        i.putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "rank_page")
        i.putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
        i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        // A null or blank type is sent as "mock"; otherwise the Girl's own type is forwarded.
        if (girl.type.isNullOrBlank()) {
            i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, "mock")
        } else {
            i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, girl.type)
        }

        // The author id and udid extras each fall back to the other field when blank. For example,
        // authorId "" with udid "u1" sends "u1" for both. When called from videoCall both fields
        // hold the same udid.
        if (girl.authorId.isNullOrBlank()) {
            i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.udid)
        } else {
            i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, girl.authorId)
        }

        if (girl.udid.isNullOrBlank()) {
            i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.authorId)
        } else {
            i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, girl.udid)
        }
        i.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "rank_page")
        startActivity(i)
    }

    /**
     * Sets up the list below the podium with a vertical WrapContentLinearLayoutManager and an
     * adapter whose rows are RankItem. A row click opens the profile and a child-view click starts
     * a video call. Both listeners cast adapter data to RankItem.
     */
    fun initRecyclerView() {
        binding?.rankList?.layoutManager = WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdatper = RankListAdapter(AppR.layout.rank_list_item_layout_two, mutableListOf())
        binding?.rankList?.adapter = mAdatper
        mAdatper?.setOnItemClickListener { adapter, view, position ->
            toProfile(adapter.data[position] as RankItem)
        }
        mAdatper?.setOnItemChildClickListener { adapter, view, position ->
            if (position < 0) return@setOnItemChildClickListener
            videoCall(adapter.data[position] as RankItem)
        }
    }

    /**
     * Must run after onCreateView so binding exists. getString returns the given default when a
     * key is missing, but when arguments itself is null, toString turns the null into the text
     * "null".
     */
    fun initView() {
        tabType = arguments?.getString(FRAGMENT_TYPE, "received").toString()
        rankType = arguments?.getString(RANK_TYPE, "dailyRank").toString()
        initRecyclerView()
        binding?.rankRefresh?.setColorSchemeResources(R.color.gnt_red)
        // Each pull-to-refresh reruns loadData with the same tabType and rankType.
        binding?.rankRefresh?.setOnRefreshListener { loadData() }
        binding?.rules?.singleClick { showRulesPopupWindow() }
    }

    /**
     * Turns on the refresh spinner, then subscribes to the rank request. On success the spinner
     * stops and the model is stored. The lists are repainted only when count is above 0 and
     * itemList is non-null; for example, count 0 leaves the previous podium and rows as they were.
     * On error only the spinner is stopped.
     */
    fun loadData() {
        binding?.rankRefresh?.isRefreshing = true
        val observable = ApiProvider.fetchRankList(tabType, rankType)
        mDisposable = observable.subscribe({
            binding?.rankRefresh?.isRefreshing = false
            rankModel = it
            if (it!!.count!! > 0) {
                if (it.itemList != null) loadRankInfo(it.itemList!!)
            }
            // The rules button is visible only for a non-empty ruleList; a null or empty list
            // hides it.
            if (it.ruleList != null) {
                if (it.ruleList!!.isEmpty()) {
                    binding?.rules?.visibility = View.GONE
                } else {
                    binding?.rules?.visibility = View.VISIBLE
                }
            } else {
                binding?.rules?.visibility = View.GONE
            }
        }, {
            binding?.rankRefresh?.isRefreshing = false
        })
    }

    /**
     * Hides all three podium slots, then fills slot 0, 1 or 2 for each matching list index and
     * skips later indexes. For example, a two-item list shows topOne and topTwo, leaves topThree
     * hidden, and takes the three-or-fewer branch at the end. The three slot branches differ only
     * in views, border colour and placeholder drawable.
     */
    fun loadRankInfo(list: List<RankItem>) {
        binding?.topOne?.visibility = View.GONE
        binding?.topTwo?.visibility = View.GONE
        binding?.topThree?.visibility = View.GONE
        list.forEachIndexed { index, rankItem ->
            when (index) {
                0 -> {
                    // Captured so the click lambdas below keep this rank's item after the loop
                    // moves on.
                    val item = rankItem
                    binding?.topOne?.visibility = View.VISIBLE
                    binding?.oneHeader?.avatarIv?.isCircle(true)
                    binding?.oneHeader?.avatarIv?.borderColor = Color.parseColor("#FFEF00")
                    // Loads the avatar through CacheKeyGlideUrl, using the rank's own drawable
                    // both as placeholder and on error.
                    Glide.with(this).load(CacheKeyGlideUrl(item.avatar)).placeholder(R.drawable.hunt1)
                        .error(R.drawable.hunt1).into(binding?.oneHeader?.avatarIv!!)
                    // A null frame id is sent as -1, and the index lets the header store its
                    // animation in svgaMap under this rank.
                    binding?.oneHeader?.setFrameFromServer(item.avatarFrameOutfitId ?: -1, index, svgaMap)
                    binding?.oneHeader?.apply {
                        // A frame id above 0 means a frame is drawn, so the circular border is
                        // removed; a null, zero or negative id keeps a border width of 3 and
                        // setIfEqualParent(true).
                        if ((item.avatarFrameOutfitId ?: -1) > 0) {
                            setIfEqualParent(false)
                            avatarIv?.borderWidth = 0
                        } else {
                            setIfEqualParent(true)
                            avatarIv?.borderWidth = 3
                        }
                    }
                    binding?.oneHeartNum?.text = item.charmValue.toString()
                    binding?.oneName?.text = item.nickname
                    binding?.oneAge?.text = item.age.toString()
                    binding?.oneLocation?.text = item.country
                    binding?.oneSex?.setImageResource(
                        if (item.gender == "female") R.drawable.profile_icon_female else R.drawable.profile_icon_male
                    )
                    // Listeners are re-set on every load, so the slot always acts on the latest
                    // item at this rank.
                    binding?.topOne?.singleClick { toProfile(item) }
                    binding?.oneVideoCall?.singleClick { videoCall(item) }
                    // For "female", the call button and age row are shown and the charm badge is
                    // hidden. Any other gender hides the call button, makes the age row INVISIBLE
                    // so its space stays, and shows a level badge from userLevel, with a null
                    // level drawn as 0.
                    if (item.gender == "female") {
                        binding?.oneVideoCall?.visibility = View.VISIBLE
                        binding?.oneAgeLayout?.visibility = View.VISIBLE
                        binding?.charmLl?.visibility = View.GONE
                    } else {
                        binding?.oneVideoCall?.visibility = View.GONE
                        binding?.oneAgeLayout?.visibility = View.INVISIBLE
                        binding?.charmLl?.visibility = View.VISIBLE
                        binding?.charmNum?.text = item.userLevel
                        binding?.charmNum?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(item.level ?: 0))
                        binding?.charmImg?.setImageResource(LevelDrawables.getIconLevelDrawable(item.level ?: 0))
                    }
                    // Runs only when a status is present; a null status leaves the status row as
                    // the previous load set it. "Living" shows the busy string, "Online" shows the
                    // raw status text, and any other value hides the row.
                    item.girlOnlineStatus?.let {
                        when (item.girlOnlineStatus) {
                            "Living" -> {
                                binding?.oneStatusLayout?.visibility = View.VISIBLE
                                binding?.oneStatusIcon?.setImageResource(R.drawable.living_image)
                                binding?.oneStatus?.text = getString(R.string.busy_status)
                            }

                            "Online" -> {
                                binding?.oneStatusLayout?.visibility = View.VISIBLE
                                binding?.oneStatus?.text = item.girlOnlineStatus ?: ""
                                binding?.oneStatusIcon?.setImageResource(R.drawable.online)
                            }

                            else -> {
                                binding?.oneStatusLayout?.visibility = View.GONE
                            }
                        }
                    }
                }

                // Second place uses the same steps as first place on the "two" views, with its own
                // border colour and placeholder.
                1 -> {
                    val item = rankItem
                    binding?.topTwo?.visibility = View.VISIBLE
                    binding?.twoHeader?.avatarIv?.isCircle(true)
                    binding?.twoHeader?.avatarIv?.borderColor = Color.parseColor("#95CFFF")
                    Glide.with(this).load(CacheKeyGlideUrl(item.avatar)).placeholder(R.drawable.hunt2)
                        .error(R.drawable.hunt2).into(binding?.twoHeader?.avatarIv!!)
                    binding?.twoHeader?.setFrameFromServer(item.avatarFrameOutfitId ?: -1, index, svgaMap)
                    binding?.twoHeader?.apply {
                        if ((item.avatarFrameOutfitId ?: -1) > 0) {
                            setIfEqualParent(false)
                            avatarIv?.borderWidth = 0
                        } else {
                            setIfEqualParent(true)
                            avatarIv?.borderWidth = 3
                        }
                    }
                    binding?.twoHeartNum?.text = item.charmValue.toString()
                    binding?.twoName?.text = item.nickname
                    binding?.twoAge?.text = item.age.toString()
                    binding?.twoLocation?.text = item.country
                    binding?.twoSex?.setImageResource(
                        if (item.gender == "female") R.drawable.profile_icon_female else R.drawable.profile_icon_male
                    )

                    binding?.topTwo?.singleClick { toProfile(item) }
                    binding?.twoVideoCall?.singleClick { videoCall(item) }
                    if (item.gender == "female") {
                        binding?.twoVideoCall?.visibility = View.VISIBLE
                        binding?.twoAgeLayout?.visibility = View.VISIBLE
                        binding?.charmLlTwo?.visibility = View.GONE
                    } else {
                        binding?.twoVideoCall?.visibility = View.GONE
                        binding?.twoAgeLayout?.visibility = View.INVISIBLE
                        binding?.charmLlTwo?.visibility = View.VISIBLE
                        binding?.charmNumTwo?.text = item.userLevel
                        binding?.charmNumTwo?.setBackgroundResource(LevelDrawables.getCharmCornerDrawable(item.level ?: 0))
                        binding?.charmImgTwo?.setImageResource(LevelDrawables.getIconLevelDrawable(item.level ?: 0))
                    }
                    item.girlOnlineStatus?.let {
                        when (item.girlOnlineStatus) {
                            "Living" -> {
                                binding?.twoStatusLayout?.visibility = View.VISIBLE
                                binding?.twoStatusIcon?.setImageResource(R.drawable.living_image)
                                binding?.twoStatus?.text = getString(R.string.busy_status)
                            }

                            "Online" -> {
                                binding?.twoStatusLayout?.visibility = View.VISIBLE
                                binding?.twoStatus?.text = item.girlOnlineStatus ?: ""
                                binding?.twoStatusIcon?.setImageResource(R.drawable.online)
                            }

                            else -> {
                                binding?.twoStatusLayout?.visibility = View.GONE
                            }
                        }
                    }
                }

                // Third place repeats the same steps on the "three" views, with its own colour and
                // placeholder.
                2 -> {
                    val item = rankItem
                    binding?.topThree?.visibility = View.VISIBLE

                    binding?.threeHeader?.avatarIv?.isCircle(true)

                    binding?.threeHeader?.avatarIv?.borderColor = Color.parseColor("#FFA47F")
                    Glide.with(this).load(CacheKeyGlideUrl(item.avatar)).placeholder(R.drawable.hunt4)
                        .error(R.drawable.hunt4).into(binding?.threeHeader?.avatarIv!!)
                    binding?.threeHeader?.setFrameFromServer(item.avatarFrameOutfitId ?: -1, index, svgaMap)
                    binding?.threeHeader?.apply {
                        if ((item.avatarFrameOutfitId ?: -1) > 0) {
                            setIfEqualParent(false)
                            avatarIv?.borderWidth = 0
                        } else {
                            setIfEqualParent(true)
                            avatarIv?.borderWidth = 3
                        }
                    }
                    binding?.threeHeartNum?.text = item.charmValue.toString()
                    binding?.threeName?.text = item.nickname
                    binding?.threeAge?.text = item.age.toString()
                    binding?.threeLocation?.text = item.country
                    binding?.threeSex?.setImageResource(
                        if (item.gender == "female") R.drawable.profile_icon_female else R.drawable.profile_icon_male
                    )

                    binding?.topThree?.singleClick { toProfile(item) }
                    binding?.threeVideoCall?.singleClick { videoCall(item) }
                    if (item.gender == "female") {
                        binding?.threeVideoCall?.visibility = View.VISIBLE
                        binding?.threeAgeLayout?.visibility = View.VISIBLE
                        binding?.charmLlThree?.visibility = View.GONE
                    } else {
                        binding?.threeVideoCall?.visibility = View.GONE
                        binding?.threeAgeLayout?.visibility = View.INVISIBLE
                        binding?.charmLlThree?.visibility = View.VISIBLE
                        binding?.charmNumThree?.text = item.userLevel
                        binding?.charmNumThree?.setBackgroundResource(
                            LevelDrawables.getCharmCornerDrawable(
                                item.level ?: 0
                            )
                        )
                        binding?.charmImgThree?.setImageResource(LevelDrawables.getIconLevelDrawable(item.level ?: 0))
                    }
                    item.girlOnlineStatus?.let {
                        when (item.girlOnlineStatus) {
                            "Living" -> {
                                binding?.threeStatusLayout?.visibility = View.VISIBLE
                                binding?.threeStatusIcon?.setImageResource(R.drawable.living_image)
                                binding?.threeStatus?.text = getString(R.string.busy_status)
                            }

                            "Online" -> {
                                binding?.threeStatusLayout?.visibility = View.VISIBLE
                                binding?.threeStatus?.text = item.girlOnlineStatus ?: ""
                                binding?.threeStatusIcon?.setImageResource(R.drawable.online)
                            }

                            else -> {
                                binding?.threeStatusLayout?.visibility = View.GONE
                            }
                        }
                    }
                }

                else -> {

                }
            }
        }

        // Rows below the podium are the list minus its first three entries; for example, 10 items
        // give 7 rows.
        if (list.size > 3) {
            binding?.emptyTip?.visibility = View.GONE
            // drop returns a new list, so dataSource stays unchanged while the adapter's own list
            // is cleared and refilled.
            val dataSource = list.drop(3)
            val sourceList = mAdatper?.data
            // The animated diff is used only when the adapter already holds rows and the row count
            // is unchanged. For example, 7 old and 7 new rows are diffed, while 7 old and 8 new
            // rows take the full reset below.
            if (!sourceList.isNullOrEmpty() && sourceList.size == dataSource.size) { //刷新动画
                // The diff is computed on a pool thread; replacing the list and dispatching the
                // updates both happen in one main-thread block, so the adapter data matches the
                // notifications it receives.
                ThreadUtil.runOnPoolThread {
                    val result = DiffUtil.calculateDiff(RankItemDiffCallBack(sourceList, dataSource))
                    ThreadUtil.runOnMainThread {
                        sourceList.clear()
                        sourceList.addAll(dataSource)
                        mAdatper?.let {
                            result.dispatchUpdatesTo(it)
                        }
                    }
                }
            } else {
                // When the sizes differ or the adapter is empty, the rows are replaced wholesale
                // and a full redraw is requested.
                sourceList?.clear()
                sourceList?.addAll(dataSource)
                mAdatper?.notifyDataSetChanged()
            }
        } else {
            // With three or fewer items nothing sits below the podium, so the empty tip is shown
            // and the adapter rows are cleared.
            binding?.emptyTip?.visibility = View.VISIBLE
            mAdatper?.data?.clear()
            mAdatper?.notifyDataSetChanged()
        }
    }

    /**
     * Calls initView only after the view exists, because initView reaches into binding.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with attachToParent false; the fragment framework adds the returned root
        // itself.
        _binding = FragmentRankPageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Releases the podium header animations and the adapter's resources, empties svgaMap, and
     * disposes a pending rank request if it is still active.
     */
    override fun onDestroy() {
        binding?.oneHeader?.releaseAnim()
        binding?.twoHeader?.releaseAnim()
        binding?.threeHeader?.releaseAnim()
        mAdatper?.release()
        svgaMap?.clear()
        super.onDestroy()
        mDisposable?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    /**
     * Stops each podium frame only while it is animating, then stops the animations the adapter
     * holds.
     */
    override fun onPause() {
        super.onPause()
        binding?.oneHeader?.frameView?.let {
            if (it.isAnimating)
                binding?.oneHeader?.stopAnim()
        }
        binding?.twoHeader?.frameView?.let {
            if (it.isAnimating)
                binding?.twoHeader?.stopAnim()
        }
        binding?.threeHeader?.frameView?.let {
            if (it.isAnimating)
                binding?.threeHeader?.stopAnim()
        }
        mAdatper?.stopAnim()
    }

    /**
     * Loads data on the first resume only. On every resume it resumes adapter animations and
     * restarts the podium frames whose index has an entry in svgaMap.
     */
    override fun onResume() {
        super.onResume()
        if (!isLoad) {
            isLoad = true
            loadData()
        }
        mAdatper?.resumeAnim()
        svgaMap.entries.forEach {
            if (it.value != null) {
                when (it.key) {
                    0 -> binding?.oneHeader?.frameView?.startAnimation()
                    1 -> binding?.twoHeader?.frameView?.startAnimation()
                    2 -> binding?.threeHeader?.frameView?.startAnimation()
                }
            }

        }
    }

    /**
     * Opens AuthorDetailActivity in one of two ways. "chatGirl" passes udid, avatar, nickname and
     * type. "real" passes the deviceId as a string, where a null id becomes "null", plus the type.
     * Any other userType does nothing.
     */
    fun toProfile(item: RankItem) {
        if (item.userType == "chatGirl") {
            val bundle = Bundle()
            bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
            bundle.putString(AuthorFragment.getAuthorAvatorKey(), item.avatar)
            bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.userType)
            SensorLogReporter.setSecondPageName(UserSession.currentPageUrl())
            SensorLogReporter.setFirstPageName(UserSession.parentPageName())
            SensorLogReporter.setPreviousPageAlt(UserSession.altPageName())
            SensorLogReporter.setPreviousPageDefault(UserSession.currentPageUrl())//设置当前页面
            SensorLogReporter.setTriggerPageDefault(UserSession.parentPageName())//设置父页面
            var mIntent = Intent(context, AuthorDetailActivity::class.java)
            mIntent.putExtras(bundle)
            startActivity(mIntent)
        } else if (item.userType == "real") {
            val bundle = Bundle()
            bundle.putString(AuthorFragment.getDeviceId(), item.deviceId.toString())
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.userType)
            SensorLogReporter.setSecondPageName(UserSession.currentPageUrl())
            SensorLogReporter.setFirstPageName(UserSession.parentPageName())
            SensorLogReporter.setPreviousPageAlt(UserSession.altPageName())
            SensorLogReporter.setPreviousPageDefault(UserSession.currentPageUrl())//设置当前页面
            SensorLogReporter.setTriggerPageDefault(UserSession.parentPageName())//设置父页面
            var mIntent = Intent(context, AuthorDetailActivity::class.java)
            mIntent.putExtras(bundle)
            startActivity(mIntent)
        }
    }

    /**
     * Copies the RankItem into a new Girl, with authorId set to udid and a single 200x200 avatar
     * entry whose URL is "" when the avatar is null. It then runs ViewUtils.checkAndRun under the
     * "rank_video_call" tag and, in the callback, chooses between calling directly and showing the
     * call popup.
     */
    fun videoCall(item: RankItem) {
        val girl = Girl(false)
        girl.udid = item.udid
        girl.nickname = item.nickname
        girl.age = item.age
        girl.authorId = item.udid
        girl.avatar = item.avatar
        girl.avatarList = arrayListOf(Girl.AvatarBean(item.avatar ?: "", 200, 200))
        girl.gender = item.gender ?: ""
        girl.locale = item.country
        girl.type = item.userType ?: ""
        girl.callLimitInfos = item.callLimitInfo
        ViewUtils.checkAndRun(activity, girl, "rank_video_call") { _ ->

            if (System.currentTimeMillis() - CommonConfig.getInstance().sessionStart < CommonConfig.getInstance().pageIndex) {
                toMessage(girl)
            } else {
                activity?.let { act ->
                    val popup = PopuWindowsHint.showMakeVideoCallPopup(act, girl, {
                        SensorLogReporter.setSecondPageName(UserSession.currentPageUrl())
                        SensorLogReporter.setFirstPageName(UserSession.altPageUrl())
                        val intent = Intent(context, AddVipActivity::class.java)
                        intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getCallDiscount())
                        intent.putExtra("PARAMS_ARG1", EventKeys.getRankVideoCall())
                        startActivity(intent)
                    }, {
                        toMessage(girl)
                    })
                    // The popup is shown on the activity's decor view, and only when the activity
                    // and its window are still present.
                    activity?.window?.decorView?.let { decorView ->
                        popup?.show(decorView, act, "showMakeVideoCallPopup RankPageFragment")
                    }
                }
            }
        }
    }

    /**
     * newInstance delegates to create; the key getters let other code read the same argument keys
     * this fragment uses.
     */
    companion object {
        @JvmStatic
        fun newInstance(tabType: String, rankType: String): RankPageFragment {
            return create(tabType, rankType)
        }

        private val FRAGMENT_TYPE = "fragment_type"
        val fragmentTypeKey
            get() = FRAGMENT_TYPE

        private val RANK_TYPE = "rank_type"
        val rankTypeKey
            get() = RANK_TYPE

        /**
         * Stores tabType and rankType under the keys that initView reads back, so a fragment
         * created here starts with those values instead of the defaults.
         */
        fun create(tabType: String, rankType: String): RankPageFragment {
            var fragment = RankPageFragment()
            var bundle = Bundle()
            with(bundle) {
                putString(fragmentTypeKey, tabType)
                putString(rankTypeKey, rankType)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
