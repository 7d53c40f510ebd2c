/*
 * Shows one outfit store tab as a two-column grid of items, with a tips header and an empty state.
 * The tab model travels through a serialized argument bundle: create writes it, onCreate reads it
 * back, and onCreateView inflates the binding. onViewCreated then calls initView, which wires the
 * learn-more button and calls initData to fill the header and the grid. The adapter listener opens
 * either the preview screen or a purchase dialog and reports a click event. The page names
 * captured in initData are reused later as the previous page in those click logs.
 */
package com.example.other.outfit

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.GridLayoutManager
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.OutfitItemModel
import com.example.config.model.OutfitTabModel
import com.example.config.singleClick
import com.example.other.databinding.FragmentRideStoreBinding
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.CoupleItemKeys
import constants.SourceTypeKeys
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class OutfitStoreItemFragment : BaseJavisFragment() {

    /**
     * Set in onCreateView. Every use goes through safe calls, so a null binding turns each view
     * update into a no-op.
     */
    private var binding: FragmentRideStoreBinding? = null
    private var data: OutfitTabModel? = null

    /**
     * Snapshot of SensorLogReporter's default trigger page, taken in initData before onBuyClick
     * overwrites those defaults.
     */
    private var consumptionTriggerPage : String = ""
    private var consumptionPreviousPage : String = ""

    companion object {
        const val ARG_DATA = "ARG_DATA"

        @JvmStatic
        fun newInstance(model: OutfitTabModel): OutfitStoreItemFragment {
            // Delegates to create, so both factories build the same argument bundle.
            return create(model)
        }

        fun create(data: OutfitTabModel): OutfitStoreItemFragment {
            return OutfitStoreItemFragment().apply {
                arguments = Bundle().apply {
                    // onCreate reads this back with a safe cast, so a missing or wrong-typed value
                    // leaves data null.
                    putSerializable(ARG_DATA, data)
                }
            }
        }
    }

    private fun initData() {
        // When data is null the whole block is skipped, and the header, list and empty view stay
        // as inflated.
        data?.let {
            consumptionTriggerPage = SensorLogReporter.getTriggerPageDefault()
            consumptionPreviousPage = SensorLogReporter.getPreviousPageDefault()

            // Only ride and avatarFrame get their own branch. Any other tabType, couple included,
            // gets the couple tips image and couple description.
            if(it.tabType == CoupleItemKeys.ride) {
                binding?.tipsImage?.setImageResource(R.drawable.icon_ride_tips)
                CommonConfig.getInstance().setRideTabDesc(it.tabDesc ?: "")
            } else if(it.tabType == CoupleItemKeys.avatarFrame) {
                binding?.tipsImage?.setImageResource(R.drawable.icon_avatar_frame_tips)
                CommonConfig.getInstance().setAvatarFrameTabDesc(it.tabDesc ?: "")
            } else {
                CommonConfig.getInstance().setCoupleTabDesc(it.tabDesc ?: "")
                binding?.tipsImage?.setImageResource(R.drawable.icon_couple_tips)
            }
            binding?.tipsDesc?.text = it.tabDesc

            // A null or empty list shows the empty view and leaves the let early, so no layout
            // manager or adapter is attached.
            if(it.outfitList.isNullOrEmpty()) {
                binding?.noData?.clRoot?.visibility = View.VISIBLE
                return@let
            }
            binding?.noData?.clRoot?.visibility = View.GONE


            binding?.list?.layoutManager = GridLayoutManager(context, 2)
            binding?.list?.adapter = OutfitStoreItemAdapter(it.outfitList ?: ArrayList(), object : OutfitStoreItemAdapter.OutfitItemListener {
                override fun onItemClick(item: OutfitItemModel) {
                        val intent = Intent(context, PreviewOutfitAnimActivity::class.java).apply {
                            putExtra("ANIM_ID", item.id)
                            putExtra("PREVIEW_TYPE", item.type)
                            putExtra("PREVIEW_IMAGE", item.imageUrl)
                        }
                        startActivity(intent)

                        // reportEvent runs inside apply after all puts. If any put throws, the
                        // event is not sent and the exception is only printed.
                        var json = JSONObject().apply {
                            try {
                                put(LogKeys.triggerPage(), UserSession.currentPage())
                                // Here the previous page is the snapshot from initData, while the
                                // trigger page is the page current at click time.
                                put(LogKeys.previousPage(), consumptionTriggerPage)
                                put(LogKeys.clickType, "ICON")
                                put(LogKeys.clickTarget, "REDIRECT")
                                put(LogKeys.itemTitle, item.title)

                                UiLogHandler.getInstance()
                                    .reportEvent(SensorsLogSender.Events.click_outfit_icon, this);

                            } catch (e : Exception) {
                                e.printStackTrace()
                            }
                        }

                }

                override fun onBuyClick(item: OutfitItemModel) {
                    // Buying goes ahead only for items whose sourceType matches buyKey and that
                    // have at least one price config. Other taps are silently ignored.
                    if (item.sourceType != SourceTypeKeys.buyKey) return
                    if (item.configBean?.priceConfigList.isNullOrEmpty()) return
                     // Page names are updated before any dialog opens, and the log below reads
                     // them back. For example, with snapshot A and current page B, the event logs
                     // trigger B and previous A.
                     SensorLogReporter.setSecondPageName(consumptionTriggerPage)
                    SensorLogReporter.setFirstPageName(UserSession.currentPage())
                    SensorLogReporter.setPreviousPageDefault(consumptionTriggerPage)
                    SensorLogReporter.setTriggerPageDefault(UserSession.currentPage())
                    // The branch is chosen by the tab's type, not the item's. A missing
                    // loveLevelLimit becomes -1 and a missing type becomes an empty string.
                    if(data?.tabType == CoupleItemKeys.couple) {
                        val loveLevelLimit = item.configBean?.loveLevelLimit ?: -1
                        var sheetDialog = ApplicableGirlsSheetDialog.newInstance(loveLevelLimit, item.type ?: "")
                        sheetDialog.myListener = ApplicableGirlsListener(item, this@OutfitStoreItemFragment)
                        // The dialog is shown on childFragmentManager, so it belongs to this
                        // fragment rather than the activity.
                        sheetDialog.show(childFragmentManager, "ApplicableGirlsSheetDialog")

                    } else {
                        BuyOutfitBottomSheetDialog.newInstance(item, null).show(childFragmentManager, "BuyOutfitBottomSheetDialog")
                    }

                    var json = JSONObject().apply {
                        try {
                            put(LogKeys.triggerPage(), SensorLogReporter.getTriggerPageDefault())
                            put(LogKeys.previousPage(), SensorLogReporter.getPreviousPageDefault())
                            put(LogKeys.clickType, "BUTTON")
                            put(LogKeys.clickTarget, "REDIRECT")
                            put(LogKeys.itemTitle, item.title)

                            UiLogHandler.getInstance()
                                .reportEvent(SensorsLogSender.Events.click_outfit_buy, this);

                        } catch (e : Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    private fun initView() {
        binding?.learnMore?.singleClick {
            val intent = Intent(context, OutfitLearnMoreActivity::class.java)
            // Passes tabType, which is null when no model was supplied.
            intent.putExtra("ARG_TYPE", data?.tabType)
            startActivity(intent)
        }
        // Runs on every view creation, so returning from the back stack rebuilds the adapter and
        // retakes the page-name snapshot.
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so the model is available before any view exists.
        data = arguments?.getSerializable(ARG_DATA) as? OutfitTabModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRideStoreBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because initView needs the binding created in onCreateView.
        initView()
    }
}
