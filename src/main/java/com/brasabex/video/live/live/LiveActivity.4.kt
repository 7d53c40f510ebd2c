package com.brasabex.video.live.live

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.setThrottledClickListener
import com.brasabex.video.live.databinding.ActivityLiveBinding
import com.brasabex.video.live.filter.FilterActivity
import app.analytics.AppInfoHolder
import app.constants.ContextProvider
import app.constants.GiftSource
import keyboard.KeyboardHeightListener

class LiveActivity : BasePayActivity(), LiveView, KeyboardHeightListener {

    private var binding: ActivityLiveBinding? = null


    companion object {
        val TAG: String = LiveActivity::class.java.simpleName

        var gameAnimateLastShowTm = 0L

        var gameAnimateShowMinInterval = 0L

    }

    private var currentData : VideoCallBean?=null

    private var isHistoryPop = false


    var giftPanDialog: GiftPanDialog2? = null
        private set

    // Opens the gift menu: logs the click and shows the menu views.
    private fun onGiftMenuOpenClick(it: ImageView) {
        SensorLogReporter.logGiftMenuOpen(
            AppInfoHolder.getCurrentPage(),
            currentData?.girlId ?: "",
            currentData?.locale ?: ""
        )
        binding?.rvGiftMenu?.visibility = View.VISIBLE
        binding?.ivGiftMenuClose?.visibility = View.VISIBLE
        binding?.tvGiftMenuTitle?.visibility = View.VISIBLE
        // The open button stays hidden while the menu is shown, and closing the menu restores it.
        binding?.ivGiftMenu?.visibility = View.GONE
    }

    private fun onGiftMenuCloseClick(it: ImageView) {
        hideGiftMenu()
        binding?.ivGiftMenu?.visibility = View.VISIBLE
    }

    // Sends the gift that matches the clicked gift menu entry.
    private fun onGiftMenuItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A missing gift list or an out-of-range position ends the click silently, so a stale
        // adapter position cannot index past the list.
        val giftServeList = currentData?.giftServeList ?: return
        if (position < 0 || position >= giftServeList.size) {
            return
        }
        val model = giftServeList[position]
        // Sends only when a gift with this name is found; otherwise the click does nothing.
        val gift = GiftImageLoader.findGiftByName(model?.giftName ?: "")
        if (gift != null) {
            gift.giftSource = GiftSource.getMenuSource()
            checkAvailableNumSendGift(gift)
        }
    }

    private fun initGiftPan() {
        // The keyboard is closed before the gift panel opens.
        hideSoftInput()
        // The dialog is built once and reused, so its listeners are attached only on first
        // creation.
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getContext())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener{
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift,true)
                    giftPanDialog?.dismiss()
                }
            })
            giftPanDialog?.setRechargeClickListener {
                showBuyPop("coinsBuyGift", 1, true, false, true)
                giftPanDialog?.dismiss()
            }
        }


        giftPanDialog?.updateCoins("")

        giftPanDialog?.show(supportFragmentManager, "GiftPanDialog2")
    }

    private fun onLoadingCompositionLoaded(composition: com.airbnb.lottie.h) {
        binding?.loadingDuration?.visibility = View.VISIBLE
    }


    private fun initLoadingView() {
        DebugLogger.debug(TAG, "initLoadingView")

        binding?.historyLayout?.setThrottledClickListener{
            toPause()
            // With no config data the click still pauses but opens neither the purchase popup nor
            // the history.
            CommonConfig.getInstance().configData?.let {
                if(it.needVipOfVcHistory){
                    buyType = "vip"
                    // Set before the purchase popup opens; after a successful purchase the
                    // callback clears the history and restarts loading.
                    isHistoryPop = true
                    showBuyVipAndCoins(
                        0, 0,
                        resources.getString(R.string.Buy_Vip_And_Coins_tv58),
                        resources.getString(R.string.Buy_Vip_And_Coins_tv58),
                        "", "video_chat_history",
                        "0", "", "", "", 0,
                        {
                            presenter.clearHistory()
                            initLoading()
                        }
                    )

                }else{
                    toHistory()
                }
            }

        }
        binding?.filterLayout?.setThrottledClickListener{
            toPause()
            // The filter result comes back under request code 10001.
            startActivityForResult(Intent(this, FilterActivity::class.java),10001)
        }
    }





}
