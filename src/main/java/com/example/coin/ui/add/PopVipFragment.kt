/*
 * Shows a VIP purchase page with an auto-playing image banner above three product cards, each
 * filled from the first non-empty product list found. Tapping a card highlights it, passes its SKU
 * to the listener registered through setClickListener and records it in selectedVip. An event-bus
 * message tagged POP_PAGE_INDEX can also move the highlight, but it leaves selectedVip unchanged.
 * All view access goes through the nullable binding, which is valid only between onCreateView and
 * onDestroyView. Call setClickListener before the user taps, because taps made earlier reach no
 * listener.
 */
package com.example.coin.ui.add

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.constants.PrefKeys
import com.example.config.BillingRepository
import com.example.config.MmkvPreferences
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.databinding.FragmentPopVipBinding
import com.example.config.model.SkuModel
import com.example.config.view.BuyEasyPopupNew
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.youth.banner.loader.ImageLoader
import org.jetbrains.anko.backgroundDrawable

class PopVipFragment : BasePayFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not hold on to a
     * destroyed view hierarchy.
     */
    private var _binding: FragmentPopVipBinding? = null
    /**
     * Chosen in onViewCreated, and only its first three entries are shown. The click handlers read
     * this field when the tap happens, not when they were set up.
     */
    var vipProducts: List<SkuModel>? = null
    /**
     * Null until setClickListener runs. It is called with a safe call, so a tap before then only
     * highlights the card and records the selection.
     */
    private var buyListener: BuyEasyPopupNew.SkuClickListener? = null
    /**
     * Set to the default card in onViewCreated and then to each tapped card. The integer setChoose
     * only changes backgrounds and never writes this field.
     */
    var selectedVip: SkuModel? = null
    /**
     * Read-only view that reads selectedVip again on every access.
     */
    val selVip get() = selectedVip


    /**
     * Null before onCreateView and after onDestroyView, which is why every view access below uses
     * safe calls.
     */
    private val binding get() = _binding

    override fun showError() {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        _binding = FragmentPopVipBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Adapter for the banner library: it calls displayImage for each item given to setImages
     * (drawable resource ids here) and hands that item to ImageLoader2 to draw.
     */
    open class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
            ImageLoader2.request(context).load(path).into(imageView)
        }
    }
    /**
     * Releases the banner when the fragment is destroyed; onDestroyView releases it earlier and
     * clears binding, so the view is not kept reachable.
     */
    override fun onDestroyView() {
        // The banner is released before _binding is cleared, because once it is cleared the
        // binding getter returns null.
        binding?.banner?.releaseBanner()
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.banner?.releaseBanner()
    }

    override fun onResume() {
        super.onResume()
        // Autoplay starts each time the fragment resumes and is stopped again in onStop.
        binding?.banner?.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        binding?.banner?.stopAutoPlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getInt("index", 0)
        // Local drawables that the banner cycles through.
        var list: ArrayList<Int> = arrayListOf(R.drawable.vipbanner_1, R.drawable.vipbanner_2)

        if (binding != null && binding?.banner != null) {
            binding?.banner?.setImageLoader(GlideImageLoader())
            binding?.banner?.setImages(list)
            binding?.banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            // 4 * 450 gives a delay of 1800 between page changes.
            binding?.banner?.setDelayTime(4 * 450)
            // start runs last, after the image loader, images and page listener are set.
            binding?.banner?.start()
        }
        // Product list: remote config first, then the local cache, then the billing cache
        if (CommonConfig.AccountManager.getInstance().chatProducts != null && !CommonConfig.AccountManager.getInstance().chatProducts?.VIP.isNullOrEmpty()) {
                CommonConfig.AccountManager.getInstance().chatProducts?.let {
                    vipProducts = it.VIP
                }

        } else if (!MmkvPreferences.getDefault().getList(PrefKeys.skuListKey, SkuModel::class.java).isNullOrEmpty()) {
            vipProducts = MmkvPreferences.getDefault().getList(PrefKeys.skuListKey, SkuModel::class.java)
        } else if (!BillingRepository.SkuCache.vipList.isNullOrEmpty()) {
            vipProducts = BillingRepository.SkuCache.vipList
        }


        // If no source gave a list, this whole block is skipped and the cards keep their layout
        // defaults.
        vipProducts?.let { vips ->
            if (vips[0].discount > 0) {
                binding?.priceOff1?.visibility = View.VISIBLE
                binding?.priceOff1?.text = "${vips[0].discount}% Off"
            } else if (vips[0].bestOffer) {
                binding?.priceOff1?.visibility = View.VISIBLE
                binding?.priceOff1?.text = resources.getString(R.string.fragment_pop_vip_tv3)
            } else if (vips[0].mostHot) {
                binding?.priceOff1?.visibility = View.VISIBLE
                binding?.priceOff1?.text = resources.getString(R.string.fragment_pop_vip_tv4)
            } else {
                binding?.priceOff1?.visibility = View.GONE
            }
            // The original-price layout, its text and the strike line are shown or hidden
            // together, based on PayUtils.hasOriginalPrice.
            if (PayUtils.hasOriginalPrice(vips[0])) {
                binding?.oriPriceLayout1?.visibility = View.VISIBLE
                binding?.oriPrice1?.visibility = View.VISIBLE
                binding?.oriPrice1?.text = PayUtils.getDiscountedPriceText(vips[0])
                binding?.line1?.visibility =  View.VISIBLE
            } else {
                binding?.oriPriceLayout1?.visibility = View.GONE
                binding?.oriPrice1?.visibility = View.GONE
                binding?.line1?.visibility =  View.GONE
            }

            binding?.time1?.text = vips[0].title
            binding?.price1?.text = PayUtils.getPriceLabel(vips[0])
            // Second card, using the same badge order and original-price rules as the first.
            if (vips[1].discount > 0) {
                binding?.priceOff2?.visibility = View.VISIBLE
                binding?.priceOff2?.text = "${vips[1].discount}% Off"
            } else if (vips[1].bestOffer) {
                binding?.priceOff2?.visibility = View.VISIBLE
                binding?.priceOff2?.text = resources.getString(R.string.fragment_pop_vip_tv3)
            } else if (vips[1].mostHot) {
                binding?.priceOff2?.visibility = View.VISIBLE
                binding?.priceOff2?.text = resources.getString(R.string.fragment_pop_vip_tv4)
            } else {
                binding?.priceOff2?.visibility = View.GONE
            }


            if (PayUtils.hasOriginalPrice(vips[1])) {
                binding?.oriPriceLayout2?.visibility = View.VISIBLE
                binding?.oriPrice2?.visibility = View.VISIBLE
                binding?.oriPrice2?.text = PayUtils.getDiscountedPriceText(vips[1])
                binding?.line2?.visibility =  View.VISIBLE
            } else {
                binding?.oriPriceLayout2?.visibility = View.GONE
                binding?.oriPrice2?.visibility = View.GONE
                binding?.line2?.visibility =  View.GONE
            }

            binding?.time2?.text = vips[1].title
            binding?.price2?.text = PayUtils.getPriceLabel(vips[1])
            // Third card, using the same rules.
            if (vips[2].discount > 0) {
                binding?.priceOff3?.visibility = View.VISIBLE
                binding?.priceOff3?.text = "${vips[2].discount}% Off"
            } else if (vips[2].bestOffer) {
                binding?.priceOff3?.visibility = View.VISIBLE
                binding?.priceOff3?.text = resources.getString(R.string.fragment_pop_vip_tv3)
            } else if (vips[2].mostHot) {
                binding?.priceOff3?.visibility = View.VISIBLE
                binding?.priceOff3?.text = resources.getString(R.string.fragment_pop_vip_tv4)
            } else {
                binding?.priceOff3?.visibility = View.GONE
            }
            if (PayUtils.hasOriginalPrice(vips[2])) {
                binding?.oriPriceLayout3?.visibility = View.VISIBLE
                binding?.oriPrice3?.visibility = View.VISIBLE
                binding?.oriPrice3?.text = PayUtils.getDiscountedPriceText(vips[2])
                binding?.line3?.visibility =  View.VISIBLE
            } else {
                binding?.oriPriceLayout3?.visibility = View.GONE
                binding?.oriPrice3?.visibility = View.GONE
                binding?.line3?.visibility =  View.GONE
            }

            binding?.time3?.text = vips[2].title
            binding?.price3?.text = PayUtils.getPriceLabel(vips[2])

            // onSingleClick wraps the handler. The highlight is applied first, then the listener
            // is told, and selectedVip is updated last, so a listener that reads selVip during the
            // callback still sees the previous choice.
            binding?.buy1?.let {
                ViewClickUtils.onSingleClick(it) {
                    setChoose(0)
                    buyListener?.onSkuClick(0, vipProducts!![0])
                    selectedVip = vipProducts!![0]
                }
            }

            binding?.buy2?.let {
                ViewClickUtils.onSingleClick(it) {
                    setChoose(1)
                    buyListener?.onSkuClick(0, vipProducts!![1])
                    selectedVip = vipProducts!![1]
                }
            }

            binding?.buy3?.let {
                ViewClickUtils.onSingleClick(it) {
                    setChoose(2)
                    buyListener?.onSkuClick(0, vipProducts!![2])
                    selectedVip = vipProducts!![2]
                }
            }

            // Falls back to card 0 when no product is flagged. When several are flagged, the last
            // one wins: flags false, true, true give i = 2.
            var i = 0
            for ((index, vip) in vips.withIndex())  {
                if (vip.ifDefault) {
                    i = index
                }
            }

            // The default is stored and highlighted without calling the listener.
            selectedVip = vips.get(i)
            setChoose(i)
        }

    }

    companion object {
        fun newInstance(index: Int): PopVipFragment {
            val fragment = PopVipFragment()
            val args = Bundle()
            args.putInt("index", index)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Puts the red outline on the chosen card and the grey background on the other two. Positions
     * other than 0 to 2 change nothing. When the context is null, each background is set to null.
     */
    fun setChoose(position: Int) {
        when (position) {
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

    /**
     * Registers the receiver of card taps, replacing any earlier listener.
     */
    fun setClickListener(listener: BuyEasyPopupNew.SkuClickListener) {
        this.buyListener = listener
    }

    /**
     * Delivered on the main thread for events tagged POP_PAGE_INDEX. The string is parsed with
     * toInt, so text that is not a number throws NumberFormatException. Only the highlight moves;
     * selectedVip stays as it was.
     */
    @Subscribe(tags = [Tag("POP_PAGE_INDEX")], thread = EventThread.MAIN_THREAD)
    fun setChoose(index: String) {
        setChoose(index.toInt())
    }
}
