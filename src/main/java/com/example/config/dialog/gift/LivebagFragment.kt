/*
 * Shows a bag panel with two grids, one for free gifts still in stock and one for owned cards,
 * along with lucky-coin and coin balances, help popups and a treasure-box button. initView runs
 * from onActivityCreated, once onCreateView has inflated the binding. It reads the entrance and
 * gift type from the arguments set by newInstance, then builds both lists from CommonConfig.
 * Clicks in either grid go to the host's giftClickListener or cardClickListener. Tagged bus events
 * refresh the balances or remove a used card. decreaseStoreItem lets callers lower a gift's stock,
 * and each section hides once its grid is empty.
 */
package com.example.config.dialog.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import app.constants.CoinKeys
import app.constants.ContextProvider
import app.constants.GiftFilterTypes
import app.constants.GiftTypeKeys
import com.example.PopuWindows.PopuWindowsHint
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.singleClick
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.DialogLivebagFragmentBinding
import com.example.config.dialog.treasurebox.SendTreasureBoxDialog
import com.example.config.GiftImageLoader
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.AllCardList
import com.example.config.model.gift.GiftModel
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class LivebagFragment : BaseJavisFragment() {
    private var _binding: DialogLivebagFragmentBinding? = null
    /**
     * Nullable accessor, so every view access below uses safe calls and does nothing when no view
     * has been inflated.
     */
    private val binding get() = _binding

    var giftClickListener: GiftLiveAdapter.GiftClickListener? = null
    var cardClickListener: LivebagCardAdapter.OnCardClickListener? = null
    private val giftData = ArrayList<GiftModel>()
    private val cardData = ArrayList<AllCardList>()
    /**
     * These defaults are kept only when initView finds no arguments or the keys are absent.
     */
    var entranceType = ContextProvider.getEntranceType()
    var giftType = GiftFilterTypes.getDefaultGiftType()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogLivebagFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * The cast holds because initView always installs a GiftLiveAdapter2 here. If no adapter is
     * set yet, the call does nothing. The free section is hidden only once the adapter reports
     * zero items.
     */
    fun decreaseStoreItem(gift:GiftModel){
        binding?.freeGiftList?.adapter?.let {
            (it as GiftLiveAdapter2).decreaseStoreItem(gift)
            if(it.itemCount<=0){
                binding?.freeGiftList?.visibility=View.GONE
                binding?.freeLabel?.visibility=View.GONE
            }
        }
    }

    fun initView(){
        // newInstance stores plain Strings with putSerializable, so getString reads them back.
        // Each key falls back to the same default as the field when it is missing.
        arguments?.apply {
            entranceType = getString(
                GiftPanDialog2.EntranceType,
                ContextProvider.getEntranceType()
            )
            giftType =
                getString(GiftPanDialog2.GiftType, GiftFilterTypes.getDefaultGiftType())
        }
        // Both lists are cleared first so that a repeated initView rebuilds them instead of
        // appending duplicates.
        giftData.clear()
        // Free gifts still in stock, guard gifts excluded
        val gifts= CommonConfig.getInstance().getFreeGiftList()
        gifts?.forEach{ bean->
            val num=bean.num
            // A null num counts as 0, so only entries with positive stock pass. For example, num 3
            // with id "42" becomes gift 42 with storeNum 3 and the free-gift cost type.
            if((num?:0)>0){
                val id=bean.id?.toLong()
                id?.let {
                    val gift= GiftImageLoader.copyGiftById(it)
                    // If the lookup returns null, this test still passes because null differs from
                    // the guard type. The gift?.let below then skips it, so only non-null,
                    // non-guard gifts are added.
                    if(gift?.giftType!=GiftTypeKeys.getGuardType()){
                        gift?.costType= CoinKeys.getFreeGift()
                        gift?.storeNum=bean.num?:0
                        gift?.useLimitScenes=bean.useLimitScenes
                        gift?.let {
                            giftData.add(it)
                        }
                    }
                }
            }
        }

        // Four columns for free gifts, against three for cards below.
        binding?.freeGiftList?.layoutManager= GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        // The inner listener reads giftClickListener at click time, so the host may assign it
        // after initView has run.
        binding?.freeGiftList?.adapter= GiftLiveAdapter2(giftData,
                object : GiftLiveAdapter2.GiftClickListener{
                    override fun onGiftSelected(gift: GiftModel) {
                        giftClickListener?.onGiftSelected(gift)
                    }

                },
                giftType, null, false,GiftFilterTypes.getDefaultFilter())
        // Visibility follows the filtered giftData, not the raw free-gift list. Entries with no
        // stock or guard gifts alone therefore leave the section hidden.
        if(giftData.isEmpty()){
            binding?.freeGiftList?.visibility=View.GONE
            binding?.freeLabel?.visibility=View.GONE
        }else{
            binding?.freeGiftList?.visibility=View.VISIBLE
            binding?.freeLabel?.visibility=View.VISIBLE
        }

        cardData.clear()
        CommonConfig.getInstance().getAllCardList()?.let {
            cardData.addAll(it)
        }
        binding?.propsList?.layoutManager=GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        binding?.propsList?.adapter= LivebagCardAdapter(cardData, object : LivebagCardAdapter.OnCardClickListener{
            override fun onCardClick(card: AllCardList?, view: View?) {
                // The card is forwarded, but the host always receives null for the view.
                cardClickListener?.onCardClick(card, null)
            }
        })
        // This checks a fresh getAllCardList call rather than cardData, so null and empty both
        // hide the list, label and help icon.
        if(CommonConfig.getInstance().getAllCardList().isNullOrEmpty()){
            binding?.propsList?.visibility=View.GONE
            binding?.cardLabel?.visibility=View.GONE
            binding?.iconCardQuestion?.visibility=View.GONE
        }else{
            binding?.propsList?.visibility=View.VISIBLE
            binding?.cardLabel?.visibility=View.VISIBLE
            binding?.iconCardQuestion?.visibility=View.VISIBLE
        }

        // Lucky coins fall back to 0 when null. Coins are interpolated as returned.
        binding?.luckyCoinsCount?.text="${CommonConfig.getInstance().getLuckyCoins()?:0}"
        binding?.coinsCount?.text="${CommonConfig.getInstance().getCoins()}"

        binding?.iconLuckyCoinsQuestion?.let {
            it.singleClick{mView->
                context?.apply {
                    PopuWindowsHint
                        .showConfirmPopup(
                            context = this,
                            title = getString(R.string.how_it_use),
                            content = getString(R.string.send_treasure_box_info),
                            okText = getString(R.string.ok),
                            callback = {}
                        ).also {
                            activity?.apply {
                                // The popup is shown only while the activity is alive and the
                                // fragment is still attached.
                                if(!isFinishing&&!isDestroyed&&isAdded)
                                    it.show(mView, activity, "iconLuckyCoinsQuestion")
                            }
                        }
                }
            }
        }
        binding?.iconCardQuestion?.let {
            it.singleClick {mView->
                context?.apply {
                    PopuWindowsHint
                        .showConfirmPopup(
                            context = this,
                            title = getString(R.string.how_to_use),
                            content = getString(R.string.livebag_card_tip),
                            okText = getString(R.string.ok),
                            callback = {}
                        ).also {
                            activity?.apply {
                                if(!isFinishing&&!isDestroyed&&isAdded)
                                    it.show(mView, activity, "iconCardQuestion")
                            }
                        }
                }
            }
        }
        binding?.sendBox?.let {
            it.singleClick {
                // The dialog is built from the current treasure-box config on every click.
                SendTreasureBoxDialog.newInstance(CommonConfig.getInstance().getTreasureBoxConfig()).also {
                    activity?.apply {
                        if(!isFinishing&&!isDestroyed&&isAdded)
                            it.show(childFragmentManager, "SendTreasureBoxDialog")
                    }
                }
                // The click event is logged even when the lifecycle check above blocked the
                // dialog.
                SensorLogReporter.logEventOnly(SensorsLogSender.Events.click_use_luckyCoin)
            }
        }
    }

    /**
     * The binding exists by this point, so the safe calls in initView reach real views.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    @Subscribe(tags = [Tag("UPDATE_LUCKY_COINS")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(str:String?){
        binding?.luckyCoinsCount?.text="${CommonConfig.getInstance().getLuckyCoins()?:0}"
        binding?.coinsCount?.text="${CommonConfig.getInstance().getCoins()}"
    }

    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateMyCoins(str:String?){
        binding?.coinsCount?.text="${CommonConfig.getInstance().getCoins()}"
    }

    @Subscribe(tags = [Tag("UPDATE_PK_CARD")], thread = EventThread.MAIN_THREAD)
    fun updatePkCard(cardId:Int?){
        cardId?.let {id->
            binding?.propsList?.adapter?.let {
                if(it is LivebagCardAdapter){
                    it.removeItem(id)
                    if(it.itemCount<=0){
                        binding?.propsList?.visibility=View.GONE
                        binding?.cardLabel?.visibility=View.GONE
                        binding?.iconCardQuestion?.visibility=View.GONE
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(entranceType: String, giftType: String,showOneCoin:Boolean) = LivebagFragment().apply {
            val args = Bundle()
            args.putSerializable(GiftPanDialog2.EntranceType, entranceType)
            args.putSerializable(GiftPanDialog2.GiftType, giftType)
            args.putBoolean(GiftPanDialog2.SHOW_ONE_COIN, showOneCoin)
            arguments = args
        }
    }
}
