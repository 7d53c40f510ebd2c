/*
 * Bridges a WebView page and the native app in both directions. Page scripts send a JSON command
 * string to jsCallNative, which reads an action value and then posts an RxBus event, writes
 * settings or preferences, reports analytics, or issues an HTTP request through performWebRequest.
 * Results and native state changes go back to the page through callJavascript, which escapes a
 * single string argument and evaluates a javascript: call on the held WebView. The consume actions
 * fill in a ConsumeLogModel that a caller must first hand over with setConsumeLog, and coin pushes
 * share a timestamp used for throttling.
 */
package com.example.config.web

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.analytics.UserSession
import app.network.ApiProvider
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.LinkClickUtils
import com.example.config.MmkvPreferences
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.LinkClickBean
import com.google.gson.reflect.TypeToken
import com.hwangjr.rxbus.RxBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.constants.GiftPanType
import app.constants.SettingsStore
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * One instance is tied to one WebView, and every call back into the page goes through
 * callJavascript on that view.
 */
class CustomJavaScriptInterface(private val webView: WebView) {
    /**
     * Time in ms of the last coins push actually sent. It starts at 0, so the first
     * notifyCoinsUpdated call always passes the gap check.
     */
    private var lastCoinsUpdateTime = 0L
    /**
     * Shared mutable report model that both consume actions overwrite in place. Fields set only by
     * the form action (page_url, function, type) therefore carry over into later reports from the
     * other consume action. It stays null until setConsumeLog is called, and while null those
     * actions report nothing.
     */
    private var consumeLog: ConsumeLogModel? = null

    /**
     * Entry point called from page JavaScript. On Android such calls arrive on a background thread
     * rather than the UI thread. The input must be JSON object text, because malformed text makes
     * the JSONObject constructor throw JSONException, as declared. An action that matches no
     * branch is ignored.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsCallNative(json: String?) {
        AppLogger.info("CustomJavaScriptInterface", "json $json")
        val obj = JSONObject(json)
        // opt returns Any?, and each branch compares it with equals against an action constant, so
        // a missing or non-string action matches nothing.
        val action = obj.opt(JsonKeys.getActionKey())
        when {
            action == JsActionTypes.getBuyPopAction() -> {
                RxBus.get().post("JS_BUY_POP", "")
            }
            action == JsActionTypes.getCoinsUpdateAction() -> {
                // Moved to the main thread because notifyCoinsUpdated ends in
                // WebView.evaluateJavascript.
                ThreadUtil.runOnMainThread { notifyCoinsUpdated() }
            }
            action == JsActionTypes.getVoiceOffAction() -> {
                CommonConfig.getInstance().voiceOff()
            }
            action == JsActionTypes.getClearAction() -> {
                CommonConfig.getInstance().clear()
            }
            action == JsActionTypes.getCloseWebAction() -> {
                // The sender's hashCode lets subscribers tell which interface instance asked to
                // close.
                RxBus.get().post("JS_CLOSE_WEB_PAGE", hashCode().toString())
            }
            action == JsActionTypes.getBuyCoinsAction() -> {
                // Posted only when the payload key exists. The payload is forwarded in its string
                // form, so a nested object arrives as its JSON text.
                val payload = obj.opt(JsonKeys.getPayloadKey())
                if (payload != null) {
                    RxBus.get().post("JS_GP_BUY_COINS", payload.toString())
                }
            }
            action == JsActionTypes.getBuyVipAction() -> {
                val payload2 = obj.opt(JsonKeys.getPayloadKey())
                if (payload2 != null) {
                    RxBus.get().post("JS_GP_BUY_VIP", payload2.toString())
                }
            }
            action == JsActionTypes.getGirlProfileAction() -> {
                val uid = obj.optString(JsonKeys.getUserIdKey())
                val nick = obj.optString(JsonKeys.getNameKey())
                val pic = obj.optString(JsonKeys.getAvatarKey())
                // The same uid fills both the constructor id and udid. Missing keys yield empty
                // strings from optString.
                val girl = Girl(uid, nick).apply {
                    avatar = pic
                    udid = uid
                    type = "chatGirl"
                }
                // The current page name becomes both the second page and the previous default
                // page, while the page alt becomes both the first page and the trigger page.
                SensorLogReporter.setSecondPageName(UserSession.getPageName())
                SensorLogReporter.setFirstPageName(UserSession.getPageAlt())
                SensorLogReporter.setPreviousPageAlt(UserSession.getSourcePage())
                SensorLogReporter.setPreviousPageDefault(UserSession.getPageName())
                SensorLogReporter.setTriggerPageDefault(UserSession.getPageAlt())
                RxBus.get().post("JS_JUMP_GIRL_PROFILE", girl)
            }
            action == JsActionTypes.getUserDetailAction() -> {
                val uid2 = obj.optString(JsonKeys.getUserIdKey())
                // Sets the same analytics page fields as the profile jump, then posts only the
                // user id.
                SensorLogReporter.setSecondPageName(UserSession.getPageName())
                SensorLogReporter.setFirstPageName(UserSession.getPageAlt())
                SensorLogReporter.setPreviousPageAlt(UserSession.getSourcePage())
                SensorLogReporter.setPreviousPageDefault(UserSession.getPageName())
                SensorLogReporter.setTriggerPageDefault(UserSession.getPageAlt())
                RxBus.get().post("JUMP_TO_USER_DETAIL", uid2)
            }
            action == JsActionTypes.getLinkClickAction() -> {
                val linkType = obj.optString(JsonKeys.getLinkTypeKey())
                val linkId = obj.optString(JsonKeys.getLinkValueKey())
                val click = LinkClickBean(linkType, linkId)
                RxBus.get().post("JS_LINK_CLICK", click)
            }
            action == JsActionTypes.getGiftPanAction() -> {
                RxBus.get().post("SHOW_GIFT_PAN", GiftPanType.getDefaultPan())
            }
            action == JsActionTypes.getConsumeAction() -> {
                // Sums item counts rather than prices. For items [{count 2, price 10}, {count 3,
                // price 5}] the total is 5, while each count/price pair is logged separately
                // through logComboCount.
                var totalPrice = 0
                val gameNum = obj.optInt(JsonKeys.getNumKey())
                val arr = obj.optJSONArray(JsonKeys.getItemsKey())
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        // getJSONObject throws JSONException if an element is not an object, which
                        // aborts the whole action before anything is reported.
                        val item = arr.getJSONObject(i)
                        if (item != null) {
                            val num = item.optInt(JsonKeys.getCountKey())
                            totalPrice += num
                            val price = item.optInt(JsonKeys.getPriceKey())
                            SensorLogReporter.logComboCount(num, price)
                        }
                    }
                }
                // Fields are written only if a model was set. source_channel and trigger_page both
                // take the session trigger name.
                consumeLog?.num = totalPrice
                consumeLog?.source_channel = UserSession.getTriggerName()
                consumeLog?.trigger_page = UserSession.getTriggerName()
                consumeLog?.game_num = gameNum
                consumeLog?.let { SensorLogReporter.reportConsume(it) }
            }
            action == JsActionTypes.getPutPrefAction() -> {
                val value = obj.optString(JsonKeys.getSourceKey())
                val key = obj.optString(JsonKeys.getTypeKey())
                // The stored key is the page's type value followed by the chat key suffix. A
                // missing type gives just the suffix, since optString returns an empty string.
                MmkvPreferences.getDefault().putString(key + SettingsStore.getChatKey(), value ?: "")
            }
            action == JsActionTypes.getConsumeFormAction() -> {
                var price2 = 0
                val channel = obj.optString(JsonKeys.getChannelKey())
                val pageUrl = obj.optString(JsonKeys.getPageUrlKey())
                val count = obj.optInt(JsonKeys.getNumKey())
                val arr2 = obj.optJSONArray(JsonKeys.getItemsKey())
                // type and functionName end up holding the values from the last object in the
                // array, while counts are summed over all items.
                var type = ""
                var functionName = ""
                if (arr2 != null) {
                    for (i in 0 until arr2.length()) {
                        val item = arr2.getJSONObject(i)
                        if (item != null) {
                            price2 += item.optInt(JsonKeys.getCountKey())
                            type = item.optString(JsonKeys.getTypeKey())
                            functionName = item.optString(JsonKeys.getFunctionKey())
                        }
                    }
                }
                // Here the page-sent channel, not the session trigger name, fills both
                // source_channel and trigger_page.
                consumeLog?.num = price2
                consumeLog?.source_channel = channel
                consumeLog?.trigger_page = channel
                consumeLog?.page_url = pageUrl
                consumeLog?.game_num = count
                consumeLog?.function = functionName
                consumeLog?.type = type
                consumeLog?.let { SensorLogReporter.reportConsume(it) }
            }
            action == JsActionTypes.getLoadCompleteAction() -> {
                RxBus.get().post("WEB_LOAD_COMPLETE", "")
            }
            action == JsActionTypes.getTrackAction() -> {
                val eventName = obj.optString(JsonKeys.getEventNameKey())
                val params = obj.optString(JsonKeys.getParamsKey())
                // Both an event name and a params string are required, and params is itself JSON
                // text nested inside the command.
                if (!eventName.isNullOrEmpty() && !params.isNullOrEmpty()) {
                    try {
                        val type2 = object : TypeToken<Map<String?, Any?>>() {}.type
                        // Gson parses params into a map in which JSON numbers come back as Double.
                        // A malformed string throws and is caught below, so no event is tracked.
                        val paramsMap = CommonConfig.getInstance().getGson()?.fromJson<Map<String?, Any?>>(params, type2)
                        if (paramsMap != null) {
                            // Null keys become "" in the JSONObject passed to track.
                            val jsonParams = JSONObject()
                            paramsMap.forEach { (k, v) ->
                                jsonParams.put(k ?: "", v)
                            }
                            SensorsDataAPI.sharedInstance(AppContextHolder.appContext).track(eventName, jsonParams)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            action == JsActionTypes.getLinkLookupAction() -> {
                val name = obj.optString(JsonKeys.getTypeKey())
                if (!name.isNullOrEmpty()) {
                    // Sends a response cached by LinkClickUtils under the given name back through
                    // respServerInfo. A missing cache or entry sends nothing.
                    val result = LinkClickUtils.getResponseCache()?.get(name)
                    if (!result.isNullOrEmpty()) {
                        notifyServerInfo(result)
                    }
                }
            }
            action == JsActionTypes.getWebRequestAction() -> {
                val path = obj.optString(JsonKeys.getRequestUrlKey())
                val params = obj.optString(JsonKeys.getRequestBodyKey())
                // The HTTP verb comes from the type key and the body format from the method key.
                val method = obj.optString(JsonKeys.getTypeKey())
                val bodyType = obj.optString(JsonKeys.getMethodKey())
                performWebRequest(path, params, method, bodyType)
            }
            action == JsActionTypes.getSetUserAction() -> {
                val name2 = obj.optString(JsonKeys.getSourceKey())
                obj.optString(JsonKeys.getTypeKey())
                CommonConfig.getInstance().setUserNickname(name2 ?: "")
            }
            action == JsActionTypes.getServerInfoAction() -> {
                val path2 = obj.optString(JsonKeys.getPathKey())
                // Stores the page-given path under the setting key, replacing any previous value.
                MmkvPreferences.getDefault().putString(SettingsStore.getSettingKey(), path2 ?: "")
            }
        }
    }

    /**
     * Sends the page-requested call through ApiProvider and hands the raw response text back to
     * the page through respServerInfo. Verb "post" with body type "form" passes the parsed map to
     * webGamePostForm. Any other "post" sends the original JSON text as an application/json body,
     * and "get" passes the map to webGameGet. Other verbs send nothing. The error callback is
     * empty, so a failed request never produces a page callback.
     */
    private fun performWebRequest(url: String?, json: String?, method: String?, bodyType: String?) {
        if (url == null) return
        var map: Map<String, Any>? = null
        // Any parse failure is caught and leaves map null. The fallback below then makes the
        // request go out with an empty parameter map.
        if (json != null) {
            try {
                if (json.isNotEmpty()) {
                    val raw = CommonConfig.getInstance().getGson()?.fromJson(json, Map::class.java)
                    if (raw is Map<*, *>) {
                        map = raw as Map<String, Any>?
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (map == null) {
            map = HashMap()
        }
        when (method) {
            "post" -> {
                if (bodyType == "form") {
                    ApiProvider.getApi().webGamePostForm(url, map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ responseBody ->
                            val result = responseBody.string()
                            if (result != null) {
                                // Delivery back to the page happens on the main thread, as
                                // WebView.evaluateJavascript requires.
                                ThreadUtil.runOnMainThread {
                                    notifyServerInfo(result)
                                }
                            }
                        }, {}, {}, {})
                } else {
                    // The body is the page's original json string, not the parsed map, and a null
                    // string becomes an empty body.
                    val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), json ?: "")
                    ApiProvider.getApi().webGamePostBody(url, body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ responseBody ->
                            val result = responseBody.string()
                            if (result != null) {
                                ThreadUtil.runOnMainThread {
                                    notifyServerInfo(result)
                                }
                            }
                        }, {}, {}, {})
                }
            }
            "get" -> {
                ApiProvider.getApi().webGameGet(url, map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ responseBody ->
                        val result = responseBody.string()
                        if (result != null) {
                            ThreadUtil.runOnMainThread {
                                notifyServerInfo(result)
                            }
                        }
                    }, {}, {}, {})
            }
        }
    }

    /**
     * Must be called before consume actions arrive. Passing null turns their reporting off again.
     */
    fun setConsumeLog(log: ConsumeLogModel?) {
        consumeLog = log
    }

    /**
     * With the last push at t=10000, a call at t=11500 is dropped and one at t=12001 sends the
     * current coin balance. Dropped calls are not retried, so the page keeps its older value until
     * a later call passes the gap.
     */
    fun notifyCoinsUpdated() {
        val now = System.currentTimeMillis()
        // Throttle coin updates to at most one every two seconds
        if (now - lastCoinsUpdateTime > 2000) {
            callJavascript("updateCoins", CommonConfig.getInstance().getCoins().toString())
            lastCoinsUpdateTime = now
        }
    }

    /**
     * Not throttled, unlike notifyCoinsUpdated, and it sends the given value rather than the
     * stored coins.
     */
    fun notifyLapCoinsUpdated(coins: Int) {
        callJavascript("updateLapCoins", coins.toString())
    }

    /**
     * Builds javascript:method(arg) with at most one string argument. A null paramsJson gives
     * method(), "" gives method(''), and anything else is single-quoted after escaping, so it's
     * becomes method('it\'s'). The method name is inserted unescaped, and a null or empty name
     * does nothing. Any exception is caught and printed.
     */
    fun callJavascript(method: String?, paramsJson: String?) {
        if (!TextUtils.isEmpty(method)) {
            try {
                val js = StringBuilder()
                js.append("javascript:")
                js.append(method)
                if (paramsJson == null) {
                    js.append("()")
                } else if (paramsJson == "") {
                    js.append("('')")
                } else {
                    // Backslashes, single quotes and line breaks would break the JS string literal, so they are escaped
                    val sanitized = paramsJson.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")
                        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                    js.append("('").append(sanitized).append("')")
                }
                // Logs the full script text, including the argument.
                AppLogger.info("CustomJavaScriptInterface", "callJavascript sb $js")
                // The null callback means the script's return value is ignored.
                webView?.evaluateJavascript(js.toString(), null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * networkType reaches the page as a quoted string argument.
     */
    fun notifyNetworkChange(networkType: String) {
        callJavascript("onNetworkChange", networkType)
    }

    /**
     * Passes "" so the page function receives an empty string argument rather than none.
     */
    fun notifyScreenOn() {
        callJavascript("onScreenOn", "")
    }

    fun notifyScreenOff() {
        callJavascript("onScreenOff", "")
    }

    /**
     * A null value is dropped here. Passed on, it would make callJavascript invoke controlVoice()
     * with no argument.
     */
    fun notifyControlVoice(voiceJson: String?) {
        if (voiceJson != null) {
            callJavascript("controlVoice", voiceJson)
        }
    }

    /**
     * Shared reply channel for web-request and link-lookup results. Null data sends nothing.
     */
    fun notifyServerInfo(data: String?) {
        if (data != null) {
            callJavascript("respServerInfo", data)
        }
    }
}
