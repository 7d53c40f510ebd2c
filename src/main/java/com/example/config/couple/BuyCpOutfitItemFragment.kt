/*
 * Shows one couple decoration for sale, either a nickname style or an avatar frame, with a list of
 * price options, and buys the option the user taps. newInstance packs the type, description, girl
 * and outfit into arguments; onCreate reads them into fields, and onViewCreated calls initView to
 * build the preview and the price list from those fields. A tap checks the love level and
 * privilege status first, then the coin balance, and only then sends the buy request off the main
 * thread. Every outcome reaches the host through myListener, which the host must assign before a
 * tap, or the callbacks are dropped.
 */
package com.example.config.couple

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.CoupleItemKeys
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.ExpiredMarker
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentBuyCpOutfitItemBinding
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.CommonResponseT
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.OutfitItemConfig
import com.example.config.model.OutfitItemModel
import com.example.config.model.OutfitPriceModel
import com.example.config.view.CircleCropTransform
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no purchase state of its own; each tap starts an independent request from the current
 * field values.
 */
class BuyCpOutfitItemFragment : BaseJavisFragment() {

    companion object {
        const val ARG_TYPE = "ARG_TYPE"
        const val ARG_DESC = "ARG_DESC"
        const val ARG_GIRL_DATA = "ARG_GIRL_DATA"
        const val ARG_OUTFIT_DATA = "ARG_OUTFIT_DATA"

        /**
         * The values go into a Bundle so they survive fragment recreation; girl and outfit may be
         * null and are read back as null.
         */
        @JvmStatic
        fun newInstance(
            type: String,
            girlData: Girl?,
            outfitData: OutfitItemConfig?,
            desc: String
        ): BuyCpOutfitItemFragment {
            val fragment = BuyCpOutfitItemFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            args.putString(ARG_DESC, desc)
            args.putSerializable(ARG_GIRL_DATA, girlData)
            args.putSerializable(ARG_OUTFIT_DATA, outfitData)
            fragment.arguments = args
            return fragment
        }
    }

    private var binding: FragmentBuyCpOutfitItemBinding? = null
    /**
     * When null, the nickname preview is not set up, the price list is empty, and outfitId falls
     * back to -1 in later calls.
     */
    private var data: OutfitItemConfig ? = null
    private var girl: Girl? = null
    /**
     * Only this exact key selects the nickname layout; any other type string is shown and logged
     * as an avatar item.
     */
    private var type : String  = CoupleItemKeys.cpNickname
    private var desc: String = ""

    /**
     * Callbacks are made with a safe call, so nothing is reported while this is unset.
     */
    var myListener: OnPurchaseListener? = null

    interface OnPurchaseListener {
        /**
         * expire_time and reward_diamonds come straight from the response data and are null when
         * the server sends no data.
         */
        fun onPurchaseSucceeded(type:String,expire_time: Long?,reward_diamonds: Int?,id:Int?)
        fun onCoinsInsufficient( type: String)
        fun onNotEligible(type: String)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 1. 解析参数
        arguments?.let { bundle ->
            girl  = bundle.getSerializable(ARG_GIRL_DATA) as? Girl
            // The safe cast yields null when the key is absent or holds a value of another class.
            data  = bundle.getSerializable(ARG_OUTFIT_DATA) as? OutfitItemConfig
            // The default applies only when the key is absent, not when the stored value is null.
            type  = bundle.getString(ARG_TYPE, CoupleItemKeys.cpNickname)
            desc = bundle.getString(ARG_DESC, "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBuyCpOutfitItemBinding.inflate(inflater, container, false)
        // Safe to assert here because binding was assigned on the previous line.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val isCpType = type == CoupleItemKeys.cpNickname

        if (isCpType) {
            if (data != null) {
                binding?.cpName?.visibility = View.VISIBLE
                binding?.cpAvatar?.visibility = View.GONE

                binding?.cpName?.apply {
                    // An outfit with no outfitId gets -1 as its background id.
                    setCpBackground(data!!.outfitId?:-1)
                        .setStartNickname(CommonConfig.getInstance().userNickname)
                        .setEndNickname(girl?.nickname?:"BB")
                        .enableCpNickname(true, 25)
                        .setTextSize(14f)
                }
            }
        }else{
            binding?.cpName?.visibility = View.GONE
            binding?.cpAvatar?.visibility = View.VISIBLE
            binding?.cpAvatar?.apply {
                ImageLoader2.with(this@BuyCpOutfitItemFragment)
                    .load(CacheKeyGlideUrl(CommonConfig.getInstance().userAvatar))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .transform(CircleCropTransform(this@BuyCpOutfitItemFragment.context))
                    .into(avatarIv)
                // userId is taken from the outfit's outfitId (-1 when absent) and girlId from the
                // URL of the girl's first avatar (empty when there is none); both are passed to
                // setFrameFromServer with -1 as the first argument.
                val userId : Int = data?.outfitId?:-1
                val girlId : String = girl?.avatarList?.firstOrNull()?.url?:""
                setFrameFromServer(-1,userId,girlId)
            }
        }

        // 2. 设置描述
        binding?.descTv?.text = desc

        // 3. 初始化列表
        binding?.priceList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // A null price config list becomes an empty list, so the adapter always receives a list.
        val priceAdapter = BuyCpOutfitAdapter(
            data?.priceConfigList ?: arrayListOf(),
            object : BuyCpOutfitAdapter.OnItemClickListener {
                override fun onItemClick(item: OutfitPriceModel) {
                    //检测是否满足条件：当前等级 < 要求等级  或者特权状态不满足
                    val currentLevel = girl?.loveInfo?.loveLevel ?: 0
                    val requiredLevel = data?.loveLevelLimit ?: 0
                    val privilegeStatus = girl?.loveInfo?.lovePrivilegeStatus
                    // The level check and the privilege check are both done before the coin check,
                    // so a user who lacks both gets only onNotEligible.
                    if (currentLevel < requiredLevel || privilegeStatus == ExpiredMarker.expired) {
                        myListener?.onNotEligible(type)
                        return
                    }

                    // With 50 coins and an 80-coin option, onCoinsInsufficient fires. An option
                    // with null coins counts as 0, so it passes this check.
                    val currentCoins = CommonConfig.getInstance().coins
                    // 检查金币不足
                    if (currentCoins < (item.coins ?: 0)) {
                        myListener?.onCoinsInsufficient(type)
                        return
                    }
                    val apiService = ApiProvider.getApi()
                    // An option with no days is bought as 1 day, and a missing udid is sent as an
                    // empty string.
                    apiService.buyOutfit(data?.outfitId ?:-1,item.days?:1, girl?.udid?:"")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ t ->
                            val response = t as CommonResponseT<OutfitItemModel>
                            // Only code 0 counts as success; any other code just shows the server
                            // message, when there is one.
                            if (response.code == 0) {
                                ToastUtils.showToast("Buy successfully")
                                myListener?.onPurchaseSucceeded(type,response.data?.expireTime, response.data?.girlAwardGems,data?.outfitId)
                                val consumeLogModel = ConsumeLogModel()
                                if (type == CoupleItemKeys.cpNickname) {
                                    consumeLogModel.source_channel = EventKeys.coupleName
                                    consumeLogModel.library = "Cp Nickname"
                                } else {
                                    consumeLogModel.source_channel = EventKeys.coupleAvatar
                                    consumeLogModel.library = "Cp Avatar"
                                }
                                consumeLogModel.function = EntryChannelKeys.other
                                // The logged amount is the option's listed price, not a value
                                // taken from the response.
                                consumeLogModel.num = item.coins ?: 0
                                consumeLogModel.trigger_page = SensorLogReporter.instance.getTriggerPageDefault()
                                consumeLogModel.party_type = SensorLogReporter.instance.getPreviousPageDefault()
                                SensorLogReporter.instance.reportConsume(consumeLogModel)
                            } else {
                                val msg = response.msg
                                msg?.let {
                                    ToastUtils.showToast(it)
                                }
                            }
                        }) {
                            // 请求失败时不做处理
                        }
                }
            }
        )

        // The adapter is attached last, after the layout manager has been set on the list.
        binding?.priceList?.adapter = priceAdapter
    }

}
