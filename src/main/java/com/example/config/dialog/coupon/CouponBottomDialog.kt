/*
 * Shows a bottom sheet that lists the shared coupon list from CommonConfig, marks each coupon
 * usable or not for the purchase price and pay type passed in the arguments, and lets the user
 * pick at most one. create stores the price and pay type in the arguments, and getIntentData reads
 * them back. initView then works out availability and discounted prices, sorts the list, fills
 * CouponDialogAdapter and restores the earlier choice. The chosen index is kept per pay type in
 * CommonConfig's selected-index map, so reopening the sheet for the same pay type preselects it.
 * On dismiss the selection is posted on RxBus under "SELECT_COUPON".
 */
package com.example.config.dialog.coupon

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.config.IEnum.CouponType
import com.example.config.databinding.CouponBottomDialogLayoutBinding
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.dialog.CouponUnusedDialog
import com.example.config.singleClick
import com.example.config.model.CouponModel
import com.hwangjr.rxbus.RxBus
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.jvm.JvmStatic

class CouponBottomDialog : BaseBottomSheetDialog() {

    private var binding: CouponBottomDialogLayoutBinding? = null
    /**
     * Stays 0.0 when the arguments carry no price, and a zero price makes every coupon unusable in
     * initView.
     */
    var buyPrice: Double = 0.0
    var payType:String? = null
    /**
     * Created with no data. initView fills it, and its selectPosition (-1 for none) is what
     * onDismiss posts.
     */
    val mAdapter: CouponDialogAdapter? =
        CouponDialogAdapter(R.layout.item_coupon_dialog_layout, null)
    var format = DecimalFormat("0.00")
    override fun getIntentData(bundle: Bundle?) {
        if (bundle != null) {
            buyPrice =  bundle.getDouble(ARG_PARAMS)
            payType = "${bundle.getString(ARG_PAY_TYPE)}"
        }
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        binding = CouponBottomDialogLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.ivDialogClose?.singleClick {
            dismiss()
        }

        binding?.rvCouponDialogList?.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // Tapping a usable coupon toggles it: tapping the selected row clears the choice to
            // -1, and any other row selects it. The result, including -1, is saved for this pay
            // type. Tapping an unusable coupon opens CouponUnusedDialog, flagged true when the
            // price is below the coupon's minimum.
            mAdapter?.setOnItemClickListener { adapter, view, position ->
                if (position >= 0) {
                    val couponModel =  adapter.data[position] as CouponModel
                    if (couponModel.available) {
                        if (mAdapter?.selectPosition == position) {
                            mAdapter?.selectPosition = -1
                        } else {
                            mAdapter?.selectPosition = position
                        }
                        CommonConfig.getInstance().getSelectedCouponIndexMap()[payType] = mAdapter?.selectPosition ?: position
                    } else {
                        activity?.let {
                            val couponUnusedDialog =
                                CouponUnusedDialog.create(couponModel.limit>buyPrice, couponModel)
                            couponUnusedDialog.show(it.supportFragmentManager, "CouponUnusedDialog")
                        }
                    }
                }
            }
            // Applies the same toggle, save and unusable-coupon dialog as the row listener, for
            // clicks on the row's child views.
            mAdapter?.setOnItemChildClickListener { adapter, view, position ->
                val entity =  adapter.data[position] as CouponModel
                if (entity.available) {
                    if (mAdapter?.selectPosition == position) {
                        mAdapter?.selectPosition = -1
                    } else {
                        mAdapter?.selectPosition = position
                    }
                    CommonConfig.getInstance().getSelectedCouponIndexMap()[payType] = mAdapter?.selectPosition ?: position
                } else {
                    activity?.let {
                        val couponUnusedDialog =
                            CouponUnusedDialog.create(entity.limit>buyPrice, entity)
                        couponUnusedDialog.show(it.supportFragmentManager, "CouponUnusedDialog")
                    }
                }
            }
            adapter = mAdapter
        }

        CommonConfig.getInstance().getCouponList()?.let {
            it.forEach { entity ->
                // Usable when the price reaches the coupon's minimum and the pay type matches
                entity.available = (entity.limit <= buyPrice) && buyPrice!=0.0  && ((entity.payTypeList?.contains(payType) == true) || (entity.payTypeList?.contains("all") == true))
                if (entity.available) {
                    val couponType = entity.type
                    // Gives the price after the coupon. REDUCE subtracts the amount, and DISCOUNT
                    // treats discount as a percentage, e.g. a price of 20 with a discount of 15
                    // gives 20 × 0.85 = 17.0. Any other type keeps the full price.
                    val singlePrice = if (couponType ==  CouponType.REDUCE.type) buyPrice - entity.discount else if (couponType ==  CouponType.DISCOUNT.type) buyPrice * (1 - (entity.discount / 100)) else buyPrice
                    // Built from the Double's string form, so the half-up rounding to two places
                    // works on the printed value, e.g. 17.005 becomes 17.01.
                    val bigDecimal = BigDecimal(singlePrice.toString())
                    DebugLogger.error("---",bigDecimal.toString())
                    entity.offPrice = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                } else if ((entity.limit <= buyPrice) && buyPrice != 0.0) {
                    entity.offPrice = buyPrice
                }
            }
            if(it.size > 1) {
                // Moves usable coupons ahead of unusable ones.
                it.sortWith(Comparator { s, t1 ->  if (s.available == t1.available) 0 else if (s.available) -1 else 1 })
            }
            if(it.size > 1) {
                // Orders coupons by offPrice, highest first. The difference is truncated to Int,
                // so prices less than 1 apart compare equal, e.g. 17.5 against 17.0 gives 0.
                // Because the sort is stable, such coupons keep the usable-first order.
                it.sortWith(Comparator { s, t1 ->  (t1.offPrice - s.offPrice).toInt()})
            }

            if (it.isNotEmpty()) {
                binding?.emtipDataTips?.visibility =
                    View.GONE
                mAdapter?.apply {
                    data.clear()
                    addData(it)
                    // Restores the saved choice for this pay type only when it is in range and the
                    // coupon is still usable. A saved -1, or an index that fails either check,
                    // leaves nothing selected.
                    CommonConfig.getInstance().getSelectedCouponIndexMap()[payType]?.let { index ->
                        if (index >= 0 && index < data.size) {
                            val couponModel = data[index] as CouponModel
                            if (couponModel.available) {
                                selectPosition = index
                            }
                        }
                    } ?: run {
                        // With no saved entry, the first row is preselected and saved when it is
                        // usable; after the sorts, that row has the highest offPrice.
                        val couponModel = data[0] as CouponModel
                        if (couponModel.available) {
                            selectPosition = 0
                            CommonConfig.getInstance().getSelectedCouponIndexMap()[payType] = 0
                        }
                    }
                }
            } else {
                binding?.emtipDataTips?.visibility =
                    View.VISIBLE
            }
        }

        binding?.tvDialogConfirm?.singleClick {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When nothing is selected, it posts a CouponModel filled with zeros and empty strings
        // rather than null.
        if (mAdapter?.selectPosition == -1) {
            RxBus.get().post("SELECT_COUPON", CouponModel(0, null, 0.0, 0, 0.0, "", "", CouponType.REDUCE.type, "", 0, 0))
        } else {
            RxBus.get().post("SELECT_COUPON", mAdapter?.data?.get(mAdapter?.selectPosition ?: 0))
        }
    }
    companion object DialogFactory {
        const val TAG = "RedPacketBottomDialog"
        const val ARG_PARAMS = "ARG_PARAMS"
        const val ARG_PAY_TYPE = "ARG_PAY_TYPE"
        @JvmStatic
        fun newInstance(buyPrice: Double?, payType: String?) =
            create(buyPrice, payType)

        /**
         * Keys are written only for non-null values, so a missing price reads back as 0.0 in
         * getIntentData.
         */
        fun create(buyPrice: Double?, payType: String?): CouponBottomDialog {
            val dialog = CouponBottomDialog()
            val bundle = Bundle()
            buyPrice?.let { bundle.putDouble(ARG_PARAMS, it) }
            payType?.let { bundle.putString(ARG_PAY_TYPE, it) }
            dialog.arguments = bundle
            return dialog
        }
    }
}
