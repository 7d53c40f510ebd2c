/*
 * Shows one wealth-level tier: its icon, its label, a progress bar or a locked or unlocked note,
 * and a list of privileges whose buttons lead to recharge, outfits, assist, calls or rules
 * screens, or send a claim request. The tier data goes into the arguments through create(), is
 * read back in onCreate, and is drawn by initView once onViewCreated runs. initView works out the
 * tier state, a progress percent and defaultBtn, and passes them to the list adapter along with
 * the privilege list. One child-click listener then routes each tap by view id, claim status and
 * privilege type. Two pieces of state are shared: claimWealth throttles repeated claims, and
 * buyCoins reads the trigger page that initView captured.
 */
package com.example.other.wealthlevel

import app.analytics.ActionNames
import app.analytics.LogKeys
import app.analytics.UserSession
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.LevelDrawables
import com.example.config.LinkClickUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.SlotShowLogNeed
import com.example.config.model.UserWealthLevelList
import com.example.config.model.WealthLevelPrivilege
import com.example.config.singleClick
import com.example.other.R
import com.example.other.assistGirl.AssistGirlActivity
import com.example.other.databinding.FragmentWealthLevelPrivilegesBinding
import com.example.other.outfit.MyOutfitActivity
import com.example.other.pkcall.PkTaskSelectGirlActivity
import com.hwangjr.rxbus.RxBus
import app.constants.CallPathConfig
import app.constants.ClaimStateKeys
import app.constants.CoupleItemKeys
import app.constants.FragmentType
import app.constants.ProductKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.network.ApiProvider
import org.json.JSONObject

/**
 * Expects its data through create(); when built without that argument, initView's whole body is
 * skipped because it sits inside a let on the parsed data, and the inflated layout stays unfilled.
 */
class WealthLevelPrivilegesFragment : BaseJavisFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no view references
     * between a view's destruction and the next onCreateView.
     */
    private var _binding: FragmentWealthLevelPrivilegesBinding? = null

    /**
     * Read from the arguments in onCreate; it is null when the argument is missing or is not a
     * UserWealthLevelList.
     */
    var wealthLevelPrivileges: UserWealthLevelList? = null

    /**
     * Set by initView: true only when the user's level lies inside this tier (minLevel <= level <=
     * maxLevel), and false above or below it. The adapter receives it as its third constructor
     * argument.
     */
    var defaultBtn = false

    /**
     * Both page names are captured from SensorLogReporter when the view is built. buyCoins later
     * reads rechargeTriggerPage to restore the second page name before it opens recharge.
     */
    var rechargePreviousPage = ""
    var rechargeTriggerPage = ""

    /**
     * Maps a privilege type key to the time in milliseconds of its last claim attempt. Entries are
     * overwritten but never removed, so they last as long as this fragment instance.
     */
    var claimWealth: MutableMap<String, Long> = mutableMapOf()

    companion object {
        // Bundle key shared by create() for writing and onCreate for reading the tier data.
        const val ARG_DATA = "ARG_DATA"

        // Stores the data as a Serializable in the arguments, so the same tier is shown again when
        // the system recreates the fragment from its saved arguments.
        fun create(data: UserWealthLevelList): WealthLevelPrivilegesFragment {
            val fragment = WealthLevelPrivilegesFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_DATA, data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns null outside the view lifecycle, which is why every view access below goes through a
     * ?. chain.
     */
    private val binding
        get() = _binding

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Captured before any tap can change the reporter's page names, so buyCoins later works
        // from the pages that were current when this tier was shown.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()

        wealthLevelPrivileges?.let {
            // The icon uses minLevel, so it shows the tier's first level; a null minLevel falls
            // back to level 0.
            binding?.wealthLevelIv?.setImageResource(
                LevelDrawables.getLevelDrawable(it.minLevel ?: 0)
            )
            binding?.wealthLevelTv?.text = it.levelStr
            // Progress percent passed to the adapter; it stays 0 unless the user is currently
            // inside this tier.
            var pr = 0
            // Null levels count as 0. Example with minLevel 3 and maxLevel 6: level 7 shows the
            // unlocked text, level 5 shows the progress bar, and level 2 falls to the not-unlocked
            // branch.
            when {
                (it.level ?: 0) > (it.maxLevel ?: 0) -> {
                    binding?.wealthLevelValue?.text =
                        resources.getString(com.example.config.R.string.wealth_level_unlocked)
                    binding?.wealthLevelProgress?.isVisible = false
                    defaultBtn = false
                }

                (it.level ?: 0) >= (it.minLevel ?: 0) -> {
                    binding?.wealthLevelProgress?.isVisible = true
                    // Clamps the progress fraction into 0..100. Examples: 0.456 gives 45 because
                    // toInt truncates, 1.2 gives 100, -0.1 gives 0, and null gives 0.
                    pr = it.progress?.let { p ->
                        when {
                            p >= 1.0 -> {
                                100
                            }

                            p <= 0.0 -> {
                                0
                            }

                            else -> {
                                (p * 100).toInt()
                            }
                        }
                    } ?: 0
                    binding?.wealthLevelProgress?.progress = pr
                    // Shows the current value over the tier's target value, followed by the ">>"
                    // marker; the click set below opens the level rules.
                    binding?.wealthLevelValue?.text =
                        "${resources.getString(com.example.config.R.string.Profile_Fragment_tv24)} ${it.value}/${it.maxValue} >>"
                    defaultBtn = true
                }

                else -> {
                    binding?.wealthLevelValue?.text =
                        resources.getString(com.example.config.R.string.wealth_level_not_unlocked)
                    binding?.wealthLevelProgress?.isVisible = false
                    defaultBtn = false
                }
            }
            // The click handler is attached in all three cases, so the unlocked and not-unlocked
            // texts also open the level rules page.
            binding?.wealthLevelValue?.singleClick {
                val intent = Intent(context, WealthLevelRulesActivity::class.java)
                intent.putExtra("PAGE_TYPE", FragmentType.levelRules)
                startActivity(intent)
            }

            binding?.privilegesRv?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Arguments in order are the layout, the privilege list (empty when null), defaultBtn,
            // the progress percent and maxLevel (0 when null).
            val adapter = WealthLevelPrivilegesAdapter(
                R.layout.adapter_wealth_level_privileges,
                it.privilegeList ?: arrayListOf(),
                defaultBtn,
                pr,
                it.maxLevel ?: 0
            )
            binding?.privilegesRv?.adapter = adapter
            // The item is read from the adapter's own data at the clicked position. Changing its
            // status below therefore changes what the adapter shows after notifyItemChanged.
            adapter.setOnItemChildClickListener { baseAdapter, view, position ->
                val item = baseAdapter.data[position] as WealthLevelPrivilege
                when (view.id) {
                    // The lock overlay always opens recharge with the reason
                    // "wealth_level_privileges", whatever the item's status or type.
                    R.id.lock_cl -> {
                        buyCoins(
                            "",
                            "wealth_level_privileges"
                        )
                    }

                    R.id.privileges_btn -> {
                        // Routes first by claim status, then by privilege type; a type without a
                        // matching branch does nothing.
                        when (item.status) {
                            // For unclaimed items, only rides and avatar frames open the outfit
                            // screen; other types ignore the tap.
                            ClaimStateKeys.none -> {
                                when (item.privilegeType) {
                                    ProductKeys.enterRide -> {
                                        // Page attribution is set before the activity starts, so
                                        // the outfit screen's events record this page as their
                                        // trigger and previous page.
                                        SensorLogReporter.setTriggerPageDefault(
                                            UserSession.currentPage()
                                        )
                                        SensorLogReporter.setPreviousPageDefault(
                                            UserSession.getPreviousPage()
                                        )
                                        val intent =
                                            Intent(context, MyOutfitActivity::class.java).apply {
                                                putExtra(
                                                    "ARG_TYPE",
                                                    CoupleItemKeys.ride
                                                )
                                            }
                                        startActivity(intent)
                                    }

                                    ProductKeys.avatarFrame -> {
                                        SensorLogReporter.setTriggerPageDefault(
                                            UserSession.currentPage()
                                        )
                                        SensorLogReporter.setPreviousPageDefault(
                                            UserSession.getPreviousPage()
                                        )
                                        val intent =
                                            Intent(context, MyOutfitActivity::class.java).apply {
                                                putExtra(
                                                    "ARG_TYPE",
                                                    CoupleItemKeys.avatarFrame
                                                )
                                            }
                                        startActivity(intent)
                                    }

                                    else -> {}
                                }
                            }

                            // Items that are not yet activated send the user to recharge with the
                            // same reason as the lock overlay.
                            ClaimStateKeys.nonActivited -> {
                                buyCoins(
                                    "",
                                    "wealth_level_privileges"
                                )
                            }

                            // Activated items navigate by type. Three of them log a click event
                            // first, adminWhatsapp posts a bus event instead of starting a screen,
                            // and unknown types do nothing.
                            ClaimStateKeys.activited -> {
                                when (item.privilegeType) {
                                    ProductKeys.upgradeAward -> {
                                        // JSONObject.put can throw JSONException; the catch only
                                        // loses the log event, and the recharge call after it
                                        // still runs.
                                        val jsonObject = JSONObject()
                                        try {
                                            jsonObject.put(
                                                LogKeys.USER_ID,
                                                ActionNames.CURRENT_USER_ID
                                            )
                                            jsonObject.put(
                                                LogKeys.ACTION,
                                                "recharge_upgradeAward"
                                            )
                                            UiLogHandler.getInstance()
                                                .reportEvent(
                                                    SensorsLogSender.Events.CLICK,
                                                    jsonObject
                                                )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // The recharge reason matches the logged action, so the
                                        // two events can be linked.
                                        buyCoins(
                                            "",
                                            "recharge_upgradeAward"
                                        )
                                    }

                                    ProductKeys.CGAssist -> {
                                        val jsonObject = JSONObject()
                                        try {
                                            jsonObject.put(
                                                LogKeys.USER_ID,
                                                ActionNames.CURRENT_USER_ID
                                            )
                                            jsonObject.put(
                                                LogKeys.ACTION,
                                                "assist_god_card"
                                            )
                                            UiLogHandler.getInstance()
                                                .reportEvent(
                                                    SensorsLogSender.Events.CLICK,
                                                    jsonObject
                                                )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // The assist screen is started from the host activity, not
                                        // from the fragment context used by the other branches.
                                        startActivity(Intent(activity, AssistGirlActivity::class.java))
                                    }

                                    ProductKeys.adminWhatsapp -> {
                                        // Subscribers match on this exact tag string and a Boolean
                                        // payload; no screen is started from here.
                                        RxBus.get().post("SHOW_ADMIN_CHAT_DETILA", true)
                                    }

                                    // Logs the click, then opens recharge with the reason
                                    // "recharge_bonus", which is also the logged action.
                                    ProductKeys.orderExtraCoins -> {
                                        val jsonObject = JSONObject()
                                        try {
                                            jsonObject.put(
                                                LogKeys.USER_ID,
                                                ActionNames.CURRENT_USER_ID
                                            )
                                            jsonObject.put(
                                                LogKeys.ACTION,
                                                "recharge_bonus"
                                            )
                                            UiLogHandler.getInstance()
                                                .reportEvent(
                                                    SensorsLogSender.Events.CLICK,
                                                    jsonObject
                                                )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        buyCoins(
                                            "",
                                            "recharge_bonus"
                                        )
                                    }

                                    ProductKeys.threesomeCall -> {
                                        startActivity(
                                            Intent(
                                                activity,
                                                PkTaskSelectGirlActivity::class.java
                                            )
                                        )
                                    }
                                }
                            }

                            // Already-claimed frames and rides open the outfit screen on the
                            // matching tab. The three card types open the call path link, and
                            // other types do nothing.
                            ClaimStateKeys.claimed -> {
                                when (item.privilegeType) {
                                    ProductKeys.avatarFrame -> {
                                        SensorLogReporter.setTriggerPageDefault(
                                            UserSession.currentPage()
                                        )
                                        SensorLogReporter.setPreviousPageDefault(
                                            UserSession.getPreviousPage()
                                        )
                                        val intent =
                                            Intent(context, MyOutfitActivity::class.java).apply {
                                                putExtra(
                                                    "ARG_TYPE",
                                                    CoupleItemKeys.avatarFrame
                                                )
                                            }
                                        startActivity(intent)
                                    }

                                    ProductKeys.enterRide -> {
                                        SensorLogReporter.setTriggerPageDefault(
                                            UserSession.currentPage()
                                        )
                                        SensorLogReporter.setPreviousPageDefault(
                                            UserSession.getPreviousPage()
                                        )
                                        val intent =
                                            Intent(context, MyOutfitActivity::class.java).apply {
                                                putExtra(
                                                    "ARG_TYPE",
                                                    CoupleItemKeys.ride
                                                )
                                            }
                                        startActivity(intent)
                                    }

                                    ProductKeys.callDiscountCard, ProductKeys.freeCallCards, ProductKeys.extraCoinCard -> {
                                        // All three card types go to the same call path, with no
                                        // per-card parameter.
                                        LinkClickUtils.handleLink(
                                            "",
                                            CallPathConfig.callPath,
                                            true
                                        )
                                    }
                                }
                            }

                            else -> {
                                // Any other status, null included, is treated as claimable. A null
                                // privilegeType skips the throttle, the log and the request.
                                item.privilegeType?.let { productKey ->
                                    // Ignore repeated claims of the same privilege within 5 seconds
                                    if (claimWealth[productKey] != null) {
                                        val currentTime = System.currentTimeMillis()
                                        // Example: a claim at 10000 ms and another at 13000 ms
                                        // give a gap of 3000, so the second is dropped; a click at
                                        // 15000 ms gives a gap of exactly 5000 and goes through.
                                        val gap = currentTime - (claimWealth[productKey] ?: 0L)
                                        if (gap < 5000) {
                                            return@setOnItemChildClickListener
                                        }
                                    }
                                    // The timestamp is stored before the request is sent, so a
                                    // failed or slow request also blocks further taps on this
                                    // privilege for 5 seconds.
                                    claimWealth[productKey] = System.currentTimeMillis()

                                    val jsonObject = JSONObject()
                                    try {
                                        jsonObject.put(LogKeys.USER_ID, ActionNames.CURRENT_USER_ID)
                                        // Types without an action mapping are still logged, but
                                        // carry only the user id.
                                        when (productKey) {
                                            ProductKeys.upgradeAward -> {
                                                jsonObject.put(
                                                    LogKeys.ACTION,
                                                    "level_upgrade_reward"
                                                )
                                            }

                                            ProductKeys.weekFreeCoins -> {
                                                jsonObject.put(
                                                    LogKeys.ACTION,
                                                    "weekly_free_coins"
                                                )
                                            }

                                            ProductKeys.freeCallCards -> {
                                                jsonObject.put(
                                                    LogKeys.ACTION,
                                                    "freecall_card"
                                                )
                                            }

                                            ProductKeys.extraCoinCard -> {
                                                jsonObject.put(
                                                    LogKeys.ACTION,
                                                    "extracoin_card"
                                                )
                                            }

                                            ProductKeys.callDiscountCard -> {
                                                jsonObject.put(
                                                    LogKeys.ACTION,
                                                    "calldiscount_card"
                                                )
                                            }
                                        }
                                        UiLogHandler.getInstance()
                                            .reportEvent(
                                                SensorsLogSender.Events.CLICK,
                                                jsonObject
                                            )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // The request runs on the IO scheduler and its result is
                                    // handled on the main thread, where views and toasts may be
                                    // touched. The throttle above is the only guard against
                                    // sending it twice.
                                    ApiProvider.getApi().getClaimWealthPrivilege(productKey)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ response ->
                                            if (response != null && response.code == 0) {
                                                // Asks the profile's wealth level to refresh after
                                                // every successful claim.
                                                RxBus.get()
                                                    .post("UPDATE_PROFILE_WEALTH_LEVE", "")

                                                when (item.privilegeType) {
                                                    // For the upgrade award, the whole tier data is
                                                    // reloaded through the bus and the row's status is
                                                    // not changed locally.
                                                    ProductKeys.upgradeAward -> {
                                                        RxBus.get()
                                                            .post("UPDATE_WEALTH_LEVE_DATA", "")
                                                    }

                                                    else -> {
                                                        // Game coins also show a reward popup. Its action
                                                        // posts SHOW_TIGER and finishes the host activity,
                                                        // so the reward is used outside this screen.
                                                        if (item.privilegeType == ProductKeys.gameCoins) {
                                                            context?.let { ctx ->
                                                                PopuWindowsHint.showPopup(
                                                                    ctx,
                                                                    ctx.getString(com.example.config.R.string.congratulations_str),
                                                                    ctx.getString(com.example.config.R.string.go_to_use),
                                                                    ctx.getString(com.example.config.R.string.you_get),
                                                                    "${item.num ?: ""}",
                                                                    0,
                                                                    {
                                                                        RxBus.get().post(
                                                                            "SHOW_TIGER",
                                                                            SlotShowLogNeed("","")
                                                                        )
                                                                        getActivity()?.finish()
                                                                    })?.show(
                                                                    binding?.wealthLevelCl,
                                                                    activity,
                                                                    "GameCoinsRewardPop"
                                                                )
                                                            }
                                                        }
                                                        // Marks the row claimed and redraws only that row,
                                                        // so the next tap goes through the claimed branch.
                                                        // This relies on position still pointing at the same
                                                        // item when the response arrives.
                                                        item.status = ClaimStateKeys.claimed
                                                        adapter.notifyItemChanged(position)
                                                    }
                                                }
                                                // Shown for every successful claim, the upgrade
                                                // award included, after any popup has been opened.
                                                ToastUtils.showToast("claim success")
                                            } else {
                                                response.msg?.let { msg ->
                                                    ToastUtils.showToast(msg)
                                                }
                                            }
                                        }, { error ->

                                        })
                                }
                            }
                        }
                    }

                    // Three types open fixed rule pages. Any other type opens a question page only
                    // when questionDescription is non-null and non-empty, and otherwise does
                    // nothing.
                    R.id.privileges_rules -> {
                        when (item.privilegeType) {
                            ProductKeys.orderExtraCoins -> {
                                val intent = Intent(context, WealthLevelRulesActivity::class.java).apply {
                                    putExtra("PAGE_TYPE", FragmentType.vipRules)
                                }
                                startActivity(intent)
                            }

                            ProductKeys.threesomeCall -> {
                                val intent = Intent(context, WealthLevelRulesActivity::class.java).apply {
                                    putExtra("PAGE_TYPE", FragmentType.privilegeRules)
                                }
                                startActivity(intent)
                            }

                            ProductKeys.entryEffects -> {
                                val intent = Intent(context, WealthLevelRulesActivity::class.java).apply {
                                    putExtra("PAGE_TYPE", FragmentType.ruleTypePage)
                                    // The entry-effects rule page also gets the privilege key as
                                    // the rule type to show.
                                    putExtra("PARAM_RULE_TYPE", ProductKeys.entryEffects)
                                }
                                startActivity(intent)
                            }

                            else -> {
                                item.questionDescription?.let { des ->
                                    if (des.isNotEmpty()) {
                                        val intent = Intent(context, WealthLevelRulesActivity::class.java).apply {
                                            putExtra("PAGE_TYPE", FragmentType.questionRules)
                                            // Passes the description that was just checked to be
                                            // non-empty.
                                            putExtra("PAGE_QUESTION", item.questionDescription)
                                        }
                                        startActivity(intent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it shifts attribution: the second page
     * becomes the trigger page captured in initView, and the first page becomes the current page.
     * Then it opens recharge with fixed arguments, passing through only btnStr and buyReason.
     * Every caller here passes an empty btnStr.
     */
    fun buyCoins(btnStr: String, buyReason: String) {
        activity?.let { act ->
            SensorLogReporter.setSecondPageName(rechargeTriggerPage)
            SensorLogReporter.setFirstPageName(UserSession.currentPage())
            ViewUtils.openBuyCoins(
                1,
                0,
                btnStr,
                "",
                "",
                buyReason,
                "0",
                "",
                "",
                "",
                0,
                true,
                null,
                act,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast gives null instead of throwing when the stored value has a different type.
        wealthLevelPrivileges = arguments?.getSerializable(ARG_DATA) as? UserWealthLevelList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment manager adds the returned root view
        // itself.
        _binding = FragmentWealthLevelPrivilegesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after the view exists and after onCreate has parsed the arguments, which initView
        // needs for both the binding and the data.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; any later access through binding yields null rather than a
        // stale view.
        _binding = null
    }

}
