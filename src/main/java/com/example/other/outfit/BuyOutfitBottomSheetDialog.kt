/*
 * A bottom sheet that shows one outfit item, lets the user pick a price option and buys it with
 * coins. newInstance packs the outfit and the girl into arguments, getIntentData reads them back,
 * and initView builds the preview, preselects the cheapest option per day and wires the buy button
 * to clickBtn. clickBtn compares the local coin balance with the option's price. It then either
 * calls the purchase API and reports a consume log, or opens a recharge popup. After a
 * couple-nickname purchase, sendCpNicknameMsg sends a chat invitation and stores the returned
 * message in the local database and chat cache.
 */
package com.example.other.outfit

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.MmkvPreferences
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ConsumeLogModel
import com.example.config.model.Girl
import com.example.config.model.OutfitItemModel
import com.example.config.model.OutfitPriceModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.singleClick
import com.example.other.databinding.DialogBuyOutfitBinding
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.constants.CoupleItemKeys
import app.constants.EntryChannelKeys
import app.constants.EventKeys
import app.constants.MsgType
import app.constants.PrefKeys
import app.network.ApiProvider
import org.json.JSONObject

class BuyOutfitBottomSheetDialog : BaseBottomSheetDialog() {

    companion object {
        val ARG_DATA = "ARG_DATA"
        val ARG_GIRL_DATA = "ARG_GIRL_DATA"

        /**
         * Either argument may be null; getIntentData then yields null, and initView stops early
         * when the outfit is missing.
         */
        @JvmStatic
        fun newInstance(data: OutfitItemModel?, girlData: Girl?): BuyOutfitBottomSheetDialog {
            val dialog: BuyOutfitBottomSheetDialog = BuyOutfitBottomSheetDialog()
            val args: Bundle = Bundle()
            args.putSerializable(ARG_DATA, data)
            args.putSerializable(ARG_GIRL_DATA, girlData)
            dialog.setArguments(args)
            return dialog
        }
    }

    /**
     * Null until getLayoutResView runs; every use goes through safe calls, so a missing binding
     * silently skips the view work.
     */
    private var binding: DialogBuyOutfitBinding? = null

    private var data: OutfitItemModel? = null
    private var girlData: Girl? = null
    /**
     * Set to the cheapest option in initView and replaced by adapter clicks; clickBtn does nothing
     * while it is null, as with an empty price list.
     */
    private var selectItem: OutfitPriceModel? = null
    /**
     * Passed to the recharge popup as its page name; initView switches it when the trigger page is
     * the my-outfit page.
     */
    private var PAGE_URL = "outfit_store"

    /**
     * Resolved when the dialog object is constructed, and only used from the serial thread in
     * sendCpNicknameMsg.
     */
    private val dao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao


    override fun getIntentData(bundle: Bundle?) {
        // The as? casts turn a missing or differently typed argument into null instead of
        // throwing.
        data = bundle?.getSerializable(ARG_DATA) as? OutfitItemModel
        girlData = bundle?.getSerializable(ARG_GIRL_DATA) as? Girl
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogBuyOutfitBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        if (SensorLogReporter.getTriggerPageDefault() == UserSession.myOutfitPage()) {
            PAGE_URL = "my_outfit"
        }
        // With no outfit, nothing is rendered and the buy button is never wired.
        if (data == null) return
        // Non-null snapshot that the click lambdas capture, so they need no further null checks on
        // data.
        val tempData: OutfitItemModel = data!!

        // Couple-nickname items show a nickname preview with fixed sample names, and the image
        // view is widened to 100dp.
        if (data?.type == CoupleItemKeys.getCpNickname()) {
            binding?.cpNickname?.apply {
                visibility = View.VISIBLE
                setCpBackground(data?.id ?: -1)
                    .setStartNickname("Jack")
                    .setEndNickname("Rose")
                    .enableCpNickname(true, 15)
                    .setTextSize(8f)
            }
            binding?.outfitIv?.layoutParams?.apply {
                width = DensityUtils.dp2px(100f)
            }
            // Reassigning the same params object makes the view request a layout with the changed
            // width.
            binding?.outfitIv?.layoutParams = binding?.outfitIv?.layoutParams
        } else if (data?.type == CoupleItemKeys.getCpAvatar()) {
            binding?.cpAvatar?.visibility = View.VISIBLE
            binding?.cpAvatar?.apply {
                ImageLoader2.with(this@BuyOutfitBottomSheetDialog)
                    .load(R.drawable.default_cp_icon_round)
                    .error(R.drawable.default_cp_icon_round)
                    .into(this.avatarIv)
                setFramePreview(data?.id ?: -1, R.drawable.default_cp_girl_icon_round)
            }
        } else {
            // Other item types load the plain image URL, cached on disk under every Glide
            // strategy.
            binding?.outfitIv?.run {
                ImageLoader2.with(AppManager.appContext)
                    .load(CacheKeyGlideUrl(tempData.imageUrl))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this)
            }
        }

        // Opens the animation preview with the item's id, type and image, then reports a click
        // event; a JSON error is only printed.
        binding?.outfitIv?.singleClick {
            val intent = Intent(context, PreviewOutfitAnimActivity::class.java)
            intent.putExtra("ANIM_ID", tempData.id)
            intent.putExtra("PREVIEW_TYPE", tempData.type)
            intent.putExtra("PREVIEW_IMAGE", tempData.imageUrl)
            startActivity(intent)

            val jsonObject = JSONObject()
            try {
                jsonObject.put(LogKeys.triggerPage(), SensorLogReporter.getTriggerPageDefault())
                jsonObject.put(LogKeys.previousPage(), SensorLogReporter.getPreviousPageDefault())
                jsonObject.put(LogKeys.triggerClass, "ICON")
                jsonObject.put(LogKeys.triggerType, "REDIRECT")
                jsonObject.put(LogKeys.itemTitle, tempData.title)
                UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.click_outfit_icon, jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding?.outfitTitle?.text = tempData.title

        // The play marker only shows when an animation URL exists and the item is not a couple
        // nickname.
        if (tempData.animationUrl.isNullOrEmpty() || tempData.type == CoupleItemKeys.getCpNickname()) {
            binding?.outfitPlay?.visibility = View.GONE
        } else {
            binding?.outfitPlay?.visibility = View.VISIBLE
        }

        binding?.priceList?.setLayoutManager(
            LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
            )
        )
        // Preselect the option with the lowest price per day
        var unitPrice = 0
        // Despite the name, this ends as the index of the lowest integer coins-per-day; ties keep
        // the earlier option because the test is strict.
        var maxIndex = 0
        tempData.configBean?.priceConfigList?.forEachIndexed { index, item ->
            if (unitPrice == 0 || unitPrice > (item.coins ?: 0) / (item.days ?: 1)) {
                unitPrice = (item.coins ?: 0) / (item.days ?: 1)
                maxIndex = index
                selectItem = item
            }
        }
        // The adapter gets the chosen index with the list; its click callback overwrites
        // selectItem so clickBtn buys the tapped option.
        binding?.priceList?.setAdapter(
            BuyOutfitAdapter(
                tempData.configBean?.priceConfigList ?: ArrayList(),
                maxIndex,
                object : BuyOutfitAdapter.OnItemClickListener {
                    override fun onItemClick(selectItem: OutfitPriceModel) {
                        this@BuyOutfitBottomSheetDialog.selectItem = selectItem
                    }
                })
        )

        binding?.buyBtn?.singleClick {
            clickBtn()
        }
    }

    private fun clickBtn() {
        val selectItem = this.selectItem ?: return

        // The balance check is local only; a null price counts as 0, so such an option always
        // passes.
        if (CommonConfig.getInstance().getCoins() >= (selectItem.coins ?: 0)) {
            // Missing values fall back to id -1, 1 day and an empty udid; the request runs on the
            // IO scheduler and reports back on the main thread.
            ApiProvider.getApi().buyOutfit(
                data?.id ?: -1,
                selectItem.days ?: 1,
                girlData?.udid ?: ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    if (t.code == 0) {
                        ToastUtils.showToast("Buy successfully")
                        // Only couple-nickname purchases send the chat invitation.
                        if (data?.type == CoupleItemKeys.getCpNickname()) {
                            sendCpNicknameMsg(
                                data?.id,
                                girlData?.udid,
                                t.data?.expireTime
                            )
                        }
                        // The sheet is dismissed before logging; the log still reads this object's
                        // fields.
                        dismiss()

                        val model = ConsumeLogModel()
                        // Any type other than ride, avatar frame or nickname is logged as a couple
                        // avatar.
                        model.source_channel = when {
                            data?.type == CoupleItemKeys.getRide() -> {
                                EventKeys.entranceRide
                            }
                            data?.type == CoupleItemKeys.getAvatarFrame() -> {
                                EventKeys.avatarFrame
                            }
                            data?.type == CoupleItemKeys.getCpNickname() -> {
                                EventKeys.coupleName
                            }
                            else -> {
                                EventKeys.coupleAvatar
                            }
                        }
                        model.library = data?.title.toString()
                        model.function = EntryChannelKeys.other

                        // The logged amount is the selected option's coin price, not the balance
                        // change.
                        model.num = selectItem.coins ?: 0
                        model.trigger_page = SensorLogReporter.getTriggerPageDefault()
                        model.party_type = SensorLogReporter.getPreviousPageDefault()
                        SensorLogReporter.reportConsume(model)
                    } else {
                        t.msg?.let {
                            ToastUtils.showToast(it)
                        }
                    }
                }, {
                    // Network or parsing errors print the stack trace and show a generic failure
                    // toast.
                    it.printStackTrace()
                    ToastUtils.showToast("Buy failed")

                })
        } else {
            // Not enough coins opens a recharge popup instead; nothing happens if the fragment has
            // no activity.
            activity?.let {
                // These source strings mirror the EventKeys mapping used after a successful
                // purchase.
                val source = when {
                    data?.type == CoupleItemKeys.getRide() -> {
                        "entrance_ride"
                    }
                    data?.type == CoupleItemKeys.getAvatarFrame() -> {
                        "avatar_frame"
                    }
                    data?.type == CoupleItemKeys.getCpNickname() -> {
                        "couple_name"
                    }
                    else -> {
                        "couple_avatar"
                    }
                }

                val dialog = ViewUtils.createRechargeDialog(
                    it,
                    PAGE_URL,
                    1,
                    0,
                    "",
                    {},
                    {},
                    null,
                    "",
                    "",
                    "",
                    source,
                    "0",
                    "",
                    "",
                    "",
                    -1
                )
                // The popup is anchored to the bottom of the buy layout; without a binding it is
                // created but never shown.
                binding?.buyLayout?.let { layout ->
                    dialog?.showAtLocation(layout, android.view.Gravity.BOTTOM, 0, 0)
                }
            }
        }
    }

    /**
     * All three values are required; any missing one skips the message. fromId "-1" marks the
     * sender for this message.
     */
    private fun sendCpNicknameMsg(animId: Int?, udid: String?, expireTime: Long?) {
        if (animId == null) return
        if (udid.isNullOrEmpty()) return
        if (expireTime == null) return
        val chatItem = ChatItem()
        chatItem.msgType = MsgType.cpNameAnim
        chatItem.fromId = "-1"

        val contentModel = ChatContentModel()
        contentModel.type = MsgType.cpNameAnimModel
        contentModel.msg = "Inviting you to wear couple nickname"
        contentModel.outfitId = animId
        contentModel.expireTime = expireTime

        // The content is kept both as a model and as its Gson JSON string; the string is what gets
        // sent.
        val contentStr = CommonConfig.getInstance().getGson()?.toJson(contentModel)
        chatItem.contentModel = contentModel
        chatItem.content = contentStr

        // Unlike buyOutfit, no subscribeOn or observeOn is applied, so callbacks run on whatever
        // thread sendMessage emits on.
        ApiProvider.sendMessage(contentStr ?: "", chatItem.msgType,
                udid, "", "")
            .subscribe(Consumer { model ->
                if (model.code == 0) {
                    // The returned message is tagged with the recipient udid as its author before
                    // being stored locally on the serial thread.
                    model.data.dbAuthorId = udid.toString()
                    ThreadUtil.runOnSerialThread {
                        dao?.insertOrReplace(model.data)
                    }

                    // Records the message index per udid in the chat cache, then posts a bus event
                    // so message lists reload.
                    MmkvPreferences.getOrCreate(PrefKeys.getChatCache())
                        .putLong("" + udid, model.data.index.toLong())
                    RxBus.get().post("UPDATE_MSG_LIST_DATA", "")

                }
            }, Consumer{
                it.printStackTrace()
            })
    }

    /**
     * The sheet first opens at 400dp tall.
     */
    override fun setPeekHeight(): Int {
        return DensityUtils.dp2px(400f)
    }

    override fun setEnableBus(): Boolean {
        return true
    }
}
