package com.example.config

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.example.config.coin.PayWebActivity
import com.example.config.dialog.TransparentWebDialog
import com.example.config.model.ConsumeLogModel
import com.hwangjr.rxbus.RxBus

/**
 * Opens what a banner, task, notice or message links to: a web page in the app's web screen, a
 * game in the game dialog over the current screen, or an in-app path (the screen that handles it
 * listens on the bus for "LINK_CLICK_PATH").
 */
object LinkClickUtils {
    private const val TAG = "LinkClickUtils"
    const val LINK_PATH_EVENT = "LINK_CLICK_PATH"

    /** The last link opened for each title; pages in the web view can look one up by name. */
    private val responseCache = HashMap<String, String>()

    fun getResponseCache(): Map<String, String>? = responseCache

    private fun currentActivity(): Activity? = AppContextHolder.getCurrentActivity()

    private fun isWeb(link: String): Boolean = link.startsWith("http://") || link.startsWith("https://")

    /** A web link opens in the app's web screen; any other link is an in-app path or an outside app. */
    fun handleLink(
        type: String?,
        link: String?,
        flag: Boolean = false,
        from: String? = null,
        fromWeb: Boolean = false,
        thirdUp: String? = null,
        isFromBanner: Boolean = false,
    ) {
        if (link.isNullOrBlank()) return
        if (!type.isNullOrEmpty()) responseCache[type] = link
        AppLogger.info(TAG, "link $link from ${from ?: thirdUp ?: ""}")
        when {
            isWeb(link) -> openWebPage(type, link)
            link.contains("://") -> openOutside(link)
            else -> RxBus.get().post(LINK_PATH_EVENT, link)
        }
    }

    fun handleLinkClick(type: String?, link: String, flag: Boolean, minPrice: Double, extra: Any?, page: String?) =
        handleLink(type, link, flag, page)

    fun openLink(type: String?, link: String?) = handleLink(type, link)

    fun openLink(type: String?, link: String?, isFromBanner: Boolean) = handleLink(type, link, isFromBanner = isFromBanner)

    fun openLink(type: String?, link: String?, flag: Boolean, minPrice: Double, from: String?, extra: Any?, fromWeb: Boolean) =
        handleLink(type, link, flag, from, fromWeb)

    /** A link that opens in the game dialog, with the pages that led to it for the log. */
    fun openLink(previousPage: String?, triggerPage: String?, currentPage: String?, url: String?, needGift: String, type: String?, fullScreen: Boolean) =
        openGame(previousPage, triggerPage, currentPage, url, needGift, type, fullScreen)

    fun openLink(gameType: String, reqField: String, brandId: String?, appSource: String?, pagePath: String?) =
        openGame(gameType, reqField, brandId, appSource, pagePath)

    private fun openWebPage(title: String?, url: String) {
        val activity = currentActivity()
        val context = activity ?: AppContextHolder.appContext
        val intent = Intent(context, PayWebActivity::class.java)
        intent.putExtras(Bundle().apply {
            putString("TITLE", title ?: "")
            putString("URL", url)
        })
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun openOutside(link: String) {
        val activity = currentActivity()
        val context = activity ?: AppContextHolder.appContext
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            AppLogger.error(TAG, "no app for $link")
        }
    }

    private fun showGame(url: String?, pageUrl: String, fullScreen: Boolean, consumeLogModel: ConsumeLogModel? = null) {
        if (url.isNullOrEmpty()) return
        val activity = currentActivity() as? FragmentActivity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        TransparentWebDialog.create(url, pageUrl, needMatchParent = fullScreen, consumeLogModel = consumeLogModel)
            .show(activity.supportFragmentManager, "TransparentWebDialog")
    }

    /** A game given by its link; a web link opens in the game dialog, anything else as a link. */
    fun openGame(type: String?, link: String?, fullScreen: Boolean = false) {
        if (link.isNullOrBlank()) return
        if (isWeb(link)) showGame(link, type ?: "", fullScreen) else handleLink(type, link)
    }

    /** A game given by its type; its address comes from the game list of the configuration. */
    fun openGame(gameType: String, reqField: String, brandId: String?, appSource: String?, pagePath: String?) {
        val url = GameInfoHelper.buildGameUrl(gameType, reqField, "", null, null, null)
        showGame(url, pagePath ?: "", false)
    }

    fun openGame(previousPage: String?, triggerPage: String?, currentPage: String?, url: String?, needGift: String, type: String?, fullScreen: Boolean) {
        val full = if (url.isNullOrEmpty()) GameInfoHelper.buildGameUrl(type, needGift, "", null, null, null) else url
        showGame(full, currentPage ?: "", fullScreen)
    }

    fun showGameDialog(previousPage: String?, triggerPage: String?, currentPage: String?, url: String?, needGift: String, type: String?, fullScreen: Boolean) =
        openGame(previousPage, triggerPage, currentPage, url, needGift, type, fullScreen)

    /** Reopens the game a coin record came from; the record goes along for the game's log. */
    fun openGameFromLog(needGift: String, model: ConsumeLogModel) {
        val url = model.path?.takeIf { isWeb(it) } ?: GameInfoHelper.buildGameUrl(model.type, needGift, "", null, null, null)
        showGame(url, model.page_url ?: "", false, model)
    }

    /** Opens the recharge page of a floating entrance; the record says where the user came from. */
    fun goRecharge(needGift: String, model: ConsumeLogModel) {
        val url = model.path
        if (url.isNullOrEmpty()) {
            val activity = currentActivity() ?: return
            ViewUtils.openBuyCoins(1, 0, "", "", "", model.source_channel, "0", "", "", "", 0, true, null, activity)
        } else {
            showGame(url, model.page_url ?: "", false, model)
        }
    }
}
