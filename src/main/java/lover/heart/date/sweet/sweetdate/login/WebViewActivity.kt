/*
 * Loads the Instagram home page in a WebView and, after every finished page load, injects script
 * that hands the page's HTML to the JavaScriptBridge through the name java_obj. The bridge checks
 * on the UI thread that the WebView is on an https Instagram page and that no parse is pending,
 * then parses the HTML on a pool thread. It looks for the script holding window._sharedData, maps
 * that JSON to InsModel with Gson, and finishes the activity with the viewer's id, name and avatar
 * as extras. Two volatile flags in the bridge, active and dispatched, are shared between the UI
 * and pool threads and stop repeated or overlapping parses.
 */
package lover.heart.date.sweet.sweetdate.login

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.ThreadUtil
import com.example.config.base.BaseActivity
import org.jsoup.Jsoup
import lover.heart.date.sweet.sweetdate.databinding.ActivityWebViewBinding
import org.json.JSONException
import org.json.JSONObject

class WebViewActivity : BaseActivity() {
    val TAG = WebViewActivity::class.java.simpleName
    private var binding: ActivityWebViewBinding? = null
    var commonWebClient: CommonWebClient? = null
    companion object {
        /**
         * Passed as the result code, not a request code, so the caller receives 1121 in its result
         * callback rather than RESULT_OK.
         */
        const val REQUEST_CODE = 1121
    }

    /**
     * Sets the intent as the result with REQUEST_CODE as its code and closes the activity.
     */
    private fun setResult(intent: Intent?, avatar: String?) {
        setResult(REQUEST_CODE, intent)
        finish()
    }

    private fun isInstagramPage(url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        val host = uri.host?.lowercase() ?: return false
        return uri.scheme == "https" && (host == "instagram.com" || host.endsWith(".instagram.com"))
    }

    var hasProfile = false
    /**
     * hasProfile lets only one fetch run at a time, and it is reset to false on completion or on
     * an exception so a later call can fetch again.
     */
    fun getInsProfile() {
        if (hasProfile) {
            return
        }
        hasProfile = true
        ThreadUtil.runOnPoolThread {
            try {
                DebugLogger.debug("insProfile", "profile")
                val document = Jsoup.connect("https://www.instagram.com/").get()
                val sc = document.select("script[type=text/javascript]")
                for (it in 0 until sc.size) {
                    if (sc[it].childNodeSize() > 0) {
                        val scStr = sc[it].childNode(0).toString()
                        if (scStr.contains("window._sharedData")) {
                            // Takes the first '{' through the last '}' inclusive, so
                            // "window._sharedData = {...};" yields "{...}". A string with no '{'
                            // makes substring throw, which the catch below handles.
                            val data = scStr.substring(scStr.indexOf("{"), scStr.lastIndexOf("}") + 1)
                            DebugLogger.debug("ins_profile", data)
                            val gson = CommonConfig.AccountManager.getInstance().getGson()
                            val insModel: InsModel? = gson?.fromJson(data, InsModel::class.java)
                            if (insModel != null) {
                                val name = insModel.config?.viewer?.username
                                val avatar = insModel.config?.viewer?.profile_pic_url_hd
                            }
                        }
                    }

                }
                hasProfile = false
            } catch (e: Exception) {
                e.printStackTrace()
                hasProfile = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding?.root)
    }

    @SuppressLint("JavascriptInterface")
    override fun onResume() {
        super.onResume()

        commonWebClient = CommonWebClient()
        // JavaScript must be on for the javascript: URL in dumpPageSource to run.
        binding?.webview?.settings?.setJavaScriptEnabled(true) // 启用Javascript

        binding?.webview?.settings?.setJavaScriptCanOpenWindowsAutomatically(false)
        // This anonymous client, not commonWebClient, drives the page dump.
        binding?.webview?.webViewClient = object : WebViewClient() {
            private fun dumpPageSource(view: WebView?) {
                // Calls the bridge registered as java_obj with the innerHTML of the root html
                // element, so the outer html tag itself is not included.
                view?.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML)")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Posting runs the injection after the current callback has returned.
                view?.post {
                    dumpPageSource(view)
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                DebugLogger.debug(TAG, "shouldInterceptRequest" + request?.url)
                return super.shouldInterceptRequest(view, request)
            }
        }

        binding?.webview?.settings?.domStorageEnabled = true
        binding?.webview?.loadUrl("https://www.instagram.com/")
        // The name "java_obj" must match window.java_obj in dumpPageSource.
        binding?.webview?.addJavascriptInterface(
            JavaScriptBridge(),
            "java_obj"
        )  //添加js监听 这样html就能调用客户端
    }

    inner class JavaScriptBridge {
        /**
         * active is cleared once a viewer model is parsed, which blocks all later dispatches.
         * dispatched is true while a parse is queued or running. Both are volatile because the
         * pool thread writes them and the UI thread reads them.
         */
        @Volatile private var active = true
        @Volatile private var dispatched = false
        private val logTag = "InJavaScriptLocalObj"
        private fun handleSource(s: String) {
            // showSource is called on a WebView background thread, so the URL check and flag test
            // move to the UI thread, where the WebView must be accessed.
            runOnUiThread {
                if (!isInstagramPage(binding?.webview?.url)) {
                    return@runOnUiThread
                }
                if (dispatched || !active) {
                    return@runOnUiThread
                }
                dispatched = true
                ThreadUtil.runOnPoolThread {
                    extractProfile(s, this@JavaScriptBridge, this@WebViewActivity)
                }
            }
        }

        private fun extractProfile(
            s: String,
            bridge: JavaScriptBridge,
            activity: WebViewActivity,
        ) {
            try {
                DebugLogger.debug("insProfile", "profile")
                val document = Jsoup.parse(s)
                val sc = document.select("script[type=text/javascript]")
                var insModel: InsModel? = null
                for ((index, item) in sc.withIndex()) {
                    if (sc[index].childNodeSize() > 0) {
                        val scStr = sc[index].childNode(0).toString()
                        if (scStr.contains("window._sharedData")) {
                            val data = scStr.substring(scStr.indexOf("{"), scStr.lastIndexOf("}") + 1)
                            DebugLogger.debug("ins_profile", data)
                            val gson = CommonConfig.AccountManager.getInstance().getGson()
                            // A null Gson leaves insModel null, but the loop still stops at the
                            // first script containing the marker.
                            insModel = gson?.fromJson(data, InsModel::class.java)
                            if (insModel != null) {
                                val name = insModel.config?.viewer?.username
                                val avatar = insModel.config?.viewer?.profile_pic_url_hd
                                val id = insModel.config?.viewer?.id
                                // Cleared whenever a model is parsed, even if its id is empty, so
                                // later pages are not parsed again.
                                bridge.active = false
                                if (id?.isNotEmpty() == true) {
                                    val intent = Intent()
                                    intent.putExtra("id", id.toString())
                                    intent.putExtra("avatar", avatar)
                                    intent.putExtra("name", name)
                                    // Returns the extras and finishes the activity.
                                    activity.setResult(intent, avatar)
                                }
                            }
                            // Only the first script containing the marker is used.
                            break
                        }
                    }

                }
                // Clearing dispatched allows a later page load to be parsed while active is still
                // true.
                bridge.dispatched = false
            } catch (e: Exception) {
                e.printStackTrace()
                bridge.dispatched = false
            }
        }

        @JavascriptInterface
        fun showSource(html: String) {
            DebugLogger.debug("html", html.toString())
            handleSource(html)
        }

        @JavascriptInterface
        fun log(type: String) {
            DebugLogger.debug(logTag, type)
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun getSource(html: String) {
            DebugLogger.debug(logTag, html)
            // Expects a JSON object with a "src" string. A missing key or malformed JSON throws
            // JSONException out of the call.
            val jSONObject = JSONObject(html)
            val str = jSONObject.getString("src")
            DebugLogger.debug(logTag, str)
        }


        @JavascriptInterface
        fun getMp4(html: String) {
            DebugLogger.debug(logTag, html)
            html.length
        }
    }

}
