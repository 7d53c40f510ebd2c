/*
 * Shows a couple space page for the user and girl ids passed as fragment arguments. It fetches the
 * space data from the network, fills the two headers, the level, the day count and the event list,
 * and covers the page with a lock popup when the viewer's own love level is below the required
 * minimum. Background music follows the soundPause flag, and each change to that flag is followed
 * by updateSoundUI. The lock popup's gift action opens a gift panel. Picking a gift checks the
 * coin balance, then either sends the gift through the messaging API and stores the returned chat
 * item, or opens a purchase popup. Bus-subscribed methods reload the data or update the rank and
 * sound state on the main thread.
 */
package com.example.other.cpzone

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.singleClick
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.PopuWindows.HintPopup
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.AnalyticsEventLogger
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ChannelInfo
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.ConsumeLogModel
import com.example.config.model.CoupleSpaceData
import com.example.config.model.Girl
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.model.SendModel
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.other.R.layout
import com.example.other.aiphoto.AIPhotoActivity
import com.example.other.cpzone.detail.CoupleZoneDetailActivity
import com.example.other.databinding.FragmentCoupleZoneBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider
import app.analytics.GiftKeys
import app.analytics.LogKeys
import app.constants.CoinKeys
import app.constants.ContextProvider
import app.constants.EventKeys
import app.constants.GiftSource
import app.constants.PrefKeys
import app.constants.RankKeys2
import org.json.JSONException
import org.json.JSONObject
import sound.SoundManager

class CoupleZoneFragment : BaseJavisFragment() {
    /**
     * Starts with an empty list so the RecyclerView can be attached before any data arrives;
     * updateView later fills it from coupleSpaceData.
     */
    private var adapter: CoupleZoneEventAdapter? = null
    private var _binding: FragmentCoupleZoneBinding? = null
    /**
     * Every view access goes through safe calls on this nullable accessor, so code that runs while
     * the binding is unset does nothing instead of failing.
     */
    private val binding get() = _binding
    /**
     * sendGift uses this DAO to persist the chat item the server returns for a sent gift.
     */
    val dao: ChatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
    private var girlId: String? = null
    private var userId: String? = null
    /**
     * Holds the last successful getCoupleSpaceList result and stays null until then. The rules
     * text, the detail screen, the gift panel and the click logs all read from it.
     */
    var coupleSpaceData: CoupleSpaceData? = null
    /**
     * showLockPop creates this popup on first use and reuses it afterwards.
     */
    var lockPop: HintPopup? = null
    var giftPanDialog: GiftPanDialog2? = null
    /**
     * True means the music is paused. The value is also passed to the detail activity as
     * "param_sound".
     */
    var soundPause = false

    companion object {
        const val PARAM_USERID = "PARAM_USERID"
        const val PARAM_GIRLID = "PARAM_GIRLID"

        /**
         * Creates an instance with no arguments, so userId and girlId stay null unless the caller
         * sets PARAM_USERID and PARAM_GIRLID before the view is created.
         */
        fun create(): CoupleZoneFragment {
            return CoupleZoneFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reports one page-show event tagged "couple_space" for each fragment creation; a failure
        // while building the JSON is only printed.
        val `object` = JSONObject()
        try {
            `object`.put(LogKeys.pageName, "couple_space")
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.PAGE_SHOW, `object`)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCoupleZoneBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are read here rather than in onCreate, so they must be present before the
        // view exists. loadData sends an empty string for any missing id.
        arguments?.let {
            userId = it.getString(PARAM_USERID)
            girlId = it.getString(PARAM_GIRLID)
        }
        initView()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Sets the host activity's result to OK on every resume.
        activity?.setResult(Activity.RESULT_OK)
    }

    private fun initView() {
        binding?.backBtn?.singleClick {
            activity?.finish()
        }
        activity?.let {
            StatusBarHelper.fitStatusBar(it, binding?.barLayout)
        }
        adapter = CoupleZoneEventAdapter(layout.item_couple_zone_event, arrayListOf(), null, null)
        // A child click in any row opens the detail screen with the whole space data plus the
        // clicked index, so that screen can select the same item. Positions outside the current
        // list are ignored.
        adapter?.setOnItemChildClickListener { _, _, position ->
            val datas = adapter?.data ?: return@setOnItemChildClickListener
            if (position >= 0 && position < datas.size) {
                val bundle = Bundle()
                bundle.putSerializable("param_data", coupleSpaceData)
                bundle.putInt("param_index", position)
                bundle.putBoolean("param_sound", soundPause)
                context?.let {
                    val intent = Intent(it, CoupleZoneDetailActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        }
        binding?.eventRv?.layoutManager = LinearLayoutManager(context)
        binding?.eventRv?.adapter = adapter
        binding?.ruleBtn?.let {
            it.singleClick {
                context?.let { context ->
                    val hintPop = PopuWindowsHint.showConfirmPopup(
                        context, getString(R.string.rules_str), coupleSpaceData?.rules ?: "",
                        getString(R.string.ok), {}, defaultHeight = true
                    )
                    binding?.ruleBtn?.let { btn ->
                        hintPop.showAtAnchor(btn, activity, "CoupleZoneFragment ruleBtn")
                    }
                }
            }
        }
        binding?.aiPhotoBtn?.let {
            it.singleClick {
                // Does nothing until data with girlInfo has loaded. Opening the AI photo screen
                // also pauses the music.
                coupleSpaceData?.girlInfo?.let { girl ->
                    val bundle = Bundle()
                    bundle.putSerializable("param_girl", girl)
                    context?.let { ctx ->
                        val intent = Intent(ctx, AIPhotoActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        soundPause = true
                        updateSoundUI()
                    }
                }
            }
        }
        binding?.musicBtn?.let {
            it.singleClick {
                soundPause = !soundPause
                updateSoundUI()
            }
        }
        binding?.rankBtn?.let {
            it.singleClick {
                // Posts the cp rank type on the bus; the component that shows the rank listens for
                // that tag.
                RxBus.get().post("SHOW_ALONE_RANK", RankKeys2.cp)
            }
        }
        // Sets the rank button's initial visibility from config; the same method later handles
        // RECOMMEND_RANK_SHOW events.
        updateRankEntrance("")

        // Starting unpaused with isInit set to true schedules the track to start from scratch
        // after 500 ms, instead of resuming it.
        soundPause = false
        updateSoundUI(true)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("RECOMMEND_RANK_SHOW")])
    fun updateRankEntrance(ignore: String?) {
        binding?.rankBtn?.visibility =
            if (CommonConfig.getInstance()
                    .getShowRank() == true
            ) View.VISIBLE else View.GONE
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_LOVE_INFO")])
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean?) {
        // Reloads only for updates about the girl shown here; null updates and updates for other
        // girls are dropped.
        if (loveInfoBean != null && loveInfoBean.girlId == girlId) {
            loadData()
        }
    }


    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("CP_SPACE_SOUND_PAUSE")])
    fun soundEvent(pause: Boolean?) {
        // A null payload leaves the current sound state unchanged.
        if (pause == null) return
        soundPause = pause
        updateSoundUI()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("NOTIFY_APP_BACKGROUND")])
    fun AppBackground(arg: String) {
        // Pauses the music only if the app is still out of the foreground when the event is
        // handled.
        if (!AppManager.isAppInForeground()) {
            soundEvent(true)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_EDIT_PROFILE")])
    fun updateAvatar(arg: String?) {
        // Reloads only when the viewer owns this space, because a profile edit changes the user
        // info shown here only in that case.
        if (!isSelf) return
        loadData()
    }

    /**
     * Applies soundPause to the icon and the player. Pausing calls pauseMusic. Unpausing calls
     * playMusic for the space track when isInit is true, and resumeMusic otherwise, so a resume
     * relies on the track having been started by the init path.
     */
    private fun updateSoundUI(isInit: Boolean = false) {
        if (soundPause) {
            binding?.musicBtn?.setImageResource(R.drawable.icon_turn_off_music)
            SoundManager.pauseMusic()
        } else {
            binding?.musicBtn?.setImageResource(R.drawable.icon_turn_on_music)
            if (isInit) {
                // The context is checked when the delayed task runs, so if the fragment detaches
                // within the 500 ms, nothing plays.
                ThreadUtil.runOnMainThreadDelayed(Runnable {
                    context?.let {
                        SoundManager.playMusic(
                            it,
                            R.raw.couple_space_bgm,
                            true
                        )
                    }
                }, 500)
            } else {
                SoundManager.resumeMusic()
            }
        }
    }

    private fun loadData() {
        // Errors are swallowed, which leaves the previous data and views unchanged.
        ApiProvider.getApi().getCoupleSpaceList(userId ?: "", girlId ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each success replaces the whole data object and redraws. This path runs from
                // onViewCreated, from love-info updates and from profile edits.
                coupleSpaceData = it
                updateView()
            }, {
            })
    }

    private fun updateView() {
        // The field is copied into a local so that the click lambdas set below capture this
        // snapshot of the data.
        val context = this.context ?: return
        val coupleSpaceData = this.coupleSpaceData
        // The AI photo button appears only on the viewer's own space, and only when the room
        // status flag is true.
        val showAIPhoto = isSelf && CommonConfig.getInstance().getRoomStatusData()?.showAiCouplePhoto == true
        binding?.aiPhotoBtn?.visibility = if (showAIPhoto) View.VISIBLE else View.GONE

        if (coupleSpaceData != null) {
            // A missing level counts as 0, and so does a missing minimum. For example, level 2
            // with minLoveLevel 3 locks the viewer's own space, while a null minimum never locks
            // because 0 < 0 is false. Other viewers always get hideLockPop.
            val loveLevel = coupleSpaceData.loveInfo?.loveLevel ?: 0
            if (loveLevel < (coupleSpaceData.minLoveLevel ?: 0) && isSelf) {
                showLockPop()
            } else {
                hideLockPop()
            }

            binding?.loveLevelTv?.text = "LV." + loveLevel.toString()
            // The days label is shown only for a positive count, painted with a four-colour
            // gradient at evenly spaced stops.
            if ((coupleSpaceData.loveDays ?: 0) > 0) {
                binding?.daysTv?.visibility = View.VISIBLE
                binding?.daysTv?.text = context.getString(
                    R.string.cp_space_days_content,
                    coupleSpaceData.loveDays.toString()
                )
                binding?.daysTv?.setColors(
                    intArrayOf(
                        Color.parseColor("#8CD4D4"),
                        Color.parseColor("#B7E3BF"),
                        Color.parseColor("#EFF7A4"),
                        Color.parseColor("#EB53B8")
                    ), floatArrayOf(0f, 0.33f, 0.66f, 1f)
                )
            } else {
                binding?.daysTv?.visibility = View.GONE
            }

            val girlInfo = coupleSpaceData.girlInfo
            // Copies loveInfo onto the girl object. That same object is handed to the adapter and
            // the gift panel, so both see the love info.
            girlInfo?.loveInfo = coupleSpaceData.loveInfo
            binding?.boyName?.text = coupleSpaceData.userInfo?.nickname
            binding?.boyLocation?.text = coupleSpaceData.userInfo?.country ?: ""
            binding?.boyHeader?.let {
                ImageLoader2.with(context)
                    .load(CacheKeyGlideUrl(coupleSpaceData.userInfo?.avatar))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .into(it)
            }

            binding?.girlName?.text = girlInfo?.nickname
            // The girl's location falls back from country to locale, then to an empty string.
            val country = girlInfo?.country ?: girlInfo?.locale ?: ""
            binding?.girlLocation?.text = country
            binding?.girlHeader?.let {
                // Uses avatar when it is non-empty. Otherwise it uses the url of the first
                // avatarList entry if the list has items, and failing that, the empty or null
                // avatar itself.
                val avatar = if (girlInfo?.avatar.isNullOrEmpty()) {
                    if (!girlInfo?.avatarList.isNullOrEmpty()) girlInfo?.avatarList!![0]?.url else girlInfo?.avatar
                } else {
                    girlInfo?.avatar
                }
                ImageLoader2.with(context)
                    .load(CacheKeyGlideUrl(avatar))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .into(it)
            }

            // Both profiles are set on the adapter before setList, so the new rows bind with them.
            adapter?.userInfo = coupleSpaceData.userInfo
            adapter?.girlInfo = coupleSpaceData.girlInfo
            adapter?.setList(coupleSpaceData.itemList)

            // These listeners are set again on every load, replacing the earlier ones. The id
            // posted is deviceId as a string, then udid, then an empty string if both are missing.
            binding?.boyHeader?.singleClick {
                RxBus.get().post(
                    "JUMP_TO_USER_DETAIL",
                    coupleSpaceData.userInfo?.deviceId?.toString()
                        ?: coupleSpaceData.userInfo?.udid ?: ""
                )
            }
            binding?.girlHeader?.singleClick {
                val girlInfo = coupleSpaceData.girlInfo
                // The constructor and the setters receive the same values, and type comes from
                // userType.
                val temGirl = Girl(
                    girlInfo?.udid ?: "",
                    girlInfo?.avatar ?: "",
                    girlInfo?.nickname ?: ""
                )
                temGirl.udid = girlInfo?.udid ?: ""
                temGirl.avatar = girlInfo?.avatar ?: ""
                temGirl.nickname = girlInfo?.nickname ?: ""
                temGirl.type = girlInfo?.userType ?: ""
                RxBus.get().post("JS_JUMP_GIRL_PROFILE", temGirl)
            }
        }
    }

    /**
     * Recomputed on every read. It is true when userId equals the channel's user id, or the
     * config's user id converted to a string.
     */
    val isSelf: Boolean
        get() = userId == ChannelInfo.getUserId() || userId == CommonConfig.getInstance()
            .getUserId().toString()

    /**
     * girlUdid ends up as authorId when that is non-empty, and as udid otherwise. A null girl
     * yields empty strings for every field set here.
     */
    private fun getConsumeLogModel(girlModel: Girl?): ConsumeLogModel {
        val consumeLogModel = ConsumeLogModel()
        consumeLogModel.girlUdid = girlModel?.udid ?: ""
        val authorId = girlModel?.authorId
        if (!authorId.isNullOrEmpty()) {
            consumeLogModel.girlUdid = girlModel?.authorId ?: ""
        } else {
            consumeLogModel.girlUdid = girlModel?.udid ?: ""
        }
        consumeLogModel.girlCountry = girlModel?.locale ?: ""
        consumeLogModel.cgLibrary = girlModel?.cgLibrary ?: ""
        return consumeLogModel
    }

    private fun showLockPop() {
        // Any popup already showing is dismissed first. The popup is built only once, so its
        // minimum level (default 1) and its message come from the first data it saw. Its gift
        // action opens the gift panel and its other action finishes the activity.
        activity?.let { act ->
            lockPop?.dismiss()
            if (lockPop == null) {
                lockPop = PopuWindowsHint.createLockPopup(
                    act,
                    coupleSpaceData?.minLoveLevel ?: 1,
                    coupleSpaceData?.alertWindowMsg ?: "",
                    { initGiftPan() },
                    { act.finish() }
                )
            }
            // The popup is anchored to the event list, so it covers the page content.
            lockPop?.showAtAnchor(binding?.eventRv, act, "CoupleSpaceLockPop")
        }
    }

    private fun hideLockPop() {
        // Dismisses the popup only while the host activity is alive and the fragment is added.
        if (activity == null || activity!!.isFinishing) return
        if (activity == null || activity!!.isDestroyed) return
        if (context == null || !isAdded) return
        lockPop?.dismiss()
    }

    override fun onDestroy() {
        // Stops the music before the base cleanup, so leaving the page ends the track whatever the
        // value of soundPause.
        SoundManager.stopMusic()
        super.onDestroy()
    }

    fun sendGift(authorId: String, gift: GiftModel) {
        // Sends the gift as a "gift" message with fromId "-1" to authorId. On success, the
        // server's returned item is what gets stored, not this local one.
        val chatItem = ChatItem()
        chatItem.fromId = "-1"
        chatItem.msgType = "gift"
        chatItem.sendTime = System.currentTimeMillis()
        // The count is forced to 1 before serialization, so the sent JSON always carries a single
        // gift.
        gift.setGiftNum(1)
        val json = CommonConfig.getInstance().getGson()
            ?.toJson(gift)
        chatItem.content = json
        ApiProvider.sendMessage(
            json ?: "",
            chatItem.msgType,
            authorId,
            true
        )
            .subscribe({ sendModel: SendModel ->
                val code = sendModel.code
                // A non-zero code does nothing at all, with no toast and no deduction.
                if (code == 0) {
                    val data = sendModel.data
                    // Only coin-priced gifts deduct coins locally and report consumption. For
                    // example, a 50-coin gift deducts 50 and logs num 50.
                    if (gift.costType == CoinKeys.coins) {
                        CommonConfig.getInstance().deductCoins(gift.coins)
                        val mConsumeLogModel = getConsumeLogModel(
                            coupleSpaceData?.girlInfo)
                        mConsumeLogModel.num = gift.coins
                        mConsumeLogModel.source_channel = EventKeys.sourceChannel
                        if (gift.giftSource == GiftSource.skill) {
                            mConsumeLogModel.giftSendEntranceType = (
                                GiftKeys.getSkillGift()
                            )
                        }
                        mConsumeLogModel.gift_name = gift.name ?: ""
                        SensorLogReporter.reportConsume(mConsumeLogModel)
                    }
                    // UPDATE_TASK carries the balance after any deduction, as a string.
                    RxBus.get().post(
                        "UPDATE_TASK",
                        CommonConfig.getInstance().getCoins()
                            .toString()
                    )
                    // The returned item is tagged with the author, and the insert runs on a serial
                    // thread so that writes happen in order.
                    data.dbAuthorId = authorId
                    ThreadUtil.runOnSerialThread {
                        dao.insertOrReplace(data)
                    }
                    // Stores the server's message index for this author in the chat index
                    // preferences.
                    val preferences = MmkvPreferences.getOrCreate(
                        PrefKeys.chatIndex
                    )
                    preferences.putLong(
                        authorId,
                        data.index.toLong()
                    )
                    giftPanDialog?.decreaseStoreItem(gift)
                    ToastUtils.showToast("Send gift succeed")
                }
            }, { throwable: Throwable ->
                ToastUtils.showToast("Send gift failed")
                throwable.printStackTrace()
            })
    }

    private fun initGiftPan() {
        // The panel is built and wired once. Selecting a gift runs the coin check and closes the
        // panel.
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.current)
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift)
                    giftPanDialog?.dismiss()
                }
            })
        }
        val girlName = coupleSpaceData?.girlInfo?.nickname
        // The header text includes the girl's name when one is known, and uses a generic string
        // otherwise.
        if (girlName.isNullOrEmpty()) {
            giftPanDialog?.setSendToGirlText(resources.getString(R.string.popu_gift_pan_tv1))
        } else {
            giftPanDialog?.setSendToGirlText(
                String.format(
                    resources.getString(R.string.popu_gift_pan_tv3),
                    girlName
                )
            )
        }
        val act = activity
        // The panel needs the host activity's fragment manager, so without an activity nothing is
        // shown.
        if (act != null) {
            giftPanDialog?.updateCoins("")
            giftPanDialog?.setGirl(coupleSpaceData?.girlInfo)
            giftPanDialog?.show(act.supportFragmentManager, "GiftPanDialog2 NewAuthorFragment")
        }
    }

    /**
     * When a coin-priced gift costs more than the balance, this opens a purchase popup. In every
     * other case it sends the gift to the girl's udid. Both paths then log the click.
     */
    private fun checkAvailableNumSendGift(model: GiftModel) {
        var isSuccess = false
        val coins = CommonConfig.getInstance().getCoins()
        // For example, a balance of 30 with a 50-coin gift opens the purchase popup, while a gift
        // with any other cost type is sent whatever the balance.
        if (coins < model.getCoins() && model.costType == CoinKeys.coins) {
            ToastUtils.showToast(
                "coins not enough to send gift~"
            )
            val btnStr = resources.getString(R.string.Buy_Vip_And_Coins_tv21)
            val buyLabelStr = resources.getString(R.string.Buy_Vip_And_Coins_tv23)
            val checkBoxStr = resources.getString(R.string.Buy_Vip_And_Coins_tv25)
            val girlId = coupleSpaceData?.girlInfo?.udid ?: ""
            val avatarUrl = coupleSpaceData?.girlInfo?.avatar ?: ""
            val notEnoughBtStr = resources.getString(R.string.Buy_Vip_And_Coins_tv27)
            showBuyVipAndCoins(1, 0, btnStr, buyLabelStr, checkBoxStr,
                "buy_live_gift", girlId, avatarUrl, "", notEnoughBtStr,
                "coinsBuyGift", object : ViewUtils.ClickCallBack {
                    // When the purchase popup reports enough coins, the gift panel reopens so the
                    // user can pick again; the gift is not resent automatically.
                    override fun enoughClick(type: Int) {
                        initGiftPan()
                    }
                }, object : BillingRepository.BuyCallBack {
                    override fun buySuccess(type: Int) {
                    }
                })
        } else {
            isSuccess = true
            val girlId = coupleSpaceData?.girlInfo?.udid ?: ""
            sendGift(girlId, model)
            AnalyticsEventLogger.logGiftSent(model)
        }

        // The click log is built for both outcomes. isSuccess only records that sendGift was
        // called, not that the server accepted the gift.
        val `object` = JSONObject()
        try {
            `object`.put(
                LogKeys.giftName,
                model.name
            )
            `object`.put(
                LogKeys.cardType,
                "CARD"
            )
            `object`.put(
                LogKeys.cardStatus,
                "OPEN"
            )
            `object`.put(
                LogKeys.authorId(),
                coupleSpaceData?.girlInfo?.udid ?: ""
            )
            `object`.put(
                LogKeys.country(),
                coupleSpaceData?.girlInfo?.country
                    ?: coupleSpaceData?.girlInfo?.locale ?: ""
            )
            `object`.put(
                "page_url",
                "live_chat"
            )
            `object`.put(
                "library",
                if (isSuccess) "sucess" else "fail"
            )
            `object`.put(
                "project_type",
                model.id
            )
            // if_charge is 1 for coin gifts and 0 otherwise, and the entrance is the skill value
            // for skill gifts and the common value for all others.
            `object`.put("if_charge", if (model.costType == CoinKeys.coins) 1 else 0)
            `object`.put(LogKeys.giftEntrance, if (model.giftSource == GiftSource.skill) GiftKeys.getSkillGift() else GiftKeys.getCommonGift())
            UiLogHandler.getInstance().reportClick(`object`)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun showBuyVipAndCoins(
        type: Int, index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        clickCallBack: ViewUtils.ClickCallBack,
        callBack: BillingRepository.BuyCallBack
    ) {
        // Returns early while the host activity is finishing or destroyed.
        if (activity?.isFinishing!!) {
            return
        }
        if (activity?.isDestroyed!!) {
            return
        }
        // The popup is opened for the "couple_space" page, and its dismiss listener calls
        // resetWindow. The country falls back from country to locale, then to an empty string.
        val buyCoinsAndVip = ViewUtils.showBuyCoinsAndVip(
            activity!!, "couple_space", type,
            index, buyType, clickCallBack, object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    resetWindow()
                }
            }, callBack, btnStr, notEnoughStr, notEnoughBtStr,
            buyReason, author_id, girlIconUrl,
            checkBoxStr, buyLabelStr, -1, countryCode = coupleSpaceData?.girlInfo?.country
                ?: coupleSpaceData?.girlInfo?.locale ?: ""
        )
        try {
            // The popup is shown at the bottom of the event list. Any exception while showing it
            // is dropped, and the popup simply does not appear.
            buyCoinsAndVip?.showAtLocation(binding?.eventRv!!, Gravity.BOTTOM, 0, 0)
        } catch (t: Throwable) {
        }
    }
}
