/*
 * Shows a full-screen lucky-box dialog for a PK win. It plays a looping box animation and, when
 * the claim button is pressed, requests the box with the id taken from the arguments. On success
 * it plays a one-shot opening animation. About 250 ms later it either hands the won item to
 * myListener or swaps to the no-rewards dialog. Both the button click and the outcome are reported
 * as analytics events carrying the streamer's udid and country. Arguments are packed by
 * newInstance and read back in getIntentData, and initView uses the values that method stores.
 */
package com.example.other.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import app.analytics.LogKeys
import app.network.ApiProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.databinding.PopPkWinsTopLotteryLayoutBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.CommonResponseT
import com.example.config.model.LuckyBoxModel
import com.example.config.model.liveroom.EnterLive
import com.example.config.singleClick
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class PKWinsTopLotteryDialog : BaseDialogFragment() {
    /**
     * Receives the won LuckyBoxModel. If it is unset, a successful claim still logs the event but
     * delivers the box to no one.
     */
    var myListener: OnLuckyBoxListener? = null
    var enterLive: EnterLive? = null
    /**
     * Box id sent to claimLuckyBox. It stays -1 when the arguments carry no id.
     */
    var ids = -1
    var desc = ""

    @SuppressLint("CheckResult")
    override fun initView() {
        // Loads the closed-box image. PkLotteryImageListener makes a WebP animation loop forever
        // and falls back to coin_box if the load fails.
        binding?.pkLotteryImage?.let { pkLotteryImage ->
            Glide.with(pkLotteryImage)
                .load(R.drawable.pk_lottery_image)
                .addListener(PkLotteryImageListener(pkLotteryImage))
                .into(pkLotteryImage)
        }
        // 避免穿透点击事件：拦截内容区域的点击事件
        binding?.popAllCl?.let {
            it.singleClick {
            }
        }
        binding?.pkLotteryDesc?.text = desc
        binding?.pkLotteryBtn?.let { pkLotteryBtn ->
            pkLotteryBtn.singleClick {
                // The request runs on the io scheduler and its result is handled on the main
                // thread; in RxJava the position of subscribeOn in the chain does not change this.
                compositeDisposable?.add(ApiProvider.getApi().claimLuckyBox(ids)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ t: CommonResponseT<LuckyBoxModel> ->
                        if (t.code == 0) {
                            // Only a code of 0 reaches this branch, so the opening animation,
                            // which plays once, starts only after the server accepts the claim.
                            binding?.pkLotteryImage?.let { pkLotteryImage ->
                                Glide.with(pkLotteryImage)
                                    .load(R.drawable.pk_lottery_open_image)
                                    .addListener(PkLotteryOpenImageListener(pkLotteryImage))
                                    .into(pkLotteryImage)
                            }
                            // Runs the follow-up 250 ms later. If the fragment was detached in
                            // that window, the isAdded check drops both the result handling and
                            // the win_props event.
                            ThreadUtil.runOnMainThreadDelayed({
                                if (!isAdded) return@runOnMainThreadDelayed
                                val json = JSONObject()
                                // A successful response without data means no prize. The
                                // no-rewards dialog replaces this one and the card type is logged
                                // as an empty string. When data is present, this dialog is not
                                // dismissed here.
                                if (t.data == null) {
                                    activity?.let {
                                        PKWinsNoRewardsDialog.newInstance()
                                            .show(it.supportFragmentManager, "PKWinsNoRewardsDialog")
                                    }
                                    dismiss()
                                    json.put(LogKeys.cardTypeKey, "")
                                } else {
                                    myListener?.onLuckyBoxReceived(t.data!!)
                                    json.put(LogKeys.cardTypeKey, t.data!!.card?.cardType)
                                }
                                try {
                                    json.put(LogKeys.getUdidKey(), enterLive?.streamerInfo?.udid ?: "")
                                    json.put(LogKeys.countryKey(), enterLive?.streamerInfo?.country ?: "")
                                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.win_props,json)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            },250)
                        } else {
                            // A non-zero code shows the server message, if any, and closes the
                            // dialog. A transport error only shows the exception message and
                            // leaves the dialog open, so the user can press again.
                            t.msg?.let { ToastUtils.showToast(it) }
                            dismiss()
                        }
                    }, { e -> e.message?.let { ToastUtils.showToast(it) } }))
                // Logged on every click, right after the request is queued and whatever its
                // outcome, so click_PropsDraw can be counted without a matching win_props.
                try {
                    val json = JSONObject()
                    json.put(LogKeys.getUdidKey(), enterLive?.streamerInfo?.udid ?: "")
                    json.put(LogKeys.countryKey(), enterLive?.streamerInfo?.country ?: "")
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_PropsDraw,json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        binding?.popClose?.singleClick {
            dismiss()
        }
    }

    override fun getIntentData(bundle: Bundle?) {
        // A missing bundle or a value that is not an EnterLive both leave enterLive null. The
        // events then report empty udid and country.
        enterLive = if (bundle?.getSerializable(PARAM_DATA) is EnterLive) {
            bundle.getSerializable(PARAM_DATA) as EnterLive
        } else {
            null
        }
        ids = bundle?.getInt(PARAM_ID, -1) ?: -1
        desc = bundle?.getString(PARAM_DESC) ?: ""
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Every use of binding in initView goes through safe calls, so if the binding is still
        // null, nothing is bound and no clicks are wired.
        binding = PopPkWinsTopLotteryLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    private var binding: PopPkWinsTopLotteryLayoutBinding? = null

    /**
     * The dialog takes the full screen height and matches the parent width, which is what lets
     * popAllCl cover the whole screen.
     */
    override fun getDialogHeight(): Int = DensityUtils.getScreenHeight(AppManager.appContext)

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    interface OnLuckyBoxListener {
        fun onLuckyBoxReceived(luckyBox: LuckyBoxModel)
    }

    companion object {
        val PARAM_DATA = "PARAM_DATA"
        val PARAM_ID = "PARAM_ID"
        val PARAM_DESC = "PARAM_DESC"

        @JvmStatic
        fun newInstance(data: EnterLive, id: Int, desc: String): PKWinsTopLotteryDialog {
            val dialog = PKWinsTopLotteryDialog()
            val args = Bundle()
            args.putSerializable(PARAM_DATA, data)
            args.putInt(PARAM_ID, id)
            args.putString(PARAM_DESC, desc)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Returning false from both callbacks lets Glide carry on with its default handling. On
     * failure, the coin_box image set here is what remains visible.
     */
    class PkLotteryImageListener(private val view: ImageView) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            view.setImageResource(R.drawable.coin_box)
            return false
        }
        /**
         * 处理 Drawable 资源就绪后的循环次数设置。
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean = applyLoopCount(
            resource,
            model,
            target,
            dataSource,
            isFirstResource
        )

        private fun applyLoopCount(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // 无限循环播放
            if (resource is WebpDrawable) {
                resource.setLoopCount(-1)
            }
            return false
        }
    }

    /**
     * Same as PkLotteryImageListener except that the WebP animation plays once, so the opened box
     * stays on its last frame.
     */
    class PkLotteryOpenImageListener(private val view: ImageView) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            view.setImageResource(R.drawable.coin_box)
            return false
        }
        /**
         * 处理 Drawable 资源就绪后的循环次数设置。
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean = applyLoopCount(
            resource,
            model,
            target,
            dataSource,
            isFirstResource
        )

        private fun applyLoopCount(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // 只播放一次
            if (resource is WebpDrawable) {
                resource.setLoopCount(1)
            }
            return false
        }
    }
}
