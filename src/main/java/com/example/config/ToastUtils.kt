/*
 * Shows short, long or centered toasts through the application context, so no Activity is needed.
 * Every public string entry skips empty messages and posts the toast to the main thread through
 * ThreadUtil.runOnMainThread, which lets callers use it from any thread. The resource variants
 * resolve the string first and then take the same path.
 */
package com.example.config

import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import app.constants.PrefKeys

object ToastUtils {
    fun showToastRes(resId: Int){
        showToast(AppManager.appContext.getString(resId))
    }
    fun showToast(msg: String) {
        if (TextUtils.isEmpty(msg)) return
        ThreadUtil.runOnMainThread {
            showShortToast(msg)
        }
    }
    fun showIfDebug(msg: String, ) {
        // The message appears only when PrefKeys.isDebug() is true; otherwise the call does
        // nothing.
        if(PrefKeys.isDebug()) {
            showToast(msg)
        }
    }
    fun showCenteredToast(msg: String) {
        if (TextUtils.isEmpty(msg)) return
        ThreadUtil.runOnMainThread {
            makeCenteredToast(msg)
        }
    }

    private fun showShortToast(msg: String) {
        Toast.makeText(AppManager.appContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun makeLongToast(msg: String) {
        Toast.makeText(AppManager.appContext, msg, Toast.LENGTH_LONG).show()
    }

    fun showLongToastRes(resId: Int) {
        showLongToast(AppManager.appContext.getString(resId))
    }

    fun showLongToast(msg: String) {
        if (TextUtils.isEmpty(msg)) return
        ThreadUtil.runOnMainThread {
            makeLongToast(msg)
        }
    }

    private fun makeCenteredToast(msg: String) {
        val toast = Toast.makeText(AppManager.appContext, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
