package com.example.coin.ui.add

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.constants.MedalLevels
import com.example.config.BillingRepository
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.base.fragment.BasePayFragment
import com.example.config.databinding.AddVipFragmentBinding
import com.example.config.singleClick
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * VIP store page: the privileges of a VIP level, the one the caller is about highlighted, and
 * the VIP products, each bought through Google Play with a tap.
 */
class AddVipFragment : BasePayFragment() {
    private var binding: AddVipFragmentBinding? = null
    private val buyController = GpBuyController()

    /** VIP level whose privileges are shown (MedalLevels.bronze, silver or golden). */
    private var tabType = MedalLevels.golden
    /** Privilege to highlight (a VipPrivilegeKeys value). */
    private var privilegeType = ""
    /** Where the purchase comes from, for the purchase log. */
    private var buyReason = ""
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabType = arguments?.getString(ARG_TAB_TYPE).orEmpty().ifEmpty { MedalLevels.golden }
        privilegeType = arguments?.getString(ARG_PRIVILEGE).orEmpty()
        buyReason = arguments?.getString(ARG_BUY_REASON).orEmpty()
        title = arguments?.getString(ARG_TITLE).orEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AddVipFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buyController.attach(requireActivity(), buyReason)
        showPage()
    }

    /** Switches to the [tabType] level's privileges, bought from [buyReason]. */
    fun newTabType(tabType: String, buyReason: String) {
        this.tabType = tabType.ifEmpty { MedalLevels.golden }
        this.buyReason = buyReason
        showPage()
    }

    private fun showPage() {
        val b = binding ?: return
        b.titleTv.text = title
        val privileges = PayUtils.getVipWindowTypes(tabType)
        b.privilegeList.layoutManager = GridLayoutManager(context, 3)
        b.privilegeList.adapter = BuyEasyVipAdapter(
            R.layout.adapter_buy_easy_vip, privileges, privileges.joinToString(","), privilegeType, tabType
        )
        b.productList.removeAllViews()
        val padding = (12 * resources.displayMetrics.density).toInt()
        (BillingRepository.SkuCache.vipList + BillingRepository.SkuCache.subVipList).forEach { sku ->
            b.productList.addView(TextView(context).apply {
                text = "${sku.title}   ${PayUtils.getPriceLabel(sku)}"
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setBackgroundColor(Color.parseColor("#FF7B3FE4"))
                singleClick { buyController.startPurchase(sku) }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = padding / 2
            })
        }
    }

    /** The products arrived from the server, or the store's prices: the list is built again. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("PRODUCT_UPDATE"), Tag("GP_VIP_PRICE_UPDATE")])
    fun productsUpdate(ignored: String) {
        showPage()
    }

    override fun onDestroyView() {
        buyController.detach()
        binding = null
        super.onDestroyView()
    }

    override fun showError() {
    }

    companion object {
        private const val ARG_TAB_TYPE = "tab_type"
        private const val ARG_PRIVILEGE = "privilege"
        private const val ARG_BUY_REASON = "buy_reason"
        private const val ARG_TITLE = "title"

        fun newInstance(tabType: String, privilegeType: String, buyReason: String, title: String) =
            AddVipFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TAB_TYPE, tabType)
                    putString(ARG_PRIVILEGE, privilegeType)
                    putString(ARG_BUY_REASON, buyReason)
                    putString(ARG_TITLE, title)
                }
            }
    }
}
