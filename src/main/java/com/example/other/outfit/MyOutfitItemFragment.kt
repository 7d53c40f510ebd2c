/*
 * Shows one tab of the user's outfit items and handles what the user does with each item. The tab
 * model comes from the fragment arguments in onCreate. After the view is inflated, onViewCreated
 * calls initView, which sets up the ride-tab switch and then calls initData to build the list. The
 * switch, showSwitchState and the adapter callbacks all read the shared data and cancelAllUse
 * fields. Item actions open preview, purchase, girls or wealth-level screens, or call the use and
 * cancel APIs and post a list-refresh event. updateData swaps in fresh tab data from a bus event
 * and rebuilds the list.
 */
package com.example.other.outfit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.CoupleItemKeys
import network.ApiLocator
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ToastUtils
import com.example.config.singleClick
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.OutfitItemModel
import com.example.config.model.OutfitModel
import com.example.config.model.OutfitTabModel
import com.example.other.databinding.FragmentRideStoreBinding
import com.example.other.wealthlevel.WealthLevelActivity
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MyOutfitItemFragment : BaseJavisFragment() {

    /**
     * Tab model shown by this fragment. It is null when the arguments carry no OutfitTabModel, and
     * updateData replaces it.
     */
    private var data: OutfitTabModel? = null
    private var binding: FragmentRideStoreBinding? = null
    /**
     * Only the ride tab ever sets this, in initView, and only the switch callback flips it. While
     * it is true, onItemExpired, onUseClick and onCancelClick return without doing anything.
     */
    private var cancelAllUse = false

    companion object {
        @JvmStatic
        fun newInstance(data: OutfitTabModel): MyOutfitItemFragment {
            val fragment = MyOutfitItemFragment()
            val args = Bundle()
            // Stored as a Serializable argument so the tab model is read back in onCreate,
            // including when the fragment is recreated.
            args.putSerializable(ARG_DATA, data)
            fragment.arguments = args
            return fragment
        }

        const val ARG_DATA = "ARG_DATA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null if the argument is missing or of another type. In that case
        // initData does nothing and the list stays empty.
        data = arguments?.getSerializable(ARG_DATA) as? OutfitTabModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRideStoreBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    private fun initView() {
        binding?.apply {
            tipsLayout.visibility = View.GONE
        }
        // Other tabs keep the switch at its layout visibility and cancelAllUse at false, so
        // showSwitchState always shows them as off with full opacity.
        if (data?.tabType == CoupleItemKeys.ride) {
            binding?.switchLl?.visibility = View.VISIBLE
            cancelAllUse = data?.cancelAllUse ?: false
        }
        binding?.switchLl?.singleClick {
            // Sends the opposite of the current state: with cancelAllUse false the request is
            // "cancel", and on success the flag becomes true.
            val type = if (!cancelAllUse) "cancel" else "use"
            ApiLocator.getApi().setUseOutfitStatus(CoupleItemKeys.ride, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.code == 0) {
                        // Flips the model's flag as well as the field, so the shared
                        // OutfitTabModel object carries the new state too.
                        data?.cancelAllUse = !cancelAllUse
                        cancelAllUse = !cancelAllUse
                        showSwitchState()
                        ToastUtils.showToast("Cancellation successful")
                    } else {
                        // On a nonzero code, the server message is shown only if one is present.
                        // Network errors show nothing.
                        response.msg?.let { ToastUtils.showToast(it) }
                    }
                }, {
                    // errors are ignored
                })
        }
        // Runs once after cancelAllUse is loaded, so the first drawn icon and list opacity match
        // the model.
        showSwitchState()

        initData()
    }

    private fun showSwitchState() {
        // The 0.3 alpha only dims the list. Clicks still reach the adapter callbacks, which are
        // blocked by their cancelAllUse checks.
        if (cancelAllUse && data?.tabType == CoupleItemKeys.ride) {
            binding?.switchIv?.setImageResource(R.drawable.icon_switch_on)
            binding?.list?.alpha = 0.3f
        } else {
            binding?.list?.alpha = 1f
            binding?.switchIv?.setImageResource(R.drawable.icon_switch_off)
        }
    }

    /**
     * Pages are captured when initData runs, before onItemExpired overwrites the reporter
     * defaults. Later click events therefore still report the page that led here.
     */
    private var consumptionTriggerPage: String = ""
    private var consumptionPreviousPage: String = ""
    @SuppressLint("CheckResult")
    private fun initData() {
        data?.let { data ->
            consumptionTriggerPage = SensorLogReporter.getTriggerPageDefault()
            consumptionPreviousPage = SensorLogReporter.getPreviousPageDefault()
            // A null or empty outfit list leaves no adapter attached and shows the no-data view
            // instead.
            if (data.outfitList?.isNotEmpty() == true) {
                binding?.noData?.clRoot?.visibility = View.GONE
                // initData builds a new adapter on each call, which replaces the one attached
                // before.
                val adapter = MyOutfitItemAdapter(data.outfitList ?: arrayListOf(),
                    object : MyOutfitItemAdapter.OutfitActionListener {
                        override fun onItemClick(item: OutfitItemModel) {
                            val intent = Intent(context, PreviewOutfitAnimActivity::class.java)
                            intent.putExtra("ANIM_ID", item.id)
                            intent.putExtra("PREVIEW_TYPE", item.type)
                            intent.putExtra("PREVIEW_IMAGE", item.imageUrl)
                            startActivity(intent)
                            // 神策
                            try {
                                val properties = JSONObject().apply {
                                    put(LogKeys.triggerPageKey(), UserSession.currentPage())
                                    // Uses the trigger page captured in initData, not the
                                    // reporter's current default.
                                    put(LogKeys.previousPageKey(), consumptionTriggerPage)
                                    put(LogKeys.elementTypeKey(), "ICON")
                                    put(LogKeys.actionTypeKey(), "REDIRECT")
                                    put(LogKeys.outfitNameKey(), item.title)
                                }
                                UiLogHandler.getInstance().reportEvent(
                                    SensorsLogSender.Events.click_outfit_icon,
                                    properties
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        override fun onItemExpired(item: OutfitItemModel) {
                            if (cancelAllUse) return
                            // Items with no price configuration cannot be bought, so no dialog
                            // opens and no event is sent.
                            if (item.configBean?.priceConfigList?.isNotEmpty() != true) return
                            // These reporter updates happen before the dialog opens and before the
                            // event below. The captured trigger page becomes the previous page,
                            // and the current page becomes the trigger page. The event at 174
                            // therefore reads the new values.
                            SensorLogReporter.setSecondPageName(consumptionTriggerPage)
                            SensorLogReporter.setFirstPageName(UserSession.currentPage())
                            SensorLogReporter.setPreviousPageDefault(consumptionTriggerPage)
                            SensorLogReporter.setTriggerPageDefault(UserSession.currentPage())
                            // On the couple tab the dialog opens only when the item has a partner
                            // udid. The buy event below is still reported when the udid is absent.
                            if (this@MyOutfitItemFragment.data?.tabType == CoupleItemKeys.couple) {
                                // cp需要绑定cp
                                if (item.girlInfo?.udid?.isNotEmpty() == true) {
                                    val dialog = BuyOutfitBottomSheetDialog.newInstance(item, item.girlInfo)
                                    dialog.show(childFragmentManager, "BuyOutfitBottomSheetDialog")
                                }
                            } else {
                                val dialog = BuyOutfitBottomSheetDialog.newInstance(item, null)
                                dialog.show(childFragmentManager, "BuyOutfitBottomSheetDialog")
                            }
                            // 神策
                            try {
                                val properties = JSONObject().apply {
                                    put(LogKeys.triggerPageKey(), SensorLogReporter.getTriggerPageDefault())
                                    put(LogKeys.previousPageKey(), SensorLogReporter.getPreviousPageDefault())
                                    put(LogKeys.elementTypeKey(), "BUTTON")
                                    put(LogKeys.actionTypeKey(), "REDIRECT")
                                    put(LogKeys.outfitNameKey(), item.title)
                                }
                                UiLogHandler.getInstance().reportEvent(
                                    SensorsLogSender.Events.click_outfit_buy,
                                    properties
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onGirlClick(item: OutfitItemModel) {
                            val intent = Intent(context, ApplicableGirlsActivity::class.java)
                            intent.putExtra(
                                "ARG_LOVE_LEVEL",
                                item.configBean?.loveLevelLimit ?: -1
                            )
                            startActivity(intent)
                        }

                        override fun onActivateClick(item: OutfitItemModel) {
                            // Sets the reporter page names before the wealth-level screen opens,
                            // in the same way as the purchase path.
                            SensorLogReporter.setSecondPageName(consumptionTriggerPage)
                            SensorLogReporter.setFirstPageName(UserSession.currentPage())
                            startActivity(Intent(activity, WealthLevelActivity::class.java))
                        }

                        override fun onUseClick(item: OutfitItemModel) {
                            if (cancelAllUse) return
                            // A missing item id is sent as -1 and a missing partner udid as an
                            // empty string.
                            ApiLocator.getApi().useOutfit(item.id ?: -1, item.girlInfo?.udid ?: "")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                    if (response.code == 0) {
                                        ToastUtils.showToast("Successful use")
                                        // Posts an empty payload to the UPDATE_MY_OUTFIT_LIST tag.
                                        // This fragment's own list is not changed here; a refresh
                                        // depends on that tag's subscribers.
                                        RxBus.get().post("UPDATE_MY_OUTFIT_LIST", "")
                                    } else {
                                        response.msg?.let { ToastUtils.showToast(it) }
                                    }
                                }, {
                                    // errors are ignored
                                })
                        }

                        override fun onCancelClick(item: OutfitItemModel) {
                            if (cancelAllUse) return
                            ApiLocator.getApi().cancelUseOutfit(item.id ?: -1, item.girlInfo?.udid ?: "")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ response ->
                                    if (response.code == 0) {
                                        ToastUtils.showToast("Cancellation successful")
                                        RxBus.get().post("UPDATE_MY_OUTFIT_LIST", "")
                                        // For a cancelled CP nickname outfit, also clears the
                                        // cached room status id to -1.
                                        if (item.type == CoupleItemKeys.cpNickname) {
                                            val room = CommonConfig.getInstance().getRoomStatusData()
                                            room?.coupleOutfitBean?.curCpNicknameOutfitId = -1
                                        }
                                    } else {
                                        response.msg?.let { ToastUtils.showToast(it) }
                                    }
                                }, {
                                    // errors are ignored
                                })
                        }

                        override fun onQuestionClick() {
                            context?.let {
                                // The empty lambda means the confirm button only closes the popup.
                                val popup = PopuWindowsHint.showConfirmPopup(
                                    it,
                                    resources.getString(R.string.priority_usage_instructions_str),
                                    resources.getString(R.string.priority_usage_instructions_desc),
                                    resources.getString(R.string.ok),
                                    {}
                                )
                                // The popup is anchored to the list view, with the string used as
                                // its label.
                                popup.showOn(
                                    binding?.list,
                                    activity,
                                    "MyOutfitItemFragment onClickLoveQuestion"
                                )
                            }
                        }

                    })
                // Attached after the adapter is built, and only when the list is non-empty.
                binding?.list?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                binding?.list?.adapter = adapter
            } else {
                binding?.noData?.clRoot?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Marked to receive UPDATE_MY_OUTFIT_ITEM on the main thread. It copies in the tab whose
     * tabType matches the current one; if several match, the last one wins, and if none match, the
     * old data stays. cancelAllUse and the switch are not re-read, because initView is not called
     * again.
     */
    @Subscribe(tags = [Tag("UPDATE_MY_OUTFIT_ITEM")], thread = EventThread.MAIN_THREAD)
    fun updateData(data: OutfitModel?) {
        data?.tabList?.forEach {
            if (it.tabType == this.data?.tabType) {
                this.data = it
            }
        }
        // Rebuilds the list even when the event payload is null, using whatever data is held.
        initData()
    }

}
