/*
 * Shows a web page in a dialog whose size comes from CommonConfig and whose alpha is 0.
 * newInstance stores the URL under "URL", getIntentData copies it into url, and initView builds a
 * WebFragment from url, so url must be set before initView runs. onCreateDialog creates a
 * BackKeyDialog and sets up back handling according to setOnKeyEnable(). closePage dismisses the
 * dialog when a JS_CLOSE_WEB_PAGE bus event matches the fragment.
 */
package com.example.config.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.databinding.PopHalfScreenWebBinding
import com.example.config.web.WebFragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.CompositeDisposable

class HalfScreenWebDialog : BaseDialogFragment() {

    private var binding: PopHalfScreenWebBinding? = null
    var dialog: BackKeyDialog? = null
    var webFragment: WebFragment? = null
    var url: String = ""

    /**
     * Runs on the main thread for each event posted under JS_CLOSE_WEB_PAGE. The dialog closes
     * only when the fragment's isEqualCustomJsObject accepts the argument, and nothing happens
     * while webFragment is null.
     */
    @Subscribe(tags = [Tag("JS_CLOSE_WEB_PAGE")], thread = EventThread.MAIN_THREAD)
    fun closePage(arg: String) {
        webFragment?.apply {
            if (isEqualCustomJsObject(arg)) {
                this@HalfScreenWebDialog.dismiss()
            }
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopHalfScreenWebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getDialogHeight(): Int {
        return CommonConfig.getInstance().dialogHeight
    }

    override fun getDialogWidth(): Int {
        return CommonConfig.getInstance().dialogWidth
    }

    override fun getIntentData(args: Bundle?) {
        // If args is null or has no URL entry, toString on the null result yields the text "null",
        // not an empty string.
        url = args?.getString("URL").toString()
    }

    override fun initView() {
        webFragment = WebFragment.create(url, "", true)
        webFragment?.apply {
            // commitNow attaches the fragment synchronously, so it is already in fl_container_web
            // when initView returns.
            this@HalfScreenWebDialog.childFragmentManager.beginTransaction().replace(R.id.fl_container_web, this).commitNow()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        compositeDisposable = CompositeDisposable()

        dialog = BackKeyDialog(requireContext(), this.theme)
        // When setOnKeyEnable() is false, touch and back cannot cancel the dialog: the listener
        // returns true for the back key, which consumes it, and false for every other key.
        if (!setOnKeyEnable()) {
            dialog?.setCanceledOnTouchOutside(false)
            dialog?.setCancelable(false)
            dialog?.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        } else {
            dialog?.apply {
                // The check reports true only when webFragment.onBackPressed() returns true; a
                // null fragment gives false.
                setDialogCheck(object : DialogCheck{
                    override fun isReady(): Boolean {
                        if (webFragment?.onBackPressed() == true) {
                            // 消事件
                            return true
                        }
                        return false
                    }
                })
            }
        }
        return dialog!!
    }

    override fun getDialogAlpha(): Float {
        return 0F
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(url: String): HalfScreenWebDialog {
            val fragment = HalfScreenWebDialog()
            val bundle = Bundle()
            bundle.putSerializable("URL", url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
