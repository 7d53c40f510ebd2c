/*
 * Shows a VIP purchase pop-up page: an auto-playing banner of two images above up to three product
 * cards, which are filled from a product list. onViewCreated reads the subscription flag from the
 * arguments and starts the banner. It then has loadVipProducts choose between the subscription
 * list and the plain VIP list, renders the first three items with updateVipViewData, and picks a
 * default card. Card clicks and the initial default post the chosen SkuModel on RxBus under
 * BUY_VIP_SELECT_ITEM and store it in selectedVip. RxBus subscribers refresh prices, reload the
 * list after a purchase or product update, and move the highlight, while lifecycle callbacks start
 * and stop banner autoplay and drop the binding when the view goes away.
 */
package com.example.coin.ui.add

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.constants.PrefKeys
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.MmkvPreferences
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.AppLogger
import com.example.config.ImageLoader2
import com.example.config.singleClick
import com.example.config.base.fragment.BasePayFragment
import com.example.config.databinding.FragmentPopVipBinding
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.youth.banner.loader.ImageLoader
import org.jetbrains.anko.backgroundDrawable

class PopVipFragmentNew : BasePayFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Every later access goes through the
     * nullable binding getter with ?., so calls made after the view is gone do nothing to the UI.
     */
    private var _binding: FragmentPopVipBinding? = null
    private val binding get() = _binding
    /**
     * Product list currently shown. Only indexes 0 to 2 reach the three cards, and the click
     * handlers index into it directly.
     */
    private var vipProducts: List<SkuModel>? = null
    /**
     * Item most recently chosen, either by a click or as the default in onViewCreated; it is read
     * through getSelectedVip and getSelVip.
     */
    private var selectedVip: SkuModel? = null
    private var isSubscriptionSupported = false
    private var buyListener: ViewUtils.BuyClickListener? = null
    /**
     * Becomes true when loadVipProducts decides to show subscription items. The two price-update
     * subscribers use it so that each reacts only to its own kind of price event.
     */
    private var showSubs = false

    private val TAG = "PopVipFragmentNew"


    /**
     * Inflates the binding, keeps it in _binding and returns its root. The !! cannot fail here
     * because _binding was assigned on the line before.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentPopVipBinding.inflate(inflater, container, false).let{
        _binding = it
        binding!!.root
    }


    override fun onDestroy() {
        super.onDestroy()
        // The banner is released when the view is destroyed, after autoplay has already
        // stopped in onStop.
        binding?.banner?.releaseBanner()
    }

    /**
     * Releases the banner while the binding still exists, then clears the binding before the
     * superclass call, so no view reference outlives the view.
     */
    override fun onDestroyView() {
        binding?.banner?.releaseBanner()
        _binding = null
        super.onDestroyView()
    }

    /**
     * Autoplay runs only between onResume and onStop; onStop halts it again.
     */
    override fun onResume() {
        super.onResume()
        binding?.banner?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        binding?.banner?.stopAutoPlay()
    }
   /**
    * Banner image loader that passes each path to ImageLoader2.requestManager for the given
    * context and loads it into the ImageView. The loader built inline in onViewCreated does the
    * same thing.
    */
   open class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
            ImageLoader2.requestManager(context).load(path).into(imageView)
        }
    }

    /**
     * Returns subscription items from the first source whose non-empty check passes: config
     * chatProducts.SUB_VIP first, then the MMKV store, then BillingRepository.SkuCache, and an
     * empty list if none pass. The first branch copies SUB_VIP into a new ArrayList, so changes to
     * the returned list don't reach the config.
     */
    fun getSubsVipList(): List<SkuModel> {
        return if (CommonConfig.getInstance().chatProducts != null && !CommonConfig.getInstance().chatProducts?.SUB_VIP.isNullOrEmpty()
        ) {
            CommonConfig.getInstance().chatProducts?.SUB_VIP?.let { ArrayList(it) } ?: arrayListOf()
        } else if (!MmkvPreferences.getDefault().getList(PrefKeys.subVipKey, SkuModel::class.java).isNullOrEmpty()) {
            MmkvPreferences.getDefault().getList(PrefKeys.vipKey, SkuModel::class.java)?.let { ArrayList(it) } ?: arrayListOf()
        } else if (BillingRepository.SkuCache.subVipList.isNullOrEmpty().not()) {
            BillingRepository.SkuCache.vipList
        } else  arrayListOf()
    }

    /**
     * Same three-step fallback for plain VIP items: chatProducts.VIP from config, then a copy of
     * the list stored in MMKV under vipKey, then BillingRepository.SkuCache.vipList, else a new
     * empty list. Because of this order, a non-empty config list always wins over stored or cached
     * data.
     */
    fun getVipList(): List<SkuModel> {
        return if (CommonConfig.getInstance().chatProducts != null && !CommonConfig.getInstance().chatProducts?.VIP.isNullOrEmpty()
        ) {
            CommonConfig.getInstance().chatProducts?.VIP as ArrayList<SkuModel>
        } else if (!MmkvPreferences.getDefault().getList(PrefKeys.vipKey, SkuModel::class.java).isNullOrEmpty()) {
            MmkvPreferences.getDefault().getList(PrefKeys.vipKey, SkuModel::class.java)?.let { ArrayList(it) } ?: arrayListOf()
        } else if (BillingRepository.SkuCache.vipList.isNullOrEmpty().not()) {
            BillingRepository.SkuCache.vipList
        } else  arrayListOf()
    }

    /**
     * The subscription flag read from the arguments replaces any value given earlier through
     * setSubscriptionSupported, and it falls back to false when there are no arguments. It must be
     * set before loadVipProducts runs, because that method reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getInt("index", 0)?:0
        // 获取是否支持订阅支持
        isSubscriptionSupported = arguments?.getBoolean(Subs_Supported_Flag) ?: false

        // Two local drawables feed the banner, and the loader passes each resource id to
        // ImageLoader2. The banner flips every 1800 ms once start is called, after the images and
        // loader are set.
        val images = arrayListOf(
            R.drawable.vipbanner_1,
            R.drawable.vipbanner_2
        )
        binding?.let {
            it.banner.setImageLoader(object : ImageLoader() {
                override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
                    ImageLoader2.requestManager(context).load(path).into(imageView)
                }
            })
            it.banner.setImages(images)
            it.banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            it.banner.setDelayTime(1800)
            it.banner.start()
        }
        // loadVipProducts must run before the cards are built, since everything below reads
        // vipProducts.
        loadVipProducts()
        vipProducts?.apply {
            updateVipViewData(this)

            // Each card click highlights its card, posts the item on RxBus and stores it. The
            // handlers index vipProducts at click time, so they see whatever list is current then,
            // including one set later by refreshProducts.
            binding?.buy1?.singleClick {
                setChoose(0)
                RxBus.get().post("BUY_VIP_SELECT_ITEM",vipProducts!![0])
                selectedVip = vipProducts!![0]
            }

            binding?.buy2?.singleClick {
                setChoose(1)
                RxBus.get().post("BUY_VIP_SELECT_ITEM",vipProducts!![1])
                selectedVip = vipProducts!![1]
            }

            binding?.buy3?.singleClick {
                setChoose(2)
                RxBus.get().post("BUY_VIP_SELECT_ITEM",vipProducts!![2])
                selectedVip = vipProducts!![2]
            }
            // Picks the default card. It starts at index 0 and takes the last item whose ifDefault
            // is set, since the loop keeps overwriting. For [a, b(ifDefault), c(ifDefault)] it
            // posts c and highlights index 2; with no flagged item it posts a and highlights 0. A
            // flagged item past index 2 is posted and stored, but setChoose has no case for its
            // index, so no card changes.
            if (this.size > 0) {
                var defaultIndex = 0
                var selectVip = ArrayList(this)[defaultIndex]
                this.forEachIndexed { index, sk ->
                    if (sk.ifDefault){
                        defaultIndex = index
                        selectVip = sk
                    }
                }
                RxBus.get().post("BUY_VIP_SELECT_ITEM",selectVip)
                if (defaultIndex < this.size){
                    selectedVip = this[defaultIndex]
                    setChoose(defaultIndex)
                }

            }
        }
    }

    /**
     * Fills card slots 1 to 3 from sku[0..2], and a slot with no item has its buy view set
     * INVISIBLE, which keeps its space in the layout. Null input leaves the views untouched. Each
     * card's badge checks discount first, then bestOffer, then mostHot: an item with discount 30
     * and bestOffer true shows "30% Off". The original-price row and its line appear only when
     * PayUtils.hasOriginalPrice is true. The extra-coins label appears only for a positive
     * extraCoins; for example, 50 shows "+50 Coins".
     */
    @SuppressLint("SetTextI18n")
    fun updateVipViewData(sku: List<SkuModel>?) {
        if (sku == null) return
        PayUtils.removeSpecialSku(ArrayList(sku))
        sku.size.let {
            if (it > 0) {
                val element = sku[0]
                when {
                    // 如果有折扣信息 .
                    element.discount > 0 -> {
                        binding?.priceOff1?.visibility = View.VISIBLE
                        binding?.priceOff1?.text = (element.discount).toString() + "% Off"
                    }
                    element.bestOffer -> {
                        binding?.priceOff1?.visibility = View.VISIBLE
                        binding?.priceOff1?.text = resources.getString(R.string.fragment_pop_vip_tv3)
                    }
                    element.mostHot -> {
                        binding?.priceOff1?.visibility = View.VISIBLE
                        binding?.priceOff1?.text = resources.getString(R.string.fragment_pop_vip_tv4)
                    }
                    else -> binding?.priceOff1?.visibility = View.INVISIBLE
                }
                if (PayUtils.hasOriginalPrice(element)) {
                    binding?.oriPriceLayout1?.visibility = View.VISIBLE
                    binding?.oriPrice1?.visibility = View.VISIBLE
                    binding?.oriPrice1?.text =
                        PayUtils.getDiscountedPriceText(element)
                    binding?.line1?.visibility = View.VISIBLE
                } else {
                    binding?.oriPriceLayout1?.visibility = View.GONE
                    binding?.oriPrice1?.visibility = View.GONE
                    binding?.line1?.visibility = View.GONE
                }

                binding?.time1?.text = element.title
                if (element.extraCoins > 0) {
                    binding?.extraCoins1?.visibility = View.VISIBLE
                    val giftCoins = element.extraCoins
                    binding?.extraCoins1?.text = "+$giftCoins Coins"
                } else {
                    binding?.extraCoins1?.visibility = View.GONE
                }

                binding?.price1?.text = PayUtils.getPriceLabel(element)
                binding?.buy1?.visibility = View.VISIBLE
            } else {
                binding?.buy1?.visibility = View.INVISIBLE
            }

            // Card 2 repeats the card 1 steps for sku[1].
            if (sku.size > 1) {
                val element = sku[1]
                when {
                    // 如果有折扣信息 .
                    element.discount > 0 -> {
                        binding?.priceOff2?.visibility = View.VISIBLE
                        binding?.priceOff2?.text = (element.discount).toString() + "% Off"
                    }
                    element.bestOffer -> {
                        binding?.priceOff2?.visibility = View.VISIBLE
                        binding?.priceOff2?.text = resources.getString(R.string.fragment_pop_vip_tv3)
                    }
                    element.mostHot -> {
                        binding?.priceOff2?.visibility = View.VISIBLE
                        binding?.priceOff2?.text = resources.getString(R.string.fragment_pop_vip_tv4)
                    }
                    else -> binding?.priceOff2?.visibility = View.INVISIBLE
                }
                if (PayUtils.hasOriginalPrice(element)) {
                    binding?.oriPriceLayout2?.visibility = View.VISIBLE
                    binding?.oriPrice2?.visibility = View.VISIBLE
                    binding?.oriPrice2?.text =
                        PayUtils.getDiscountedPriceText(element)
                    binding?.line2?.visibility = View.VISIBLE
                } else {
                    binding?.oriPriceLayout2?.visibility = View.GONE
                    binding?.oriPrice2?.visibility = View.GONE
                    binding?.line2?.visibility = View.GONE
                }

                binding?.time2?.text = element.title
                if (element.extraCoins > 0) {
                    binding?.extraCoins2?.visibility = View.VISIBLE
                    val giftCoins = element.extraCoins
                    binding?.extraCoins2?.text = "+$giftCoins Coins"
                } else {
                    binding?.extraCoins2?.visibility = View.GONE
                }
                binding?.price2?.text = PayUtils.getPriceLabel(element)
                binding?.buy2?.visibility = View.VISIBLE
            } else {
                binding?.buy2?.visibility = View.INVISIBLE
            }

            // Card 3 repeats the same steps for sku[2].
            if (sku.size > 2) {
                val element = sku[2]
                when {
                    // 如果有折扣信息 .
                    element.discount > 0 -> {
                        binding?.priceOff3?.visibility = View.VISIBLE
                        binding?.priceOff3?.text = (element.discount).toString() + "% Off"
                    }
                    element.bestOffer -> {
                        binding?.priceOff3?.visibility = View.VISIBLE
                        binding?.priceOff3?.text = resources.getString(R.string.fragment_pop_vip_tv3)
                    }
                    element.mostHot -> {
                        binding?.priceOff3?.visibility = View.VISIBLE
                        binding?.priceOff3?.text = resources.getString(R.string.fragment_pop_vip_tv4)
                    }
                    else -> binding?.priceOff3?.visibility = View.INVISIBLE
                }
                if (PayUtils.hasOriginalPrice(element)) {
                    binding?.oriPriceLayout3?.visibility = View.VISIBLE
                    binding?.oriPrice3?.visibility = View.VISIBLE
                    binding?.oriPrice3?.text =
                        PayUtils.getDiscountedPriceText(element)
                    binding?.line3?.visibility = View.VISIBLE
                } else {
                    binding?.oriPriceLayout3?.visibility = View.GONE
                    binding?.oriPrice3?.visibility = View.GONE
                    binding?.line3?.visibility = View.GONE
                }

                binding?.time3?.text = element.title
                if (element.extraCoins > 0) {
                    binding?.extraCoins3?.visibility = View.VISIBLE
                    val giftCoins = element.extraCoins
                    binding?.extraCoins3?.text = "+$giftCoins Coins"
                } else {
                    binding?.extraCoins3?.visibility = View.GONE
                }
                binding?.price3?.text = PayUtils.getPriceLabel(element)
                binding?.buy3?.visibility = View.VISIBLE
            } else {
                binding?.buy3?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Decides showSubs and fills vipProducts. Subscriptions are shown only when VIP is not hidden
     * in config, subscriptions are supported, and the subsEnabledKey pref is false. This method
     * only ever sets showSubs to true, so the flag stays set until setShowSubs changes it. An
     * empty subscription list falls back to the plain VIP list.
     */
    @SuppressLint("SetTextI18n")
    private fun loadVipProducts() {
        // 是否显示订阅
        val subsUserHidden =
            MmkvPreferences.getDefault().getBoolean(PrefKeys.subsEnabledKey, false)
        if (!CommonConfig.getInstance().isVipHidden && isSubscriptionSupported && !subsUserHidden) {
            showSubs = true
        }
        if (showSubs) {
            // 获取订阅产品列表
            vipProducts = getSubsVipList()
            // 如果产品列表为空，则获取普通VIP产品列表
            if (vipProducts.isNullOrEmpty()) {
                vipProducts = getVipList()
            }
        } else {
            // 如果不显示订阅，则获取普通VIP产品列表
            vipProducts = getVipList()
        }
    }

    override fun showError() {

    }
    fun setSubscriptionSupported(supported: Boolean) {
        isSubscriptionSupported = supported
    }

    /**
     * Gives the chosen card the red outline background and the other two the grey one. Any value
     * other than 0, 1 or 2 changes nothing.
     */
    fun setChoose(type: Int) {
        when (type) {
            0 -> {
                binding?.buy1?.backgroundDrawable = context?.getDrawable(R.drawable.red_line_bg)
                binding?.buy2?.backgroundDrawable = context?.getDrawable(R.drawable.grey_cor_bg_ececec)
                binding?.buy3?.backgroundDrawable = context?.getDrawable(R.drawable.grey_cor_bg_ececec)
            }
            1 -> {
                binding?.buy1?.backgroundDrawable = context?.getDrawable(R.drawable.grey_cor_bg_ececec)
                binding?.buy2?.backgroundDrawable = context?.getDrawable(R.drawable.red_line_bg)
                binding?.buy3?.backgroundDrawable = context?.getDrawable(R.drawable.grey_cor_bg_ececec)
            }
            2 -> {
                binding?.buy1?.backgroundDrawable = context?.getDrawable(R.drawable.grey_cor_bg_ececec)
                binding?.buy2?.backgroundDrawable = context?.getDrawable(R.drawable.grey_cor_bg_ececec)
                binding?.buy3?.backgroundDrawable = context?.getDrawable(R.drawable.red_line_bg)
            }
        }

    }

    fun getShowSubs(): Boolean {
        return showSubs
    }

    /**
     * Price refresh for subscription items, run on the main thread. It ignores the price argument
     * and redraws the labels from vipProducts, but only when subscriptions are shown.
     */
    @Subscribe(tags = [Tag("GP_SUB_VIP_PRICE_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun subVipUpdate(price: String) {
        AppLogger.info(AddFragment.TAG, "subVipUpdate")
        if (showSubs) {
            updatePrice()
        }
    }

    /**
     * Counterpart for plain VIP prices; it acts only when subscriptions are not shown.
     */
    @Subscribe(tags = [Tag("GP_VIP_PRICE_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun vipPriceUpdate(price: String) {
        AppLogger.info(TAG, "vipPriceUpdate")
        if (!showSubs) {
            updatePrice()
        }

    }

    /**
     * After a purchase, returns early unless VIP is hidden in config or the subsEnabledKey pref is
     * set. Otherwise it switches to the plain VIP list and redraws the cards, without changing
     * showSubs or the selection.
     */
    @Subscribe(tags = [Tag("BUY_PRODUCT_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(unused: String) {
        val subsUserHidden = MmkvPreferences.getDefault().getBoolean(PrefKeys.subsEnabledKey, false)
        if (!CommonConfig.getInstance().isVipHidden && !subsUserHidden) return
        vipProducts = getVipList()
        updateVipViewData(vipProducts)
    }

    /**
     * Bus overload of setChoose for POP_PAGE_INDEX. The string must parse as an Int; otherwise
     * toInt throws NumberFormatException.
     */
    @Subscribe(tags = [Tag("POP_PAGE_INDEX")], thread = EventThread.MAIN_THREAD)
    fun setChoose(type: String) {
        setChoose(type.toInt())
    }

    /**
     * Reruns the product choice and redraws the cards. selectedVip and the highlighted card are
     * left as they were.
     */
    @Subscribe(tags = [Tag("PRODUCT_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun refreshProducts(unused: String?) {
        AppLogger.info(TAG, "refreshProducts")
        loadVipProducts()
        vipProducts?.let {
            updateVipViewData(it)
        }
    }

    /**
     * Rewrites only the three price labels from the current list, leaving badges, titles and
     * visibility unchanged.
     */
    private fun updatePrice() {
        vipProducts?.apply {
            if (this.size > 0) {
                val element = this[0]
                binding?.price1?.text = PayUtils.getPriceLabel(element)
            }
            if (this.size > 1) {
                val element = this[1]
                binding?.price2?.text = PayUtils.getPriceLabel(element)
            }
            if (this.size > 2) {
                val element = this[2]
                binding?.price3?.text = PayUtils.getPriceLabel(element)
            }
        }
    }

    fun getSelectedVip(): SkuModel? {
        return selectedVip
    }

    /**
     * Returns the same selectedVip as getSelectedVip.
     */
    fun getSelVip(): SkuModel? {
        return selectedVip
    }

    fun setClickListener(listener: ViewUtils.BuyClickListener?) {
    }

    /**
     * Changes only the flag. The list is not reloaded, but later price events are filtered by the
     * new value.
     */
    fun setShowSubs( show: Boolean) {
        this.showSubs = show
    }

    fun setSelectedVip(vip: SkuModel?) {
        this.selectedVip = vip
    }

    /**
     * Replaces the list without redrawing; updateVipViewData must be called to show it. The card
     * click handlers read the new list right away.
     */
    fun setVipProducts(vipProducts: List<SkuModel>?) {
        this.vipProducts = vipProducts
    }

    fun getVipProducts(): List<SkuModel>? {
        return vipProducts
    }

    fun isSubscriptionSupported(): Boolean {
        return isSubscriptionSupported
    }

    fun getTAG(): String {
        return TAG
    }
    /**
     * Argument key for the subscription-support flag read in onViewCreated.
     */
    companion object {
        private const val Subs_Supported_Flag = "Subs_Supported_Flag"
    }
}
