/*
 * Hosts GirlHistoryFragment, passing it this activity's intent extras, and manages an optional
 * banner ad below it. When the ad config is present, the banner is attached at once if banner
 * views already exist. Otherwise onBannerAdListener is registered and attaches the banner when the
 * ad becomes ready, and onDestroy unregisters it. A bus event tagged COIN_OUT_POP opens the
 * coin-finished popup, but only while the activity is in front.
 */
package com.example.other.call

import android.os.Bundle
import com.example.config.AdManager
import com.example.config.base.BasePayActivity
import com.example.config.singleClick
import com.example.other.R
import com.example.other.databinding.AdmobBannerBinding
import com.example.other.databinding.GirlHistoryActivityBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class GirlHistoryActivity : BasePayActivity() {

    private var binding: GirlHistoryActivityBinding? = null
    private var admobView: AdmobBannerBinding? = null


    var onBannerAdListener: AdManager.AdCallback = object : AdManager.AdCallback {
        override fun onAdReady() {
            // A ViewStub loses its parent once inflated, so this check keeps the banner stub from
            // being inflated twice.
            if (binding?.addBanner?.parent != null) admobView =
                AdmobBannerBinding.bind(binding?.addBanner?.inflate()!!)
            binding?.container?.bottom = AdManager.bannerHeight
            admobView?.bannerAdContainer?.let { AdManager.attachBannerToContainer(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GirlHistoryActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        intent.extras.also {
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores the one it had.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, GirlHistoryFragment.newInstance(it))
                    .commitNow()
            }
        }
        binding?.ivBack?.singleClick { finish() }

        if (AdManager.isConfigAvailable()) {
            if (AdManager.hasBannerViews) {
                binding?.addBanner?.inflate()?.let { admobView = AdmobBannerBinding.bind(it) }
                binding?.container?.bottom = AdManager.bannerHeight
                admobView?.bannerAdContainer?.let { AdManager.attachBannerToContainer(it) }
            } else {
                AdManager.adListener = (onBannerAdListener)
            }
        }
    }


    override fun onDestroy() {
        if (AdManager.isConfigAvailable()) {
            AdManager.clearAdListener(onBannerAdListener)
        }
        super.onDestroy()
    }


    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinishPop(action: String) {
        if (this.isFront) {
            openCoinFinishPop()
        }
    }


}
