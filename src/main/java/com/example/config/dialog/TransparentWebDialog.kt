/*
 * Hosts a WebFragment inside a dialog window sized from CommonConfig. create packs the options
 * into the arguments Bundle, getIntentData reads them back into fields, and those fields drive the
 * window animation and height and the WebFragment built in initView. The dialog then listens on
 * the RxBus for load completion, lost network and a JavaScript close request. The loadComplete and
 * webNoNet flags let a network-change event dismiss the dialog only before the page has loaded,
 * and only once. onDismiss clears the game source name and the current web dialog held in
 * CommonConfig.
 */
package com.example.config.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.constants.NetworkStatusProvider
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.databinding.PopTransparentWebBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ConsumeLogModel
import com.example.config.web.WebFragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import kotlin.jvm.JvmStatic

public class TransparentWebDialog : BaseDialogFragment() {

    companion object {
        /**
         * These two keys are shared by create and getIntentData. The other argument keys are
         * repeated as string literals in both places and must be kept identical.
         */
        const val PARAMS_NEED_DIALOG_ANIM = "PARAMS_NEED_DIALOG_ANIM"
        const val PARAMS_NEED_MATCH_PARENT = "PARAMS_NEED_MATCH_PARENT"

        fun create(
            url: String,
            pageUrl: String = "",
            needMatchParent: Boolean = false,
            needClearCache: Boolean = false,
            needDialogAnim: Boolean = true,
            needCallScreen: Boolean = false,
            consumeLogModel: ConsumeLogModel? = null,
            hideSecurity: Boolean = false,
            changeSecurity: Boolean = false
        ): TransparentWebDialog {
            val dialog = TransparentWebDialog()
            val bundle = Bundle()
            // Stored with putSerializable but read back with getString, which works because the
            // stored value is a String.
            bundle.putSerializable("URL", url)
            bundle.putBoolean(PARAMS_NEED_MATCH_PARENT, needMatchParent)
            bundle.putBoolean("NEED_CLEAR_CACHE", needClearCache)
            bundle.putBoolean(PARAMS_NEED_DIALOG_ANIM, needDialogAnim)
            bundle.putBoolean("NEED_CALL_SCREEN", needCallScreen)
            bundle.putString("PARAMS_PAGE_URL", pageUrl)
            bundle.putSerializable("CONSUME_MODEL", consumeLogModel)
            bundle.putBoolean("HIDE_SECURITY", hideSecurity)
            bundle.putBoolean("CHANGE_SECURITY", changeSecurity)
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Java-facing entry point without default values. It forwards every argument to create in
         * the same order.
         */
        @JvmStatic
        fun newInstance(
            url: String,
            pageUrl: String,
            needMatchParent: Boolean,
            needClearCache: Boolean,
            needDialogAnim: Boolean,
            needCallScreen: Boolean,
            consumeLogModel: ConsumeLogModel?,
            hideSecurity: Boolean,
            changeSecurity: Boolean
        ): TransparentWebDialog = create(url, pageUrl, needMatchParent, needClearCache, needDialogAnim, needCallScreen, consumeLogModel, hideSecurity,changeSecurity)

    }

    private var binding: PopTransparentWebBinding? = null
    var needMatchParent: Boolean = false
    private var needCallScreen: Boolean = false
    private var hideSecurity: Boolean = false
    private var changeSecurity: Boolean = false

    var needDialogAnim: Boolean = true

    private var consumeLogModel: ConsumeLogModel? = null

    var url: String = ""
    var pageUrl: String = ""

    var webFragment: WebFragment? = null

    var needClearCache: Boolean = false

    /**
     * Set once the page reports it has finished loading; after that, losing the network no longer
     * closes the dialog.
     */
    private var loadComplete: Boolean = false
    /**
     * Set on the first no-network handling so later NETWORK_CHANGE events do not toast and dismiss
     * again.
     */
    private var webNoNet: Boolean = false

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopTransparentWebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getDialogAlpha(): Float {
        return 0f
    }

    override fun getWindowAnim(): Int {
        // A resource id of 0 gives the window no custom animation.
        return if (needDialogAnim) R.style.dialogWindowAnim else 0
    }

    override fun getDialogWidth(): Int {
        return CommonConfig.getInstance().getWebDialogWidth()
    }

    override fun getDialogHeight(): Int {
        // With needMatchParent true, the height is MATCH_PARENT; otherwise it is the configured
        // web dialog height. The width always comes from config.
        return if (needMatchParent) WindowManager.LayoutParams.MATCH_PARENT else CommonConfig.getInstance().getWebDialogHeight()
    }

    override fun getIntentData(bundle: Bundle?) {
        url = bundle?.getString("URL").toString()
        needMatchParent = bundle?.getBoolean(PARAMS_NEED_MATCH_PARENT) ?: false
        needClearCache = bundle?.getBoolean("NEED_CLEAR_CACHE") ?: false
        // The true fallback applies only when the Bundle itself is null. A missing key makes
        // getBoolean return false.
        needDialogAnim = bundle?.getBoolean(PARAMS_NEED_DIALOG_ANIM) ?: true
        needCallScreen = bundle?.getBoolean("NEED_CALL_SCREEN") ?: false
        pageUrl = bundle?.getString("PARAMS_PAGE_URL") ?: ""
        consumeLogModel = bundle?.getSerializable("CONSUME_MODEL") as? ConsumeLogModel?
        hideSecurity = bundle?.getBoolean("HIDE_SECURITY") ?: false
        changeSecurity = bundle?.getBoolean("CHANGE_SECURITY") ?: false
        // The window only needs a refresh when it fills the parent or has no animation
        if (!needMatchParent && needDialogAnim) {
            return
        }
        needRefreshWindow()
    }

    override fun initView() {
        // Built from the fields filled in getIntentData, so that method must run before initView.
        val fragment = WebFragment.create(
            url,
            "",
            true,
            needClearCache,
            needCallScreen,
            consumeLogModel,
            hideSecurity,
            changeSecurity,
            pageUrl,
        )
        webFragment = fragment
        fragment?.let {
            // commitNow attaches the fragment synchronously, so it is already in the container
            // when the page-show report below is sent.
            childFragmentManager.beginTransaction().replace(R.id.container_pop_transparent_web, it).commitNow()
        }
        // A page-show report needs a non-empty pageUrl, but the source name below is set even when
        // pageUrl is empty.
        if (pageUrl.isNotEmpty()) {
            UiLogHandler.getInstance().reportPageShow(pageUrl)
        }
        SensorLogReporter.setGameSourceName(pageUrl)
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    @Subscribe(tags = [Tag("WEB_LOAD_COMPLETE")], thread = EventThread.MAIN_THREAD)
    fun webComplete(reason: String) {
        loadComplete = true
    }

    @Subscribe(tags = [Tag("WEB_NOT_NET")], thread = EventThread.MAIN_THREAD)
    fun webNoNet(reason: String) {
        webNoNet = true
        // Each path that calls this method sets webNoNet first, so the toast and dismissal happen
        // at most once per dialog.
        ToastUtils.showToast(getString(R.string.net_unavailable))
        dismissAllowingStateLoss()
    }

    @Subscribe(tags = [Tag("NETWORK_CHANGE")], thread = EventThread.MAIN_THREAD)
    fun networkChange(state: String) {
        // For example, if the network drops after WEB_LOAD_COMPLETE, loadComplete is true and the
        // dialog stays open; if it drops while loading, the dialog closes with a toast.
        if (state == NetworkStatusProvider.getNoNetState() && !loadComplete && !webNoNet) {
            webNoNet("")
        }
    }

    @Subscribe(tags = [Tag("JS_CLOSE_WEB_PAGE")], thread = EventThread.MAIN_THREAD)
    fun closePage(jsonCallMethod: String) {
        // The close request is only honored when it matches this dialog's own WebFragment. If
        // webFragment is null, the comparison is not true, so nothing is dismissed.
        if (webFragment?.isEqualCustomJsObject(jsonCallMethod) == true) {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clears the source name set in initView and the current web dialog in config, so neither
        // outlives this dialog.
        SensorLogReporter.setGameSourceName("")
        CommonConfig.getInstance().setCurrentWebDialog("")
    }
}
