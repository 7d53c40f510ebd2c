/*
 * Shows a ranking list for one girl and rank type, fetched from ApiProvider.getRankList. The first
 * three entries fill fixed podium views, the rest go into a RecyclerView adapter, and a result
 * with three or fewer entries also inflates an empty page from a ViewStub. The flow runs from
 * createInstance's arguments, through onCreateView's binding and initView's wiring, to the first
 * loadData call in onResume, whose result is passed to loadRankInfo. Taps on entries lead to
 * toProfile or to the video call flow, which either starts PlayVideoNewActivity through toMessage
 * at once or first shows a call popup.
 */
package com.example.other.rank

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.AddCoinReasons
import app.analytics.LogKeys
import app.analytics.UserSession
import app.network.ApiProvider
import com.bumptech.glide.Glide
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.LevelDrawables
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.RankItem
import com.example.config.model.RankListModel
import com.example.config.singleClick
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.CircleCropTransform
import com.example.config.view.WrapContentLinearLayoutManager
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.databinding.EmptyRankPageBinding
import com.example.other.databinding.GirlReceivedRankPageLayoutBinding
import com.example.other.play.PlayVideoNewActivity
import io.reactivex.disposables.Disposable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.VipPrivilegeKeys
import org.json.JSONObject

class GirlReceiveRankFragment : BaseJavisFragment() {

    private var buyEasyVipPopup: BuyEasyVipPopup? = null

    /**
     * Set in onCreateView. View updates go through safe calls, so they are skipped while this is
     * null.
     */
    private var binding: GirlReceivedRankPageLayoutBinding? = null
    /**
     * Stays null until the ViewStub emptyRankVs is inflated by loadData or loadRankInfo. initView
     * runs before any load, so its wiring on this binding only takes effect if the binding already
     * exists.
     */
    private var emptyRankPageBinding: EmptyRankPageBinding? = null

    /**
     * Created in initRecyclerView with an empty mutable list. loadRankInfo then clears and refills
     * that same list in place, and it only ever holds entries from the fourth one onward.
     */
    var mAdatper: RankListAdapter? = null

    /**
     * Read from the arguments in initView. Its udid is the id sent with every rank request, and
     * the empty page's tap starts a video call with it.
     */
    var girl: Girl? = null

    /**
     * Holds only the latest request, because each loadData call overwrites it. onDestroy disposes
     * whichever one is held at that time.
     */
    var mDisposable: Disposable? = null

    /**
     * The default only applies until initView reads the argument. The value is passed unchanged to
     * getRankList.
     */
    var rankType: String =  "dailyRank"

    /**
     * Assigned on every successful response, before its count is checked.
     */
    var rankModel: RankListModel? = null

    /**
     * Makes onResume trigger loadData only on the first resume. Later reloads come only from pull
     * to refresh.
     */
    var isLoad = false

    /**
     * Builds the list with a vertical WrapContentLinearLayoutManager and a fresh adapter over an
     * empty mutable list, then registers the two click listeners on that adapter.
     */
    fun initRecyclerView() {
        binding?.rankList?.apply {
            layoutManager = WrapContentLinearLayoutManager(this@GirlReceiveRankFragment.context, LinearLayoutManager.VERTICAL, false)

        }.also {
            mAdatper = RankListAdapter(com.example.other.R.layout.rank_list_item_layout, mutableListOf())
            binding?.rankList?.adapter = mAdatper
            // A row tap opens the profile, and a child-view tap starts the video call flow. Both
            // cast the adapter entry at the clicked position to RankItem.
            mAdatper?.setOnItemClickListener { adapter, view, position ->
                toProfile(adapter.data[position] as RankItem)
            }

            mAdatper?.setOnItemChildClickListener { adapter, view, position ->
                videoCall(adapter.data[position] as RankItem)
            }
        }


    }

    fun initView() {
        // The cast is to a nullable Girl, so a missing argument leaves girl null. If the bundle
        // lacks the rank type key, getString's default "dailyRank" is used.
        girl = arguments?.getSerializable(ARG_GIRL) as Girl?
        rankType = arguments?.getString(RANK_TYPE, "dailyRank").toString()

        // Must run before the first loadData, because loadRankInfo writes into the adapter that
        // this creates.
        initRecyclerView()
        binding?.apply {
            rankRefresh.setColorSchemeResources(R.color.gnt_red)
            // Pull to refresh calls loadData directly and does not look at isLoad, so it can run
            // any number of times.
            rankRefresh.setOnRefreshListener {
                loadData()
            }
        }

        emptyRankPageBinding?.apply {
            emptyLayout.singleClick(block = {
                girl?.let {
                    videoCall(it)
                }
            })
        }

    }

    /**
     * Turns on the refresh spinner, then subscribes to the rank request for the girl's udid and
     * rank type. On success the spinner stops and the model is stored. A positive count sends
     * itemList to loadRankInfo, and otherwise the empty page is shown. On error the trace is
     * printed and the spinner stops, but the views already shown stay as they were.
     */
    @SuppressLint("CheckResult")
    fun loadData() {
        binding?.rankRefresh?.setRefreshing(true)
        mDisposable = ApiProvider.getRankList("${girl?.udid}", rankType).subscribe(
            {
                binding?.rankRefresh?.setRefreshing(false)

                rankModel = it
                // Example: a count of 0 skips loadRankInfo entirely and falls through to the
                // empty-page branch.
                if(it?.count!! > 0) {
                   val items = it.itemList!!

                    loadRankInfo(items)
                } else {
                    // Returns from the success lambda without touching any views once the host
                    // activity is finishing or destroyed. The spinner has already been stopped at
                    // this point.
                    if(activity?.isFinishing!! || activity?.isDestroyed!!) {
                        return@subscribe
                    }
                    // A ViewStub removes itself from its parent when it inflates, so parent is
                    // non-null only before the first inflation. That makes inflation happen at
                    // most once, and later empty results only reset the visibility.
                    binding?.emptyRankVs?.parent?.apply {
                        var inflated = binding?.emptyRankVs?.inflate()
                        inflated?.apply {
                            emptyRankPageBinding =
                                EmptyRankPageBinding.bind(this)
                            // The click is wired here because the binding did not exist yet when
                            // initView ran.
                            emptyRankPageBinding?.emptyLayout?.singleClick(block = { girl?.let { videoCall(it) } })
                        }
                    }
                    emptyRankPageBinding?.emptyLayout?.visibility = View.VISIBLE
                }
            },
            {
                it.printStackTrace()
                binding?.rankRefresh?.setRefreshing(false)
            }
        )
    }

    /**
     * Fills the podium views from items 0 to 2 and places items from index 3 on into the adapter.
     * Example: with 5 items, the podium gets 3 and the list gets 2. With 2 items, only topOne and
     * topTwo are filled, and because size is 3 or less the empty page is shown as well. Podium
     * containers are only ever made visible here, never hidden.
     */
    fun loadRankInfo(items: List<RankItem>) {
        // The first three items fill the podium views
        for(i in 0..items.size - 1) {
            val item = items[i]
            // Indices of 3 and above match no branch, so only the first three iterations change
            // any views.
            when(i) {
                0 -> {
                    binding?.topOne?.visibility = View.VISIBLE
                    // The avatar is loaded circle-cropped, and the hunt1 drawable serves as both
                    // the placeholder and the error image for this place.
                    Glide.with(this)
                        .load(CacheKeyGlideUrl(item.avatar))
                        .placeholder(R.drawable.hunt1)
                        .error(R.drawable.hunt1)
                        .transform(CircleCropTransform(context))
                        .into(binding?.oneHeader!!)
                    binding?.oneHeartNum?.text = "${item.charmValue}"
                    binding?.oneName?.text = item.nickname
                    binding?.oneAge?.text = "${item.age}"
                    binding?.oneLocation?.text = item.country
                    // Only the exact string "female" picks the female icon. Any other value,
                    // including null, shows the male icon.
                    binding?.oneSex?.setImageResource(
                        if(item.gender == "female")
                            R.drawable.profile_icon_female
                        else R.drawable.profile_icon_male
                    )

                    // The listeners are set again on every load, so the closures always capture
                    // the current item.
                    binding?.topOne?.singleClick(block = { toProfile(item) })

                    binding?.oneVideoCall?.singleClick(block = { videoCall(item) })


                    // This sets the call button's visibility from gender first. The online-status
                    // block below can override it.
                    if(item.gender == "female") {
                        binding?.oneVideoCall?.visibility = View.VISIBLE
                    } else {
                        binding?.oneVideoCall?.visibility = View.GONE
                    }


                    // A null level falls back to 0 for both the corner background and the level
                    // icon.
                    binding?.charmNumOne?.text = item.userLevel
                    binding?.charmNumOne?.setBackgroundResource(
                        LevelDrawables.getCharmCornerDrawable(item.level?:0)
                    )
                    binding?.charmImgOne?.setImageResource(
                        LevelDrawables.getIconLevelDrawable(item.level?:0)
                    )

                    // The status row is hidden first so an earlier status does not remain.
                    // "Living" or "Online" shows the row and forces the call button visible. Any
                    // other non-null status hides both, and a null status keeps the gender-based
                    // choice. Example: a male entry with status "Online" gets a visible call
                    // button, and a female entry with status "Offline" gets none.
                    binding?.oneStatusLayout?.visibility = View.GONE
                    if(item.girlOnlineStatus != null) {
                        when(item.girlOnlineStatus) {
                            "Living" -> {
                                binding?.oneStatusLayout?.visibility = View.VISIBLE
                                binding?.oneVideoCall?.visibility = View.VISIBLE
                                binding?.oneStatusIcon?.setImageResource(R.drawable.living_image)
                                binding?.oneStatus?.text = item.girlOnlineStatus
                            }

                            "Online" -> {
                                binding?.oneStatusLayout?.visibility = View.VISIBLE
                                binding?.oneVideoCall?.visibility = View.VISIBLE
                                binding?.oneStatus?.text = item.girlOnlineStatus
                                binding?.oneStatusIcon?.setImageResource(R.drawable.online)

                            }

                            else -> {
                                binding?.oneStatusLayout?.visibility = View.GONE
                                binding?.oneVideoCall?.visibility = View.GONE
                            }
                        }
                    }


                }

                // Same steps as the first place, using the "two" views and the hunt2 drawable.
                1 -> {
                    binding?.topTwo?.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(CacheKeyGlideUrl(item.avatar))
                        .placeholder(R.drawable.hunt2)
                        .error(R.drawable.hunt2)
                        .transform(CircleCropTransform(context))
                        .into(binding?.twoHeader!!)
                    binding?.twoHeartNum?.text = "${item.charmValue}"
                    binding?.twoName?.text = item.nickname
                    binding?.twoAge?.text = "${item.age}"
                    binding?.twoLocation?.text = item.country
                    binding?.charmNumTwo?.text = item.userLevel
                    binding?.charmNumTwo?.setBackgroundResource(
                        LevelDrawables.getCharmCornerDrawable(item.level?:0)
                    )
                    binding?.charmImgTwo?.setImageResource(
                        LevelDrawables.getIconLevelDrawable(item.level?:0)
                    )
                    binding?.twoSex?.setImageResource(
                        if(item.gender == "female")
                            R.drawable.profile_icon_female
                        else R.drawable.profile_icon_male
                    )

                    binding?.topTwo?.singleClick(block = { toProfile(item)})

                    binding?.twoVideoCall?.singleClick(block = { videoCall(item)})

                    if(item.gender == "female") {
                        binding?.twoVideoCall?.visibility = View.VISIBLE
                    } else {
                        binding?.twoVideoCall?.visibility = View.GONE
                    }

                    binding?.twoStatusLayout?.visibility = View.GONE
                    if(item.girlOnlineStatus != null) {
                        when(item.girlOnlineStatus) {
                            "Living" -> {
                                binding?.twoStatusLayout?.visibility = View.VISIBLE
                                binding?.twoVideoCall?.visibility = View.VISIBLE
                                binding?.twoStatusIcon?.setImageResource(R.drawable.living_image)
                                binding?.twoStatus?.text = item.girlOnlineStatus
                            }

                            "Online" -> {
                                binding?.twoStatusLayout?.visibility = View.VISIBLE
                                binding?.twoVideoCall?.visibility = View.VISIBLE
                                binding?.twoStatus?.text = item.girlOnlineStatus
                                binding?.twoStatusIcon?.setImageResource(R.drawable.online)

                            }

                            else -> {
                                binding?.twoStatusLayout?.visibility = View.GONE
                                binding?.twoVideoCall?.visibility = View.GONE
                            }
                        }
                    }

                }

                // Same steps as the first place, using the "three" views and the hunt4 drawable.
                2 -> {
                    binding?.topThree?.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(CacheKeyGlideUrl(item.avatar))
                        .placeholder(R.drawable.hunt4)
                        .error(R.drawable.hunt4)
                        .transform(CircleCropTransform(context))
                        .into(binding?.threeHeader!!)
                    binding?.threeHeartNum?.text = "${item.charmValue}"
                    binding?.threeName?.text = item.nickname
                    binding?.threeAge?.text = "${item.age}"
                    binding?.threeLocation?.text = item.country
                    binding?.threeSex?.setImageResource(
                        if(item.gender == "female")
                            R.drawable.profile_icon_female
                        else R.drawable.profile_icon_male
                    )
                    binding?.charmNumThree?.text = item.userLevel
                    binding?.charmNumThree?.setBackgroundResource(
                        LevelDrawables.getCharmCornerDrawable(item.level?:0)
                    )
                    binding?.charmImgThree?.setImageResource(
                        LevelDrawables.getIconLevelDrawable(item.level?:0)
                    )

                    binding?.topThree?.singleClick(block = { toProfile(item) })

                    binding?.threeVideoCall?.singleClick(block = { videoCall(item) } )

                    if(item.gender == "female") {
                        binding?.threeVideoCall?.visibility = View.VISIBLE
                    } else {
                        binding?.threeVideoCall?.visibility = View.GONE
                    }

                    binding?.threeStatusLayout?.visibility = View.GONE
                    if(item.girlOnlineStatus != null) {
                        when(item.girlOnlineStatus) {
                            "Living" -> {
                                binding?.threeStatusLayout?.visibility = View.VISIBLE
                                binding?.threeVideoCall?.visibility = View.VISIBLE
                                binding?.threeStatusIcon?.setImageResource(R.drawable.living_image)
                                binding?.threeStatus?.text = item.girlOnlineStatus
                            }

                            "Online" -> {
                                binding?.threeStatusLayout?.visibility = View.VISIBLE
                                binding?.threeVideoCall?.visibility = View.VISIBLE
                                binding?.threeStatus?.text = item.girlOnlineStatus
                                binding?.threeStatusIcon?.setImageResource(R.drawable.online)

                            }

                            else -> {
                                binding?.threeStatusLayout?.visibility = View.GONE
                                binding?.threeVideoCall?.visibility = View.GONE
                            }
                        }
                    }
                }

            }
        }

        // Everything after the top three goes into the list
        if(items.size > 3) {
            // Hides an empty page that an earlier load may have shown.
            emptyRankPageBinding?.emptyLayout?.visibility = View.GONE
            // Works on the adapter's own data list in place. If the adapter is null, nothing is
            // updated.
            mAdatper?.data?.apply {
                val moreItems = items.drop(3)

                // Diffing is used only when the adapter already holds a list of the same size as
                // the new tail. Otherwise the list is replaced with the new tail.
                if(this.isNotEmpty() && items.isNotEmpty() && this.size == moreItems.size) {
                    // Diff off the main thread, then apply the result on the main thread
                    ThreadUtil.runOnPoolThread {
                        // Compares the adapter's current list, captured as this, with the new tail
                        // while the adapter still holds the old entries.
                        val diffResult = DiffUtil.calculateDiff(RankItemDiffCallBack(this, moreItems))

                        ThreadUtil.runOnMainThread {
                            // The data is swapped before the updates are dispatched, so the
                            // adapter already holds the new entries when it receives the change
                            // notifications.
                            this.clear()
                            this.addAll(moreItems)
                            mAdatper?.let { diffResult.dispatchUpdatesTo(it) }
                        }
                    }

                } else {
                    this.clear()
                    this.addAll(moreItems)
                    mAdatper?.notifyDataSetChanged()
                }
            }
        } else {
            // Three or fewer entries means there is nothing for the list. In that case the same
            // guarded, at-most-once ViewStub inflation as in loadData shows the empty page, even
            // if podium views were filled.
            if(activity?.isFinishing!! || activity?.isDestroyed!!) {
                return
            }
            binding?.emptyRankVs?.parent?.apply {
                var inflated = binding?.emptyRankVs?.inflate()
                inflated?.apply {
                    emptyRankPageBinding =
                        EmptyRankPageBinding.bind(this)
                    emptyRankPageBinding?.emptyLayout?.singleClick(block = { girl?.let { videoCall(it) } })
                }
            }
            emptyRankPageBinding?.emptyLayout?.visibility = View.VISIBLE
        }
    }

    fun getBuyEasyVipPopup(): BuyEasyVipPopup? {

        return null
    }

    fun setBuyEasyVipPopup(popup: BuyEasyVipPopup?) {

    }

    /**
     * initView needs the binding, which onCreateView has already created by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Passing false leaves attaching the view to the container to the fragment machinery, and
        // the binding's root becomes the fragment's view.
        binding = GirlReceivedRankPageLayoutBinding.inflate(inflater, container, false)
        return binding?.root

    }

    /**
     * Disposing stops any pending request from delivering its result to this fragment after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable?.dispose()
        }
    }

    override fun onResume() {
        super.onResume()

        // Setting the flag before loading means returning to this screen later does not fetch
        // again.
        if(!isLoad)  {
            isLoad = true
            loadData()
        }

    }

    /**
     * Does nothing without a context. Otherwise it reports a click event through UiLogHandler and
     * sets the SensorLogReporter page names from UserSession. It then starts PlayVideoNewActivity
     * with the girl and author extras. A failure while building the JSON is caught and printed, so
     * navigation still happens.
     */
    private fun toMessage(it: Girl) {

        if(context != null ) {
            val eventLog = JSONObject()
            try {
                eventLog.put(LogKeys.eventNameKey(), "video_call")
                eventLog.put(LogKeys.actionTypeKey(), "BUTTON")
                eventLog.put(LogKeys.actionKey(),"REDIRECT")
                eventLog.put("page_url_parameter", "title=rank")
                eventLog.put("page_url", "show")
                // The elvis operator falls back only when udid is null. A blank udid is logged as
                // it is, unlike the isNullOrBlank fallbacks used for the extras below.
                eventLog.put("author_id_str", it.udid?: it.authorId)
                eventLog.put(LogKeys.localeKey(), it.locale?:"")
                UiLogHandler.getInstance().reportClick(eventLog)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            SensorLogReporter.apply {
                setFirstPageName(UserSession.currentPage())
                setSecondPageName(UserSession.currentPageSource())
                setTriggerPageDefault(UserSession.currentPage())
                setPreviousPageDefault(UserSession.currentPageSource())
                setPreviousPageAlt(UserSession.previousPageAlt())
            }

            var intent = Intent(context, PlayVideoNewActivity::class.java)
            intent.apply {
                putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, it)
                putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
                putExtra(PlayVideoNewActivity.ARG_PARAM_PAGE_URL, "rank_page")
                putExtra(PlayVideoNewActivity.IS_FROM_VERTICAL, true)
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
                // Example: a null or blank type is sent as "mock", and "real" is sent unchanged.
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, if (!it.type.isNullOrBlank()) it.type else "mock")
                // The author id prefers authorId and the udid prefers udid, each falling back to
                // the other when null or blank.
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, if(!it.authorId.isNullOrBlank()) it.authorId else it.udid)
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, if(!it.udid.isNullOrBlank()) it.udid else it.authorId)
                putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, "rank_page")
            }

            startActivity(intent)
        }

    }

    /**
     * Opens AuthorDetailActivity in one of two ways, chosen by userType. "chatGirl" passes udid,
     * avatar, nickname and type, while "real" passes deviceId and type. Any other userType,
     * including null, does nothing.
     */
    fun toProfile(item: RankItem) {
        if(item.userType == "chatGirl") {
            val bundle = Bundle()
            bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
            bundle.putString(AuthorFragment.getAuthorAvatorKey(), item.avatar)
            bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.userType)
            SensorLogReporter.apply {
                setSecondPageName(UserSession.currentPageSource())
                setFirstPageName(UserSession.nextPage())
                setPreviousPageAlt(UserSession.previousPageAlt())
                setPreviousPageDefault(UserSession.currentPageSource())
                setTriggerPageDefault(UserSession.nextPage())
            }
            var intent = Intent(context, AuthorDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)

        } else if(item.userType == "real") {
            val bundle = Bundle()
            // A null deviceId is interpolated into the bundle as the string "null".
            bundle.putString(AuthorFragment.getDeviceId(), "${item.deviceId}")
            bundle.putString(AuthorFragment.getAuthorTypeKey(), item.userType)
            SensorLogReporter.apply {
                setSecondPageName(UserSession.currentPageSource())
                setFirstPageName(UserSession.nextPage())
                setPreviousPageAlt(UserSession.previousPageAlt())
                setPreviousPageDefault(UserSession.currentPageSource())
                setTriggerPageDefault(UserSession.nextPage())
            }

            var intent = Intent(context, AuthorDetailActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Does nothing without an activity. Otherwise it builds a Girl from the rank entry and follows
     * the same path as the Girl overload: it goes straight to toMessage inside the call interval,
     * and shows the call popup otherwise.
     */
    fun videoCall(it: RankItem) {
        if(activity == null) {
            return
        }

        val girl = Girl(false).apply {
            udid = it.udid
            nickname = it.nickname
            age = it.age
            // Inside apply, udid refers to the value just copied onto the new Girl, so authorId
            // equals the entry's udid.
            authorId = udid

            avatar = it.avatar

            // Wraps the single avatar in a one-element list, using an empty string when the avatar
            // is null.
            avatarList = arrayListOf(
                Girl.AvatarBean(it.avatar ?: "",200,200)
            )
            gender = it.gender ?: ""
            locale = it.country
            type = it.userType ?: ""
        }


        // Within the configured interval since the last call, skip the popup
        if (System.currentTimeMillis() - CommonConfig.AccountManager.getInstance().lastVideoCallTime() < CommonConfig.AccountManager.getInstance().videoCallInterval()) {
            toMessage(girl)
            return
        }

        activity?.apply {

            // The first callback sets the page names and opens AddVipActivity with the
            // call-discount privilege and the rank-video-call reason. The second callback goes to
            // toMessage. The popup is shown only if one is returned and the window has a decor
            // view.
            PopuWindowsHint.showMakeVideoCallPop(this,
                girl,
                {
                    SensorLogReporter.apply {
                        setSecondPageName(UserSession.currentPageSource())
                        setFirstPageName(UserSession.addVipPage())
                    }

                    // Inside activity.apply, this is the activity, so the fragment is named
                    // explicitly for both the context and startActivity.
                    var intent = Intent(this@GirlReceiveRankFragment.context, AddVipActivity::class.java)
                    intent.apply {
                        putExtra(
                            "PARAMS_ARG2",
                            VipPrivilegeKeys.callDiscount
                        )

                        putExtra("PARAMS_ARG1", AddCoinReasons.ADD_COIN_REASON_FOR_RANK_VIDEO_CALL)
                    }
                    this@GirlReceiveRankFragment.startActivity(intent)
                },
                {
                    toMessage(girl)
                }
            )?.let { popup ->
                window?.decorView?.let { decorView ->
                    popup.show(decorView, this, "showMakeVideoCallPopup GirlReceiveRankFragment")
                }
            }
        }

    }

    /**
     * Takes a Girl that already exists, such as the fragment's own girl when the empty page is
     * tapped. The interval check and popup flow are the same as in the RankItem overload.
     */
    fun videoCall(girl: Girl) {
        if(activity == null) {
            return
        }


        // Within the configured interval since the last call, skip the popup
        if (System.currentTimeMillis() - CommonConfig.AccountManager.getInstance().lastVideoCallTime() < CommonConfig.AccountManager.getInstance().videoCallInterval()) {
            toMessage(girl)
            return
        }

        activity?.apply {

            PopuWindowsHint.showMakeVideoCallPop(this,
                girl,
                {
                    SensorLogReporter.apply {
                        setSecondPageName(UserSession.currentPageSource())
                        setFirstPageName(UserSession.addVipPage())
                    }

                    var intent = Intent(this@GirlReceiveRankFragment.context, AddVipActivity::class.java)
                    intent.apply {
                        putExtra(
                            "PARAMS_ARG2",
                            VipPrivilegeKeys.callDiscount
                        )

                        putExtra("PARAMS_ARG1", AddCoinReasons.ADD_COIN_REASON_FOR_RANK_VIDEO_CALL)
                    }
                    this@GirlReceiveRankFragment.startActivity(intent)
                },
                {
                    toMessage(girl)
                }
            )?.let { popup ->
                this@GirlReceiveRankFragment.activity?.window?.decorView?.let { decorView ->
                    popup.show(decorView, this, "showMakeVideoCallPopup GirlReceiveRankFragment")
                }
            }
        }
    }

    companion object {

        /**
         * The Girl is stored under the key string "udid". The getters below expose both keys for
         * callers outside this class.
         */
        private val ARG_GIRL = "udid"
        private val RANK_TYPE = "rank_type"


        val girlKey
            get() = ARG_GIRL
        val rankTypeKey
            get() = RANK_TYPE

        /**
         * JvmStatic lets Java code call this as a static method on the class, and it simply
         * delegates to createInstance.
         */
        @JvmStatic
        fun newInstance(girl: Girl?, rankType: String) = createInstance(girl, rankType)

        /**
         * The Girl may be null. It is stored under girlKey and read back in initView with the rank
         * type.
         */
        fun createInstance(girl: Girl?, rankType: String) = GirlReceiveRankFragment().apply {
            // Arguments set before attachment are kept by the fragment across recreation, which is
            // why initView reads them instead of using constructor fields.
            arguments = Bundle().apply {
                putSerializable(GirlReceiveRankFragment.girlKey, girl)
                putString(GirlReceiveRankFragment.rankTypeKey, rankType)
            }
        }
    }
}
