/*
 * Shows a vertical list of coin SKUs in a pay popup and reports taps to a SkuClickListener.
 * onViewCreated takes products from the first non-empty source: the chat products config, then the
 * MMKV-cached list, then BillingRepository's SKU cache. It binds them to a CoinProductAdapter and
 * preselects the item flagged ifDefault. The RxBus handlers setChoose and updateSpecial let other
 * code change the selection or drop the special item. The adapter's countdown is released in
 * onDestroy.
 */
package com.example.coin.ui.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.AppContextHolder
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.CoinProductAdapter
import com.example.config.databinding.FragmentPopCoinBinding
import com.example.config.model.SkuModel
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.SpaceItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import constants.MmkvPreferencesKeys
import me.jessyan.autosize.utils.AutoSizeUtils

@StabilityInferred(parameters = 0)
class PopCoinFragment : BasePayFragment() {

    interface PopCoinListener

    init {
        // PAGE is set at construction so it is ready when it is passed to CoinProductAdapter as
        // the page name.
        PAGE = "pop_coin"
    }

    private var _binding: FragmentPopCoinBinding? = null
    private val binding get() = _binding

    var adapter: CoinProductAdapter? = null
    var coinProducts: List<SkuModel>? = null
    var buyListener: BuyEasyPopupNew.SkuClickListener? = null
    /**
     * Read live from the adapter, so it is null until onViewCreated builds the adapter, and stays
     * null when no product source had data.
     */
    val selectedCoin: SkuModel?
        get() = adapter?.getChosenSku()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPopCoinBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is released when the fragment is destroyed, not when its view is
        // destroyed.
        adapter?.releaseCountDown()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 获取参数（如果需要使用）
        val index = arguments?.getInt("index", 0) ?: 0
        val girlIconUrl = arguments?.getString("girlIconUrl", "") ?: ""
        val isShowGirlBlur = arguments?.getBoolean("isShowGirlBlur", false) ?: false
        
        // Fetch coin products
        if (CommonConfig.getInstance().getChatProducts() != null &&
            !CommonConfig.getInstance().getChatProducts()?.Coins.isNullOrEmpty()) {
            // Config coins take precedence, and are used only when non-null and non-empty.
            CommonConfig.getInstance().getChatProducts()?.Coins?.let { coinProducts = it }
        } else if (MmkvPreferences.getDefault().getList(MmkvPreferencesKeys.getSKU_USER_COIN(), SkuModel::class.java)?.isNotEmpty() == true) {
            // The cached list is read a second time here to assign it, after the check above found
            // it non-empty.
            coinProducts = MmkvPreferences.getDefault().getList(MmkvPreferencesKeys.getSKU_USER_COIN(), SkuModel::class.java)
        } else if (!BillingRepository.SkuCache.coinList.isNullOrEmpty()) {
            // If all three sources are empty, coinProducts stays null and the list is never set
            // up.
            coinProducts = BillingRepository.SkuCache.coinList
        }

        // The adapter receives its own ArrayList copy of coinList.
        coinProducts?.let { coinList ->
            adapter = CoinProductAdapter(2, ArrayList(coinList), PAGE).apply {
                setOnItemClick(object : CoinProductAdapter.ItemClickListener {
                    // A tap first moves the adapter's selection, then forwards the tapped SKU from
                    // coinList to buyListener with the fixed first argument 1.
                    override fun onItemClick(coinModel: SkuModel, position: Int) {
                        // Update selected position
                        adapter?.setPosition(position)
                        // Notify listener about coin selection
                        buyListener?.onSkuClick(1, coinList[position])
                    }
                })
            }
            
            binding?.coinListPop?.adapter = adapter
            
            // 添加项目间距装饰器
            binding?.coinListPop?.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(
                        AppContextHolder.appContext,
                        3.5f
                    )
                )
            )
            
            // 设置自定义布局管理器
            binding?.coinListPop?.layoutManager = object : LinearLayoutManager(context) {}

            // Set default selection
            var defaultIndex = 0
            // The last flagged item wins. With flags at indices 1 and 3, defaultIndex is 3. With
            // no flags it stays 0.
            coinList.forEachIndexed { index, coin ->
                if (coin.ifDefault) {
                    defaultIndex = index
                }
            }
            // The index is passed as a String because setChoose doubles as a bus handler whose
            // payload is a String.
            setChoose(defaultIndex.toString())
        }
    }

    /**
     * Handles POP_PAGE_INDEX events on the main thread. toInt throws NumberFormatException for a
     * non-numeric payload, and nothing happens while the adapter is null.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("POP_PAGE_INDEX")])
    fun setChoose(index: String) {
        adapter?.setPosition(index.toInt())
    }

    fun setGirlIcon(iconUrl: String) {
    }

    fun setClickListener(buyClickListener: BuyEasyPopupNew.SkuClickListener) {
        this.buyListener = buyClickListener
    }

    /**
     * Handles HAS_BUY_SPECIAL on the main thread and ignores the payload string. It only asks the
     * adapter to remove its special entry.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("HAS_BUY_SPECIAL")])
    fun updateSpecial(ignore: String) {
        adapter?.removeSpecial()
    }

    override fun showError() {
    }

    companion object {
        /**
         * 创建PopCoinFragment实例
         */
        fun create(
            index: Int, 
            girlIconUrl: String, 
            isShowGirlBlur: Boolean
        ): PopCoinFragment {
            // The literal keys here must match the ones onViewCreated reads.
            val fragment = PopCoinFragment()
            val args = Bundle().apply {
                putInt("index", index)
                putString("girlIconUrl", girlIconUrl)
                putBoolean("isShowGirlBlur", isShowGirlBlur)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
