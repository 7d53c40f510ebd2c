/*
 * Shows a list of coin products in a popup, lets the user pick one and sends the pick over RxBus.
 * onViewCreated loads products through getProducts, drops those priced below the productMinPrice
 * argument, builds a CoinProductAdapter over the rest and preselects the default item. A tap
 * selects the item directly, or, for an item with guide data and at most once per guide interval,
 * opens a recommendation popup whose two actions select either the tapped product or the
 * recommended one. Each selection moves the adapter position and posts BUY_COINS_SELECT_ITEM with
 * the chosen SkuModel. Main-thread RxBus subscribers refresh prices, reload products, change the
 * selection or remove the special item.
 */
package com.example.coin.ui.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AppManager
import com.example.config.BillingRepository
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.DensityUtils
import com.example.config.PayUtils
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.CoinProductAdapter
import com.example.config.databinding.FragmentPopCoinBinding
import com.example.config.model.SkuModel
import com.example.config.view.SpaceItemDecoration
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import me.jessyan.autosize.utils.AutoSizeUtils

class PopCoinFragmentNew : BasePayFragment() {
    init {
        // PAGE is inherited from BasePayFragment; this value is also handed to CoinProductAdapter
        // as its page name in onViewCreated.
        PAGE = "pop_coin"
    }

    private var _binding: FragmentPopCoinBinding? = null
    private val binding get() = _binding
    val TAG = "PopCoinFragmentNew"

    var adapter: CoinProductAdapter? = null
    var coinProducts: List<SkuModel>? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPopCoinBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; the safe call skips this when no view was ever created and
        // so no adapter exists.
        adapter?.releaseCountDown()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var index = arguments?.getInt("index", 0)
        var girlIconUrl = arguments?.getString("girlIconUrl", "")
        // With no arguments, or no value under this key, the minimum falls back to 0.0, so every
        // product with a non-negative price is kept.
        var productMinPrice = arguments?.getDouble("productMinPrice", 0.0) ?: 0.0

        getProducts()
        // The click handlers below index this list by adapter position, so it must keep the same
        // order as the copy given to the adapter.
        val coinProductsCopy = ArrayList(coinProducts!!.filter { it.price >= productMinPrice })


        // The adapter gets its own ArrayList holding the same SkuModel objects, separate from
        // coinProductsCopy; the 2 and PAGE are passed through unchanged.
        adapter = CoinProductAdapter(2, ArrayList(coinProductsCopy), PAGE).apply {
            setOnItemClick(object : CoinProductAdapter.ItemClickListener {

                private fun selectRecommendedItem(
                    coinProducts: ArrayList<SkuModel>,
                    it: SkuModel,
                    objRef: PopCoinFragmentNew,
                ) {

                    // Scans every product for the id named by the tapped item's
                    // guideData.recProductId; if none matches, nothing is selected or posted.
                    for ((index, model) in coinProducts.withIndex()) {
                        if (model.id == it.guideData?.recProductId) {

                            objRef?.adapter?.setPosition(index)
                            RxBus.get().post("BUY_COINS_SELECT_ITEM", model)
                            objRef.buyListener
                        }
                    }

                }

                private fun selectItemAt(
                    objRef: PopCoinFragmentNew,
                    position: Int,
                    coinProductsCopy: ArrayList<SkuModel>,
                ) {
                    objRef?.adapter?.setPosition(position)
                    RxBus.get()
                        .post(
                            "BUY_COINS_SELECT_ITEM",
                            coinProductsCopy[position]
                        )
                    objRef.buyListener
                }

                override fun onItemClick(
                    it: SkuModel,
                    position: Int
                ) {
                    if (it?.guideData != null) {

                        // Elapsed time in whole seconds, compared with the guide interval as
                        // seconds; e.g. a last guide 100 s ago against an interval of 60 shows the
                        // popup, against 300 selects normally.
                        var currTimeDif =
                            (System.currentTimeMillis() - CommonConfig.getInstance().getLastCoinsGuideTime()) / 1000

                        if ((currTimeDif > CommonConfig.getInstance().getCoinsGuideInterval())) {
                            // The time is stored before the popup opens, so further taps within
                            // the interval skip the popup and select directly.
                            CommonConfig.getInstance().setLastCoinsGuideTime(System.currentTimeMillis())

                            this@PopCoinFragmentNew.context?.let { context ->
                                PopuWindowsHint.showCoinsRecommendationPop(
                                    context, it.guideData,
                                    {

                                        selectItemAt(this@PopCoinFragmentNew, position, coinProductsCopy)

                                    }, {

                                        selectRecommendedItem(coinProductsCopy, it, this@PopCoinFragmentNew)

                                    }
                                )
                            }
                            // Returns without selecting, leaving the selection to whichever popup
                            // action the user picks.
                            return
                        }
                    }


                    this@PopCoinFragmentNew.adapter?.setPosition(position)
                    RxBus.get()
                        .post("BUY_COINS_SELECT_ITEM", coinProductsCopy[position])
                    this@PopCoinFragmentNew.buyListener
                }
            })
        }
        binding?.coinListPop?.adapter = adapter
        binding?.coinListPop?.addItemDecoration(
            SpaceItemDecoration(
                0,
                (AutoSizeUtils.dp2px(AppManager.appContext, 3.5f))
            )
        )
        binding?.coinListPop?.layoutManager = object : LinearLayoutManager(context) {}

        // Defaults to the first product; because the loop never breaks, the last product with
        // ifDefault set wins.
        var index2 = 0
        var coin = coinProductsCopy[0]
        for ((i, c) in coinProductsCopy.withIndex()) {
            if (c.ifDefault) {
                coin = c
                index2 = i
            }
        }
        RxBus.get().post("BUY_COINS_SELECT_ITEM", coin)
        // The index goes through a string because setChoose also serves as the POP_PAGE_INDEX
        // subscriber, which receives strings.
        setChoose(index2.toString())
    }

    // Posts the popup height needed for the list: at most four rows plus spacing
    fun setHeightPop(coinProductsCopy: ArrayList<SkuModel>) {
        var heightCoinPop = 0
        // Only the first four rows count once the list is longer, plus 20 dp of padding; e.g. five
        // plain short rows give 4 × 54 + 20 = 236 dp, while three rows of vip, short and tall give
        // 103 + 54 + 77 = 234 dp with no padding.
        if (coinProductsCopy.size > 4) {
            for (i in 0..3) {
                heightCoinPop += if (coinProductsCopy[i].type == PurchaseSourceKeys.vip) {
                    DensityUtils.dpToPx(103f)
                } else {
                    if (coinProductsCopy[i].extraCoinsCard != null || coinProductsCopy[i].extraVipCard != null) {
                        DensityUtils.dpToPx(97f)
                    } else {
                        // A special row gets the taller height only while its expireTime is still
                        // in the future.
                        if ((coinProductsCopy[i].ifSpecial && coinProductsCopy[i].expireTime > System.currentTimeMillis())) {
                            DensityUtils.dpToPx(97f)
                        } else {
                            if (!PayUtils.isTallItem(coinProductsCopy[i])) {
                                DensityUtils.dpToPx(54f)
                            } else {
                                DensityUtils.dpToPx(77f)
                            }
                        }
                    }
                }
            }
            heightCoinPop += DensityUtils.dpToPx(20f)
        } else {
            for (model in coinProductsCopy) {
                heightCoinPop += if (model.type == PurchaseSourceKeys.vip) {
                    DensityUtils.dpToPx(103f)
                } else {
                    if (model.extraCoinsCard != null || model.extraVipCard != null) {
                        DensityUtils.dpToPx(97f)
                    } else {
                        if ((model.ifSpecial && model.expireTime > System.currentTimeMillis())) {
                            DensityUtils.dpToPx(97f)
                        } else {
                            if (!PayUtils.isTallItem(model)) {
                                DensityUtils.dpToPx(54f)
                            } else {
                                DensityUtils.dpToPx(77f)
                            }
                        }
                    }
                }
            }
        }
        RxBus.get().post("POPUP_EASY_NEW_HEIGHT", heightCoinPop.toString())
    }

    private fun showSpecialView(coinProductsCopy: ArrayList<SkuModel>) {
        PayUtils.removeSpecialSku(coinProductsCopy)
    }

    private fun getProducts() {
        // Sources are tried in order, each only while the list is still null or empty:
        // PayUtils.coinSkus, then the chat products' Coins, then the list stored under
        // coinProductsKey in MMKV, then the billing SKU cache. If all are empty, coinProducts
        // keeps whatever PayUtils.coinSkus held.
        coinProducts = PayUtils.coinSkus
        if ((coinProducts.isNullOrEmpty() && CommonConfig.getInstance().getChatProducts() != null
                    && !CommonConfig.getInstance().getChatProducts()?.Coins.isNullOrEmpty())
        ) {
            CommonConfig.getInstance().getChatProducts()?.Coins?.let { coinProducts = it }
            return
        }
        if ((coinProducts.isNullOrEmpty())
        ) {
            val models: List<SkuModel>? =
                MmkvPreferences.getDefault()
                    .getList(
                        PrefKeys.coinProductsKey(),
                        SkuModel::class.java
                    )
            if (!models.isNullOrEmpty()) {
                coinProducts = MmkvPreferences.getDefault()
                    .getList(PrefKeys.coinProductsKey(), SkuModel::class.java)
                return
            }
        }
        if (coinProducts.isNullOrEmpty()) {
            if (!BillingRepository.SkuCache.coinList.isNullOrEmpty()
            ) {
                coinProducts = BillingRepository.SkuCache.coinList
            }
        }
    }

    @Subscribe(
        tags = [Tag("GP_COINS_PRICE_UPDATE")],
        thread = EventThread.MAIN_THREAD
    )
    /**
     * The string argument is ignored; a full redraw lets the rows show updated prices.
     */
    fun coinsPriceUpdate(action: String) {
        DebugLogger.info(TAG, "coinsPriceUpdate")
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(
        tags = [Tag("PRODUCT_UPDATE"), Tag("ADMIN_NOTIFY_UDID_CHANGE")],
        thread = EventThread.MAIN_THREAD
    )
    fun refreshProducts(args: String?) {
        DebugLogger.info(TAG, "refreshProducts")
        getProducts()
        // The adapter receives a fresh copy of the whole reloaded list, without the
        // productMinPrice filter applied in onViewCreated.
        adapter?.updateProducts(ArrayList(coinProducts!!))
    }

    fun getSelectedCoin(): SkuModel? {
        return adapter?.getChosenSku()
    }

    @Subscribe(
        tags = [Tag("POP_PAGE_INDEX")],
        thread = EventThread.MAIN_THREAD
    )
    fun setChoose(index: String) {
        // toInt throws NumberFormatException if the posted string is not a plain integer.
        adapter?.setPosition(index.toInt())
    }

    @Subscribe(
        tags = [Tag("HAS_BUY_SPECIAL")],
        thread = EventThread.MAIN_THREAD
    )
    fun updateSpecial(ignore: String) {
        // The argument is ignored; removing the special item is left entirely to the adapter.
        adapter?.removeSpecial()
    }

    var buyListener: ViewUtils.BuyClickListener?
        get() = null
        set(value) {}

    fun setClickListener(buyClickListener: ViewUtils.BuyClickListener?) {
    }

    companion object {}

    override fun showError() {
    }
}
