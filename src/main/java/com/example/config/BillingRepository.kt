package com.example.config

import android.app.Activity
import app.constants.PrefKeys
import app.network.ApiProvider
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.example.config.model.ChatProducts
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.view.BuyEasyPopupNew
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import network.ApiLocator

/**
 * Google Play purchases. The store is asked for the prices of the products the server offers and
 * for the account's purchases; every purchase is handed to the backend for verification, and only
 * a verified purchase counts as bought: it is then consumed (coins) or acknowledged
 * (subscriptions) and reported through [PurchaseListener.onPurchaseSucceeded].
 *
 * Without a reachable store (no Play services, no connection) every purchase ends in
 * [PurchaseListener.onPurchaseFailed]; nothing is ever reported as paid without the store and the
 * backend.
 */
class BillingRepository(
    private var purchaseCallback: PurchaseListener?,
    pageUrl: String?,
) : PurchasesUpdatedListener, BillingClientStateListener {
    private var pageUrl: String = pageUrl ?: ""

    /** Result of a buy popup: the store's response code on success, a reason on failure. */
    interface BuyCallBack {
        fun buySuccess(type: Int) {}
        fun buyFailed(reason: String) {}
    }

    interface PurchaseListener {
        /** The store reports the purchase made; verification is still to come. */
        fun onPurchaseComplete(purchase: Purchase, sku: SkuModel, code: Int)

        fun onPurchaseFailed(reason: String, code: Int)

        /** The backend verified the purchase; [subscribed] is true for subscription products. */
        fun onPurchaseSucceeded(sku: SkuModel, subscribed: Boolean, purchaseDataModel: PurchaseDataModel?)
    }

    interface PurchaseCallback : PurchaseListener

    /** Products the server offers, with the store's prices once they are known. */
    object SkuCache {
        var coinList: List<SkuModel>? = null
        var vipList: List<SkuModel> = emptyList()
        var subVipList: List<SkuModel> = emptyList()

        fun getCoinSkus(): List<SkuModel> = coinList ?: emptyList()

        fun all(): List<SkuModel> = (coinList ?: emptyList()) + vipList + subVipList

        fun getSkuModel(goodsId: String?): SkuModel? {
            if (goodsId.isNullOrEmpty()) return null
            return all().firstOrNull { it.goodsId == goodsId }
        }

        /** Takes the product lists from the server configuration. */
        fun refreshFromConfig() {
            val products = CommonConfig.getInstance().getChatProducts() ?: return
            // Gson leaves a missing list null, whatever the declared type says.
            val coins: List<SkuModel>? = products.Coins
            val vips: List<SkuModel>? = products.VIP
            val subVips: List<SkuModel>? = products.SUB_VIP
            if (!coins.isNullOrEmpty()) coinList = ArrayList(coins)
            if (!vips.isNullOrEmpty()) vipList = ArrayList(vips)
            if (!subVips.isNullOrEmpty()) subVipList = ArrayList(subVips)
        }
    }

    // ---- purchase context sent with the verification ----

    private var authorId: String = ""
    private var buyReason: String = ""
    private var userLevel: String = ""
    private var chatId: String = "-1"
    private var deviceId: String = ""
    private var authorCountry: String = ""
    private var userProgress: String = ""
    var entryChannel: String = ""
    var sessionSource: String = ""

    /** While false, purchases the store reports outside a buy flow are left for a later session. */
    private var isConnectionEnabled: Boolean = false

    fun setAuthorId(value: String?) { authorId = value ?: "" }
    fun setBuyReason(value: String?) { buyReason = value ?: "" }
    fun setUserLevel(value: String?) { userLevel = value ?: "" }
    fun setChatId(value: String?) { chatId = value ?: "-1" }
    fun setDeviceId(value: String?) { deviceId = value ?: "" }
    fun setAuthorCountry(value: String?) { authorCountry = value ?: "" }
    fun setUserProgress(value: String?) { userProgress = value ?: "" }
    fun setConnectionEnabled(enabled: Boolean) { isConnectionEnabled = enabled }

    fun setPurchaseCallback(callback: PurchaseListener?) {
        purchaseCallback = callback
    }

    fun setPageUrl(url: String?) {
        pageUrl = url ?: ""
    }

    // ---- store connection ----

    private val billingClient: BillingClient = BillingClient.newBuilder(AppContextHolder.appContext)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** Work waiting for the connection: run with true once connected, with false if it failed. */
    private val pendingOnConnect = ArrayList<(Boolean) -> Unit>()
    private var connecting = false

    /** SKUs of the purchases in flight, by product id, so the result can name its SKU. */
    private val launchedSkus = HashMap<String, SkuModel>()

    /** Connects to the store, loads the product prices and re-verifies unfinished purchases. */
    fun startDataSourceConnections() {
        if (CommonConfig.getInstance().getChatProducts() == null ||
            MmkvPreferences.getDefault().getLong(PrefKeys.chatProductsKey, 0L) < System.currentTimeMillis()
        ) fetchProducts()
        SkuCache.refreshFromConfig()
        whenConnected { ok ->
            if (ok) {
                loadPrices()
                if (isConnectionEnabled) processOwnedPurchases()
            }
        }
    }

    /** The server's products, stored as the buy popup stores them (until they expire); open lists are rebuilt. */
    private fun fetchProducts() {
        val store = BuyEasyPopupNew.ChatProductsObserver()
        ApiLocator.subscribeChatProducts(object : Observer<ChatProducts> by store {
            override fun onNext(t: ChatProducts) {
                store.onNext(t)
                SkuCache.refreshFromConfig()
                RxBus.get().post(BusAction.PRODUCT_UPDATE, "")
                if (billingClient.isReady) loadPrices()
            }
        })
    }

    fun endDataSourceConnections() {
        pendingOnConnect.clear()
        connecting = false
        if (billingClient.isReady) billingClient.endConnection()
    }

    private fun whenConnected(action: (Boolean) -> Unit) {
        if (billingClient.isReady) {
            action(true)
            return
        }
        pendingOnConnect.add(action)
        if (connecting) return
        connecting = true
        try {
            billingClient.startConnection(this)
        } catch (e: Exception) {
            AppLogger.error(TAG, "startConnection failed: ${e.message}")
            onConnectResult(false)
        }
    }

    private fun onConnectResult(ok: Boolean) {
        connecting = false
        val actions = ArrayList(pendingOnConnect)
        pendingOnConnect.clear()
        ThreadUtil.runOnMainThread { actions.forEach { it(ok) } }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        AppLogger.info(TAG, "billing setup: ${result.responseCode} ${result.debugMessage}")
        onConnectResult(result.responseCode == BillingClient.BillingResponseCode.OK)
    }

    override fun onBillingServiceDisconnected() {
        AppLogger.info(TAG, "billing service disconnected")
        onConnectResult(false)
    }

    // ---- prices ----

    private fun productType(sku: SkuModel): String =
        if (sku.ifSubScribe) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP

    private fun loadPrices() {
        val byType = SkuCache.all().filter { it.goodsId.isNotEmpty() }.groupBy { productType(it) }
        for ((type, skus) in byType) {
            queryDetails(type, skus.map { it.goodsId }.distinct()) { details ->
                if (details.isEmpty()) return@queryDetails
                for (sku in skus) {
                    val detail = details.firstOrNull { it.productId == sku.goodsId } ?: continue
                    formattedPrice(detail)?.let { sku.gpPrice = it }
                }
                if (type == BillingClient.ProductType.INAPP) {
                    RxBus.get().post(BusAction.GP_COINS_PRICE_UPDATE, "")
                } else {
                    RxBus.get().post(BusAction.GP_VIP_PRICE_UPDATE, "")
                    RxBus.get().post(GP_SUB_VIP_PRICE_UPDATE, "")
                }
            }
        }
    }

    private fun formattedPrice(detail: ProductDetails): String? =
        detail.oneTimePurchaseOfferDetails?.formattedPrice
            ?: detail.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice

    private fun queryDetails(type: String, ids: List<String>, onResult: (List<ProductDetails>) -> Unit) {
        if (ids.isEmpty()) {
            onResult(emptyList())
            return
        }
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build()
            })
            .build()
        billingClient.queryProductDetailsAsync(params) { result, list ->
            val details = if (result.responseCode == BillingClient.BillingResponseCode.OK) list else emptyList()
            ThreadUtil.runOnMainThread { onResult(details) }
        }
    }

    // ---- buying ----

    /** Buys the product [goodsId]; the account id is passed to the store to tie the order to the user. */
    fun purchaseProduct(goodsId: String?, accountId: String? = null) {
        val sku = SkuCache.getSkuModel(goodsId)
        if (sku == null) {
            SkuCache.refreshFromConfig()
        }
        val found = sku ?: SkuCache.getSkuModel(goodsId)
        if (found == null) {
            notifyFailed("Product not available", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            return
        }
        launchPurchase(found, accountId)
    }

    fun purchaseById(goodsId: String?) = purchaseProduct(goodsId)
    fun purchaseCoins(goodsId: String?, autoPay: Boolean = false) = purchaseProduct(goodsId)
    fun purchaseCoin(goodsId: String?) = purchaseProduct(goodsId)
    fun purchaseCoinGoods(goodsId: String?) = purchaseProduct(goodsId)
    fun purchaseGoods(goodsId: String?) = purchaseProduct(goodsId)
    fun purchaseVipProduct(goodsId: String?) = purchaseProduct(goodsId)
    fun startPurchase(goodsId: String?) = purchaseProduct(goodsId)
    fun purchaseSku(sku: SkuModel, autoPay: Boolean = false) = launchPurchase(sku, null)
    fun purchaseVip(sku: SkuModel) = launchPurchase(sku, null)

    /**
     * For a subscription, an active purchase of the same product that the backend has not seen is
     * verified instead of buying again; otherwise the product is bought.
     */
    fun queryPurchases(sku: SkuModel, accountId: String? = null) {
        isConnectionEnabled = true
        whenConnected { ok ->
            if (!ok) {
                notifyFailed("Google Play is not available", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                return@whenConnected
            }
            val params = QueryPurchasesParams.newBuilder().setProductType(productType(sku)).build()
            billingClient.queryPurchasesAsync(params) { result, purchases ->
                ThreadUtil.runOnMainThread {
                    val owned = if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchases.firstOrNull {
                            it.products.contains(sku.goodsId) &&
                                it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged
                        }
                    } else null
                    if (owned != null) {
                        handlePurchase(owned, sku)
                    } else {
                        launchPurchase(sku, accountId)
                    }
                }
            }
        }
    }

    private fun launchPurchase(sku: SkuModel, accountId: String?) {
        isConnectionEnabled = true
        AnalyticsEventLogger.logSkuEvent(sku, "start_purchase")
        whenConnected { ok ->
            if (!ok) {
                notifyFailed("Google Play is not available", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                return@whenConnected
            }
            val type = productType(sku)
            queryDetails(type, listOf(sku.goodsId)) { details ->
                val detail = details.firstOrNull()
                val activity: Activity? = AppContextHolder.getCurrentActivity()
                if (detail == null || activity == null || activity.isFinishing) {
                    notifyFailed("Product not available", BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    return@queryDetails
                }
                val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detail)
                detail.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { productParams.setOfferToken(it) }
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(productParams.build()))
                if (!accountId.isNullOrEmpty()) flowParams.setObfuscatedAccountId(accountId)
                launchedSkus[sku.goodsId] = sku
                val result = billingClient.launchBillingFlow(activity, flowParams.build())
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    launchedSkus.remove(sku.goodsId)
                    notifyFailed(result.debugMessage.ifEmpty { "Purchase could not start" }, result.responseCode)
                }
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        ThreadUtil.runOnMainThread {
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> purchases?.forEach { purchase ->
                    val sku = purchase.products.firstNotNullOfOrNull { launchedSkus.remove(it) ?: SkuCache.getSkuModel(it) }
                    if (sku == null) {
                        AppLogger.error(TAG, "purchase of unknown product ${purchase.products}")
                    } else {
                        handlePurchase(purchase, sku)
                    }
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    launchedSkus.clear()
                    notifyFailed("cancel", result.responseCode)
                }
                else -> {
                    launchedSkus.clear()
                    notifyFailed(result.debugMessage.ifEmpty { "Purchase failed" }, result.responseCode)
                }
            }
        }
    }

    /** Purchases the store holds that were never finished: verified again when a buy screen is open. */
    private fun processOwnedPurchases() {
        for (type in listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
            val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
            billingClient.queryPurchasesAsync(params) { result, purchases ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
                ThreadUtil.runOnMainThread {
                    purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                        .forEach { purchase ->
                            purchase.products.firstNotNullOfOrNull { SkuCache.getSkuModel(it) }
                                ?.let { handlePurchase(purchase, it) }
                        }
                }
            }
        }
    }

    private fun handlePurchase(purchase: Purchase, sku: SkuModel) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            // Pending payments are finished by the store later; nothing is granted now.
            notifyFailed("Payment pending", BillingClient.BillingResponseCode.OK)
            return
        }
        purchaseCallback?.onPurchaseComplete(purchase, sku, BillingClient.BillingResponseCode.OK)
        verify(purchase, sku)
    }

    /** The backend checks the purchase token with the store and credits the account. */
    private fun verify(purchase: Purchase, sku: SkuModel) {
        val params = hashMapOf(
            "goodsId" to sku.goodsId,
            "orderId" to (purchase.orderId ?: ""),
            "purchaseToken" to purchase.purchaseToken,
            "packageName" to purchase.packageName,
            "subscribe" to sku.ifSubScribe.toString(),
            "pageUrl" to pageUrl,
            "buyReason" to buyReason,
            "authorId" to authorId,
            "authorCountry" to authorCountry,
            "chatId" to chatId,
            "callType" to userLevel,
            "functionType" to deviceId,
            "userProgress" to userProgress,
            "entryChannel" to entryChannel,
            "sessionSource" to sessionSource,
        )
        val observer = ApiProvider.PurchaseCallbackObserver({ ok, data ->
            if (ok) {
                finishPurchase(purchase, sku)
                purchaseCallback?.onPurchaseSucceeded(sku, sku.ifSubScribe, data as? PurchaseDataModel)
                RxBus.get().post(BusAction.BUY_PRODUCT_SUCCESS, sku.type)
            } else {
                notifyFailed("Purchase verification failed", BillingClient.BillingResponseCode.ERROR)
            }
        }, sku, pageUrl)
        ApiProvider.getApi().verifyGooglePurchase(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /** Coins are consumed so they can be bought again; subscriptions are acknowledged. */
    private fun finishPurchase(purchase: Purchase, sku: SkuModel) {
        if (!billingClient.isReady) return
        if (sku.ifSubScribe) {
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient.acknowledgePurchase(params) { r ->
                    AppLogger.info(TAG, "acknowledge: ${r.responseCode}")
                }
            }
        } else {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.consumeAsync(params) { r, _ -> AppLogger.info(TAG, "consume: ${r.responseCode}") }
        }
    }

    private fun notifyFailed(reason: String, code: Int) {
        val callback = purchaseCallback ?: return
        ThreadUtil.runOnMainThread { callback.onPurchaseFailed(reason, code) }
    }

    companion object {
        private const val TAG = "BillingRepository"
        private const val GP_SUB_VIP_PRICE_UPDATE = "GP_SUB_VIP_PRICE_UPDATE"
    }
}
