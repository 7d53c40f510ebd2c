/*
 * Shows one of three list screens: likes received, likes given or call history. The choice comes
 * from the "pageType" extra matched against PageNames, and the matching title is set with it. It
 * also places a banner ad. If AdManager already has banner views, the banner is attached at once;
 * otherwise onBannerAdListener is registered to attach it when onAdReady fires, and onDestroy
 * clears that listener. Fragments are created only on first launch; on recreation the fragment
 * manager restores them.
 */
package com.example.other

import android.os.Bundle
import android.widget.RelativeLayout
import app.constants.PageNames
import com.example.config.AdManager
import com.example.config.DebugLogger
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.BasePayActivity
import com.example.config.singleClick
import com.example.other.chat.callHistory.CallHistoryFragment
import com.example.other.chat.ilke.IlkeFragment
import com.example.other.chat.lkme.LkmeFragment
import com.example.other.databinding.LikeActivityBinding

class LikeActivity : BasePayActivity() {

    private var binding: LikeActivityBinding? = null
    var lkmeFragment: LkmeFragment? = null
    var ilkeFragment: IlkeFragment? = null
    var callHistoryFragment: CallHistoryFragment? = null
    val TAG = LikeActivity::class.java.simpleName
    companion object{
        private const val PAGE_TYPE = "pageType"
        /**
         * Lets other classes put the extra under the same key this activity reads.
         */
        fun getPageType(): String {
            return PAGE_TYPE
        }
    }
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        DebugLogger.info(TAG, "onCreate")
        binding = LikeActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // Without an ad config, no banner is shown and no listener is registered, and onDestroy
        // skips clearing it as well.
        if (AdManager.isConfigAvailable()) {
            if (AdManager.hasBannerViews) {
                // inflate() runs only while bannerAdContainer still has a parent, which makes it a
                // one-time step as with a ViewStub. The inflated layout is then looked up by
                // R.id.banner_ad_container.
                if (binding?.bannerAdContainer?.parent != null) binding?.bannerAdContainer?.inflate()
                val bannerContainer = findViewById<RelativeLayout>(R.id.banner_ad_container)
                if (bannerContainer != null) {
                    AdManager.attachBannerToContainer(bannerContainer)
                }
            } else {
                // The banner is not ready yet, so the listener attaches it later.
                AdManager.adListener = onBannerAdListener
            }
        }
        if (savedInstanceState == null) {
            // Missing extras leave type null, so no branch matches, the container stays empty and
            // the title is not set.
            val params: Bundle? = intent.extras
            var type: String? = null
            if (params != null) {
                type = params.getString(PAGE_TYPE)
            }
            // The whole extras bundle is passed on to whichever fragment is chosen.
            if (type == PageNames.likeMePage) {
                lkmeFragment = LkmeFragment.newInstance(params)
                if (lkmeFragment != null) {
                    supportFragmentManager.beginTransaction().replace(R.id.container, lkmeFragment!!)
                        .commitNow()
                }
                binding?.titleTv?.text=resources.getString(R.string.likeacitivty_title1)
            } else if (type == PageNames.iLikePage) {
                ilkeFragment = IlkeFragment.newInstance(params)
                if (ilkeFragment != null) {
                    supportFragmentManager.beginTransaction().replace(R.id.container, ilkeFragment!!)
                        .commitNow()
                }
                binding?.titleTv?.text=resources.getString(R.string.likeacitivty_title2)

            } else if (type == PageNames.callHistory) {
                binding?.titleTv?.text=resources.getString(R.string.likeacitivty_title3)
                callHistoryFragment = CallHistoryFragment.newInstance(params)
                if (callHistoryFragment != null) {
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.container, callHistoryFragment!!)
                        .commitNow()
                }

            }
        }
        binding?.back?.singleClick {
            onBackPressedCompat()
        }
        binding?.bar?.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)
        StatusBarHelper.setupStatusBarFull(this)
    }

    override fun onDestroy() {
        if (AdManager.isConfigAvailable()) {
            // Clearing the listener stops AdManager from calling back into this destroyed
            // activity's binding.
            AdManager.clearAdListener(onBannerAdListener)
        }
        super.onDestroy()
    }

    // Shows the banner once the ad is ready
    var onBannerAdListener: AdManager.AdCallback = object : AdManager.AdCallback { override fun onAdReady() {
        // This is the same one-time inflation as in onCreate. The ?.let skips attaching when the
        // container is not found.
        if (binding?.bannerAdContainer?.parent != null) binding?.bannerAdContainer?.inflate()
        findViewById<RelativeLayout>(R.id.banner_ad_container)?.let { AdManager.attachBannerToContainer(it) } } }

    // 修改状态栏颜色
    override fun isDarkStatusBarModel(): Boolean {
        return true
    }
}
