/*
 * Lets the user choose a preferred gender for matching, paid in coins, and a region from a server
 * list, which needs a VIP privilege. onCreate inflates the binding, optionally attaches a banner
 * ad, then calls initView, initRecyclerView and getAreaList in that order, so the adapter is
 * attached before any area data arrives. Choices are written straight into the shared
 * AccountManager singleton (choseType, isGenderFilterSet, selectedArea), and its coins and
 * coinPrice drive every affordability check. When a choice can't be made, showBuyVipAndCoins
 * either opens AddVipActivity or shows a coin popup, and the confirm button returns RESULT_CODE to
 * the caller.
 */
package com.brasabex.video.live.filter

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import com.example.coin.ui.add.AddVipActivity
import com.example.config.AdManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ViewUtils
import com.example.config.area.FeedAreaListAdapter
import com.example.config.model.TagList
import com.example.config.base.BasePayActivity
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.BuyEasyVipPopup
import com.example.other.databinding.AdmobBannerBinding
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.hwangjr.rxbus.RxBus
import com.brasabex.video.live.databinding.ActivityFilterBinding
import app.constants.BannerAdKeys
import app.constants.VipPrivilegeKeys
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.network.ApiProvider
import org.json.JSONException
import org.json.JSONObject

class FilterActivity : BasePayActivity() {

    /**
     * Assigned in onCreate; every view access goes through safe calls, so code reached before
     * inflation touches no views.
     */
    private var binding: ActivityFilterBinding? = null

    /**
     * Bound only when ads are configured and the addBanner stub is still uninflated; otherwise it
     * stays null and the banner attach step is skipped.
     */
    private var admobView: AdmobBannerBinding? = null

    /**
     * Starts with no data; getAreaList appends rows later, and setLocation tells it which row
     * index to highlight.
     */
    var mAdapter: FeedAreaListAdapter = FeedAreaListAdapter(R.layout.item_area_list_layout, null)
    /**
     * Holds "male", "female" or "both" and is copied into AccountManager.choseType; initView reads
     * the manager's value, not this field, when the screen opens.
     */
    var currentChoseType: String = "both"

    /**
     * Charges one coinPrice under "coinsFilterVideoCall" on every call and then stores the type as
     * the chosen filter, with no isGenderFilterSet check. It is reached only from buyCoins'
     * enoughClick with type 0.
     */
    private fun consumeFilter(type: String) {
        var coinPrice = CommonConfig.AccountManager.getInstance().coinPrice
        CommonConfig.AccountManager.getInstance().deductCoins(
            coinPrice,
            "coinsFilterVideoCall"
        )
        currentChoseType = type
        CommonConfig.AccountManager.getInstance().choseType = currentChoseType
    }

    /**
     * Charges at most once while isGenderFilterSet stays true in AccountManager: picking female
     * and then male deducts coinPrice only on the first pick.
     */
    private fun consumeGenderFilter() {
        // 检查是否已经扣费过，如果已扣费则跳过
        if (CommonConfig.AccountManager.getInstance().isGenderFilterSet) {
            return
        }

        var coinPrice = CommonConfig.AccountManager.getInstance().coinPrice
        CommonConfig.AccountManager.getInstance().deductCoins(
            coinPrice,
            "coinsFilterVideoCall"
        )
        // 标记为已扣费，防止再次扣费
        CommonConfig.AccountManager.getInstance().isGenderFilterSet = true
    }
    /**
     * Kept so the delayed show in showBuyVipAndCoins can find the popup; the popup's dismiss
     * listener sets it back to null.
     */
    var buyCoinPopup: BuyEasyPopupNew? = null

    // Always null; VIP purchases open AddVipActivity instead of a popup.
    var buyVipPopup: BuyEasyVipPopup?
        get() = null
        set(value) {}

    /**
     * Opens the coin popup (type 1) with filter-specific strings. A VIP purchase (buySuccess type
     * 0) posts "CHARGE_VIP" on RxBus, while any other successful purchase calls buyCoins again on
     * the main thread, so the popup reappears for the same gender. Purchase failures are ignored.
     */
    fun buyCoins(gender: String) {
        val btnStr = resources.getString(R.string.Buy_Vip_And_Coins_tv34)
        val notEnoughStr = resources.getString(R.string.Buy_Vip_And_Coins_tv35)
        val notEnoughBtStr = resources.getString(R.string.Buy_Vip_And_Coins_tv36)
        val buyLabelStr = resources.getString(R.string.Buy_Vip_And_Coins_tv37)
        showBuyVipAndCoins(
            false,
            1,
            0,
            btnStr,
            notEnoughStr,
            notEnoughBtStr,
            "unlock_filter",
            "",
            "",
            "",
            buyLabelStr, "coinsFilterVideoCall",
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    when (type) {
                        0 -> {
                            // Spends coins and stores the gender, but leaves the layout
                            // backgrounds untouched; they follow the new choice only when initView
                            // runs again.
                            consumeFilter(gender)
                        }
                    }
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess(type: Int) {
                    if (type == 0) {
                        RxBus.get().post("CHARGE_VIP", "")
                    } else {
                        ThreadUtil.runOnMainThread {
                            buyCoins(gender)
                        }
                    }
                }

                override fun buyFailed(reason: String) {
                }
            })
    }

    /**
     * Loads regions and fills the adapter once. A non-empty server list is used as given; an empty
     * list or an error falls back to the cached AccountManager.areaList, and nothing is added if
     * that is null too. The subscription's Disposable is handed to the base class's
     * compositeDisposable.
     */
    fun getAreaList() {
        ApiProvider.loadAreaList(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable?.add(d)
            }

            override fun onNext(any: Any) {
               handleAreaList(any as List<String>)
            }

            private fun handleAreaList(areaList: List<String>) {
                if (areaList.isNotEmpty()){
                    // indexOf returns -1 when selectedArea is not in the list, e.g. selectedArea
                    // "X" with list ["A","B"] gives -1.
                    mAdapter.setLocation(
                        areaList.indexOf(
                            CommonConfig.AccountManager.getInstance().selectedArea
                        )
                    )
                    // addData appends rather than replaces, so a second getAreaList call would
                    // list every region twice.
                    mAdapter.addData(areaList.map { TagList(showName = it) })
                } else {
                    // On this path the index is null when the cached list itself is null.
                    mAdapter.setLocation(
                        CommonConfig.AccountManager.getInstance().areaList?.indexOf(
                            CommonConfig.AccountManager.getInstance().selectedArea
                        )
                    )
                    CommonConfig.AccountManager.getInstance().areaList?.let {
                        mAdapter.addData(it.map { area -> TagList(showName = area) })
                    }
                }
            }

            override fun onError(e: Throwable) {
                mAdapter.setLocation(
                    CommonConfig.AccountManager.getInstance().areaList?.indexOf(
                        CommonConfig.AccountManager.getInstance().selectedArea
                    )
                )
                CommonConfig.AccountManager.getInstance().areaList?.let {
                    mAdapter.addData(it.map { area -> TagList(showName = area) })
                }
            }

            override fun onComplete() {
            }

        })
    }

    /**
     * Lays the region chips out in wrapping rows from the start edge. A tap without the
     * unlimited-match privilege opens the VIP purchase (type 0) with empty callbacks; with it, the
     * tapped row becomes selectedArea, is highlighted and is reported.
     */
    fun initRecyclerView() {
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        binding?.areaRecyclerView?.layoutManager = flexboxLayoutManager
        binding?.areaRecyclerView?.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (!PayUtils.hasPrivilege(VipPrivilegeKeys.getUnlimitedMatch())) {
                val btnStr = resources.getString(R.string.Buy_Vip_And_Coins_tv30)
                val notEnoughStr = resources.getString(R.string.Buy_Vip_And_Coins_tv32)
                val notEnoughBtStr = resources.getString(R.string.Buy_Vip_And_Coins_tv33)
                val buyLabelStr = resources.getString(R.string.Buy_Vip_And_Coins_tv32)
                showBuyVipAndCoins(
                    false,
                    0,
                    0,
                    btnStr,
                    notEnoughStr,
                    notEnoughBtStr,
                    "unlock_area",
                    "",
                    "",
                    "",
                    buyLabelStr, "vip",
                    object : ViewUtils.ClickCallBack {
                        override fun enoughClick(type: Int) {
                        }
                    },
                    object : BillingRepository.BuyCallBack {
                        override fun buySuccess(type: Int) {
                        }

                        override fun buyFailed(reason: String) {
                        }
                    }
                )
            } else {
                // Stores the display name, not the index, so getAreaList can find the highlighted
                // row again by indexOf.
                CommonConfig.AccountManager.getInstance().selectedArea = mAdapter.data[position].showName
                mAdapter.setLocation(position)
                // Redraws all rows because the previously highlighted position isn't tracked here.
                mAdapter.notifyDataSetChanged()
                val params = JSONObject()
                try {
                    params.put(
                        LogKeys.getValueKey(),
                        CommonConfig.AccountManager.getInstance().selectedArea.toString()
                    )
                   params.put(LogKeys.typeKey(), "BUTTON")
                   params.put(LogKeys.actionKey(), "SELECT")
                    params.put("page_url","connecting")
                   // The JSON puts are wrapped together, so a JSONException skips the report but
                   // leaves the selection in place.
                   UiLogHandler.getInstance().reportTask(Tasks.AREA_POP,params)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilterBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // 加载广告
        if (AdManager.isConfigAvailable()) {
            AdManager.loadBanner(BannerAdKeys.getHighBannerAd())

            // A ViewStub has a parent only until it is inflated; inflate() swaps in the banner
            // layout and returns its root, which is then bound.
            if (binding?.addBanner?.parent != null) {
                admobView = AdmobBannerBinding.bind(
                    binding?.addBanner?.inflate()!!
                )
            }

            // Attaches the banner requested just above, using the same key.
            admobView?.bannerAdContainer?.let {
                AdManager.attachBannerToContainer(
                    it,
                    BannerAdKeys.getHighBannerAd()
                )
            }
        }

        StatusBarHelper.setStatusBarColor(this, Color.WHITE, 0)
        StatusBarHelper.setStatusBarMode(this)
        initView()
        initRecyclerView()
        getAreaList()
    }

    /**
     * Releases the banner under the same key and the same config check used when it was loaded.
     */
    override fun onDestroy() {
        if (AdManager.isConfigAvailable()) {
            AdManager.destroyBanner(BannerAdKeys.getHighBannerAd())
        }
        super.onDestroy()
    }


    /**
     * Refreshes the coin count each time the screen returns to the front, e.g. after buying coins
     * in AddActivity.
     */
    override fun onResume() {
        super.onResume()
        binding?.coinNum?.text = CommonConfig.AccountManager.getInstance().coins.toString()
    }

    /**
     * Shows coinPrice with two leading spaces on both gender prices and highlights the stored
     * choice; a choseType other than the three handled values leaves the backgrounds as the layout
     * defines them. It then wires the buttons.
     */
    fun initView() {
        binding?.malePrice?.text = "  ${CommonConfig.AccountManager.getInstance().coinPrice}"
        binding?.femalePrice?.text = "  ${CommonConfig.AccountManager.getInstance().coinPrice}"

        when (CommonConfig.AccountManager.getInstance().choseType) {
            "male" -> {
                binding?.femaleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                binding?.maleLayout?.setBackgroundResource(R.drawable.filter_sex_select_bg)
                binding?.bothLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
            }

            "female" -> {
                binding?.femaleLayout?.setBackgroundResource(R.drawable.filter_sex_select_bg)
                binding?.maleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                binding?.bothLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
            }

            "both" -> {
                binding?.femaleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                binding?.maleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                binding?.bothLayout?.setBackgroundResource(R.drawable.filter_sex_select_bg)
            }
        }
        binding?.ivClose?.singleClick {
            finish()
        }
        // Confirm returns RESULT_CODE with no data; the close button finishes without setResult,
        // so the caller receives RESULT_CANCELED.
        binding?.ivConfirm?.singleClick {
            setResult(RESULT_CODE)
            finish()
        }
        // Sets the reporter's page names before opening the coin shop so the visit is attributed
        // to the current pages.
        binding?.purchase?.singleClick {
            SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
            SensorLogReporter.setFirstPageName(UserSession.getUserPage())
            startActivity(Intent(this, AddActivity::class.java))
        }

        // Continues only when female isn't already stored and coins >= coinPrice; otherwise, e.g.
        // 50 coins against a price of 100, or tapping the current choice, it falls to
        // buyCoins("female").
        binding?.femaleLayout?.singleClick {
            currentChoseType = "female"
            if (CommonConfig.AccountManager.getInstance().choseType != currentChoseType && CommonConfig.AccountManager.getInstance().coins >= CommonConfig.AccountManager.getInstance().coinPrice) {
                binding?.femaleLayout?.setBackgroundResource(R.drawable.filter_sex_select_bg)
                binding?.maleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                binding?.bothLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                CommonConfig.AccountManager.getInstance().choseType = currentChoseType
                // Runs after choseType is written; it deducts only if no gender filter has been
                // paid for yet.
                consumeGenderFilter()
                val params = JSONObject()
                try {
                    params.put(LogKeys.typeKey(), "BUTTON")
                    params.put(LogKeys.getValueKey(), CommonConfig.AccountManager.getInstance().choseType)
                    params.put(LogKeys.actionKey(), "SELECT")
                    params.put("task_name","gender_perderences")
                    params.put("page_url","Match")
                    params.put("page_url_parameter","title=video_chat")
                    UiLogHandler.getInstance().reportClick(params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                buyCoins("female")
            }
        }
        binding?.maleLayout?.singleClick {
            currentChoseType = "male"
            // Same rule as the female branch: a different stored choice and coins at least
            // coinPrice.
            if (CommonConfig.AccountManager.getInstance().choseType != currentChoseType && CommonConfig.AccountManager.getInstance().coins >= CommonConfig.AccountManager.getInstance().coinPrice) {
                binding?.femaleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                binding?.maleLayout?.setBackgroundResource(R.drawable.filter_sex_select_bg)
                binding?.bothLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
                CommonConfig.AccountManager.getInstance().choseType = currentChoseType
                consumeGenderFilter()
                val params = JSONObject()
                try {
                    params.put(LogKeys.typeKey(), "BUTTON")
                    params.put(LogKeys.getValueKey(), currentChoseType)
                    params.put(LogKeys.actionKey(), "SELECT")
                    params.put("task_name","gender_perderences")
                    params.put("page_url","Match")
                    params.put("page_url_parameter","title=video_chat")
                    UiLogHandler.getInstance().reportClick(params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                buyCoins("male")
            }
        }
        // Choosing both needs no coin check and never charges; it always selects, stores and logs.
        binding?.bothLayout?.singleClick {
            binding?.femaleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
            binding?.maleLayout?.setBackgroundResource(R.drawable.filter_sex_normal_bg)
            binding?.bothLayout?.setBackgroundResource(R.drawable.filter_sex_select_bg)
            currentChoseType = "both"
            CommonConfig.AccountManager.getInstance().choseType = currentChoseType
            val params = JSONObject()
            try {
                params.put(LogKeys.typeKey(), "BUTTON")
                params.put(LogKeys.getValueKey(), CommonConfig.AccountManager.getInstance().choseType)
                params.put(LogKeys.actionKey(), "SELECT")
                params.put("task_name","gender_perderences")
                params.put("page_url","Match")
                params.put("page_url_parameter","title=video_chat")
                UiLogHandler.getInstance().reportClick(params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Shows the purchase UI for a locked feature. Type 0 opens AddVipActivity, passing the
     * unlimited-match key and buyReason, and neither callback is called on that path. Any other
     * type builds a popup through ViewUtils.showBuyPopup, which is shown at the bottom of the
     * window 300 ms later.
     */
    fun showBuyVipAndCoins(
        isBoost: Boolean,
        type: Int,
        index: Int,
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
        buyCallBack: BillingRepository.BuyCallBack
    ) {
        // Both branches of the inner if test the same thing, so whatever isBoost is, nothing
        // happens once the activity is finishing or destroyed.
        if ((if (isBoost) !this.isFinishing && !this.isDestroyed else !this.isFinishing && !this.isDestroyed)) {
            if (type == 0) {
                SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
                SensorLogReporter.setFirstPageName(UserSession.getPageName())
                val intent = Intent(this, AddVipActivity::class.java)
                intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getUnlimitedMatch())
                intent.putExtra("PARAMS_ARG1", buyReason)
                startActivity(intent)
            } else {
                buyCoinPopup = ViewUtils.showBuyPopup(
                    this,
                    "view_play", type,
                    index, buyType, clickCallBack,
                    object : ViewUtils.PopDismissListener {
                        // Clears the reference so a later delayed show finds no popup, then calls
                        // the base class's resetWindow.
                        override fun onDismiss() {
                            buyCoinPopup = null
                            resetWindow()
                        }
                    }, buyCallBack, btnStr, notEnoughStr, notEnoughBtStr, buyReason, author_id, girlIconUrl,
                    checkBoxStr, buyLabelStr, -1
                )
            }

            try {
                if (!this.isFinishing && !this.isDestroyed
                    && this.supportFragmentManager != null &&
                    !this.isFinishing && !this.isDestroyed
                ) {
                    // Liveness is checked again inside the delayed task because the activity may
                    // finish during the 300 ms wait; after a type 0 call buyCoinPopup is normally
                    // null, so nothing is shown.
                    ThreadUtil.runOnMainThreadDelayed(Runnable {
                        if (!this.isFinishing && !this.isDestroyed) {
                            buyCoinPopup?.showAtLocation(window?.decorView, Gravity.BOTTOM, 0, 0)
                        }
                    }, 300)
                }
            } catch (e: Throwable) {
            }
        }
    }

    companion object {
        const val REUQEST_CODE = 10001
        /**
         * Sent by the confirm button as the result code.
         */
        const val RESULT_CODE = 10002
    }
}
