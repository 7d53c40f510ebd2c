package app.network

import com.example.PopuWindows.PopuWindowsHint
import com.example.config.AnalyticsEventLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.MmkvPreferences
import com.example.config.PopuWindows.safeShow
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CoinResponse
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.ConsumeLogModel
import com.example.config.model.PurchaseDataModel
import com.example.config.model.SkuModel
import com.example.config.model.VideoListModel
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.constants.CancelKeys
import app.constants.MedalLevels
import app.constants.PrefKeys
import app.constants.PurchaseSourceKeys

object ApiProvider {
    /**
     * Only code 0 acts. A null amount keeps the stored coin, but UPDATE_TASK is still posted with
     * the current balance. Errors are dropped.
     */
    class CoinUpdateObserver(
        private val source: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                t.data?.let {
                    CommonConfig.AccountManager.instance.setCoin(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
                // Only the "rate" source also posts SHOW_SUCCESS.
                if (source == "rate") {
                    RxBus.get().post("SHOW_SUCCESS", "s")
                }
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {}
    }

    /**
     * Forwards every event to the delegate and also caches each list as JSON.
     */
    class VideoListCacheObserver(
        private val delegate: Observer<VideoListModel>,
        private val cacheKey: String,
    ) : Observer<VideoListModel> {
        override fun onSubscribe(d: Disposable) = delegate.onSubscribe(d)

        override fun onError(e: Throwable) = delegate.onError(e)

        override fun onComplete() = delegate.onComplete()

        override fun onNext(t: VideoListModel) {
            // The delegate receives the list before caching, so a failure while caching happens
            // after the caller already has the data.
            delegate.onNext(t)
            val networkJson = AppManager.gson.toJson(t)
            // Written to the per-store preferences under cacheKey, replacing any earlier JSON
            // there.
            MmkvPreferences.getInstance(PrefKeys.getStoreId()).putString(cacheKey, networkJson!!)
            DebugLogger.info(ApiProvider.getTag(), "networkJson:$networkJson")
        }
    }

    /**
     * On success, fills the given model in place and reports the consume event before updating the
     * coin balance.
     */
    class ConsumeLogObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.setNum(num)
                model.setSource_channel(sourceChannel)
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.instance.setCoin(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Same as ConsumeLogObserver, but also stamps the udid into the model before reporting.
     */
    class ConsumeLogUdidObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
        private val udid: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.setNum(num)
                model.setSource_channel(sourceChannel)
                model.setGirlUdid(udid)
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.instance.setCoin(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Behaves the same as ConsumeLogUdidObserver.
     */
    class ConsumeLogUdidAltObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
        private val udid: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.setNum(num)
                model.setSource_channel(sourceChannel)
                model.setGirlUdid(udid)
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.instance.setCoin(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Behaves the same as ConsumeLogUdidObserver.
     */
    class ConsumeLogUdidCopyObserver(
        private val model: ConsumeLogModel,
        private val num: Int,
        private val sourceChannel: String,
        private val udid: String,
    ) : Observer<CoinResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CoinResponse) {
            if (t.code == 0) {
                model.setNum(num)
                model.setSource_channel(sourceChannel)
                model.setGirlUdid(udid)
                SensorLogReporter.reportConsume(model)
                t.data?.let {
                    CommonConfig.AccountManager.instance.setCoin(it.toInt())
                }
                RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    class BlockUserObserver(
        private val targetId: String,
        private val reportTarget: String,
    ) : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {
            if (t.code == 0) {
                // Posted for every successful block, whichever toast follows.
                RxBus.get().post("UPDATE_BLOCKED_STATE", targetId)
                // When targetId equals the cancel key, only a plain toast is shown and
                // REPORT_AUTHOR is not posted.
                if (targetId == CancelKeys.getCancel()) {
                    ToastUtils.showToast("Success")
                } else {
                    RxBus.get().post("REPORT_AUTHOR", reportTarget)
                    ToastUtils.showToast("Block her success")
                }
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Only errors act. They re-initialise the cached host for LogUrl.URL2, passing the error
     * along.
     */
    class ErrorReportObserver : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {}

        override fun onError(e: Throwable) {
            CommonConfig.AccountManager.instance.initCacheHostForNetworkLib(CommonConfig.LogUrl.URL2, e)
        }

        override fun onComplete() {}
    }

    /**
     * Applies a purchase result. The callback runs before the bought coins and VIP state are
     * written, so it still reads the old balance from AccountManager. onError never calls the
     * callback; only a non-zero code reports false.
     */
    class PurchaseCallbackObserver(
        private val callback: (Boolean, Any?) -> Unit,
        private val sku: SkuModel?,
        private val source: String,
    ) : Observer<CommonResponseT<PurchaseDataModel>> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponseT<PurchaseDataModel>) {
            if (t.code == 0) {
                t.data?.orderNum?.let {
                    val orderNum = it.toInt()
                    CommonConfig.AccountManager.instance.setOrderNum(orderNum)
                    // An order count of exactly 1 means this was the first purchase, so the
                    // first-order state is set and refreshed.
                    if (orderNum == 1) {
                        CommonConfig.AccountManager.instance.isFirstOff = true
                        CommonConfig.AccountManager.instance.updateFirstOrderState()
                    }
                }
                t.data?.levelInfo?.curLevel?.let {
                    CommonConfig.AccountManager.instance.setWealthLevel(it.toInt())
                }

                // Checked before the purchased coins are added, so the 80 threshold compares the
                // balance from before this purchase.
                if (CommonConfig.AccountManager.instance.coin < 80) {
                    RxBus.get().post("RECOMMEND_REFRESH_ITEM", "")
                }
                callback(true, t.data)
                AnalyticsEventLogger.logSkuEvent(sku, "callback_success")
                // A null sku or a null type gives false here, so those cases take the VIP branch.
                if (sku?.type.equals("Coins")) {
                    CommonConfig.AccountManager.instance.apply {
                        setCoin(coin + (sku?.num ?: 0))
                    };
                    RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
                } else {
                    // Bonus coins are granted for non-VIP SKUs only. A missing sku counts as 0
                    // bonus.
                    val vipExpand = sku?.extraCoins ?: 0
                    if (vipExpand > 0 && sku?.type != PurchaseSourceKeys.getVip()) {
                        CommonConfig.AccountManager.instance.apply {
                            setCoin(coin + vipExpand)
                        }
                    }
                    t.data?.let {
                        // Both comparisons are taken before either setter runs, because they read
                        // the stored values that the setters overwrite.
                        var vipSame: Boolean = CommonConfig.AccountManager.instance.getVip() == it.vipExpireTime
                        val subVipSame = CommonConfig.AccountManager.instance.getmSubVipLevel() == it.subVipType
                        if (!subVipSame) {
                            CommonConfig.AccountManager.instance.apply {
                                // A missing sub VIP type falls back to level one rather than
                                // staying unset.
                                setmSubVipLevel(it.subVipType ?: MedalLevels.getLevelOne())
                            }
                        }
                        vipSame = vipSame && subVipSame
                        CommonConfig.AccountManager.instance.apply {
                            // A missing expiry is stored as 0.
                            setVip(it.vipExpireTime?.toLong() ?: 0L)
                        }
                        // Broadcast a VIP update only when the expiry or the sub level changed
                        if (!vipSame) {
                            RxBus.get().post("UPDATE_VIP", CommonConfig.AccountManager.instance.getVip().toString())
                        }
                        // Skipped when data is null, so a successful but empty response posts no
                        // task update in this branch.
                        RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
                    }
                }

                if (source == "rate") {
                    RxBus.get().post("SHOW_SUCCESS", "s")
                }
            } else {
                callback(false, null)
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {}
    }

    /**
     * Same as PurchaseCallbackObserver, except the first-order flag is set whenever an order count
     * is present, whatever its value.
     */
    class PurchaseCallbackAltObserver(
        private val callback: (Boolean, Any?) -> Unit,
        private val sku: SkuModel?,
        private val source: String,
    ) : Observer<CommonResponseT<PurchaseDataModel>> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponseT<PurchaseDataModel>) {
            if (t.code == 0) {
                t.data?.orderNum?.let {
                    val orderNum = it.toInt()
                    CommonConfig.AccountManager.instance.setOrderNum(orderNum)
                    CommonConfig.AccountManager.instance.isFirstOff = true
                    CommonConfig.AccountManager.instance.updateFirstOrderState()
                }
                t.data?.levelInfo?.curLevel?.let {
                    CommonConfig.AccountManager.instance.setWealthLevel(it.toInt())
                }

                if (CommonConfig.AccountManager.instance.coin < 80) {
                    RxBus.get().post("RECOMMEND_REFRESH_ITEM", "")
                }
                callback(true, t.data)
                AnalyticsEventLogger.logSkuEvent(sku, "callback_success")
                if (sku?.type.equals("Coins")) {
                    CommonConfig.AccountManager.instance.apply {
                        setCoin(coin + (sku?.num ?: 0))
                    };
                    RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
                } else {
                    val vipExpand = sku?.extraCoins ?: 0
                    if (vipExpand > 0 && sku?.type != PurchaseSourceKeys.getVip()) {
                        CommonConfig.AccountManager.instance.apply {
                            setCoin(coin + vipExpand)
                        }
                    }
                    t.data?.let {
                        var vipSame: Boolean = CommonConfig.AccountManager.instance.getVip() == it.vipExpireTime
                        val subVipSame = CommonConfig.AccountManager.instance.getmSubVipLevel() == it.subVipType
                        if (!subVipSame) {
                            CommonConfig.AccountManager.instance.apply {
                                setmSubVipLevel(it.subVipType ?: MedalLevels.getLevelOne())
                            }
                        }
                        vipSame = vipSame && subVipSame
                        CommonConfig.AccountManager.instance.apply {
                            setVip(it.vipExpireTime?.toLong() ?: 0L)
                        }
                        // Broadcast a VIP update only when the expiry or the sub level changed
                        if (!vipSame) {
                            RxBus.get().post("UPDATE_VIP", CommonConfig.AccountManager.instance.getVip().toString())
                        }
                        RxBus.get().post("UPDATE_TASK", CommonConfig.AccountManager.instance.coin.toString())
                    }
                }

                if (source == "rate") {
                    RxBus.get().post("SHOW_SUCCESS", "s")
                }
            } else {
                callback(false, null)
            }
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {}
    }

    /**
     * Shows the toast for any response, whatever its code.
     */
    class RateSuccessObserver : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {
            ToastUtils.showToast("rate success ~")
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    class ReportAuthorObserver : Observer<CommonResponse> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: CommonResponse) {
            // Code 2007 shows the server message in a popup instead of a toast. With no current
            // activity, nothing is shown.
            if (t.code == 2007) {
                AppManager.currentActivity?.let { activity ->
                    PopuWindowsHint.showConfirmPopup(
                        activity,
                        "",
                        t.msg ?: "",
                        activity.resources.getString(R.string.ok),
                        {},
                        false,
                    ) {}.safeShow(
                        activity.window.decorView,
                        activity,
                        "api reportAuthor",
                    )
                }
            } else {
                // Every code other than 2007 lands here, including non-zero ones.
                ToastUtils.showToast("Report Success ~")
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }
}
