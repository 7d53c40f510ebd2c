/*
 * Builds and shows one gift-panel page, a 4-column grid of gifts for a single gift filter type and
 * entrance type. initView reads both values from the arguments and picks a source list from
 * CommonConfig. It filters that list into giftData and may set costType or showFire on the gifts
 * it keeps, then binds giftData to a GiftLiveAdapter2. The same pass sets up the empty tip, the
 * scroll mask, the guard button and the rule or love-level panel. RxBus handlers later change
 * guardStatus or the fire flags, and the decrease methods pass stock changes on to the adapter.
 */
package com.example.config.dialog.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.DialogGiftDataFragmentBinding
import com.example.config.dialog.gift.cpgift.CpGiftMoreBottomSheetDialog
import com.example.config.dialog.gift.lucky.LuckyGiftRuleDialog
import com.example.config.dialog.textimage.TextImageDialog
import com.example.config.GiftImageLoader
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.ExpiredMarker
import app.constants.ContextProvider
import app.constants.CoinKeys
import app.constants.GiftFilterTypes
import app.constants.GiftTypeKeys
import app.constants.StatusLabels

class GiftDataFragment : BaseJavisFragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView, so every view access
     * goes through the nullable binding and does nothing outside that window.
     */
    private var _binding: DialogGiftDataFragmentBinding? = null

    /**
     * initView sets this to true when giftType is cp and the source list has at least one entry,
     * whether or not any cp-type gift matched; together with a non-null loveInfo it selects the
     * love-level panel.
     */
    var haveCpGift: Boolean = false
    var loveInfo: Girl.LoveInfo? = null
    /**
     * The single list handed to the adapter: initView clears and refills it, the sort reorders it
     * in place, and updateFireStatus changes flags on its items by index.
     */
    private val giftData = ArrayList<GiftModel>()
    /**
     * Read only by sortGiftServeMenuGiftsFirst, where the position of each gift in this list sets
     * its sort priority.
     */
    var giftServeMenuGifts: java.util.ArrayList<GiftModel>? = null
    /**
     * Mirrors whether giftDialogMask is shown, so the scroll listener sets VISIBLE only once while
     * the grid is scrolled away from its end.
     */
    var dialogMask: Boolean = false
    var giftClickListener: GiftLiveAdapter.GiftClickListener? = null
    var emptyClickListener: View.OnClickListener? = null
    var entranceType: String = ContextProvider.defaultEntrance
    var showOneCoin: Boolean = false // 是否需要展示一个金币礼物

    var giftType: String = GiftFilterTypes.all

    // 守护状态变化时刷新守护按钮
    var guardStatus: String = StatusLabels.none
        set(value) {
            // The refresh runs only on a real change, so assigning the current value again does
            // not touch the guard button.
            if (field != value) {
                field = value
                handleGuardStatusChanged()
            }
        }

    /**
     * Shows the guard button only on the firstWeek tab while guard is not opened and the list has
     * gifts; a tap reports to guardClickListener with a null view, and in every other case the
     * button is hidden.
     */
    private fun handleGuardStatusChanged() {
        if (giftType == GiftFilterTypes.firstWeek && guardStatus != StatusLabels.opened && giftData.isNotEmpty()) {
            binding?.guardBtn?.visibility = View.VISIBLE
            binding?.guardBtn?.singleClick {
                guardClickListener?.onGuardClick(null)
            }
        } else {
            binding?.guardBtn?.visibility = View.GONE
        }
    }

    /**
     * Returns false when loveInfo is null, so a missing love record counts as not expired.
     */
    fun ifLoveExpired(): Boolean {
        return loveInfo?.lovePrivilegeStatus == ExpiredMarker.expired
    }

    /**
     * Moves the gifts that appear in giftServeMenuGifts to the front, in that list's order, and
     * keeps all other gifts after them in their current order; it acts only for the serve-menu
     * entrance on the all tab.
     */
    private fun sortGiftServeMenuGiftsFirst() {
        if (entranceType != ContextProvider.serveMenuEntrance || giftType != GiftFilterTypes.all) return
        val menuGiftPriorityById = HashMap<Long, Int>()
        val menuGiftPriorityByName = HashMap<String, Int>()
        // The first index wins for a repeated id or name; ids of zero or below and empty or null
        // names are never recorded.
        giftServeMenuGifts?.forEachIndexed { index, gift ->
            if (gift.id > 0 && !menuGiftPriorityById.containsKey(gift.id)) {
                menuGiftPriorityById[gift.id] = index
            }
            gift.name?.let { menuGiftNameBean ->
                if (menuGiftNameBean.isNotEmpty() && !menuGiftPriorityByName.containsKey(menuGiftNameBean)) {
                    menuGiftPriorityByName[menuGiftNameBean] = index
                }
            }
        }
        // With no id or name to match, giftData keeps its order.
        if (menuGiftPriorityById.isEmpty() && menuGiftPriorityByName.isEmpty()) return
        // The key is the menu index by id, then by name, then Int.MAX_VALUE, with the original
        // index as tie-break. Example: menu [id 7, id 3] and giftData [A id 3, B id 9, C id 7]
        // give A=1, B=MAX, C=0, so the result is C, A, B.
        val sortedGifts = giftData.mapIndexed { originalIndex, gift ->
            Triple(
                menuGiftPriorityById[gift.id]
                    ?: gift.name?.let(menuGiftPriorityByName::get)
                    ?: Int.MAX_VALUE,
                originalIndex,
                gift
            )
        }
            .sortedWith(compareBy<Triple<Int, Int, GiftModel>> { it.first }.thenBy { it.second })
            .map { it.third }

        // Replaces the contents in place, so any holder of giftData sees the new order.
        giftData.clear()
        giftData.addAll(sortedGifts)
    }

    /**
     * Must run after the view is created, since it fills the binding views; it is called from
     * onActivityCreated.
     */
    fun initView() {
        arguments?.let {
            // getString with a default returns that default when the key is missing, so a fragment
            // built without newInstance falls back to the default entrance and the all filter.
            entranceType = it.getString(GiftPanDialog2.EntranceType, ContextProvider.defaultEntrance)
            giftType = it.getString(
                GiftPanDialog2.GiftType,
                GiftFilterTypes.all
            )
            showOneCoin = it.getBoolean(GiftPanDialog2.SHOW_ONE_COIN, false)
        }
        // Same rule as handleGuardStatusChanged but without the non-empty check; checkEmptyStatus
        // below hides the button again when the list ends up empty.
        if (giftType == GiftFilterTypes.firstWeek && guardStatus != StatusLabels.opened) {
            binding?.guardBtn?.visibility = View.VISIBLE
            binding?.guardBtn?.singleClick {
                guardClickListener?.onGuardClick(null)
            }
        } else {
            binding?.guardBtn?.visibility = View.GONE
        }

        // Clearing first keeps a second initView call from adding gifts twice.
        giftData.clear()
        // These filter types are built from the gift lists; any other giftType falls to the
        // free-gift branch that builds models from getFreeGiftList.
        if (giftType == GiftFilterTypes.all
            || giftType == GiftFilterTypes.globalGift
            || giftType == GiftFilterTypes.newBuildingBlock
            || giftType == GiftFilterTypes.lucky
            || giftType == GiftFilterTypes.firstWeek || giftType == GiftFilterTypes.cp
        ) {
            // The serve-menu list is used only for the serve-menu entrance, and only when it has
            // at least one gift; otherwise the general list path below runs.
            if (entranceType == ContextProvider.serveMenuEntrance && !CommonConfig.getInstance().serveMenuGiftList().isNullOrEmpty()) {
                if (showOneCoin && giftType == GiftFilterTypes.all) {
                    // 这里取一个币礼物
                    var giftModel = CommonConfig.getInstance().defaultGiftList()?.firstOrNull { it.giftType == GiftTypeKeys.oneCoinType }
                    // Only the first one-coin gift in the default list is taken, and it goes in
                    // before the serve-menu gifts; if none exists nothing is added.
                    if (giftModel != null)
                        giftData.add(giftModel)
                }
                CommonConfig.getInstance().serveMenuGiftList()?.forEach { gift ->
                    if (giftType == GiftFilterTypes.firstWeek) {
                        // On the firstWeek tab only guard gifts stay, priced by stock: storeNum 2
                        // gives freeGift, storeNum 0 gives coins. The costType is written onto the
                        // gift object taken from the config list.
                        if (gift.giftType == GiftTypeKeys.guardType) {
                            if (gift.storeNum > 0)
                                gift.costType = CoinKeys.freeGift
                            else
                                gift.costType = CoinKeys.coins
                            giftData.add(gift)
                        }
                    } else if (giftType == GiftFilterTypes.globalGift) {
                        if (gift.giftType == GiftTypeKeys.globalType) {
                            giftData.add(gift)
                        }
                    } else if (giftType == GiftFilterTypes.newBuildingBlock) {
                        if (gift.giftType == GiftTypeKeys.stickerType) {
                            giftData.add(gift)
                        }
                    } else if (giftType == GiftFilterTypes.lucky) {
                        if (gift.giftType == GiftTypeKeys.newLuckyType) {
                            handleFire(gift)
                            giftData.add(gift)
                        }
                    } else if (giftType == GiftFilterTypes.cp) {
                        // Set for every entry on the cp tab, before the type check.
                        haveCpGift = true
                        if (gift.giftType == GiftTypeKeys.cpType) {
                            giftData.add(gift)
                        }
                    } else {
                        // All-tab path: fire state is applied first, and guard and cp gifts are
                        // dropped whenever the config reports special gifts as hidden or disabled.
                        handleFire(gift)
                        if (gift.giftType == GiftTypeKeys.guardType || gift.giftType == GiftTypeKeys.cpType) {
                            // Nothing is added here, so the gift is skipped.
                            if (CommonConfig.getInstance().isSpecialGiftHidden() || CommonConfig.getInstance().isSpecialGiftDisabled()) {
                            } else {
                                if (gift.giftType == GiftTypeKeys.guardType) {
                                    if (gift.storeNum > 0)
                                        gift.costType = CoinKeys.freeGift
                                    else
                                        gift.costType = CoinKeys.coins
                                }

                                giftData.add(gift)
                            }
                        } else {
                            if (gift.giftType == GiftTypeKeys.guardType) {
                                if (gift.storeNum > 0)
                                    gift.costType = CoinKeys.freeGift
                                else
                                    gift.costType = CoinKeys.coins
                            }
                            giftData.add(gift)
                        }
                    }
                }
            } else {
                // General path: used for non-serve-menu entrances, or when the serve-menu list is
                // empty.
                if (!CommonConfig.getInstance().getGiftList().isNullOrEmpty()) {
                    CommonConfig.getInstance().getGiftList()?.forEach { gift ->
                        if (giftType == GiftFilterTypes.firstWeek) {
                            if (gift.giftType == GiftTypeKeys.guardType) {
                                if (gift.storeNum > 0) gift.costType = CoinKeys.freeGift else gift.costType = CoinKeys.coins
                                giftData.add(gift)
                            }
                        } else if (giftType == GiftFilterTypes.lucky) {
                            if (gift.giftType == GiftTypeKeys.newLuckyType) {
                                handleFire(gift)
                                giftData.add(gift)
                            }
                        } else {
                            // The two limited entrances drop free-ticket and new-lucky gifts and
                            // add the rest as they are, with no fire state and no costType update.
                            if (entranceType == ContextProvider.primaryLimitedEntrance || entranceType == ContextProvider.secondaryLimitedEntrance) {
                                if (gift.giftType == GiftTypeKeys.freeTicketType || gift.giftType == GiftTypeKeys.newLuckyType) {
                                    return@forEach
                                } else {
                                    giftData.add(gift)
                                }
                            } else {
                                if (giftType == GiftFilterTypes.cp) {
                                    haveCpGift = true
                                    if (gift.giftType == GiftTypeKeys.cpType) {
                                        giftData.add(gift)
                                    }
                                } else {
                                    handleFire(gift)
                                    if (gift.giftType == GiftTypeKeys.guardType) {
                                        if (gift.storeNum > 0)
                                            gift.costType = CoinKeys.freeGift
                                        else
                                            gift.costType = CoinKeys.coins
                                    }
                                    if (gift.giftType == GiftTypeKeys.cpType
                                        && (entranceType == ContextProvider.primaryLimitedEntrance || entranceType == ContextProvider.secondaryLimitedEntrance)
                                    ) {
                                        return@forEach
                                    } else {
                                        giftData.add(gift)
                                    }
                                }
                            }
                        }
                    }
                    // Guard gifts survive only for the three guard entrances; every other entrance
                    // has them removed after the loop.
                    if (entranceType == ContextProvider.guardOnlyEntrance
                        || entranceType == ContextProvider.primaryGuardEntrance
                        || entranceType == ContextProvider.secondaryGuardEntrance
                    ) {
                    } else {
                        val filteredArray = ArrayList<GiftModel>()
                        filteredArray.addAll(giftData)
                        filteredArray.removeAll { it.giftType == GiftTypeKeys.guardType }
                        giftData.clear()
                        giftData.addAll(filteredArray)
                    }
                } else {
                    // Used only when getGiftList is null or empty: every default gift is added
                    // after its fire state is applied.
                    CommonConfig.getInstance().defaultGiftList()?.forEach {
                        handleFire(it)
                        giftData.add(it)
                    }
                }
            }
            // New-lucky gifts are kept only on the lucky tab, which lists them, and for the
            // serve-menu and the two guard entrances.
            if (giftType == GiftFilterTypes.lucky || entranceType == ContextProvider.serveMenuEntrance
                || entranceType == ContextProvider.secondaryGuardEntrance
                || entranceType == ContextProvider.primaryGuardEntrance
            ) {
            } else {
                // Copies the list, removes from the copy and refills giftData, so giftData itself
                // is never changed while it is being read.
                val filteredArray = ArrayList<GiftModel>()
                filteredArray.addAll(giftData)
                filteredArray.removeAll { it.giftType == GiftTypeKeys.newLuckyType }
                giftData.clear()
                giftData.addAll(filteredArray)
            }
            // The guard-only entrance also loses free-ticket gifts.
            if (entranceType == ContextProvider.guardOnlyEntrance) {
                val filteredArray = ArrayList<GiftModel>()
                filteredArray.addAll(giftData)
                filteredArray.removeAll { it.giftType == GiftTypeKeys.freeTicketType }
                giftData.clear()
                giftData.addAll(filteredArray)
            }
            // Sorting runs last, so it orders only the gifts that survived every filter above.
            sortGiftServeMenuGiftsFirst()
        } else {
            // 显示免费礼物
            val freeList = CommonConfig.getInstance().getFreeGiftList()
            // Each free entry with a null or non-positive num is skipped, because the elvis binds
            // before the comparison: (num ?: 0) > 0.
            freeList?.forEach { freeGift ->
                if (freeGift.num ?: 0 > 0) {
                    val giftModel =
                        freeGift.id?.let { GiftImageLoader.copyGiftById(it.toLong()) }
                    // A model whose type is guard is not added; a null id or a null model from
                    // copyGiftById is skipped by the safe calls.
                    if (giftModel?.giftType == GiftTypeKeys.guardType) {
                    } else {
                        giftModel?.costType = CoinKeys.freeGift
                        giftModel?.storeNum = freeGift.num ?: 0
                        giftModel?.useLimitScenes = freeGift.useLimitScenes
                        giftModel?.let { giftData.add(it) }
                    }
                }
            }
        }

        // Builds a vertical grid with four columns.
        binding?.giftList?.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        binding?.giftList?.adapter =
            GiftLiveAdapter2(
                giftData,
                object : GiftLiveAdapter2.GiftClickListener {
                    // Taps on a guard gift while guard is not opened go to guardClickListener
                    // instead of giftClickListener, so such a gift is never reported as selected.
                    override fun onGiftSelected(gift: GiftModel) {
                        // 用户点击了守护礼物，但还没有开通守护
                        if (gift.giftType == GiftTypeKeys.guardType && guardStatus != StatusLabels.opened) {
                            guardClickListener?.onGuardClick(null)
                        } else {
                            giftClickListener?.onGiftSelected(gift)
                        }
                    }
                },
                giftType,
                loveLevel = loveInfo?.loveLevel ?: 0,
                loveExpired = ifLoveExpired()
            )
        // Runs after the adapter is set so the empty tip, grid and mask match the final giftData.
        checkEmptyStatus()

        binding?.giftList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as GridLayoutManager?
                val totalItemCount = layoutManager!!.itemCount
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // The mask shows while the last item is off screen. Example: with 10 items and
                // last visible 7 it shows, and at 9 it hides. An empty list reports -1, which
                // equals 0 - 1, so the mask hides.
                if (lastVisibleItem != totalItemCount - 1) {
                    if (!dialogMask) {
                        dialogMask = true
                        binding?.giftDialogMask?.visibility = View.VISIBLE
                    }
                } else {
                    dialogMask = false
                    binding?.giftDialogMask?.visibility = View.GONE
                }
            }
        })

        // These three tabs show the rule text and a learn-more button; the love-level area is
        // hidden.
        if (giftType == GiftFilterTypes.lucky || giftType == GiftFilterTypes.globalGift || giftType == GiftFilterTypes.firstWeek) {
            binding?.ruleLayout?.visibility = View.VISIBLE
            binding?.ruleContent?.visibility = View.VISIBLE
            binding?.loveLevelCl?.visibility = View.GONE
            if (giftType == GiftFilterTypes.firstWeek) {
                binding?.ruleContent?.text = AppContextHolder.appContext.getString(
                    R.string.guard_gift_introduce_title
                )
                binding?.learnMoreBtn?.text = AppContextHolder.appContext.getString(
                    R.string.guard
                )
            } else if (giftType == GiftFilterTypes.lucky) {
                binding?.ruleContent?.text = AppContextHolder.appContext.getString(
                    R.string.lucky_gift_introduce_title
                )
            } else {
                binding?.ruleContent?.text = AppContextHolder.appContext.getString(
                    R.string.global_gift_introduce_title
                )
            }
            // The button action matches the tab: the guard callback for firstWeek, the lucky rules
            // for lucky, and the global intro for the rest.
            binding?.learnMoreBtn?.singleClick {
                if (giftType == GiftFilterTypes.firstWeek) {
                    guardClickListener?.onGuardClick(null)
                } else if (giftType == GiftFilterTypes.lucky) {
                    showLuckyGiftRules()
                } else {
                    showGlobalGiftIntro()
                }
            }
        } else if (haveCpGift && loveInfo != null) {
            // The cp panel swaps the rule text for the love-level bar.
            binding?.ruleLayout?.visibility = View.VISIBLE
            binding?.ruleContent?.visibility = View.GONE
            binding?.loveLevelCl?.visibility = View.VISIBLE
            loveInfo?.let {
                binding?.currentLevelTv?.text = "Lv.${it.loveLevel}"
                binding?.loveLevelUpgradeTv?.text = getString(
                    R.string.gift_pan_love_value,
                    "${it.loveValue}/${it.maxLoveValue}"
                )
                // Progress is the percentage between min and max love. Example: value 150, min
                // 100, max 300 gives (50*100)/200 = 25. When max equals min, it is 100 if max is
                // positive and 0 otherwise, which avoids dividing by zero.
                binding?.levelPb?.progress =
                    if (it.maxLoveValue == it.minLoveValue) {
                        if (it.maxLoveValue > 0) 100 else 0
                    } else {
                        ((it.loveValue - it.minLoveValue) * 100) / (it.maxLoveValue - it.minLoveValue)
                    }
            }
            binding?.learnMoreBtn?.singleClick {
                showCpGiftIntro()
            }
        } else {
            binding?.ruleLayout?.visibility = View.GONE
        }

        binding?.listView?.run {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // 让礼物列表的高度与 listView 一致
                    val height = binding?.listView?.height
                    // Copies the measured listView height onto the grid once the first layout has
                    // run.
                    val params = binding?.giftList?.layoutParams
                    if (height != null && params != null) {
                        params.height = height
                    }

                    binding?.giftList?.layoutParams = params
                    // Removing the listener makes this a one-time resize, not one on every layout
                    // pass.
                    binding?.listView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Keeps the tip, grid, mask and dialogMask in step with whether giftData has items; an empty
     * list also hides the guard button.
     */
    private fun checkEmptyStatus() {
        if (giftData.isNotEmpty()) {
            binding?.emptyTip?.visibility = View.GONE
            dialogMask = true
            binding?.giftDialogMask?.visibility = View.VISIBLE
            binding?.giftList?.visibility = View.VISIBLE
        } else {
            binding?.emptyTip?.visibility = View.VISIBLE
            binding?.giftList?.visibility = View.GONE
            binding?.giftDialogMask?.visibility = View.GONE
            dialogMask = false

            // A tap on the empty tip goes to emptyClickListener with the tapped view.
            binding?.emptyTip?.singleClick {
                emptyClickListener?.onClick(it)
            }
            binding?.guardBtn?.visibility = View.GONE
        }
    }

    /**
     * Forwards to the adapter only; unlike decreaseStoreItem it does not re-check for an empty
     * list.
     */
    fun decreaseStoreGuardItem(gift: GiftModel) {
        (binding?.giftList?.adapter as GiftLiveAdapter2?)?.decreaseStoreGuardItem(gift)
    }

    /**
     * Re-checks emptiness after the adapter changes stock, so the empty tip can appear when the
     * adapter's removal empties giftData.
     */
    fun decreaseStoreItem(gift: GiftModel) {
        (binding?.giftList?.adapter as GiftLiveAdapter2?)?.decreaseStoreItem(gift)
        checkEmptyStatus()
    }

    /**
     * initView runs here, after onCreateView, so the binding is already set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root itself.
        _binding = DialogGiftDataFragmentBinding.inflate(inflater, container, false)
        // Inflation has just assigned _binding, so the non-null assertion holds here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means later calls such as RxBus handlers through binding?.
        // reach no views.
        _binding = null
    }

    private fun showCpGiftIntro() {
        val bottomSheetDialogFragment = CpGiftMoreBottomSheetDialog.newInstance(loveInfo, cgAvatar, cgName)
        // The sheet opens in the child fragment manager, and only while the host activity is alive
        // and this fragment is attached.
        if (activity?.isDestroyed == false && activity?.isFinishing == false && isAdded)
            bottomSheetDialogFragment.show(childFragmentManager, "CpGiftMoreBottomSheetDialog")
    }

    /**
     * Receives guard requests from the guard button, the firstWeek learn-more button and taps on
     * guard gifts before guard is opened, always with a null view.
     */
    var guardClickListener: GuardClickListener? = null

    /**
     * cgAvatar and cgName are passed unchanged, with loveInfo, to the cp intro sheet.
     */
    var cgAvatar: String? = null
    var cgName: String? = null

    private fun showGlobalGiftIntro() {
        val textImageDialog = TextImageDialog.newInstance(
            getString(R.string.global_gift_intro_title),
            getString(R.string.global_gift_intro_content),
            getString(R.string.ok),
            R.drawable.global_gift_intro
        )
        // Shown through the activity's support fragment manager, and only when the host is a
        // FragmentActivity that is neither destroyed nor finishing.
        if (activity is FragmentActivity) {
            val fragmentActivity = activity as FragmentActivity?
            if (fragmentActivity?.isDestroyed == false && fragmentActivity.isFinishing == false) {
                textImageDialog.show(fragmentActivity.supportFragmentManager, "TextImageDialog GiftDataFragment")
            }
        }
    }

    /**
     * Follows the same host checks as showGlobalGiftIntro before showing the rules dialog.
     */
    private fun showLuckyGiftRules() {
        val luckyGiftRuleDialog = LuckyGiftRuleDialog.newInstance()
        if (activity is FragmentActivity) {
            val fragmentActivity = activity as FragmentActivity?
            if (fragmentActivity?.isDestroyed == false && fragmentActivity.isFinishing == false) {
                luckyGiftRuleDialog.show(fragmentActivity.supportFragmentManager, "LuckyGiftRuleDialog GiftDataFragment")
            }
        }
    }

    /**
     * newInstance stores the entrance, filter type and one-coin flag under GiftPanDialog2's keys,
     * which initView reads back; putSerializable keeps the String values, so getString returns
     * them.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            entranceType: String,
            giftType: String,
            showOneCoin: Boolean
        ): GiftDataFragment {
            val giftDataFragment = GiftDataFragment()
            val bundle = Bundle()
            bundle.putSerializable(GiftPanDialog2.EntranceType, entranceType)
            bundle.putSerializable(GiftPanDialog2.GiftType, giftType)
            bundle.putBoolean(GiftPanDialog2.SHOW_ONE_COIN, showOneCoin)
            giftDataFragment.arguments = bundle
            return giftDataFragment
        }
    }

    /**
     * Returns null outside the view lifetime, which is why every use is a safe call.
     */
    private val binding get() = _binding

    // 更新礼物页面的守护状态
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_GIFT_PAN_GUARD_STATUS")])
    fun updateGuardStatus(status: String?) {
        // Ignores null and unchanged values; a real change goes through the guardStatus setter,
        // which refreshes the guard button.
        if (status != null && status != guardStatus) {
            guardStatus = status
        }
    }


    /**
     * The string argument is not read: the fire state comes from CommonConfig, and a null state
     * changes nothing. Only the all and lucky tabs are updated.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_LUCKY_GIFT_FIRE_STATUS")])
    fun updateFireStatus(arg: String) {
        val show = CommonConfig.getInstance().luckyGiftFireStatus()
        if (show != null) {
            if (giftType == GiftFilterTypes.all || giftType == GiftFilterTypes.lucky) {
                giftData.forEachIndexed { index, giftModel ->
                    if (giftModel.giftType == GiftTypeKeys.newLuckyType && index < (binding?.giftList?.adapter?.itemCount ?: 0)) {
                        giftModel.showFire = show
                        binding?.giftList?.adapter?.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Copies the config's fire state onto a new-lucky gift; other types, null gifts or a null
     * state are left as they are.
     */
    private fun handleFire(giftModel: GiftModel?) {
        val showIt = CommonConfig.getInstance().luckyGiftFireStatus()
        if (showIt != null) {
            if (giftModel != null && giftModel.giftType == GiftTypeKeys.newLuckyType) {
                giftModel.showFire = showIt
            }
        }
    }

    /**
     * Callback used to report that the user should open guard; implemented by the fragment's host.
     */
    interface GuardClickListener {
        fun onGuardClick(view: View?)
    }
}
