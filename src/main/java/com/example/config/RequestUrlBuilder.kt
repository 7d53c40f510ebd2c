/*
 * Builds URL query strings. buildQueryString merges caller parameters with a shared set of device,
 * locale and app fields, can add a ts timestamp, and URL-encodes the non-blank values. buildSkuUrl
 * appends product fields from a SkuModel to an existing URL. The shared set is computed once on
 * first use and then reused for the life of the process.
 */
package com.example.config

import android.net.Uri
import android.os.Build
import android.os.LocaleList
import app.constants.PrefKeys
import app.network.ParamsInterceptor
import com.example.config.model.SkuModel
import java.util.Locale

/**
 * 拼接通用参数等
 */
object RequestUrlBuilder {

    val needSendGiftButton: String = "needSendGiftButton"

    val audioStatus: String = "audioStatus"
    val showVconsole: String = "isShowVconsole"
    val callStatus: String = "callStatus"
    val blankClose: String = "blankClose"

    val isParty: String = "isParty"
    val isPartyHost: String = "isPartyHost"
    val partyId: String = "partyId"

    val userCoins: String = "userCoins"
    val lapCoins: String = "lapCoins"
    val freeToken: String = "freeToken"
    val betOptions: String = "betOptions"
    val autoOptions: String = "autoOptions"
    val betDefaultNum: String = "betDefaultNum"
    val bundleId: String = "bundleId"
    val gameType: String = "gameType"

    // 公共默认参数（懒加载，首次使用时构建）
    private val DEFAULT_PARAMS: Map<String, String> by lazy { buildDefaultParams() }

    /**
     * Runs only once, through the lazy DEFAULT_PARAMS. Locale, country code and referrer are
     * captured at first use, and later changes to them are not reflected.
     */
    private fun buildDefaultParams(): Map<String, String> {
        val sdkInt = Build.VERSION.SDK_INT
        // On API 24 and up, the first entry of the default locale list is used. For example,
        // language "pt" and country "BR" give the locale value "pt-br".
        val locale = if (sdkInt >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        val localeParamValue =
            String.format(
                "%s-%s",
                locale.language.lowercase(Locale.getDefault()),
                locale.country.lowercase(Locale.getDefault())
            )

        return mutableMapOf<String, String>().apply {
            put("countryCode", CommonConfig.getInstance().getCountryCode())
            put("vn", "1.4.63")
            put("vc" ,"463")
            put("deviceId", ChannelInfo.getUserId().toString())
            put(ParamsInterceptor.osVersionKey, Build.VERSION.RELEASE.toString())
            put("clientId", ChannelInfo.getUserId())
            put("locale", localeParamValue)
            put(
                "referrer",
                MmkvPreferences.getDefault().getString(PrefKeys.AdKeysHolder.referrerKey, PrefKeys.AdKeysHolder.fbReferrerKey).toString()
            )
            put("deviceType", "Android")
            put("deviceModel", Build.MODEL)
            put("deviceBrand", Build.BRAND)
            put("sdk", sdkInt.toString())
            put("connection", "close")
        }
    }

    /**
     * 将 [params] 与公共参数组成 query 字符串，格式 `?k1=v1&k2=v2&...`（末尾无多余 `&`）。
     * 对 [params] 原地追加 [defaultParams]，并添加时间戳 `ts`（[withTimestamp] 为 true 时）。
     * 空值参数会被忽略；[questionMark] 为 true 时以 `?` 开头，否则以 `&` 开头。
     *
     * @param params     参数集合，会就地修改并追加公共参数与 ts
     * @param defaultParams 合并进来的公共参数
     * @param questionMark 是否以 `?` 开头
     * @param withTimestamp 是否追加当前时间戳 `ts`
     * @return 拼好的 query 字符串
     */
    fun buildQueryString(
        params: MutableMap<String, String>,
        defaultParams: Map<String, String> = DEFAULT_PARAMS,
        questionMark: Boolean = true,
        withTimestamp: Boolean = true
    ): String {
        // Defaults are copied after the caller's entries, so a caller key that also exists in
        // defaultParams is overwritten. The caller's map keeps all the added entries afterwards.
        params.putAll(defaultParams)
        if (withTimestamp) {
            params["ts"] = System.currentTimeMillis().toString()
        }
        val sb = StringBuilder()
        if (questionMark) {
            sb.append("?")
        } else if (params.isNotEmpty()) {
            sb.append("&")
        }
        // Entries come out in the map's iteration order. Blank values are skipped, so their keys
        // never appear in the result.
        for ((key, value) in params) {
            if (value.isNotBlank()) {
                sb.append(key).append("=").append(Uri.encode(value)).append("&")
            }
        }
        // Drops the last character, normally the trailing '&'. Params {a=1} with no defaults and
        // no timestamp give "?a=1". If every value is blank, the leading '?' or '&' is removed
        // instead and the result is an empty string.
        return sb.substring(0, sb.length - 1)
    }

    /**
     * 拼接商品相关信息（商品名、商品 id、原价、现价、作者id 等）到 [url]，
     * 若 [url] 已含 `?` 则用 `&` 追加，否则用 `?` 开头，末尾不保留多余 `&`。
     *
     * @param url     基础地址，可带或不带 query
     * @param skuModel 商品信息（title、id、oriPrice、price）
     * @param authorId 作者 id
     * @return 拼好 query 的 url
     */
    fun buildSkuUrl(url: String, skuModel: SkuModel, authorId: String): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(url)
        // Picks the separator by whether url already contains '?'. "shop" gets "?productName=..."
        // and "shop?a=1" gets "&productName=...".
        if (!url.contains("?")) {
            stringBuilder.append("?")
        } else {
            stringBuilder.append("&")
        }
        val params = mutableMapOf<String, String>().apply {
            put("productName", skuModel.title.toString())
            put("productId", skuModel.id.toString())
            put("oldPrice", skuModel.oriPrice.toString())
            put("price", skuModel.price.toString())
            put("authorId", authorId.toString())
        }
        for ((key, value) in params) {
            if (value.isNotBlank()) {
                stringBuilder.append(key).append("=").append(Uri.encode(value)).append("&")
            }
        }
        // Removes the trailing '&'. When every product value is blank it removes the separator
        // itself, leaving the original url.
        return stringBuilder.substring(0, stringBuilder.length - 1)
    }
}
