/*
 * Shows one tab of a backpack of cards as a list. The cards come from the account manager's
 * backpack bean, filtered by the fragment type passed in through newInstance. onCreate reads the
 * activity and fragment types from the arguments, and initView then fills the list or inflates the
 * empty-state stub. Pull-to-refresh posts a BACKPACK_REFRESH event, and the
 * BACKPACK_REFRESH_SUCCESS subscriber re-reads the bean and switches between the list and the
 * empty view. Tapping an item shows an inline hint, posts an event to open another screen, or
 * opens a coins popup, and records page names along the way.
 */
package com.example.config.backpack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.CardTypes
import app.constants.CouponStates
import app.constants.ParamKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentItemBackPackBinding
import com.example.config.databinding.LayoutBackPackEmptyBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AllCardList
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

class BackPackItemFragment : BaseJavisFragment() {

    /**
     * Backing field for the view binding. It is set in onCreateView and read through the nullable
     * binding getter, so every view access below is a safe call.
     */
    private var _binding: FragmentItemBackPackBinding? = null
    private val binding get() = _binding
    /**
     * Cards shown by this tab. It stays null until a non-empty list is found in the bean.
     */
    var allList: ArrayList<AllCardList>? = null
    var backPackItemAdapter: BackPackItemAdapter? = null
    /**
     * Binding for the inflated empty layout. Only initView sets it, and only for a tab other than
     * the all type, so the empty description is written only in that case.
     */
    private var layoutBackPackEmptyBinding: LayoutBackPackEmptyBinding? = null

    /**
     * Activity type from the arguments. It is handed to the adapter and echoed in refresh
     * requests.
     */
    var acType = ""
    /**
     * Fragment type from the arguments. CardTypes.all selects the bean's full card list; any other
     * value selects the tab whose tabType matches.
     */
    var frType = ""
    /**
     * Trigger page name read in initView. It is sent with the usage log and with the request to
     * open the list screen.
     */
    var backPackTriggerPage = ""

    var rechargePreviousPage = "" //卡券购买充值功能再次经过的页面
    var rechargeTriggerPage = "" //卡券购买充值功能再次作为开始页的页面


    /**
     * Runs on the main thread when a refresh finishes. Every receiver stops its spinner first, but
     * data is reloaded only when the event's type equals this tab's frType.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("BACKPACK_REFRESH_SUCCESS")])
    fun refreshBackPackSuccess(type: String?) {

        binding?.backpackRefresh?.isRefreshing = false

        CommonConfig.AccountManager.getInstance().getBackPackBean()?.apply {
            if (type == CardTypes.all && type == frType) {
                if (allCardList.isNullOrEmpty()){
                    // A non-null parent means the stub is still in the layout and has not been
                    // inflated. Inflating a stub that has already replaced itself fails, so this
                    // check protects a second refresh.
                    if (binding?.emptyData?.parent != null) {
                        binding?.emptyData?.inflate()
                    }
                    allList?.clear()
                }else{
                    allList = allCardList
                }
            }else{
                // For example, an event whose type matches a tab's tabType but not frType finds
                // the tab yet changes nothing, and allList stays as it was.
                tabList.forEach {
                    if (it.tabType == type) {
                        if (type == frType) {
                            if (it.cardList.isNullOrEmpty()) {
                                if (binding?.emptyData?.parent != null) {
                                    binding?.emptyData?.inflate()
                                }
                                layoutBackPackEmptyBinding?.emptyDesc?.text = it.tabEmptyDesc
                                allList?.clear()
                            }else{
                                allList = it.cardList
                            }
                        }

                    }
                }
            }
            // Visibility is decided by allList after the branches above. The !! below holds
            // because this branch is reached only with a non-empty list.
            if (allList.isNullOrEmpty()){
                binding?.backpackItemList?.visibility = View.GONE
                binding?.emptyData?.visibility = View.VISIBLE
            }else{
                binding?.emptyData?.visibility = View.GONE
                binding?.backpackItemList?.visibility = View.VISIBLE
                backPackItemAdapter?.setData(allList!!)
            }
        }
    }

    /**
     * Removes a card by id through the adapter. A null id is ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("DELETE_BACKPACK_ITEM")])
    fun deleteBackPackItem(id: Int?) {
        id?.let { backPackItemAdapter?.deleteData(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or missing key gives an empty string for either type.
        acType = arguments?.getString(BACK_PACK_ACTIVITY_TYPE, "") ?: ""
        frType = arguments?.getString(BACK_PACK_FRAGMENT_TYPE, "") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentItemBackPackBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Stops the adapter's countdowns before the fragment is destroyed.
     */
    override fun onDestroy() {
        backPackItemAdapter?.releaseCountDown()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Page names are captured once, when the view is built. The coins-card branch later uses
        // rechargeTriggerPage to shift the page history.
        this.rechargePreviousPage = SensorLogReporter.getSecondPageName()
        this.rechargeTriggerPage = SensorLogReporter.getFirstPageName()

        // Pull-to-refresh loads no data here. It only posts both types on BACKPACK_REFRESH, and
        // the spinner is cleared in refreshBackPackSuccess.
        binding?.backpackRefresh?.setOnRefreshListener {
            val bundle = Bundle()
            bundle.putString(BACK_PACK_ACTIVITY_TYPE, acType)
            bundle.putString(BACK_PACK_FRAGMENT_TYPE, frType)
            RxBus.get().post("BACKPACK_REFRESH", bundle)
        }

        // The initial fill uses the same selection as refreshBackPackSuccess. It does not toggle
        // visibility, but it binds the empty layout so its description can be set.
        CommonConfig.AccountManager.getInstance().getBackPackBean()?.apply {
            if (frType == CardTypes.all) {
                if (allCardList.isNullOrEmpty()){
                    binding?.emptyData?.parent?.apply {
                        binding?.emptyData?.inflate()
                    }
                }else{
                    allList = allCardList
                }
            }else{
                tabList.forEach {
                    if (it.tabType == frType) {
                        if (it.cardList.isNullOrEmpty()) {
                            binding?.emptyData?.parent?.apply {
                                // inflate returns the newly inflated view, which is bound here so
                                // emptyDesc can be reached.
                                binding?.emptyData?.inflate()?.let { it1 ->
                                    layoutBackPackEmptyBinding =
                                        LayoutBackPackEmptyBinding.bind(
                                            it1
                                        )
                                }
                            }
                            layoutBackPackEmptyBinding?.emptyDesc?.text = it.tabEmptyDesc
                        }else{
                            allList = it.cardList
                        }
                    }
                }
            }

        }

        this.backPackTriggerPage = SensorLogReporter.getTriggerPageAlt()

        // The adapter receives its data before it is attached. If allList is still null, the
        // adapter starts without data.
        binding?.backpackItemList?.apply {
            layoutManager = LinearLayoutManager(this@BackPackItemFragment.context, LinearLayoutManager.VERTICAL, false)
            backPackItemAdapter = BackPackItemAdapter(acType)
            allList?.let { backPackItemAdapter?.setData(it) }
            adapter = backPackItemAdapter
            // The spacing decoration is built with 0 and 5 dp converted to pixels for the current
            // screen.
            addItemDecoration(SpaceItemDecoration(0, AutoSizeUtils.dp2px(this@BackPackItemFragment.context, 5F)))



            backPackItemAdapter?.setOnBackPackItemClickListener(object :
                BackPackItemAdapter.OnBackPackItemClickListener {
                override fun onItemClick(view: View, item: AllCardList) {
                    when (view.id) {
                        R.id.item_btn -> {
                            // Expired cards only show the inline hint with a fixed string,
                            // whatever their type.
                            if (item.cardStatus == CouponStates.expired) {
                                binding?.itemHint?.visibility = View.VISIBLE
                                binding?.hintTv?.text =
                                    this@BackPackItemFragment.resources.getString(R.string.backpack_dialog_tv8)
                            } else if (item.cardType == CardTypes.discount || item.cardType == CardTypes.free) {
                                // The usage event carries action, element, card type, id and
                                // trigger page. A JSON failure is printed and does not stop the
                                // navigation below.
                                var jsonObj = JSONObject()
                                try {
                                    jsonObj.put(LogKeys.actionKey(), "use")
                                    jsonObj.put(LogKeys.elementKey(), "BUTTON")
                                    jsonObj.put(LogKeys.cardTypeKey, item.cardType)
                                    jsonObj.put(LogKeys.cardIdKey(), item.id)
                                    jsonObj.put(LogKeys.triggerPageKey(), backPackTriggerPage)
                                    UiLogHandler.getInstance().reportEvent(
                                        SensorsLogSender.Events.click_discountcall_card,
                                        jsonObj
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                SensorLogReporter.setTriggerPageAlt(backPackTriggerPage)

                                val bundle = Bundle()
                                bundle.putString(ParamKeys.paramsType, item.cardType)
                                bundle.putInt(ParamKeys.paramsId, item.id)
                                bundle.putString(ParamKeys.previousPage, backPackTriggerPage)
                                // The screen is not opened here. The request is posted with card
                                // type, id and previous page for a subscriber of
                                // START_BACKPACK_AUTHOR_LIST_ACTIVITY.
                                RxBus.get().post("START_BACKPACK_AUTHOR_LIST_ACTIVITY", bundle)
                            }else if (item.cardType == CardTypes.extraCoins || item.cardType == CardTypes.extraCoins){
                                //点击增加欧币流程埋点
                                SensorLogReporter.setSecondPageName(
                                    rechargeTriggerPage)
                                // Together with the call above, this shifts the page history. The
                                // second page becomes the first-page name captured in initView,
                                // and the first becomes the current page.
                                SensorLogReporter.setFirstPageName(
                                    UserSession.getCurrentPageName())
                                // The popup is shown only while the fragment has a context, and
                                // its callback does nothing.
                                this@BackPackItemFragment.context?.let {
                                    PopuWindowsHint.createCoinsCardPopup(it, item){

                                    }.show(
                                        binding?.backpackItemList,
                                        activity,
                                        "BackPackItemFragment showCoinsCard"
                                    )
                                }
                            }
                        }
                        // The question icon reuses the same hint panel to show the card's own
                        // description.
                        R.id.item_question -> {
                            binding?.itemHint?.visibility = View.VISIBLE
                            binding?.hintTv?.text = item.questionDesc
                        }
                    }
                }
            })
        }

        // Tapping the hint panel hides it again.
        binding?.itemHint?.run {
            singleClick {
                binding?.itemHint?.visibility = View.GONE
            }
        }
    }



    companion object {

        /**
         * Argument keys. They are exposed read-only through the two functions below, so other code
         * can build or read the same bundle.
         */
        private var BACK_PACK_ACTIVITY_TYPE= "BACK_PACK_ACTIVITY_TYPE"
        private var BACK_PACK_FRAGMENT_TYPE= "BACK_PACK_FRAGMENT_TYPE"

        fun activityTypeKey() = BACK_PACK_ACTIVITY_TYPE

        fun fragmentTypeKey() = BACK_PACK_FRAGMENT_TYPE

        /**
         * Builds the fragment with both types in its arguments, which onCreate reads back.
         */
        fun newInstance(acType: String, frType: String): BackPackItemFragment {
            val fragment = BackPackItemFragment()
            val bundle = Bundle()
            bundle.putString(BACK_PACK_ACTIVITY_TYPE, acType)
            bundle.putString(BACK_PACK_FRAGMENT_TYPE, frType)
            fragment.arguments=bundle
            return fragment
        }
    }
}
