/*
 * Builds a full-screen daily check-in dialog from the account singleton's signModel. It fills a
 * four-column grid of check-in days, shows either a VIP lock, a countdown or a claim button, and
 * lets the user claim today's reward through ApiProvider.doSignIn. initView does all setup in one
 * pass: it loads the background, builds the grid, counts checked days into `days`, caches the
 * reward label of the CHECKING item and wires every click handler. `days` is filled by that scan
 * and read again when a claim succeeds, for the reward log and to pick the item shown in the
 * success popup. closePop and a successful claim report analytics events before dismissing, and
 * the countdown started in initView is cancelled in onDestroy.
 */
package com.example.config.signin

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.PopuWindows.PopuWindowsHint
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.ToastUtils
import com.example.config.R
import com.example.config.config.IEnum.SignStatus
import com.example.config.databinding.DialogSignInLayoutNewBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.config.AppManager
import com.example.config.MmkvPreferences

import app.analytics.EventKeys
import app.constants.PageNames
import analytics.SignLogKeys
import app.constants.PrefKeys
import app.constants.RewardType
import app.constants.VipPrivilegeKeys
import app.network.ApiProvider

import org.json.JSONObject

/**
 * Fills the BaseDialogFragment hooks getIntentData, getLayoutResView and initView, and uses the
 * base's compositeDisposable for the claim request.
 */
class SignInDialogNew : BaseDialogFragment() {
    /** 显示View的binding  */
    private var binding: DialogSignInLayoutNewBinding? = null
    /**
     * Set only when today is already checked; kept so onDestroy can cancel it.
     */
    var timer: CountDownTimer? = null
    /**
     * Stays empty unless arguments supply it. While empty, the lock and locked-claim taps open
     * AddVipActivity before dismissing; otherwise they only dismiss.
     */
    var activityType = ""
    private var rechargePreviousPage = ""
    private var rechargeTriggerPage = ""
    /**
     * Every item spans one column (see getSpanSize below), so a seven-day list lays out as a row
     * of four and a row of three.
     */
    private val MAX_GRID_SPANS = 4

    var mSignInAdapter: DialogSignInNewAdapter? = null
    /**
     * Count of CHECKED items, incremented during initView's scan with no reset beforehand, and
     * read by the claim success handler.
     */
    var days = 0
    /**
     * Does nothing when the fragment has no activity.
     */
    private fun setDoubt() {
        activity?.let {
            val doubt: BaseDialogFragment = DialogSignInDoubtDialog.newInstance()
            doubt.show(it.supportFragmentManager, "DialogSignInDoubtDialog")
        }
    }

    /**
     * time is in milliseconds; the timer receives this dialog for its resources and writes into
     * countDown every second.
     */
    private fun startCountDown(countDown: TextView, time: Long) {
        timer = SignInCountDownTimer(time, countDown, this)
        timer?.start()
    }

    /**
     * Falls back to an empty activityType when arguments or the key are missing.
     */
    override fun getIntentData(bundle: Bundle?) {
        bundle?.let {
            activityType = it.getString(PARAM_ACTIVITY_TYPE, "")
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, parent: ViewGroup?): View? {
        binding = DialogSignInLayoutNewBinding.inflate(inflater, parent, false)
        return binding?.root
    }
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
    override fun setEnableBus(): Boolean {
        return true
    }

    override fun initView() {
        // Captures the page names reported before this dialog's VIP routes overwrite them with
        // their own.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage = SensorLogReporter.getFirstPageName()
        context?.let {
            // Loads the background as a bitmap into a custom target so signBgIv is set only once
            // the image is ready; skipped when there is no context.
            ImageLoader2.with(it)
                .asBitmap()
                .load(R.drawable.dialog_daily_sigin_in_bg1)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        binding?.signBgIv?.setImageBitmap(resource)
                    }
                })
        }
        binding?.rvDialog?.let {
            // Starts with no data; the sign model's item list is added after the scan below.
            mSignInAdapter = DialogSignInNewAdapter(R.layout.adapter_dialog_signin_new, null)
            it.addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(5f), 10))
            val layoutManager = GridLayoutManager(it.context, MAX_GRID_SPANS)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 1
                }
            }
            it.layoutManager = layoutManager
            it.adapter = mSignInAdapter
        }
        binding?.signinDoubtTv?.singleClick {
            setDoubt()
        }
        binding?.signinDoubt?.singleClick {
            setDoubt()
        }
        // Tap on the lock overlay: with an activity present, an empty activityType records the
        // source pages and opens AddVipActivity, and the dialog is dismissed either way.
        binding?.signLockBg?.singleClick {
            if (activity != null) {
                if(activityType.isEmpty()){
                    // 充值意图归因:签到弹窗里的 VIP 图标点击前记录来源页面
                    SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
                    SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
                    val intent = Intent(context, AddVipActivity::class.java).apply {
                        putExtra("PARAMS_ARG2", VipPrivilegeKeys.getDailyCheckInReward())
                        putExtra("PARAMS_ARG1", EventKeys.getSinginClick())
                    }
                    startActivity(intent)
                }
                dismiss()
            }
        }
        // Everything up to the close handler depends on signModel. If it is null, the grid stays
        // empty and dialogBtn keeps its layout text.
        val commonConfig = CommonConfig.AccountManager.getInstance()
        val signModel = commonConfig.signModel
        signModel?.let {
            // The lock shows only for a user who is neither isRfm nor isVip on a model with
            // needVipToUnlock true. For example, a plain user with needVipToUnlock false sees no
            // lock.
            if(!commonConfig.isRfm && !commonConfig.isVip && it.needVipToUnlock == true){
                binding?.signLock?.visibility = View.VISIBLE
                binding?.signLockBg?.visibility = View.VISIBLE
            }
            try {
                val jsonObject = JSONObject()
                // The source label follows a priority order: isRfm gives "RFM", otherwise isVip or
                // needVipToUnlock gives "vip_checkin", and anything else gives "newuser_checkin".
                // The same order is used in the claim event.
                if (commonConfig.isRfm) {
                    jsonObject.put(SignLogKeys.getSource(), "RFM")
                } else {
                    if (commonConfig.isVip || it.needVipToUnlock == true) {
                        jsonObject.put(SignLogKeys.getSource(), "vip_checkin")
                    } else {
                        jsonObject.put(SignLogKeys.getSource(), "newuser_checkin")
                    }
                }
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.daily_engagement_pop,jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // nextSignSecsLeft is in seconds, so 3600 becomes 3,600,000 ms for the timer. An
            // unchecked day shows the same claim text the timer shows on finish.
            if (it.todayStatus == SignStatus.CHECKED.status) {
                startCountDown(binding!!.dialogBtn, it.nextSignSecsLeft * 1000)
            } else {
                binding?.dialogBtn?.text = resources.getString(R.string.signin_dialog_tv2)
            }
            when{
                // Hides the tip when dailySignTips is null or empty; otherwise it shows the text
                // as given.
                it.dailySignTips.isNullOrEmpty() || it.dailySignTips!!.length == 0 ->{
                    binding?.vipTip?.visibility = View.GONE
                }
                else ->{
                    binding?.vipTip?.visibility = View.VISIBLE
                    binding?.vipTip?.text = it.dailySignTips
                }
            }
            // Both tip views always get the same colour, chosen by cancelSubscription, and
            // resolved through AppManager.appContext rather than the fragment's context.
            if(it.cancelSubscription == true){
                binding?.vipTip?.setTextColor(ContextCompat.getColor(AppManager.appContext, R.color.item_coin_time_color))
                binding?.vipTip1?.setTextColor(ContextCompat.getColor(AppManager.appContext, R.color.item_coin_time_color))
            }else{
                binding?.vipTip?.setTextColor(ContextCompat.getColor(AppManager.appContext, R.color.sign_in_tips_color))
                binding?.vipTip1?.setTextColor(ContextCompat.getColor(AppManager.appContext, R.color.sign_in_tips_color))
            }
            val itemList = it.itemList
            itemList?.let { list ->
                for (signItem in list) {
                    when {
                        signItem.status == SignStatus.CHECKED.status -> {
                            days++
                        }
                        signItem.status == SignStatus.CHECKING.status -> {
                            when {
                                // The cached label is "50coins" for a 50-coin reward or "VIP+3"
                                // for three VIP days. Any other reward type gives "Surprise". If
                                // several items are CHECKING, the last one wins.
                                signItem.reward?.rewardType == RewardType.coinsType -> {
                                    MmkvPreferences.getDefault().putString(
                                        PrefKeys.getRewardCacheKey(),
                                        "${signItem.reward?.rewardCoins}coins"
                                    )
                                }
                                signItem.reward?.rewardType == RewardType.vipType -> {
                                    MmkvPreferences.getDefault().putString(
                                        PrefKeys.getRewardCacheKey(),
                                        "VIP+${signItem.reward?.rewardVipDays}"
                                    )
                                }
                                else -> {
                                    MmkvPreferences.getDefault().putString(
                                        PrefKeys.getRewardCacheKey(),
                                        "Surprise"
                                    )
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // Written even for an empty list, in which case days is 0.
                binding?.dialogDesc?.text = resources.getString(R.string.signin_dialog_tv3,days.toString())
                if (list.isNotEmpty()) {
                    mSignInAdapter?.addData(list)
                }
            }
        }

        binding?.dialogClose?.singleClick {
            val holder = CommonConfig.AccountManager.getInstance()
            val signModel = holder.signModel
            if(signModel == null){
                closePop()
            }else{
                val config = holder
                // Closing asks for confirmation through the popCl overlay only when the user could
                // claim (isRfm, isVip or no unlock needed) and today is not yet CHECKED. Every
                // other case closes at once with the close event.
                if(config.isRfm || config.isVip || !signModel.needVipToUnlock){
                    if(signModel.todayStatus != SignStatus.CHECKED.status){
                        binding?.popCl?.visibility = View.VISIBLE
                    }else{
                        closePop()
                    }
                }else{
                    closePop()
                }
            }
        }
        // Declining the overlay closes the dialog and logs the close.
        binding?.popNoBtn?.singleClick {
            closePop()
        }
        // Confirming only hides the overlay, leaving the dialog open so the user can still claim.
        binding?.popOkBtn?.singleClick {
            binding?.popCl?.visibility = View.GONE
        }
        // Empty handler, so a tap on the overlay's own area triggers no action.
        binding?.popCl?.singleClick {  }
        // The unlock condition matches the close handler. A locked user is sent to the VIP route
        // below instead of claiming.
        binding?.dialogBtn?.singleClick {
            val holder = CommonConfig.AccountManager.getInstance()
            val signModel = holder.signModel
            signModel?.let {
                val config = holder
                if(config.isRfm || config.isVip || !(it.needVipToUnlock)){
                    // The request is sent only with a non-empty item list and today not CHECKED.
                    // When already checked, the tap does nothing while the countdown runs.
                    if(!(it.itemList.isNullOrEmpty()) && !(it.itemList!!.isEmpty()) && it.todayStatus != SignStatus.CHECKED.status ){
                        compositeDisposable?.add(ApiProvider.doSignIn(
                            holder.isRfm
                        )
                            .subscribe({ rspModel ->
                                if(rspModel != null && rspModel.code == 0){
                                    try {
                                        val jsonObject = JSONObject()
                                        jsonObject.put(SignLogKeys.getAction(), "claim")
                                        jsonObject.put(SignLogKeys.getType(), "REDIRECT")
                                        // The reward field combines the day being claimed with the
                                        // returned reward type. With days = 2 it starts with "3_".
                                        jsonObject.put(SignLogKeys.getReward(), "${days+1}_${rspModel.data.rewardType}")
                                        if(holder.isRfm){
                                            jsonObject.put(SignLogKeys.getSource(), "RFM")
                                        }else{
                                            if(holder.isVip || it.needVipToUnlock == true){
                                                jsonObject.put(SignLogKeys.getSource(), "vip_checkin")
                                            }else{
                                                jsonObject.put(SignLogKeys.getSource(), "newuser_checkin")
                                            }
                                        }
                                        UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_daily_engagement, jsonObject)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    // Chooses the popup item at index days + 1, wrapping to 0 at
                                    // 7. For example, days = 2 uses itemList[3] and days = 6 uses
                                    // itemList[0].
                                    val currentDay = days

                                    var currentDays = currentDay + 1
                                    if (currentDays >= 7)
                                    {
                                        currentDays = 0
                                    }
                                    val sungItem = it.itemList!![currentDays]
                                    PopuWindowsHint.showSignInSuccessPopup(rspModel.data,sungItem)
                                    dismiss()
                                }else if(rspModel != null){
                                    rspModel.msg?.let {
                                        ToastUtils.showToast(it)
                                    }
                                }
                            }, { error ->
                                error.message?.let { msg ->
                                    ToastUtils.showToast(msg)
                                }
                            }))
                    }
                }else{
                    // Locked path: the same VIP route as the lock overlay tap.
                    if (activity != null) {
                        if(activityType.isEmpty()){
                            SensorLogReporter.setSecondPageName(PageNames.getSecondPageName())
                            SensorLogReporter.setFirstPageName(PageNames.getFirstPageName())
                            val intent = Intent(context, AddVipActivity::class.java).apply {
                                putExtra("PARAMS_ARG2", VipPrivilegeKeys.getDailyCheckInReward())
                                putExtra("PARAMS_ARG1", EventKeys.getSinginClick())
                            }
                            startActivity(intent)
                        }
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Reports the close event and then dismisses. The event failing to build never blocks the
     * dismiss, because the exception is caught.
     */
    fun closePop() {
        try {
            val jsonObject = JSONObject()
            jsonObject.put(SignLogKeys.getAction(), "close")
            jsonObject.put(SignLogKeys.getType(), "CLOSE")
            jsonObject.put(SignLogKeys.getReward(), "")
            // Chooses between only "RFM" and "newuser_checkin", unlike the three-way choice in the
            // other events.
            if(CommonConfig.AccountManager.getInstance().isRfm){
                jsonObject.put(SignLogKeys.getSource(), "RFM")
            }else{
                jsonObject.put(SignLogKeys.getSource(), "newuser_checkin")
            }
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_daily_engagement, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dismiss()
    }

    /**
     * Stops the countdown so no tick runs after destruction. A tick reads dialog.resources, which
     * throws once the fragment has no context.
     */
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        const val PARAM_ACTIVITY_TYPE = "PARAM_ACTIVITY_TYPE"
        const val TAG = "SignInDialogNew"
        @JvmStatic
        fun newInstance(activityType: String): SignInDialogNew {
            val fragment = SignInDialogNew()
            val bundle = Bundle()
            bundle.putString(PARAM_ACTIVITY_TYPE, activityType)
            fragment.arguments = bundle
            return fragment
        }
    }
}
