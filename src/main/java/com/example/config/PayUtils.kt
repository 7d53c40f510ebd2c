package com.example.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import app.network.ApiProvider
import com.example.config.coin.PayWebActivity
import com.example.config.model.PayOrderModel
import com.example.config.model.SkuModel
import com.example.config.model.VipPrivilegeBean
import java.util.Locale

/**
 * Products and prices: the server's product lists, the price labels of a product, the VIP
 * privileges of the account, and the web payment that runs beside the store's billing.
 */
object PayUtils {
    private const val TAG = "PayUtils"

    // ---------------------------------------------------------------- product lists

    /** The products fetched on their own, else those the launch's config carries. */
    private fun products() = CommonConfig.getInstance().getChatProducts() ?: CommonConfig.getInstance().getConfigData()?.chatProducts

    private fun <T> safe(list: List<T>?): List<T> = list ?: emptyList()

    /** Coin packs, the store's prices filled in once known. */
    val coinSkus: List<SkuModel>?
        get() = BillingRepository.SkuCache.coinList ?: products()?.let { safe<SkuModel>(it.Coins) }

    fun getCoinProducts(): ArrayList<SkuModel> = ArrayList(coinSkus ?: emptyList())

    /** The coin packs from [price] up, so the default choice is the first one. */
    fun getCoinProductsByPrice(price: Double): ArrayList<SkuModel> =
        ArrayList(getCoinProducts().filter { it.price >= price })

    private fun vipSkus(): List<SkuModel> {
        val p = products() ?: return emptyList()
        return safe<SkuModel>(p.VIP) + safe<SkuModel>(p.SUB_VIP)
    }

    private fun allSkus(): List<SkuModel> {
        val p = products() ?: return emptyList()
        return safe<SkuModel>(p.Coins) + safe<SkuModel>(p.VIP) + safe<SkuModel>(p.SUB_VIP) +
            safe<SkuModel>(p.Guard) + safe<SkuModel>(p.royalPass) + safe<SkuModel>(p.Package)
    }

    /** The products for guarding a girl. */
    fun getAvailableSkus(): ArrayList<SkuModel>? = products()?.let { ArrayList(safe<SkuModel>(it.Guard)) }

    fun getGuardSkuList(): ArrayList<SkuModel>? = getAvailableSkus()

    /** A product of the recharge packs, by its id or goods id. */
    fun findPackageSkuById(id: Any?): SkuModel? {
        val packs = products()?.let { safe<SkuModel>(it.Package) } ?: return null
        return packs.firstOrNull { it.id.toString() == id?.toString() || it.goodsId == id?.toString() }
    }

    /** The product whose goods id or type is [key], e.g. a royal pass product. */
    fun getProductByKey(key: String?): SkuModel? = allSkus().firstOrNull { it.goodsId == key || it.type == key }

    /** The cheapest VIP product marked as a low-price offer. */
    fun findLowPriceVip(): SkuModel? = vipSkus().filter { it.ifLowPriceVip == true }.minByOrNull { it.price }

    fun getLowPriceVip(): SkuModel? = findLowPriceVip()

    fun findVipSkuByType(type: String?): SkuModel? = allSkus().firstOrNull { it.vipType == type }

    /** The product offered again to someone who bought it before. */
    fun findRebuySku(): SkuModel? = allSkus().firstOrNull { it.ifRebuy == true }

    /** Drops the one-time special offers from [list] and returns it. */
    fun removeSpecialSku(list: ArrayList<SkuModel>): ArrayList<SkuModel> {
        list.removeAll { it.ifSpecial }
        return list
    }

    /** Hide the less common coin packs until the user asks for all of them. */
    fun shouldCollapseProducts(): Boolean = getCoinProducts().any { it.collapseHide }

    // ---------------------------------------------------------------- labels

    private fun money(value: Double): String = "$" + String.format(Locale.US, "%.2f", value)

    /** The store's localized price when known, else the price in dollars. */
    fun getPriceLabel(sku: SkuModel): String = sku.gpPrice?.takeIf { it.isNotEmpty() } ?: money(sku.price)

    fun hasOriginalPrice(sku: SkuModel): Boolean = sku.oriPrice > sku.price

    fun getDiscountedPriceText(sku: SkuModel): String = money(if (hasOriginalPrice(sku)) sku.oriPrice else sku.price)

    fun hasDiscount(sku: SkuModel): Boolean = sku.discount > 0 || hasOriginalPrice(sku)

    /** A pack with a label or extra coins needs the taller item layout. */
    fun isTallItem(sku: SkuModel): Boolean = !sku.label.isNullOrEmpty() || sku.extraShowCoins > 0

    fun isIndia(): Boolean = SystemUtil.getRegion().equals("IN", ignoreCase = true)

    /** Counts [millis] down in [view] as "Ends in …"; the timer is returned so the caller can cancel it. */
    fun startCountDown(view: TextView, millis: Long, owner: Any?): CountDownTimer =
        object : CountDownTimer(millis.coerceAtLeast(0L), 1000L) {
            override fun onTick(left: Long) {
                view.text = "Ends in ${TimeUtils.formatTimeSpaced(left)}"
            }

            override fun onFinish() {
                view.text = "Ends in ${TimeUtils.formatTimeSpaced(0L)}"
            }
        }.start()

    // ---------------------------------------------------------------- privileges

    private fun privileges(): List<VipPrivilegeBean> = CommonConfig.getInstance().getConfigData()?.vipPrivilegeList ?: emptyList()

    /**
     * True when the account is VIP and its VIP level reaches the level the privilege [key] needs.
     * A privilege the server does not list comes with any VIP.
     */
    fun hasPrivilege(key: String): Boolean {
        val account = CommonConfig.AccountManager.getInstance()
        if (!account.isVip()) return false
        val needed = privileges().firstOrNull { it.type == key } ?: return true
        return (account.getmSubVipLevel() ?: 0) >= (needed.subVipType ?: 0)
    }

    /** The privileges shown in the VIP window of level [vipLevelType]. */
    fun getVipWindowTypes(vipLevelType: String?): ArrayList<String> =
        ArrayList(privileges().filter { it.showInWindow == true && (vipLevelType == null || it.vipLevelType == vipLevelType) }
            .mapNotNull { it.type })

    // ---------------------------------------------------------------- web payment

    /** The special offer whose countdown popup comes before the VIP and coin store, if any. */
    fun getCountDownSku(): SkuModel? = CommonConfig.getInstance().getSkuModel()

    /** The pay page the server links from the coin store, if any. */
    fun getPayInfo() = CommonConfig.getInstance().getConfigData()?.redirection

    /** The web payment is offered unless the account has no pay page. */
    fun isPaymentDisabled(): Boolean = getPayInfo()?.url.isNullOrEmpty()

    fun isThirdPartyPayEnabled(): Boolean = !isPaymentDisabled()

    /**
     * Creates a web order for [sku] and opens its pay page; [paymentCallback] hears whether the page
     * could be opened.
     */
    fun startPay(sku: SkuModel, payType: String, paymentCallback: ((Boolean) -> Unit)? = null) {
        startThirdPartyPay(sku, payType, "", "", "", onResult = paymentCallback)
    }

    fun startThirdPartyPay(
        sku: SkuModel,
        payType: String,
        authorId: String?,
        authorCountry: String?,
        buyReason: String?,
        businessMethod: ((Any?) -> Unit)? = null,
        onResult: ((Boolean) -> Unit)? = null,
    ) {
        val params = mapOf(
            "productId" to sku.id.toString(),
            "payType" to payType,
            "authorId" to (authorId ?: ""),
            "authorCountry" to (authorCountry ?: ""),
            "sourceChannel" to (buyReason ?: ""),
        )
        ApiProvider.createPayOrder(params).subscribe({ response ->
            val url = (response?.data as PayOrderModel?)?.url
            val activity: Activity? = AppContextHolder.getCurrentActivity()
            if (url.isNullOrEmpty() || activity == null) {
                onResult?.invoke(false)
                return@subscribe
            }
            val intent = Intent(activity, PayWebActivity::class.java)
            intent.putExtras(Bundle().apply {
                putSerializable("PARAMS", sku)
                putString("URL", url)
                putString("PAY_TYPE", payType)
                putString("ID", authorId ?: "")
            })
            activity.startActivity(intent)
            businessMethod?.invoke(url)
            onResult?.invoke(true)
        }, {
            AppLogger.error(TAG, "pay order failed: ${it.message}")
            onResult?.invoke(false)
        })
    }
}
