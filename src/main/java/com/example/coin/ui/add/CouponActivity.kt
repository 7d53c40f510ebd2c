/*
 * Shows the coupons held in CommonConfig as a vertical list, or an empty-state tip when there are
 * none. Tapping any coupon or the back button closes the screen. The list is read once, when
 * initView runs. initView needs binding to be inflated first, because every view access goes
 * through binding?. and would silently do nothing.
 */
package com.example.coin.ui.add

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.databinding.ActivityCouponBinding
import com.example.config.singleClick

class CouponActivity : BaseActivity() {
    private var binding: ActivityCouponBinding? = null
    val mAdapter = CouponListAdapter(R.layout.item_coupon_layout, null)

    fun initView() {
        // 初始化RecyclerView
        binding?.rvCouponList?.run {
            val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
            this.layoutManager = layoutManager
            // Tapping an item only finishes the activity and passes no result back.
            mAdapter.setOnItemClickListener { adapter, view, _ ->
                this@CouponActivity.finish()
            }
            adapter = mAdapter
        }


        // 设置返回按钮点击事件
        binding?.back?.let {
            it.singleClick {
                finish()
            }
        }

        if (CommonConfig.getInstance().getCouponList().isNotEmpty()) {
            binding?.emtipDataTips?.visibility = View.GONE
            // The data is cleared before adding, so calling initView again does not add the same
            // coupons twice.
            mAdapter.data.clear()
            mAdapter.addData(CommonConfig.getInstance().getCouponList())
        } else {
            binding?.emtipDataTips?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCouponBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        StatusBarHelper.setColor(this, Color.WHITE, 0)
        StatusBarHelper.setLightMode(this)
        // 初始化View
        initView()
    }

}
