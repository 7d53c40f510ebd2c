/*
 * Drives the OpenMediation ad SDK for the app. It initializes the SDK and a separate interstitial
 * preload, requests banner, leaderboard and native ads, and keeps the loaded views and AdInfo
 * objects in shared in-memory queues until a screen takes them. SDK callbacks fill the queues and
 * set the init flags; screens take the oldest item with attachBannerToContainer or showSplashAdIn,
 * and other components are signalled through RxBus string events. Most load and destroy methods do
 * nothing unless both isSdkInitialized and isConfigAvailable() are true, so initSdk must succeed
 * first.
 */
package com.example.config

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.constants.BannerAdKeys
import com.hwangjr.rxbus.RxBus
import com.openmediation.sdk.InitCallback
import com.openmediation.sdk.InitConfiguration
import com.openmediation.sdk.OmAds
import com.openmediation.sdk.banner.AdSize
import com.openmediation.sdk.banner.BannerAd
import com.openmediation.sdk.banner.BannerAdListener
import com.openmediation.sdk.interstitial.InterstitialAd
import com.openmediation.sdk.interstitial.InterstitialAdListener
import com.openmediation.sdk.nativead.AdIconView
import com.openmediation.sdk.nativead.AdInfo
import com.openmediation.sdk.nativead.MediaView
import com.openmediation.sdk.nativead.NativeAd
import com.openmediation.sdk.nativead.NativeAdListener
import com.openmediation.sdk.nativead.NativeAdView
import com.openmediation.sdk.utils.error.Error
import com.openmediation.sdk.utils.model.Scene

object AdManager {
    /**
     * Queue of loaded views for banner types other than addBannerAd and highBannerAd;
     * attachBannerToContainer uses it only when bannerViews is empty.
     */
    private val floatingViews: MutableList<View?> = ArrayList()
    /**
     * FIFO of addBannerAd views, consumed from index 0 and capped at 20 by BannerLoadListener.
     */
    private val bannerViews: MutableList<View?> = ArrayList()
    /**
     * FIFO of highBannerAd views with no cap; destroyBanner clears it whatever type it is given.
     */
    private val leaderboardViews: MutableList<View?> = ArrayList()
    /**
     * One BannerAd per type key; a new loadBanner for the same type replaces the entry, and
     * destroyBanner(type) looks it up here.
     */
    private val bannerAds = HashMap<String, BannerAd>()
    /**
     * A 50dp banner height converted to pixels.
     */
    val bannerHeight: Int = DensityUtils.dp2px(50f)
    /**
     * AdInfo queue filled by nativeAdListener; loadNativeAds will not start at 10 or more, and the
     * reload chain stops at 20.
     */
    val nativeAds: MutableList<AdInfo?> = ArrayList()
    /**
     * AdInfo of the splash placement, set by splashAdListener and destroyed by
     * destroyCurrentNativeAd.
     */
    var currentNativeAd: AdInfo? = null
    /**
     * Keeps loadNativeAds to one load chain; reset when the chain stops or on release.
     */
    private  var nativeAdLoading = false
    var appKey = ""
    var splashPlacementId = "YOUR_SPLASH_PLACEMENT_ID"
    var bannerPlacementId = ""
    var nativePlacementId = ""
    var adsEnabled = true
    /**
     * Trimmed from the front by removeDisplayedNativeAds.
     */
    val displayedNativeAds = ArrayList<Any>()
    /**
     * Splash view built and registered by splashAdListener; showSplashAdIn moves it into a
     * container.
     */
    var currentNativeAdView: NativeAdView? = null
    /**
     * Private and only ever set to true, so loadSplashAd requests the splash ad at most once while
     * this object lives.
     */
    private  var nativeAdRequested = false

    /**
     * Set only by AdInitCallback.
     */
    var isSdkInitialized = false
    /**
     * Set only by PreloadInitCallback.
     */
    var interstitialInitialized = false
    var interstitialEnabled = false
    var bannerEnabled = false
    var isNativeEnabled = false

    /**
     * Container remembered by attachBannerToContainer so that banners loaded later are attached to
     * it automatically.
     */
    var adContainer: RelativeLayout? = null
    /**
     * Notified instead of attaching when an addBannerAd view arrives while no container is set.
     */
    var adListener: AdCallback? = null
    interface AdCallback {
        fun onAdReady()
    }
    /**
     * Clears the container and listener only if the caller is still the registered listener, so a
     * stale screen cannot remove a newer screen's registration.
     */
    fun clearAdListener(onAdListener: AdCallback) {
        if (adListener == onAdListener) {
            adContainer = null
            adListener = null
        }
    }

    /**
     * True when an addBannerAd or floating view is queued; leaderboard views are not counted.
     */
    val hasBannerViews: Boolean
        get() = bannerViews.isNotEmpty() || floatingViews.isNotEmpty()

    /**
     * Moves the oldest queued view of the requested kind into viewGroup, centered, replacing its
     * children; with an empty queue the container is still remembered but left unchanged.
     */
    fun attachBannerToContainer(
        viewGroup: RelativeLayout,
        type: String = BannerAdKeys.addBannerAd
    ) {
        // Returning before adContainer is set means that, with banners disabled, later loads never
        // attach anywhere.
        if (!bannerEnabled) return

        adContainer = viewGroup

        if (type == BannerAdKeys.highBannerAd) {
            if (leaderboardViews.isNotEmpty()) {
                val leaderboardView: View = leaderboardViews[0]!!
                // An Android View can have only one parent and addView throws if it already has
                // one, so the view is detached first.
                if (leaderboardView.parent != null) {
                    (leaderboardView.parent as ViewGroup).removeView(leaderboardView)
                }
                viewGroup.removeAllViews()
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                viewGroup.addView(leaderboardView, params)
                // Dequeued after adding, so each view is shown once and the next call takes the
                // next one.
                leaderboardViews.removeAt(0)
            }
        } else {
            // Every type other than highBannerAd prefers bannerViews and falls back to
            // floatingViews.
            if (bannerViews.isNotEmpty()) {
                val bannerView: View = bannerViews[0]!!
                if (bannerView.parent != null) {
                    (bannerView.parent as ViewGroup).removeView(bannerView)
                }
                viewGroup.removeAllViews()
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                viewGroup.addView(bannerView, params)
                bannerViews.removeAt(0)
            } else if (floatingViews.isNotEmpty()) {
                val floatingView: View = floatingViews[0]!!
                if (floatingView.parent != null) {
                    (floatingView.parent as ViewGroup).removeView(floatingView)
                }
                viewGroup.removeAllViews()
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                viewGroup.addView(floatingView, params)
                floatingViews.removeAt(0)
            }
        }
    }

    /**
     * Shows the interstitial only when the SDK reports one ready and all flags allow it; otherwise
     * posts the same CLOSE_INTERSTITIAL_AD event that InterstitialListener posts on close or
     * failure, so subscribers continue the same way whether or not an ad appeared.
     */
    fun showInterstitialAd() {
        if(InterstitialAd.isReady()&&interstitialInitialized&&isConfigAvailable()&&interstitialEnabled){
            InterstitialAd.showAd()
        } else {
            RxBus.get().post("CLOSE_INTERSTITIAL_AD", "")
        }
    }

    /**
     * Posts AD_JUMP when no splash view exists or ads are disabled, so the caller moves on;
     * otherwise fills the container with the splash view.
     */
    fun showSplashAdIn(container: ViewGroup) {
        if (currentNativeAdView == null || !adsEnabled) {
            RxBus.get().post("AD_JUMP", "")
        } else {
            // The old parent is cast to RelativeLayout and emptied completely, which also detaches
            // the splash view.
            if (currentNativeAdView!!.parent != null) {
                (currentNativeAdView!!.parent as RelativeLayout).removeAllViews()
            }
            container.addView(
                currentNativeAdView, RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    /**
     * Returns early without config; otherwise resets the native loading flag, drops queued banner
     * views and the listener hand-off, and destroys every BannerAd and queued native AdInfo.
     */
    fun release() {
        if (!isConfigAvailable()) return
        nativeAdLoading = false
        bannerViews.clear()
        adListener = null
        adContainer = null
        floatingViews.clear()
        val iterator: MutableIterator<BannerAd> = bannerAds.values.iterator()
        while (iterator.hasNext()) {
            val ad = iterator.next()
            ad.destroy()
        }
        val iterator2 = nativeAds.iterator()
        while (iterator2.hasNext()) {
            NativeAd.destroy(nativePlacementId, iterator2.next())
        }
        // Detaches the listener registered by loadNativeAds before the queue is emptied.
        NativeAd.removeAdListener(nativePlacementId, nativeAdListener)
        nativeAds.clear()
    }

    /**
     * Destroys the BannerAd stored for type, if any.
     */
    fun destroyBanner(type: String) {
        if (!isSdkInitialized || !isConfigAvailable()) return
        leaderboardViews.clear()
        if (bannerAds[type] != null) {
            bannerAds[type]!!.destroy()
        }
    }

    /**
     * adCount is the last index to drop, so adCount + 1 ads go: with 5 queued and adCount = 2,
     * indices 0 to 2 are destroyed, three are removed from the front leaving 2, and loading
     * restarts. With -1 or too few queued nothing happens and no reload starts.
     */
    fun destroyNativeAds(adCount: Int) {
        if (!isSdkInitialized || !isConfigAvailable() || adCount == -1) return
        if (nativeAds.size >= adCount + 1) {
            for (i in 0..adCount) {
                NativeAd.destroy(nativePlacementId, nativeAds[i])
            }
            // Removing index 0 each time is needed because removing by i would shift the remaining
            // items.
            for (i in 0..adCount) {
                nativeAds.removeAt(0)
            }
            loadNativeAds()
        }
    }

    /**
     * Destroys the splash AdInfo under the splash placement; the reference itself is kept.
     */
    fun destroyCurrentNativeAd() {
        if (!isSdkInitialized || !isConfigAvailable()) return
        if (currentNativeAd != null && adsEnabled) {
            NativeAd.destroy(splashPlacementId, currentNativeAd)
        }
    }

    /**
     * Same counting as destroyNativeAds: removeCount = 0 removes one entry and -1 removes none.
     */
    fun removeDisplayedNativeAds(removeCount: Int) {
        if (!isSdkInitialized || !isConfigAvailable() || removeCount == -1) return
        if (displayedNativeAds.size >= removeCount + 1) {
            for (i in 0..removeCount) {
                displayedNativeAds.removeAt(0)
            }
        }
    }

    /**
     * Sets the user id before init so the SDK gets it; nothing is preloaded here. Success is
     * reported through AdInitCallback as AD_IS_INITIALIZATION.
     */
    fun initSdk() {
        OmAds.setUserId(ChannelInfo.userId)
        AppLogger.info("TAG", "TAG--->initialization")
        OmAds.init(
            InitConfiguration.Builder()
                .appKey(appKey)
                .preloadAdTypes(OmAds.AD_TYPE.NONE)
                .logEnable(false).build(), AdInitCallback()
        )
    }

    /**
     * A second init call that preloads interstitials; unlike initSdk it is skipped when appKey is
     * empty.
     */
    fun initInterstitial() {
        if (appKey.isEmpty()) return
        OmAds.init(
            InitConfiguration.Builder()
                .appKey(appKey)
                .preloadAdTypes(OmAds.AD_TYPE.INTERSTITIAL)
                .logEnable(false).build(),PreloadInitCallback()
        )
    }

    /**
     * interstitialEnabled must already be true when the preload init succeeds, otherwise no
     * listener is installed and close events come only from showInterstitialAd.
     */
    fun initInterstitialListener() {
        if (!interstitialInitialized || !isConfigAvailable() || !interstitialEnabled) return

        InterstitialAd.setAdListener(InterstitialListener())
    }

    fun isConfigAvailable(): Boolean {
        return CommonConfig.getInstance() != null
    }

    /**
     * highBannerAd requests the LEADERBOARD size and every other type BANNER; the loaded view
     * comes back through BannerLoadListener(type).
     */
    fun loadBanner(
        type: String
    ) {
        if (!isSdkInitialized || !isConfigAvailable() || bannerPlacementId.isEmpty()) return

        if (!bannerEnabled) return
        val banner = BannerAd(bannerPlacementId, BannerLoadListener(type))

        if(type==BannerAdKeys.highBannerAd){
            banner.setAdSize(AdSize.LEADERBOARD)
        }else{
            banner.setAdSize(AdSize.BANNER)
        }
        // listener,view of the banner will be returned in this callback, and you can integrate it into your layout.

        banner.loadAd()
        bannerAds[type] = banner
    }

    /**
     * Starts a native load chain that nativeAdListener continues by itself, unless 10 or more ads
     * are queued or a chain is running.
     */
    fun loadNativeAds() {
        if (!isSdkInitialized || !isConfigAvailable() || nativePlacementId.isEmpty()) return
          if (!isNativeEnabled) return
          if (nativeAds.size >= 10 || nativeAdLoading) return
          nativeAdLoading = true
          // Registered on every call, and removed only by release.
          NativeAd.addAdListener(nativePlacementId, nativeAdListener)
          NativeAd.loadAd(nativePlacementId)
    }

    /**
     * One-time splash request; the result is handled by splashAdListener.
     */
    fun loadSplashAd() {
        if (!isSdkInitialized||nativeAdRequested||!adsEnabled) return
            nativeAdRequested = true
            NativeAd.addAdListener(splashPlacementId, splashAdListener)
            NativeAd.loadAd(splashPlacementId)
    }


    /**
     * Publishes the SDK init result into isSdkInitialized, which the load and destroy methods
     * check.
     */
    class AdInitCallback : InitCallback {
        override fun onError(error: Error?) {
            AppLogger.info("TAG", "TAG--->initialization " + error?.errorCode + "  " + error?.errorMessage)
            isSdkInitialized = false
        }
        override fun onSuccess() {
            isSdkInitialized = true
            AppLogger.info("TAG", "TAG--->initialization onSuccess")
            RxBus.get().post("AD_IS_INITIALIZATION", "")
        }
    }

    /**
     * On success installs the interstitial listener, so the order is preload init, then
     * initInterstitialListener.
     */
    class PreloadInitCallback : InitCallback {
        override fun onError(error: Error?) {
            AppLogger.info("TAG", "TAG--->initialization " + error?.errorCode + "  " + error?.errorMessage)
            interstitialInitialized = false
        }
        override fun onSuccess() {
            interstitialInitialized = true
            AppLogger.info("TAG", "TAG--->initialization onSuccess")
            initInterstitialListener()
        }
    }

    /**
     * banner
     */
    class BannerLoadListener(private val bannerType: String) : BannerAdListener{
        override fun onBannerAdClicked(placementId: String?) {
            AppLogger.info("TAG", "TAG--->bannerAd clicked")
        }
        override fun onBannerAdLoadFailed(placementId: String?, error: Error?) {
            AppLogger.info("TAG", "TAG--->" + bannerType + " bannerAd fail" + error?.errorCode + " " + error?.errorMessage)
        }
        /**
         * Routes the loaded view to the queue for this listener's type and attaches it right away
         * when a container is known.
         */
        override fun onBannerAdLoaded(placementId: String?, view: View?) {
            AppLogger.info("TAG", "TAG--->Invoked when Banner Ad are available. $bannerType")
            when (bannerType) {
                BannerAdKeys.addBannerAd -> {
                    // At 20 queued views the 10 oldest are dropped before adding, leaving 11.
                    if (bannerViews.size >= 20) {
                        for (i in 0 until 10) {
                            bannerViews.removeAt(0)
                        }
                    }
                    AppLogger.info("TAG","TAG--->$view")
                    bannerViews.add(view)
                    // The view stays queued, and the listener is expected to call
                    // attachBannerToContainer later.
                    if (adContainer == null && adListener != null) {
                        adListener!!.onAdReady()
                        return
                    }
                    // Attaches the oldest queued view, which is this one only if the queue was
                    // empty.
                    if (adContainer != null) {
                        attachBannerToContainer(adContainer!!)
                    }
                }
                BannerAdKeys.highBannerAd -> {
                    leaderboardViews.add(view)
                    if (adContainer != null) {
                        attachBannerToContainer(adContainer!!, bannerType)
                    }
                }
                else -> {
                    // Floating views use the same cap but are never attached on load.
                    if (floatingViews.size >= 20) {
                        for (i in 0 until 10) {
                            floatingViews.removeAt(0)
                        }
                    }
                    floatingViews.add(view)
                }
            }
        }

    }

    /**
     * interstitial
     */
    class InterstitialListener : InterstitialAdListener {
        override fun onInterstitialAdAvailabilityChanged(available: Boolean) {
            AppLogger.info("TAG", "TAG--->Change the interstitial ad state in app according to param available.$available")
        }

        override fun onInterstitialAdClicked(scene: Scene?) {
            AppLogger.info("TAG", "TAG--->Invoked when the user clicked on the Interstitial ad.")
        }

        /**
         * The same event as a failed show and as showInterstitialAd's fallback.
         */
        override fun onInterstitialAdClosed(scene: Scene?) {
            AppLogger.info("TAG", "TAG--->Invoked when the Interstitial ad is closed.")
            RxBus.get().post("CLOSE_INTERSTITIAL_AD", "")
        }

        override fun onInterstitialAdShowFailed(scene: Scene?, error: Error?) {
            AppLogger.info("TAG", "TAG--->Interstitial ad show failed")
            RxBus.get().post("CLOSE_INTERSTITIAL_AD", "")
        }

        override fun onInterstitialAdShowed(scene: Scene?) {
            AppLogger.info("TAG", "TAG--->Do not perform heavy tasks till the ad is going to be closed.")
        }
    }

    /**
     * native
     */
    private val splashAdListener: NativeAdListener = object : NativeAdListener {
        // Binds the ad text into the inflated layout with blanks for missing fields, wraps it in a
        // NativeAdView, registers it with the SDK, stores it as the splash view and posts
        // SPLASH_AD_LOADED.
        override fun onNativeAdLoaded(placementId: String?, info: AdInfo?) {
            AppLogger.info("TAG", "TAG--->Invoked when Native Ad are available.$info")
            currentNativeAd = info
            val appContext = AppContextHolder.appContext
            // Inflated with the application context and no parent; showSplashAdIn adds it to a
            // container later.
            val nativeAdViewLayout: View = LayoutInflater.from(appContext).inflate(R.layout.splash_ad_om, null)

            val adTitle = nativeAdViewLayout.findViewById<TextView>(R.id.ad_title)
            adTitle.text = if (info?.title !=null) info.title else ""
            val adDesc = nativeAdViewLayout.findViewById<TextView>(R.id.ad_desc)
            adDesc.text = if (info?.desc !=null) info.desc else ""
            val adButton = nativeAdViewLayout.findViewById<Button>(R.id.ad_btn)
            adButton.text = if (info?.callToActionText !=null) info.callToActionText else ""

            val adMedia = nativeAdViewLayout.findViewById<MediaView>(R.id.ad_media)
            val adIcon = nativeAdViewLayout.findViewById<AdIconView>(R.id.ad_icon_media)
            val nativeAdView = NativeAdView(appContext)
            nativeAdView.addView(nativeAdViewLayout)
            nativeAdView.setTitleView(adTitle)
            nativeAdView.setDescView(adDesc)
            // media component: image view or video
            nativeAdView.setMediaView(adMedia)
            nativeAdView.setCallToActionView(adButton)
            nativeAdView.setAdIconView(adIcon)
            // AdInfo is used to associate the view with a placement, and it comes from the callback
            NativeAd.registerNativeAdView(splashPlacementId, nativeAdView, info)
            currentNativeAdView=nativeAdView
            RxBus.get().post("SPLASH_AD_LOADED", "")
        }

        override fun onNativeAdImpression(placementId: String?, info: AdInfo?) {
            AppLogger.info("TAG", "TAG--->Invoked when an impression is recorded for NativeAd.$info")
        }

        override fun onNativeAdClicked(placementId: String?, info: AdInfo?) {
            AppLogger.info("TAG", "TAG--->Invoked when the end user clicked on the Native Ad$info")
        }

        // Only logs; nativeAdRequested stays true, so no splash retry happens.
        override fun onNativeAdLoadFailed(placementId: String?, error: Error?) {
            AppLogger.info("TAG","TAG--->Invoked when the call to load a Native Ad has failed "+error?.errorCode + " " + error?.errorMessage)
        }
    }

    private val nativeAdListener: NativeAdListener = object :
        NativeAdListener {
        // Each load appends its AdInfo and posts NATIVE_AD_SUCCESS, then requests another ad 1 s
        // later until 20 are queued or the app leaves the foreground; loadNativeAds stops at 10,
        // but a running chain goes on to 20.
        override fun onNativeAdLoaded(placementId: String?, info: AdInfo?) {
            AppLogger.info("TAG", "TAG--->Invoked when Native Ad are available.$info")
            nativeAds.add(info)
            RxBus.get().post("NATIVE_AD_SUCCESS", "")
            if (nativeAds.size>=20||!AppContextHolder.isAppInForeground()){
                nativeAdLoading=false
                return
            }
            // nativeAdLoading stays true while the delayed reload is pending, so loadNativeAds
            // cannot start a second chain.
            ThreadUtil.runOnMainThreadDelayed({ this.reloadAfterLoad() }, 1000)
        }

        // Calls the SDK directly, bypassing the checks in loadNativeAds.
        private fun reloadAfterLoad() {
            NativeAd.loadAd(
                nativePlacementId
            )
        }

        override fun onNativeAdImpression(placementId: String?, info: AdInfo?) {
            AppLogger.info("TAG", "TAG--->Invoked when an impression is recorded for NativeAd.$info")
        }

        override fun onNativeAdClicked(placementId: String?, info: AdInfo?) {
            AppLogger.info("TAG", "TAG--->Invoked when the end user clicked on the Native Ad$info")
        }

        // Retries after 30 s while fewer than 20 ads are queued; only otherwise does the chain end
        // and the loading flag reset.
        override fun onNativeAdLoadFailed(placementId: String?, error: Error?) {
            AppLogger.info("TAG","TAG--->Invoked when the call to load a Native Ad has failed "+error?.errorCode + " " + error?.errorMessage)
            if (nativeAds.size<20){
                ThreadUtil.runOnMainThreadDelayed({ reloadAfterFailure() }, 30000)
                return
            }
            nativeAdLoading=false
        }

        private fun reloadAfterFailure() {
            NativeAd.loadAd(
                nativePlacementId
            )
        }
    }
}
