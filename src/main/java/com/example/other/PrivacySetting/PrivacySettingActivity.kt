/*
 * Shows five privacy switches whose state, VIP requirement and expiry come from the server, and
 * sends each touch back to the server. Data flows in a loop: initLoad fills isVipMap and sets the
 * switches, a pressed switch goes through its listener to openPrerequisites (VIP types) or
 * straight to setPrivacy, and a successful save calls initLoad again. The isSwitchMap guard for a
 * type is true from the touch until the save finishes, and the switch is flipped back whenever the
 * save is refused or fails. Each type can have one countdown timer in isTimeMap, and all of them
 * are cancelled in onDestroy.
 */
package com.example.other.PrivacySetting

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.SystemUtil
import com.example.config.TimeUtils
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.BillingRepository
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.BuyEasyVipPopup
import com.example.config.view.CenteredImageSpan
import com.example.other.databinding.ActivityPrivacySettingBinding
import com.hwangjr.rxbus.RxBus
import app.constants.PrivacyTypes
import app.constants.PurchaseSourceKeys
import app.constants.VipPrivilegeKeys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.TimeZone
import app.network.ApiProvider
import org.json.JSONObject

class PrivacySettingActivity : BasePayActivity() {
    /**
     * Null until onCreate inflates it; the many binding!! uses below rely on onCreate running
     * first.
     */
    private var binding: ActivityPrivacySettingBinding?=null
    var videoCallPopu: BuyEasyVipPopup?=null
        get() = null
        set(value) {
            field=value
        }

    var isSwitchMap=ArrayMap<String,Boolean>() //防止多次点击
    /**
     * A null entry means the list has not loaded or held no such type; the listeners in initView
     * then undo the touch.
     */
    var isVipMap=ArrayMap<String,Boolean>()//是否需要VIP
    /**
     * A key can map to null after stopTime, so readers must treat a null value as "no timer".
     */
    var isTimeMap=ArrayMap<String,CountDownTimer?>()//时间显示
    /**
     * Filled from SensorLogReporter in initView, as the activity opens.
     */
    private var rechargePreviousPage : String = ""
    private var rechargeTriggerPage : String = ""


    /**
     * Ticks once per second. Each tick writes the remaining milliseconds through activity.getTime.
     * On finish it writes all zeros and hides the view. It holds the activity, so onDestroy
     * cancels every instance.
     */
    internal class PrivacyCountDownTimer(
        private var tv: TextView?,
        var activity: PrivacySettingActivity,
        countDownTime: Long
    ) :
        CountDownTimer(
            countDownTime,
            1000
        ) {
            override fun onTick(l: Long) {
                tv?.text = activity.getTime(l)
            }

        override fun onFinish() {
            tv?.text = "00:00:00" //显示时间
            tv?.visibility= View.GONE
        }
    }

    /**
     * Takes milliseconds, as onTick passes them. UTC keeps the result a plain duration: 3723000 ms
     * gives "01:02:03". Hours are counted in full, so 25 hours shows "25:00:00".
     */
    internal fun getTime(second: Long):String{
        // The full hour count goes in as a literal, in the place localizeFormat gives HH.
        val formatter = SimpleDateFormat(TimeUtils.localizeFormat("HH:mm:ss").replace("HH", String.format("'%02d'", second / 3600000)))
        formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
        val timestr = formatter.format(second)
        return timestr
    }


    /**
     * For a type that needs VIP, an image is drawn after the label text. With label "Foo" (length
     * 3), start is 4, after the space. Appending " [GIFT]" makes the length 10, so the span covers
     * 4..10 and the placeholder "[GIFT]" is replaced by the 34x15 dp drawable. Types that are not
     * VIP, or whose VIP flag is unknown, get the plain label.
     */
    fun setTextSpannableString(textView:TextView?,idRes:String,type:String){
        if(isVipMap.get(type)==true){
            val img = ContextCompat.getDrawable(this, R.drawable.privacy_setting_vip)
            img?.setBounds(0, 0, DensityUtils.dp2px(34f), DensityUtils.dp2px(15f))
            val sp = SpannableStringBuilder()
            sp.append(SpannableString(idRes))
            val start = sp.length + 1
            sp.append(SpannableString(" [GIFT]"))
            val end = sp.length
            sp.setSpan(
                CenteredImageSpan(img!!, 2),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView?.setText(sp)
        }else{
            textView?.setText(idRes)
        }
    }

    internal fun initLoad(){
        // Every guard is reset, not only one, so a reload after any successful save also clears
        // guards of other types that still have a save in progress.
        this.isSwitchMap.put(PrivacyTypes.getStranger(),false)
        this.isSwitchMap.put(PrivacyTypes.getUnfollowed(),false)
        this.isSwitchMap.put(PrivacyTypes.getAnyone(),false)
        this.isSwitchMap.put(PrivacyTypes.getInvisibleEveryone(),false)
        this.isSwitchMap.put(PrivacyTypes.getInvisibleUnfollowed(),false)
        ApiProvider.getApi().getPrivacyList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ privacyListBean ->
                if (!isDestroyed && privacyListBean.itemList != null){
                    for (itemList in privacyListBean.itemList!!) {
                        // This is recorded for every item, including types this screen has no row
                        // for; those types match no branch of the when below.
                        isVipMap.put(itemList.type,itemList.needVip)
                        when(itemList.type){
                            PrivacyTypes.getStranger()->{
                                // Setting isChecked from code fires the listeners, but they act
                                // only when isPressed, so these updates send nothing back. A
                                // status other than on, off or disabled leaves the row as it is.
                                if (itemList.status.equals("on")){
                                    binding?.strangersSwitch?.isChecked=true
                                }else if (itemList.status.equals("off")){
                                    binding?.strangersSwitch?.isChecked=false
                                }else if (itemList.status.equals("disabled")){
                                        // Disabled hides the row, but setTime and the label below
                                        // still run for it.
                                        binding?.strangersTv?.visibility=View.GONE
                                        binding?.strangersLine?.visibility=View.GONE
                                        binding?.strangersSwitch?.visibility=View.GONE
                                }
                                // setTime restarts the countdown for this type on every load, so
                                // each reload recomputes the remaining time from expireTime.
                                setTime(itemList.expireTime, PrivacyTypes.getStranger(), binding?.strangersTime!!)
                                setTextSpannableString(binding?.strangersTv!!,resources.getString(R.string.activity_privacy_setting_tv3),
                                    PrivacyTypes.getStranger())
                            }
                            PrivacyTypes.getUnfollowed()->{
                                if (itemList.status.equals("on")){
                                    binding?.unfollowedSwitch?.isChecked=true
                                }else if (itemList.status.equals("off")){
                                    binding?.unfollowedSwitch?.isChecked=false
                                }else if (itemList.status.equals("disabled")){
                                    binding?.unfollowedTv?.visibility=View.GONE
                                    binding?.unfollowedLine?.visibility=View.GONE
                                    binding?.unfollowedSwitch?.visibility=View.GONE
                                }
                                setTime(itemList.expireTime, PrivacyTypes.getUnfollowed(), binding?.unfollowedTime!!)
                                setTextSpannableString(binding?.unfollowedTv!!,resources.getString(R.string.activity_privacy_setting_tv4),
                                    PrivacyTypes.getUnfollowed())
                            }
                            PrivacyTypes.getAnyone()->{
                                if (itemList.status.equals("on")){
                                     binding?.anyoneSwitch?.isChecked=true
                                }else if (itemList.status.equals("off")){
                                        binding?.anyoneSwitch?.isChecked=false
                                }else if (itemList.status.equals("disabled")){
                                    binding?.anyoneTv?.visibility=View.GONE
                                    binding?.anyoneSwitch?.visibility=View.GONE
                                    binding?.unfollowedLine?.visibility=View.GONE
                                }
                                setTime(itemList.expireTime, PrivacyTypes.getAnyone(), binding?.anyoneTime!!)
                                setTextSpannableString(binding?.anyoneTv!!,resources.getString(R.string.activity_privacy_setting_tv5),
                                    PrivacyTypes.getAnyone())
                            }
                            PrivacyTypes.getInvisibleEveryone()->{
                                if (itemList.status.equals("on")){
                                        binding?.invisibleEveryoneSwitch?.isChecked=true
                                }else if (itemList.status.equals("off")){
                                        binding?.invisibleEveryoneSwitch?.isChecked=false
                                }else if (itemList.status.equals("disabled")){
                                    binding?.invisibleEveryoneTv?.visibility=View.GONE
                                    binding?.invisibleEveryoneLine?.visibility=View.GONE
                                    binding?.invisibleEveryoneSwitch?.visibility=View.GONE
                                }
                                setTime(itemList.expireTime, PrivacyTypes.getInvisibleEveryone(), binding?.invisibleEveryoneTime!!)
                                setTextSpannableString(binding?.invisibleEveryoneTv!!,resources.getString(R.string.activity_privacy_setting_tv8),
                                    PrivacyTypes.getInvisibleEveryone())
                            }
                            PrivacyTypes.getInvisibleUnfollowed()->{
                                if (itemList.status.equals("on")){
                                    binding?.invisibleUnfollowedSwitch?.isChecked=true
                                }else if (itemList.status.equals("off")){
                                    binding?.invisibleUnfollowedSwitch?.isChecked=false
                                }else if (itemList.status.equals("disabled")){
                                    binding?.invisibleUnfollowedTv?.visibility=View.GONE
                                    binding?.invisibleUnfollowedSwitch?.visibility=View.GONE
                                    binding?.invisibleEveryoneLine?.visibility=View.GONE
                                }
                                setTime(itemList.expireTime, PrivacyTypes.getInvisibleUnfollowed(), binding?.invisibleUnfollowedTime!!)
                                setTextSpannableString(binding?.invisibleUnfollowedTv!!,resources.getString(R.string.activity_privacy_setting_tv9),
                                    PrivacyTypes.getInvisibleUnfollowed())
                            }
                        }
                    }
                }
            }, {
                    // A failed load is dropped, so isVipMap stays empty and every later touch is
                    // undone by the null check in the listeners.
                    throwable -> }
            )
    }


    private fun initView(){

        // The page names are captured here, before any purchase path in showVideoCallNewPopup
        // overwrites them.
        rechargePreviousPage = SensorLogReporter.getSecondPageName()
        rechargeTriggerPage  = SensorLogReporter.getFirstPageName()

        binding?.back?.singleClick {
            finish()
        }
        initLoad()
        // The five listeners share one pattern: ignore changes made from code, undo the touch if
        // the VIP flag is unknown, log the tap, then route VIP types to openPrerequisites and the
        // rest through the isSwitchMap guard to setPrivacy.
        binding?.strangersSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if(isVipMap.get(PrivacyTypes.getStranger())==null){
                    binding?.strangersSwitch?.isChecked=!isChecked
                }else{
                    clickBuriedPoint("","message_stranger")
                    if(isVipMap.get(PrivacyTypes.getStranger())==true){
                        openPrerequisites(binding?.strangersSwitch!!,PrivacyTypes.getStranger(),isChecked)
                    }else{
                        // A touch while a save for this type is still pending returns without
                        // sending anything.
                        if(isSwitchMap.get(PrivacyTypes.getStranger())==true){
                            return@setOnCheckedChangeListener
                        }else{
                            // Set before the request, and cleared by setPrivacy in both its reply
                            // and its error callback.
                            isSwitchMap.put(PrivacyTypes.getStranger(),true)
                        }
                        setPrivacy(binding?.strangersSwitch!!,PrivacyTypes.getStranger(),isChecked)
                    }
                }
            }
        }
        binding?.unfollowedSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if(isVipMap.get(PrivacyTypes.getUnfollowed())==null){
                    binding?.unfollowedSwitch?.isChecked=!isChecked
                }else{
                    clickBuriedPoint("","message_unfollow")
                    if(isVipMap.get(PrivacyTypes.getUnfollowed())==true){
                        openPrerequisites(binding?.unfollowedSwitch!!,PrivacyTypes.getUnfollowed(),isChecked)
                    }else{
                        if(isSwitchMap.get(PrivacyTypes.getUnfollowed())==true){
                            return@setOnCheckedChangeListener
                        }else{
                            isSwitchMap.put(PrivacyTypes.getUnfollowed(),true)
                        }
                        setPrivacy(binding?.unfollowedSwitch!!,PrivacyTypes.getUnfollowed(),isChecked)
                    }
                }
            }
        }
        binding?.anyoneSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if(isVipMap.get(PrivacyTypes.getAnyone())==null){
                    binding?.anyoneSwitch?.isChecked=!isChecked
                }else{
                    clickBuriedPoint("","message_anyone")
                    if(isVipMap.get(PrivacyTypes.getAnyone())==true){
                        openPrerequisites(binding?.anyoneSwitch!!,PrivacyTypes.getAnyone(),isChecked)
                    }else{
                        if(isSwitchMap.get(PrivacyTypes.getAnyone())==true){
                            return@setOnCheckedChangeListener
                        }else{
                            isSwitchMap.put(PrivacyTypes.getAnyone(),true)
                        }
                        setPrivacy(binding?.anyoneSwitch!!,PrivacyTypes.getAnyone(),isChecked)
                    }
                }
            }
        }
        binding?.invisibleEveryoneSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if(isVipMap.get(PrivacyTypes.getInvisibleEveryone())==null){
                    binding?.invisibleEveryoneSwitch?.isChecked=!isChecked
                }else{
                    clickBuriedPoint("","invisible_everyone")
                    if(isVipMap.get(PrivacyTypes.getInvisibleEveryone())==true){
                        openPrerequisites(binding?.invisibleEveryoneSwitch!!,PrivacyTypes.getInvisibleEveryone(),isChecked)
                    }else{
                        if(isSwitchMap.get(PrivacyTypes.getInvisibleEveryone())==true){
                            return@setOnCheckedChangeListener
                        }else{
                            isSwitchMap.put(PrivacyTypes.getInvisibleEveryone(),true)
                        }
                        setPrivacy(binding?.invisibleEveryoneSwitch!!,PrivacyTypes.getInvisibleEveryone(),isChecked)
                    }
                }
            }
        }
        binding?.invisibleUnfollowedSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if(isVipMap.get(PrivacyTypes.getInvisibleUnfollowed())==null){
                    binding?.invisibleUnfollowedSwitch?.isChecked=!isChecked
                }else{
                    clickBuriedPoint("","invisible_unfollow")
                    if(isVipMap.get(PrivacyTypes.getInvisibleUnfollowed())==true){
                        openPrerequisites(binding?.invisibleUnfollowedSwitch!!,PrivacyTypes.getInvisibleUnfollowed(),isChecked)
                    }else{
                        if(isSwitchMap.get(PrivacyTypes.getInvisibleUnfollowed())==true){
                            return@setOnCheckedChangeListener
                        }else{
                            isSwitchMap.put(PrivacyTypes.getInvisibleUnfollowed(),true)
                        }
                        setPrivacy(binding?.invisibleUnfollowedSwitch!!,PrivacyTypes.getInvisibleUnfollowed(),isChecked)
                    }
                }
            }
        }
        // The event goes out on RxBus, and whatever subscribes to that tag opens the list.
        binding?.blockList?.singleClick {
            // 通知显示黑名单列表
            RxBus.get().post("SHOW_BLOCK_LIST_ACTIVITY","")
        }
        binding?.userTerms?.singleClick {
            toTermsUrl(CommonConfig.AccountManager.getInstance().userTermsUrl)
        }
        binding?.privacyPolicy?.singleClick {
            toTermsUrl(CommonConfig.AccountManager.getInstance().privacyPolicyUrl)
        }
    }

    /**
     * Checks in order: a pending save, then the invisible-status privilege, then login. Only when
     * all three pass is the new state sent. Every early exit puts the switch back and, except for
     * the pending-save case, clears the guard, because no request will arrive to clear it.
     */
    private fun openPrerequisites(switch:CompoundButton,type:String,isChecked:Boolean){
        // 防止多次点击
        if(isSwitchMap.get(type)==true){
            // No guard reset is done here: the pending save still owns it.
            switch.isChecked=!isChecked
            return
        }else{
            isSwitchMap.put(type,true)
        }
        if(PayUtils.hasPrivilege(VipPrivilegeKeys.getInvisibleStatus())){
            // 判断登录
            if(CommonConfig.AccountManager.getInstance().isLoggedIn){
                setPrivacy(switch,type,isChecked)
            }else{
                switch.isChecked=!isChecked
                isSwitchMap.put(type,false)
                // Posts the login request on RxBus; the switch stays back in its old state.
                RxBus.get().post("SHOW_LOGIN_ACTIVITY","")
            }
        }else{
            switch.isChecked=!isChecked
            isSwitchMap.put(type,false)
            // Without the privilege, the cheapest VIP product is offered first. When none is
            // found, the VIP screen opens directly.
            val skuModel = PayUtils.findLowPriceVip()
            if (null != skuModel) {
                val buyCountdownPopup = ViewUtils.showBuyCountdownPopup(
                    this,
                    skuModel,
                    "profile",
                    "-1",
                    object : BillingRepository.BuyCallBack {},
                    null,
                    PurchaseSourceKeys.getVip(),
                    null
                ) {
                    showVideoCallNewPopup("privacy_setting")
                }
                // The popup is anchored to strangersSwitch whatever the type. With CENTER gravity,
                // the anchor only supplies the window to show in.
                buyCountdownPopup?.showAtLocation(binding?.strangersSwitch!!, Gravity.CENTER, 0, 0)
            } else {
                showVideoCallNewPopup("privacy_setting")
            }
        }
    }
  

    /**
     * Sends the chosen state for one type. A reply with a non-zero code puts the switch back and
     * shows the server message if there is one. Code 0 logs "on" or "off" under the type's key and
     * reloads the whole list with initLoad.
     */
    private fun setPrivacy(switch:CompoundButton,type:String,isChecked:Boolean){
        ApiProvider.getApi().setPrivacyConfig(
            type,
            isChecked
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ setPrivacyBean ->
            if (setPrivacyBean.code != 0) {
                switch.isChecked=!isChecked
                setPrivacyBean.msg?.let { ToastUtils.showToast(it) }
            } else {
                // The keys match the function names logged on tap in initView, so the tap and the
                // saved result share one key. An unknown type logs with an empty key.
                val key:String
                when {
                    type == PrivacyTypes.getStranger() -> {
                        key="message_stranger"
                    }
                    type == PrivacyTypes.getUnfollowed() -> {
                        key="message_unfollow"
                    }
                    type == PrivacyTypes.getAnyone() -> {
                        key="message_anyone"
                    }
                    type == PrivacyTypes.getInvisibleEveryone() -> {
                        key="invisible_everyone"
                    }
                    type == PrivacyTypes.getInvisibleUnfollowed() -> {
                        key="invisible_unfollow"
                    }
                    else -> {
                        key=""
                    }
                }
                if (isChecked) {
                    clickBuriedPoint("on", key)
                } else {
                    clickBuriedPoint("off", key)
                }
                // The reload resets every guard and timer, and redraws the labels from fresh
                // server data.
                initLoad()
            }
            // The guard is cleared here after a server reply of either kind, and in the error
            // callback below, which also undoes the touch.
            isSwitchMap.put(type,false)
        }, {
                // A network or parse failure gives no message, only the undo and the guard reset.
                throwable ->
            switch.isChecked=!isChecked
            isSwitchMap.put(type,false)
        })
    }


    /**
     * expireTime is an absolute time in epoch milliseconds. For example, an expiry 90,000 ms from
     * now starts a 90 s timer whose first tick shows "00:01:30". A null or past expiry stops any
     * timer and hides the view.
     */
    private fun setTime(expireTime:Long?,type:String,tvTime: TextView?){
        if((expireTime!=null)&&((expireTime-System.currentTimeMillis())>0)){
            tvTime?.visibility= View.VISIBLE
            // stopTime stores null, so the null check below always passes and a fresh timer
            // replaces any running one.
            stopTime(type)
            if(isTimeMap.get(type)==null){
                isTimeMap.put(type,PrivacyCountDownTimer(tvTime,this,expireTime-System.currentTimeMillis()))
                isTimeMap.get(type)?.start()
            }
        }else{
            stopTime(type)
            tvTime?.visibility= View.GONE
        }
    }

    /**
     * The session's current page and source page are written to SensorLogReporter before the VIP
     * screen starts. pageurl goes into both the first and third extras, and the invisible-status
     * privilege key goes into the second.
     */
    private fun showVideoCallNewPopup(pageurl: String){
        SensorLogReporter.setSecondPageName(UserSession.getPageName())
        SensorLogReporter.setFirstPageName(UserSession.getSourcePageName())
        val intent=Intent(this, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG1", pageurl)
        intent.putExtra("PARAMS_ARG2", VipPrivilegeKeys.getInvisibleStatus())
        intent.putExtra("PARAMS_ARG3", pageurl)
        startActivity(intent)
    }

    /*点击条款跳转页面*/
    private fun toTermsUrl(url:String){
        SystemUtil.openWebUrl(url)
    }

    /**
     * Builds one click event with a fixed page name. library is empty for a tap and "on" or "off"
     * after a save succeeds. Any exception while building or reporting is printed and dropped, so
     * logging never interrupts the switch flow.
     */
    fun clickBuriedPoint(library: String, function: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.getLibraryKey(), library)
            jsonObject.put(LogKeys.getPageKey(), "PrivacySwitch")
            jsonObject.put(LogKeys.getFunctionKey(), function)
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before initView, since every listener and the load read it.
        binding= ActivityPrivacySettingBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // The bar is pushed down by the status bar height because the status bar is made
        // transparent and content draws under it.
        binding?.bar?.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)
        StatusBarHelper.setTransparentStatusBar(this)
        initView()
    }

    override fun onDestroy() {
        if(isTimeMap!=null){
            // Cancels every timer still stored, so no tick writes to views after the activity is
            // gone; null entries left by stopTime are skipped.
            for((_, value) in isTimeMap) {
                value?.cancel()
            }
        }
        super.onDestroy()
    }

    /**
     * Cancels the type's timer if there is one. The key is kept, with a null value, rather than
     * removed.
     */
    fun stopTime(type:String){
        isTimeMap.get(type)?.cancel()
        isTimeMap.put(type,null)
    }
}
