/*
 * Rewrites outgoing OkHttp requests so they carry device, app, locale and attribution fields
 * before they continue down the chain. intercept first restores the referrer from MmkvPreferences
 * and starts a background advertising-id load if either value is still empty, then replaces the
 * User-Agent. For GET the fields go into the query string. For POST they go into a form body when
 * there is one, and into the URL otherwise. URLs containing buggyjs also get an MD5 checksum, and
 * the referrer fields and adId are shared state read on every request.
 */
package app.network

import android.os.Build
import android.os.LocaleList
import com.example.config.AppManager
import com.example.config.DebugLogger
import com.example.config.Md5Hash
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ChannelInfo
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.bugly.crashreport.CrashReport
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.Locale
import app.constants.PrefKeys

class ParamsInterceptor : Interceptor {

    /**
     * Referrer attached to every rewritten request. It is empty until setReferrer runs or
     * intercept restores it from preferences.
     */
    private var referrer: String = ""

    /**
     * Sent as fb_referrer. Only setFbReferrer changes it, so it stays empty until that is called.
     */
    private var fbReferrer: String = ""

    /**
     * Stores ref as the referrer used by later intercept calls.
     */
    fun setReferrer(ref: String) {
        if ("".isEmpty()) {
            this.referrer = ref
        } else {
            this.referrer = ""
        }
    }

    fun setFbReferrer(ref: String) {
        this.fbReferrer = ref
    }

    /**
     * Public and sent as d_referrer. Callers assign it directly, and an unset value goes out as an
     * empty string.
     */
    var deferredReferrer = ""


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // On API 24 and above this uses the first entry of the user's locale list, and otherwise
        // the default locale. The result feeds the locale parameter and the buggyjs checksum, e.g.
        // language en and country US give "en-us".
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }

        var request = chain.request()
        // All edits go to this builder, while the original request stays readable for its url,
        // method and body.
        val requestBuilder = request.newBuilder()
        // A failure in the preference lookup, the ad-id load or the header setup is reported to
        // the crash reporter and swallowed, so the request still proceeds.
        try {
            //referrer不要为空
            if (referrer.isNullOrEmpty()) {
                //取本地
                if (!MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.referrerPrefKey(), PrefKeys.AdKeysHolder.defaultReferrer()).isNullOrBlank()) {
                    // The same key is read twice. A blank stored value sets nothing, so referrer
                    // stays empty for this request.
                    setReferrer(MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.referrerPrefKey(), PrefKeys.AdKeysHolder.defaultReferrer()) ?: PrefKeys.AdKeysHolder.defaultReferrer())
                }
            }
            if (adId.isNullOrEmpty()) { //重新加载下
                // Only starts an asynchronous fetch, so this request still sends an empty gaid.
                // Later requests pick up the value once fetchAdId finishes.
                loadAdIdIfMissing()
            }
            // The video-info URL gets a fixed desktop-browser User-Agent. Every other request gets
            // the platform's http.agent property.
            if (request.url.toString().contains("www.youtube.com/get_video_info")) {
                requestBuilder.removeHeader("User-Agent")
                        .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36")
            } else {
                requestBuilder.removeHeader("User-Agent")
                    .addHeader("User-Agent", System.getProperty("http.agent")!!)
            }
        } catch (e: Exception) { //防止闪退
            CrashReport.postCatchedException(e)
        }
        if ("GET" == request.method) {
            if (request.url.toString().contains("buggyjs")) {
                // The same timestamp value goes into both the hashed string and the ts parameter,
                // so the two always agree.
                val buggyTimeStamp = System.currentTimeMillis()
                val buggyPath = request.url.encodedPath
                val buggyClientId = ChannelInfo.userId
                val buggyBundleId = AppManager.appContext.getString(R.string.hel_name)
                val buggyLocale = "${locale.language.lowercase(Locale.getDefault())}-${locale.country.lowercase(Locale.getDefault())}"
                val buggySum = StringBuilder()
                // The hash input joins these parts with no separators. For example, path /a, user
                // 7 and locale en-us give "get/a7" + bundle name + "1.4.63en-us" + timestamp +
                // "42".
                buggySum.append("get").append(buggyPath).append(buggyClientId).append(buggyBundleId)
                    .append("1.4.63").append(buggyLocale).append(buggyTimeStamp).append("42")
                val md5Sum = Md5Hash.md5(buggySum.toString())
                // addQueryParameter appends rather than replaces, so a URL that already has one of
                // these names ends up carrying two values.
                val builder = request.url
                    .newBuilder()
                    .addQueryParameter(versionNameKey, "1.4.63")
                    .addQueryParameter(osVersionKey, Build.VERSION.RELEASE)
                    .addQueryParameter(deviceIdKey, ChannelInfo.userId.toString())
                    .addQueryParameter(bundleIdKey, AppManager.appContext.getString(R.string.hel_name))
                    .addQueryParameter(localeKey, "${locale.language.lowercase(Locale.getDefault())}-${locale.country.lowercase(Locale.getDefault())}")
                    .addQueryParameter(timestampKey, buggyTimeStamp.toString())
                    .addQueryParameter(checksumKey, md5Sum)
                    .addQueryParameter(gaidKey, adId)
                    .addQueryParameter(referrerKey, referrer)
                    .addQueryParameter(fbReferrerKey, fbReferrer)
                    .addQueryParameter(deferredReferrerKey, deferredReferrer)//d_referrer
                requestBuilder.url(builder.build())
                DebugLogger.info(tag, "intercept request: $builder")
            } else if (request.url.toString().contains("api.streamhub.example") || request.url.toString().contains("streamhub.example") || request.url.toString().contains("203.0.113.10")) {
                // API-host GETs get a wider field set than buggyjs: version code, device type,
                // model, brand, SDK level and package name, but no checksum. The user id goes
                // under clientId here, while buggyjs sends it under deviceId.
                val builder = request.url.newBuilder()
                    .addQueryParameter(versionCodeKey, "463")
                    .addQueryParameter(versionNameKey, "1.4.63")
                    .addQueryParameter(osVersionKey, Build.VERSION.RELEASE)
                    .addQueryParameter("deviceType", "android")
                    .addQueryParameter("deviceModel", Build.MODEL)
                    .addQueryParameter("deviceBrand", Build.BRAND)
                    .addQueryParameter("sdk", "" + Build.VERSION.SDK_INT)
                    .addQueryParameter(clientIdKey, ChannelInfo.userId.toString())
                    .addQueryParameter(bundleIdKey, AppManager.appContext.packageName.toString())
                    .addQueryParameter(localeKey, String.format("%s-%s", locale.language.lowercase(Locale.getDefault()), locale.country.lowercase(Locale.getDefault())))
                    .addQueryParameter("Connection", "close")


                    .addQueryParameter(timestampKey, System.currentTimeMillis().toString())
                    .addQueryParameter(gaidKey, adId)
                    .addQueryParameter(referrerKey, referrer)
                    .addQueryParameter(fbReferrerKey, fbReferrer)
                    .addQueryParameter(deferredReferrerKey, deferredReferrer)
                requestBuilder.url(builder.build())
                DebugLogger.info(tag, "intercept request: $builder")
            }
        } else if ("POST" == request.method) {
            if (request.url.toString().contains("buggyjs")) {
                val buggyTimeStamp = System.currentTimeMillis()
                val buggyPath = request.url.encodedPath
                val buggyClientId = ChannelInfo.userId
                val buggyBundleId = AppManager.appContext.getString(R.string.hel_name)
                val buggyLocale = "${locale.language.lowercase(Locale.getDefault())}-${locale.country.lowercase(Locale.getDefault())}"
                val buggySum = StringBuilder()
                // The POST checksum begins with "post" and ends with the sfs string resource.
                // Otherwise it hashes the same fields in the same order as the GET case.
                buggySum.append("post").append(buggyPath).append(buggyClientId).append(buggyBundleId)
                    .append("1.4.63").append(buggyLocale).append(buggyTimeStamp).append(AppManager.appContext.getString(
                            R.string.sfs
                        ))
                val md5Sum = Md5Hash.md5(buggySum.toString())
                val body = request.body
                val builder = request.url
                    .newBuilder()
                    .addQueryParameter(versionNameKey, "1.4.63")
                    .addQueryParameter(osVersionKey, Build.VERSION.RELEASE)
                    .addQueryParameter(deviceIdKey, ChannelInfo.userId)
                    .addQueryParameter(bundleIdKey, AppManager.appContext.getString(R.string.hel_name))
                    .addQueryParameter(localeKey, String.format("%s-%s", locale.language.lowercase(Locale.getDefault()), locale.country.lowercase(Locale.getDefault())))
                    .addQueryParameter(timestampKey, java.lang.Long.toString(buggyTimeStamp))
                    .addQueryParameter(checksumKey, md5Sum)
                    .addQueryParameter(gaidKey, adId)
                    .addQueryParameter(referrerKey, referrer)
                    .addQueryParameter(fbReferrerKey, fbReferrer)
                    .addQueryParameter(deferredReferrerKey, deferredReferrer)//d_referrer
                requestBuilder.url(builder.build())
                // Re-attaches the original body unchanged, so only the URL differs from the
                // incoming request.
                if (body != null) requestBuilder.post(body)
            } else if (request.url.toString().contains("api.streamhub.example") || request.url.toString().contains("streamhub.example") || request.url.toString().contains("203.0.113.10")) {
                val body = request.body
                // A form body is rebuilt with the extra fields as form entries and the URL is left
                // alone. Any other body type keeps its body and gets the fields in the query
                // string instead.
                if (body is FormBody) {
                    var newBody = FormBody.Builder()
                    for (i in 0 until body.size) {
                        // Original entries are copied in their already-encoded form, so addEncoded
                        // does not encode them a second time.
                        newBody.addEncoded(body.encodedName(i), body.encodedValue(i))
                    }
                    // Added values pass through addEncoded unchanged, so they reach the body
                    // without further percent-encoding.
                    newBody = newBody
                        .addEncoded(versionCodeKey, "463")
                        .addEncoded(versionNameKey, "1.4.63")
                        .addEncoded(osVersionKey, Build.VERSION.RELEASE)
                        .addEncoded("deviceType", "android")
                        .addEncoded("deviceModel", Build.MODEL)
                        .addEncoded("deviceBrand", Build.BRAND)
                        .addEncoded("sdk", "" + Build.VERSION.SDK_INT)
                        .addEncoded(clientIdKey, ChannelInfo.userId.toString())
                        .addEncoded(bundleIdKey, AppManager.appContext.packageName.toString())
                        .addEncoded(localeKey, String.format("%s-%s", locale.language.lowercase(Locale.getDefault()), locale.country.lowercase(Locale.getDefault())))
                        .addEncoded("Connection", "close")


                        .addEncoded(timestampKey, System.currentTimeMillis().toString())
                    // These four fields are added after the chained block, in the same order as in
                    // the URL variants.
                    newBody.addEncoded(gaidKey, adId)
                    newBody.addEncoded(referrerKey, referrer)
                    newBody.addEncoded(fbReferrerKey, fbReferrer)
                    newBody.addEncoded(deferredReferrerKey, deferredReferrer)

                    requestBuilder.post(newBody.build())
                    DebugLogger.info(tag, "intercept request: " + request.url)
                } else {
                    // Bodies that are not form bodies, including a missing body, are kept as they
                    // are, and the fields travel in the URL instead.
                    val builder = request.url.newBuilder()
                        .addQueryParameter(versionCodeKey, "463")
                        .addQueryParameter(versionNameKey, "1.4.63")
                        .addQueryParameter(osVersionKey, Build.VERSION.RELEASE)
                        .addQueryParameter("deviceType", "android")
                        .addQueryParameter("deviceModel", Build.MODEL)
                        .addQueryParameter("deviceBrand", Build.BRAND)
                        .addQueryParameter("sdk", "" + Build.VERSION.SDK_INT)
                        .addQueryParameter(clientIdKey, ChannelInfo.userId.toString())
                        .addQueryParameter(bundleIdKey, AppManager.appContext.packageName.toString())
                        .addQueryParameter(localeKey, String.format("%s-%s", locale.language.lowercase(Locale.getDefault()), locale.country.lowercase(Locale.getDefault())))
                        .addQueryParameter("Connection", "close")

                        .addQueryParameter(timestampKey, System.currentTimeMillis().toString())
                        .addQueryParameter(gaidKey, adId)
                        .addQueryParameter(referrerKey, referrer)
                        .addQueryParameter(fbReferrerKey, fbReferrer)
                        .addQueryParameter(deferredReferrerKey, deferredReferrer)
                    requestBuilder.url(builder.build())
                }
            }
        }
        // GET and POST requests to other hosts, and every other method, reach this point with only
        // the User-Agent change.
        request = requestBuilder.build()
        return chain.proceed(request)
    }

    companion object {
        /**
         * Log tag for every DebugLogger call in this class.
         */
        val tag: String = ParamsInterceptor::class.java.simpleName
        private const val deviceIdKey = "deviceId"
        private const val bundleIdKey = "bundleId"
        private const val localeKey = "locale"
        private const val versionNameKey = "vn"
        private const val versionCodeKey = "vc"
        val osVersionKey: String = "ov"
        private const val clientIdKey = "clientId"
        private const val timestampKey = "ts"
        private const val checksumKey = "checksum"
        private const val deferredReferrerKey = "d_referrer"
        private const val fbReferrerKey = "fb_referrer"
        val referrerKey: String = "referrer"
        private const val gaidKey = "gaid"

        @Volatile
        var adId: String = ""

        /**
         * Only schedules work on ThreadUtil's pool and returns at once. Nothing marks a fetch as
         * pending, so repeated calls before the first one finishes can each schedule a fetch.
         */
        fun loadAdIdIfMissing(){
            if (adId.isNullOrEmpty()){
                ThreadUtil.runOnPoolThread { fetchAdId() }
            }
        }

        private fun fetchAdId() {
            DebugLogger.info(tag,"id : $adId begin")
            try {
                // getAdvertisingIdInfo blocks and may not run on the main thread, so it is reached
                // only through the pool. A null id becomes an empty string, and a thrown exception
                // leaves adId unchanged, so a later request tries again.
                adId = AdvertisingIdClient.getAdvertisingIdInfo(AppManager.appContext).id ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
