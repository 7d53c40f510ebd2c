/*
 * Shows a four-column grid of gifts with the user's coin balance and a recharge button. The grid
 * uses the live gift list when the entrance is the live entrance and that list is non-empty, and
 * the default list otherwise. The entrance type is stored in the argument bundle by newInstance
 * and read back in getIntentData. It decides the list source and whether scene-limited free gifts
 * may be sent. Gift taps pass VIP and free-gift checks before reaching giftClickListener, and the
 * balance text is refreshed on each UPDATE_TASK bus event.
 */
package com.example.config.dialog.gift

import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.example.coin.ui.add.AddVipActivity
import com.example.config.CommonConfig
import com.example.config.PayUtils
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.coin.AddActivity
import com.example.config.databinding.DialogGiftPanBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.DividerItemDecoration
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import app.constants.CoinKeys
import app.constants.ContextProvider
import app.constants.GiftTypeKeys
import app.constants.VipPrivilegeKeys

class GiftPanDialog : BaseDialogFragment() {


    /**
     * Every access uses safe calls, so view code does nothing while this is null.
     */
    private var binding: DialogGiftPanBinding? = null

    /**
     * Replaces the sendToTv text only when non-null, and only if assigned before initView runs.
     */
    var sendToGirlText: String? = null

    /**
     * The adapter shares this list; initView clears it first so a repeated initView does not
     * duplicate gifts.
     */
    private val giftData:ArrayList<GiftModel> = ArrayList()


    var entranceType: String = ContextProvider.getDefaultEntranceType()


    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogGiftPanBinding.inflate(inflater, container, false);
        return binding?.root;
    }

    override fun getIntentData(args: Bundle?) {
        if(args != null){
            // A missing key falls back to the default entrance type; with no bundle at all the
            // field keeps its initial default.
            entranceType = args.getString(EntranceType, ContextProvider.getDefaultEntranceType())
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogWidth(): Int {
        return  CommonConfig.AccountManager.getInstance().getGiftDialogWidth()
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    override fun initView() {

        giftData.clear()
        var live: ArrayList<GiftModel>? = null
        // Live gifts are read only for the live entrance, so every other entrance leaves live
        // null; a live entrance with an empty live list also falls back to the default gifts.
        if(entranceType == ContextProvider.getLiveEntranceType()){
            live = CommonConfig.AccountManager.getInstance().getLiveGifts()
        }
        if(live != null && live.isNotEmpty()) {
            CommonConfig.AccountManager.getInstance().getLiveGifts()?.let { giftData.addAll(it) }
        }else{
            CommonConfig.AccountManager.getInstance().getDefaultGifts()?.let { giftData.addAll(it) }
        }
        var gridLayoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        binding?.giftList?.layoutManager = gridLayoutManager
        binding?.giftList?.adapter = GiftLiveAdapter(giftData, object : GiftLiveAdapter.GiftClickListener{
            override fun onGiftSelected(model: GiftModel) {

                // VIP gifts return early and skip the free-gift scene check; without the privilege
                // the dialog closes and the VIP purchase screen opens instead of sending the gift.
                if(model.giftType == GiftTypeKeys.getVipType()){
                    //vip专属礼物
                    if(!PayUtils.hasPrivilege(VipPrivilegeKeys.getVipGift())) {
                        dismiss()
                        showVipBuyPop(VipPrivilegeKeys.getVipGift())
                    } else {
                        val listener = giftClickListener
                        listener?.onGiftSelected(model)
                    }
                    return
                }else{
                    // Only free gifts are checked for scene limits; paid gifts go straight to the
                    // listener.
                    if(model.costType == CoinKeys.getFreeGift()){
                        val scenes = model.useLimitScenes
                        if(!scenes.isNullOrEmpty() && entranceType == ContextProvider.getDefaultEntranceType()){// scene-limited free gifts can't be sent from the default entrance
                            ToastUtils.showToastRes(R.string.free_gift_limit_tip)
                            return
                        }
                    }
                    // With no giftClickListener set, a selection that passes the checks is
                    // dropped.
                    val listener = giftClickListener
                    listener?.onGiftSelected(model)
                }

            }

        } )

        binding?.giftList?.addItemDecoration(DividerItemDecoration(context, 2))
        binding?.recharge?.singleClick {
            // A caller-supplied handler replaces the built-in behaviour entirely, including the
            // page-name logging.
            if(rechargeClickListener != null){
                rechargeClickListener?.onClick(it)
            }else {
                SensorLogReporter.setSecondPageName(UserSession.getCurrentPageName())
                SensorLogReporter.setFirstPageName(UserSession.getFirstPageName())
                startActivity(Intent(this.context, AddActivity::class.java))
            }
        }
        binding?.container?.singleClick {
            dismiss()
        }
        binding?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
        if(sendToGirlText != null){
            binding?.sendToTv?.text = sendToGirlText
        }

    }


    /**
     * The String argument is ignored; the balance is re-read from the account manager on the main
     * thread.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(arg: String) {
        binding?.coinNum?.text = CommonConfig.AccountManager.getInstance().getCoins().toString()
    }

    /**
     * The privilege key is passed to AddVipActivity under PARAMS_ARG2 after the VIP page names are
     * recorded.
     */
    private fun showVipBuyPop(key: String) {

        SensorLogReporter.setSecondPageName(UserSession.getVipSecondPageName())
        SensorLogReporter.setFirstPageName(UserSession.getVipFirstPageName())
        val intent = Intent(activity, AddVipActivity::class.java)
        intent.putExtra("PARAMS_ARG2", key);
        startActivity(intent)
    }

    var giftClickListener : GiftLiveAdapter.GiftClickListener? = null


    /**
     * Null keeps the built-in recharge path that logs page names and opens AddActivity.
     */
    var rechargeClickListener : View.OnClickListener? = null

    companion object  {
        /**
         * Bundle key shared by newInstance and getIntentData.
         */
        val EntranceType = "EntranceType"
        @JvmStatic
        fun newInstance(entranceType: String): GiftPanDialog {
            val fragment = GiftPanDialog()
            val args = Bundle()
            args.putSerializable(EntranceType, entranceType)
            fragment.arguments = args
            return fragment
        }
    }

}
