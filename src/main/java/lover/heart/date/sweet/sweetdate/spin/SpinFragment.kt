/*
 * Runs a three-reel spin screen that reveals three profiles. The spin button offers a free spin
 * when presenter.canSpin() allows one at view creation, and otherwise a paid spin that goes
 * through presenter.trySpinWithCoins(). A spin puts the stored girl1..girl3 avatar URLs into the
 * reel adapters and pushes each reel's target position forward. It then starts the reels 0, 200
 * and 400 ms apart, and scroll listeners snap each reel into line when it stops. Reel 3 stopping
 * ends the spin: it shows the profile info, asks the presenter for fresh data and re-enables the
 * button. RxBus events and the account's SKU model drive a recharge countdown banner and its
 * purchase popups, and onCreate must build the presenter before initView reads it.
 */
package lover.heart.date.sweet.sweetdate.spin

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.analytics.LogKeys
import app.analytics.UserSession
import app.misc.MainThreadHelper
import app.misc.NotificationHelper
import com.example.cache.NoLoadVideo
import com.example.cache.VideoCacheManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R as ConfigR
import com.example.config.StatusBarHelper
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.singleClick
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.CornerView
import com.example.config.view.SpaceItemDecoration
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentSpinBinding
import lover.heart.date.sweet.sweetdate.view.ScrollSpeedAdapter
import lover.heart.date.sweet.sweetdate.view.ScrollSpeedLinearLayoutManger
import com.zyyoona7.popup.EasyPopup
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import lover.heart.date.sweet.sweetdate.home.HomePopBuyCallback

/**
 * Acts as the SpinView for SpinPresenter2 and as a BasePayFragment whose PAGE value tags log
 * payloads and purchase popups.
 */
@SuppressLint("LogNotTimber")
class SpinFragment : BasePayFragment(), SpinView {
    /**
     * Set in onCreateView; the nullable binding getter means every later use goes through ?. and
     * does nothing when no view has been inflated.
     */
    private var _binding: FragmentSpinBinding? = null
    private val binding get() = _binding
    override fun showError() {
    }
    /**
     * Creates the loading dialog once and reuses it on later calls; context!! throws if the
     * fragment is not attached when this runs.
     */
    override fun showLoadDialog() {
        if(loadingDialog==null){
            loadingDialog = ViewUtils.createLoadingDialog(context!!,"", true)
        }
        loadingDialog?.show()
    }

    override fun dismissDialog() {
       loadingDialog?.dismiss()
    }

    @Subscribe(tags= arrayOf(Tag("UPDATE_TASK")),thread = EventThread.MAIN_THREAD)
    fun updateTimes(obj: String) {
    }

    /**
     * On a NEW_EXPIRE_TIME bus event, waits 300 ms and rereads the SKU model instead of using the
     * event string, so the banner shows whatever expiry the account holds at that moment.
     */
    @Subscribe(tags= arrayOf(Tag("NEW_EXPIRE_TIME")),thread = EventThread.MAIN_THREAD)
    fun updateCountDown(time: String) {
        binding?.rechargeCoin?.let {
            MainThreadHelper.runDelayed({
                val model = CommonConfig.AccountManager.getInstance().getSkuModel()
                if(model!=null){

                    // baseCoins and extraCoins are summed as numbers before being turned into
                    // text, so base 100 and extra 20 show as "120"; either value being null throws
                    // here because of the !! operators.
                    if((CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!=null)){
                        it.setNewExtraCoins(((CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.extraCoins!!).toString()))
                    }

                    // Remaining time in milliseconds: an expiry 90 000 ms after now passes 90000,
                    // and an expiry already past passes a negative value.
                    it.setCountDown(model.expireTime - System.currentTimeMillis())
                }
            },300)
        }
    }
    /**
     * After a HAS_BUY_SPECIAL event, stops the banner countdown and releases whichever purchase
     * popup exists; nothing happens if the binding has no recharge view.
     */
    @Subscribe(tags= arrayOf(Tag("HAS_BUY_SPECIAL")),thread = EventThread.MAIN_THREAD)
    fun updateSpecial(obj: String) {
        binding?.rechargeCoin?.let {
            it.stopCountDown()
            buyCountDownPopPop?.release()
            buyCountDownPopPopTwo?.releaseResources()
        }
    }
    /**
     * Assigned in onCreate; initView calls canSpin and hasEnoughCoins on it, so the presenter must
     * exist before the view is created.
     */
    override lateinit var presenter: SpinContract
    private var spinBtn: TextView?=null
    private var spinLayout: ConstraintLayout?=null
    private var scrollView: LinearLayout?=null
    private var scroll1:RecyclerView?=null
    private var scroll2:RecyclerView?=null
    private var scroll3:RecyclerView?=null
    private var scrollListener1: RecyclerView.OnScrollListener?=null
    private var scrollListener2: RecyclerView.OnScrollListener?=null
    private var scrollListener3: RecyclerView.OnScrollListener?=null
    var loadingDialog: Dialog?=null
    var girls1:List<Bitmap>?=null
    var girls2:List<Bitmap>?=null
    var girls3:List<Bitmap>?=null
    /**
     * Filled by updateImages and read by setGirls, so a spin shows whichever three profiles the
     * most recent load stored.
     */
    var girl1:Girl?=null
    var girl2:Girl?=null
    var girl3:Girl?=null
    private var player1Layout: CornerView?=null
    private var player2Layout: CornerView?=null
    private var player3Layout: CornerView?=null
    private var player1: NoLoadVideo?=null
    private var player2: NoLoadVideo?=null
    private var player3: NoLoadVideo?=null
    private var player1Status: AppCompatTextView?=null
    private var player1Name: AppCompatTextView?=null
    private var player1Location: AppCompatTextView?=null
    private var player1Age: AppCompatTextView?=null
    private var player1ConnectIcon: ImageView?=null
    private var player2ConnectIcon: ImageView?=null
    private var player3ConnectIcon: ImageView?=null
    private var player1qmask: ImageView?=null
    private var player2qmask: ImageView?=null
    private var player3qmask: ImageView?=null
    private var player2Status: AppCompatTextView?=null
    private var player2Name: AppCompatTextView?=null
    private var player2Location: AppCompatTextView?=null
    private var player2Age: AppCompatTextView?=null

    private var player3Status: AppCompatTextView?=null
    private var player3Name: AppCompatTextView?=null
    private var player3Location: AppCompatTextView?=null
    private var player3Age: AppCompatTextView?=null
    private var player1star: AppCompatImageView?=null
    private var player2star: AppCompatImageView?=null
    private var player3star: AppCompatImageView?=null
    private var title: AppCompatImageView?=null
    /**
     * Running target adapter position for each reel. It only grows, by 30 per spin with the
     * current five-entry reels, and the scroll listeners snap to this value minus 2.
     */
    private var play1Adds = 0
    private var play2Adds = 0
    private var play3Adds = 0
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    /**
     * Builds the fragment with an empty arguments Bundle; nothing is read back from it in this
     * class.
     */
    companion object {
        @JvmStatic
        fun newInstance(): SpinFragment {
            var fragment = SpinFragment()
            var args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * PAGE is read by the recharge click log and passed to both purchase popups as their page
     * name.
     */
    init {
        PAGE="spin"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SpinPresenter2(RepositoryProvider.getInstance(),this)
    }

    /**
     * Pads the root by the status bar height, wires the views, then masks the reels and hides the
     * profile rows so the screen opens in its pre-spin state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.activity?.let { activity ->
            rootView?.setPadding(0,StatusBarHelper.getStatusBarHeight(activity),0,0)
        }
        initView(view)
        showQuestion()
        hideUserInfo()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
           savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSpinBinding.inflate(inflater, container, false)
        return  binding?.root
    }

    /**
     * Finds every view, sets up the recharge banner and the spin button, then gives each reel a
     * layout manager, a snap listener and spacing before preparePlayerData attaches the adapters.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView(view: View?){
        if (view==null){
            return
        }
        // Each lookup is cast without a null check, so the layout must contain every id with the
        // matching view type or this throws.
        spinBtn = view.findViewById<View>(R.id.spin_btn) as TextView
        spinLayout = view.findViewById<View>(R.id.spin_layout) as ConstraintLayout
        scrollView = view.findViewById<View>(R.id.scrollView) as LinearLayout
        scroll1 = view.findViewById<View>(R.id.scroll1) as RecyclerView
        scroll2 = view.findViewById<View>(R.id.scroll2) as RecyclerView
        scroll3 = view.findViewById<View>(R.id.scroll3) as RecyclerView
        player1Layout = view.findViewById<View>(R.id.player1_layout) as CornerView
        player1 = view.findViewById<View>(R.id.player1) as NoLoadVideo
        player1ConnectIcon = view.findViewById<View>(R.id.player1_connect_icon) as ImageView
        player3qmask = view.findViewById<View>(R.id.player3_question_mask) as ImageView
        player2qmask = view.findViewById<View>(R.id.player2_question_mask) as ImageView
        player1qmask = view.findViewById<View>(R.id.player1_question_mask) as ImageView
        player1Status = view.findViewById<View>(R.id.player1_status) as AppCompatTextView
        player1Name = view.findViewById<View>(R.id.player1_name) as AppCompatTextView
        player1Location = view.findViewById<View>(R.id.player1_location) as AppCompatTextView
        player1Age = view.findViewById<View>(R.id.player1_age) as AppCompatTextView
        player2Layout = view.findViewById<View>(R.id.player2_layout) as CornerView
        player2 = view.findViewById<View>(R.id.player2) as NoLoadVideo
        player2ConnectIcon = view.findViewById<View>(R.id.player2_connect_icon) as ImageView
        player2Status = view.findViewById<View>(R.id.player2_status) as AppCompatTextView
        player2Name = view.findViewById<View>(R.id.player2_name) as AppCompatTextView
        player2Location = view.findViewById<View>(R.id.player2_location) as AppCompatTextView
        player2Age = view.findViewById<View>(R.id.player2_age) as AppCompatTextView
        player3Layout = view.findViewById<View>(R.id.player3_layout) as CornerView
        player3 = view.findViewById<View>(R.id.player3) as NoLoadVideo
        player3ConnectIcon = view.findViewById<View>(R.id.player3_connect_icon) as ImageView
        player3Status = view.findViewById<View>(R.id.player3_status) as AppCompatTextView
        player3Name = view.findViewById<View>(R.id.player3_name) as AppCompatTextView
        player3Location = view.findViewById<View>(R.id.player3_location) as AppCompatTextView
        player3Age = view.findViewById<View>(R.id.player3_age) as AppCompatTextView
        player1star = view.findViewById<View>(R.id.star1) as AppCompatImageView
        player2star = view.findViewById<View>(R.id.star2) as AppCompatImageView
        player3star = view.findViewById<View>(R.id.star3) as AppCompatImageView

        // The countdown starts only when a SKU model exists with an expireTime above zero, using
        // the same 300 ms delayed update as updateCountDown.
        binding?.rechargeCoin?.let { it ->
            if(CommonConfig.AccountManager.getInstance().getSkuModel()!=null&&CommonConfig.AccountManager.getInstance().getSkuModel()?.expireTime!=null&&CommonConfig.AccountManager.getInstance().getSkuModel()?.expireTime!!>0){
                MainThreadHelper.runDelayed({
                    if((CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!=null)){
                        it.setNewExtraCoins(((CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!!.extraCoins!!).toString()))
                    }
                    it.setCountDown(CommonConfig.AccountManager.getInstance().getSkuModel()?.expireTime!! - System.currentTimeMillis())
                },300)
            }
            // A recharge tap is logged first. While the countdown runs and a SKU model exists, it
            // opens the special-offer popup; otherwise it opens AddActivity with spin as the
            // second page and add-coin as the first.
            it.singleClick {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.elementKey(), "BUTTON")
                    jsonObject.put(LogKeys.elementTypeKey(), "recharge")
                    jsonObject.put(LogKeys.actionKey(),  "REDIRECT")
                    jsonObject.put("page_url", PAGE)
                    jsonObject.put("page_url_parameter", "title=spin")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (binding?.rechargeCoin?.isCountingDown() == true
                    && (CommonConfig.AccountManager.getInstance().getSkuModel() != null)
                ) {
                    // A model with a newSpecialBean gets the BuyCountDownPopNewTwo popup and any
                    // other model gets the BuyCountdownPopup; both are kept in fields so
                    // updateSpecial can release them later.
                    if(CommonConfig.AccountManager.getInstance().getSkuModel()!!.newSpecialBean!=null){
                        buyCountDownPopPopTwo = ViewUtils.createBuyCountDownPopNewTwo(
                            activity!!,
                            CommonConfig.AccountManager.getInstance().getSkuModel()!!,
                            PAGE,
                            "-1",
                            HomePopBuyCallback()
                        )
                        buyCountDownPopPopTwo?.showAtLocation(
                            binding?.rechargeCoin!!, Gravity.CENTER, 0, 0
                        )
                    }
                    else{
                        buyCountDownPopPop = ViewUtils.createBuyCountdownPopup(
                            activity!!,
                            CommonConfig.AccountManager.getInstance().getSkuModel()!!,
                            PAGE,
                            "-1",
                            HomePopBuyCallback()
                        ) { }

                        buyCountDownPopPop?.showAtLocation(
                            binding?.rechargeCoin!!,
                            Gravity.CENTER,
                            0,
                            0
                        )
                    }



                } else {
                    context?.let {
                        SensorLogReporter.setSecondPageName(UserSession.spinPage())
                        SensorLogReporter.setFirstPageName(UserSession.addCoinPage())
                        val intent = Intent(it, AddActivity::class.java)
                        startActivity(intent)
                    }
                }

            }
        }
        // The label and click behaviour are chosen once, when the view is created. canSpin gives a
        // free spin, otherwise the button gives a paid spin. Without enough coins the no-coin popup
        // also shows at once.
        if(presenter.canSpin()) {
            spinBtn?.let { it ->
                it.text = resources.getString(ConfigR.string.fragment_spin_tv3)
                // The free spin hides the connect icons, logs the tap and calls incrementSpinCount
                // before any reel moves.
                it.singleClick {
                    player1ConnectIcon?.visibility = View.GONE
                    player2ConnectIcon?.visibility = View.GONE
                    player3ConnectIcon?.visibility = View.GONE
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.elementKey(), "start_spin")
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.actionKey(), "SPIN")
                        jsonObject.put("page_url", "Spin")
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    presenter.incrementSpinCount( )
                    // data is set by preparePlayerData at the end of initView, so it is non-null
                    // for any tap after view creation. The button is disabled here, and only reel
                    // 3's idle listener turns it back on.
                    if (data != null) {
                        spinBtn?.isEnabled = false
                        setGirls()
                        // A failure inside startScroll is logged rather than thrown, and in that
                        // case the button stays disabled because no reel-3 stop follows.
                        try {
                            startScroll()
                        } catch (e: Exception) {
                            DebugLogger.errorWithThrowable("error", "spin", e)
                        }
                    }
                }
            }
        }
        else {
            // In the paid branch, the no-coin popup already appears when the view is created if
            // the balance is short, before any tap.
            if(!presenter.hasEnoughCoins()) {
                showNoCoinPopu()
            }
            spinBtn?.let { it ->
                it.text = (CommonConfig.AccountManager.getInstance().getSpinCost()).toString() + " " + resources.getString(ConfigR.string.fragment_spin_tv4)

                it.singleClick {
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.elementKey(), "start_spin")
                        jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.actionKey(),  "SPIN")
                        jsonObject.put("page_url", "Spin")
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Only a true result from trySpinWithCoins starts the reels; false shows the
                    // no-coin popup, and the button stays enabled.
                    if(presenter.trySpinWithCoins()){
                        if (data != null) {
                            spinBtn?.isEnabled = false
                            setGirls()
                            try {
                                startScroll()
                            } catch (e: Exception) {
                                DebugLogger.errorWithThrowable("error", "spin", e)
                            }
                        }
                    } else{
                        showNoCoinPopu()
                    }
                }
            }
        }
        // Each reel gets its own slowed layout manager. The listeners below call
        // setCanScroll(false) on these managers once a reel has snapped, and startScroll turns
        // scrolling back on.
        val scrollManager1 = ScrollSpeedLinearLayoutManger(context)
        scrollManager1.setSpeedSlow()
        val scrollManager2 = ScrollSpeedLinearLayoutManger(context)
        scrollManager2.setSpeedSlow()
        val scrollManager3 = ScrollSpeedLinearLayoutManger(context)
        scrollManager3.setSpeedSlow()
        scroll1!!.layoutManager = scrollManager1
        scroll2!!.layoutManager = scrollManager2
        scroll3!!.layoutManager = scrollManager3
        // On each idle state, removeToPos tries to bring item play1Adds - 2 to the top edge. While
        // it starts another scroll it returns true, and this listener runs again at the next idle.
        // Once it returns false, the reel is locked. With play1Adds at 30, the snap target is
        // position 28.
        scrollListener1 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!removeToPos(recyclerView, play1Adds - 2)){
                        scrollManager1.setCanScroll(false)
                    }
                }
            }
        }

        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!removeToPos(recyclerView, play2Adds - 2)){
                        scrollManager2.setCanScroll(false)
                    }
                }
            }
        }
        // Reel 3 also finishes the whole spin. It calls refreshUserInfo, shows the profile rows,
        // loads the next girl list and re-enables the button, whether or not reels 1 and 2 have
        // stopped. The list loaded here feeds the following spin.
        scrollListener3 =  object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!removeToPos(recyclerView,play3Adds-2)){
                        scrollManager3.setCanScroll(false)
                        presenter.refreshUserInfo()
                        showUserInfo()
                        presenter?.loadGirlList()
                        spinBtn?.isEnabled = true
                        DebugLogger.debug("updateImage", "IDLE")
                    }
                }
            }
        }
        scroll1?.addOnScrollListener(scrollListener1 as RecyclerView.OnScrollListener)
        scroll2?.addOnScrollListener(scrollListener2 as RecyclerView.OnScrollListener)
        scroll3?.addOnScrollListener(scrollListener3 as RecyclerView.OnScrollListener)
        // Each reel gets 3.5 dp of spacing, and removeToPos subtracts the same 3.5 dp so its
        // alignment check accounts for this gap.
        scroll1?.addItemDecoration(
            SpaceItemDecoration(0, AutoSizeUtils.dp2px(App.getInstance(), 3.5f)))
        scroll2?.addItemDecoration(
            SpaceItemDecoration(0, AutoSizeUtils.dp2px(App.getInstance(), 3.5f)))
        scroll3?.addItemDecoration(
            SpaceItemDecoration(0, AutoSizeUtils.dp2px(App.getInstance(), 3.5f)))
        // Runs last because it assigns adapters to the reels, which need their layout managers
        // already in place.
        preparePlayerData()
    }
    private var buyCountDownPopPop: BuyCountdownPopup? = null
    private var buyCountDownPopPopTwo: BuyCountDownPopNewTwo? = null
    private fun logMessage(girl: Girl?){
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.elementKey(), "message")
            jsonObject.put(LogKeys.elementTypeKey(), "BUTTON")
            jsonObject.put(LogKeys.actionKey(), "REDIRECT")
            jsonObject.put("page_url", "Spin")
            jsonObject.put("card_type", "author_card")
            jsonObject.put("author_id_str", girl?.authorId)
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun logAuthorClick(girl: Girl?){
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.elementKey(), "AVATOR")
            jsonObject.put(LogKeys.actionKey(), "REDIRECT")
            jsonObject.put("page_url", "Spin")
            jsonObject.put("author_id_str", girl?.authorId)
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    var NUM = 3

    /**
     * Builds a popup that outside touches cannot close. "ok" only closes it, and "btn_chat" opens
     * the coin purchase screen and then closes it. It is anchored on titlePic with !!, so the
     * binding must exist.
     */
    private fun showNoCoinPopu(){
        EasyPopup
            .create().setContentView(context,R.layout.popu_show_no_spin_coin)
            .setFocusAndOutsideEnable(false).apply()?.apply {
                findViewById<View>(R.id.ok)?.let {
                    it.singleClick {
                        dismiss()
                    }
                }
                findViewById<View>(R.id.btn_chat)?.let {
                    it.singleClick {
                        toAddCoin()
                        dismiss()
                    }
                }
            }?.showAtLocation(binding?.titlePic!!, Gravity.CENTER,0,0)
    }
    /**
     * Sets the spin page as the second page name and the add-coin page as the first before opening
     * AddActivity, matching the recharge banner's fallback path.
     */
    private fun toAddCoin(){
        SensorLogReporter.setSecondPageName(UserSession.spinPage())
        SensorLogReporter.setFirstPageName(UserSession.addCoinPage())
        val intent = Intent(context, AddActivity::class.java)
        startActivity(intent)
    }

    private fun toChat(item: Girl){
        navigateToAuthor(item)
    }

    /**
     * Builds three five-entry reels, each made of four drawable ids followed by a -1 entry, which
     * ScrollSpeedAdapter handles in its own way. The size of five sets how far each spin advances
     * in startScroll.
     */
    fun preparePlayerData(){
        val player1 = ArrayList<Int>()
        val player2 = ArrayList<Int>()
        val player3 = ArrayList<Int>()
        player1.add(ConfigR.drawable.show0)
        player1.add(ConfigR.drawable.show1)
        player1.add(ConfigR.drawable.show2)
        player1.add(ConfigR.drawable.show3)
        player1.add( -1)


        player2.add(ConfigR.drawable.show4)
        player2.add(ConfigR.drawable.show5)
        player2.add(ConfigR.drawable.show6)
        player2.add(ConfigR.drawable.show7)
        player2.add( -1)

        player3.add(ConfigR.drawable.show8)
        player3.add(ConfigR.drawable.show9)
        player3.add(ConfigR.drawable.show10)
        player3.add(ConfigR.drawable.show11)
        player3.add( -1)


        // Replaces the reel data and adapters on every call, so any earlier adapter state,
        // including avatar URLs set by setGirls, is discarded.
        data = ArrayList()
        data!!.add(player1)
        data!!.add(player2)
        data!!.add(player3)
        autoScrollAdapter1 = ScrollSpeedAdapter(data!![0])
        autoScrollAdapter2 = ScrollSpeedAdapter(data!![1])
        autoScrollAdapter3 = ScrollSpeedAdapter(data!![2])
        scroll1!!.adapter = autoScrollAdapter1
        scroll2!!.adapter = autoScrollAdapter2
        scroll3!!.adapter = autoScrollAdapter3
    }

    private var data: java.util.ArrayList<java.util.ArrayList<Int>>? = null
    var autoScrollAdapter1: ScrollSpeedAdapter? = null
    var autoScrollAdapter2: ScrollSpeedAdapter? = null
    var autoScrollAdapter3: ScrollSpeedAdapter? = null
    var start = 0

    /**
     * Gives each reel adapter the first avatar URL of its profile, or "" when the profile, its
     * list or the URL is null. An empty avatar list throws here because of get(0). It then logs
     * one card impression per profile, even when a profile is null.
     */
    fun setGirls(){
        autoScrollAdapter1?.let {
            it.setImageUrl(girl1?.avatarList?.get(0)?.url?:"")
        }
        autoScrollAdapter2?.let {
            it.setImageUrl(girl2?.avatarList?.get(0)?.url?:"")
        }
        autoScrollAdapter3?.let {
            it.setImageUrl(girl3?.avatarList?.get(0)?.url?:"")
        }

        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_url", "Spin")
            jsonObject.put("author_id_str", girl1?.authorId)
            jsonObject.put("card_type", "author_card")
            UiLogHandler.getInstance().reportCardShow(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val jsonObject2 = JSONObject()
        try {
            jsonObject2.put("page_url", "Spin")
            jsonObject2.put("author_id_str", girl2?.authorId)
            jsonObject2.put("card_type", "author_card")
            UiLogHandler.getInstance().reportCardShow(jsonObject2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val jsonObject3 = JSONObject()
        try {
            jsonObject3.put("page_url", "Spin")
            jsonObject3.put("author_id_str", girl3?.authorId)
            jsonObject3.put("card_type", "author_card")
            UiLogHandler.getInstance().reportCardShow(jsonObject3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Number of full laps each reel runs before stopping on its target.
     */
    private var circleNum = 5
    /**
     * Turns scrolling back on and hides the masks and profile rows. It then advances each target
     * by size * circleNum + size; with five entries that is 5 * 5 + 5 = 30, giving 30 on the first
     * spin and 60 on the second. The adapters receive the new value through notify before
     * scrolling begins. Reels 2 and 3 start 200 ms and 400 ms after reel 1.
     */
    private fun startScroll(){
        (scroll1!!.layoutManager as ScrollSpeedLinearLayoutManger).setCanScroll(true)
        (scroll2!!.layoutManager as ScrollSpeedLinearLayoutManger).setCanScroll(true)
        (scroll3!!.layoutManager as ScrollSpeedLinearLayoutManger).setCanScroll(true)
        hideQuestion()
        hideUserInfo()
        hideThumb()
        play1Adds += data!![0].size * circleNum + data!![0].size
        play2Adds += data!![1].size * circleNum + data!![1].size
        play3Adds += data!![2].size * circleNum + data!![2].size
        autoScrollAdapter1?.notify(play1Adds)
        autoScrollAdapter2?.notify(play2Adds)
        autoScrollAdapter3?.notify(play3Adds)
        scroll1?.smoothScrollToPosition(play1Adds)
        scroll2?.postDelayed({
            scroll2?.smoothScrollToPosition(play2Adds)
        },200)

        scroll3?.postDelayed({
            scroll3?.smoothScrollToPosition(play3Adds)
        },400)
    }
    // Brings the item at position to the top edge; returns true while a further scroll was started.
    private fun removeToPos(recyclerView: RecyclerView, position: Int):Boolean{
        // Reads the adapter positions of the first and last attached children, which mark the
        // visible window the target is checked against.
        val firstPosition =
            recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastPosition =
            recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        // A target above the visible window gets another smooth scroll and a return of true, so
        // the listener checks again when that scroll stops.
        if (position < firstPosition) {
            recyclerView.smoothScrollToPosition(position)
            return true
        } else if (position <= lastPosition) {
            // Turns the target into a child index within the visible window; for example, target
            // 28 with first visible 26 gives child 2.
            val movePosition = position - firstPosition
            if (movePosition in 0 until recyclerView.childCount) {
                // The child's top offset minus the 3.5 dp gap is the distance still to scroll; 0
                // means the item already sits in place, so the reel is done.
                val top = recyclerView.getChildAt(movePosition).top -
                        AutoSizeUtils.dp2px(App.getInstance(), 3.5f)
                if(top==0){
                    return false
                }else{
                    recyclerView.smoothScrollBy(0, top)
                    return true
                }

            }
        }
        // A target below the last visible child, or an index outside the attached children,
        // returns false without scrolling, and the listener then locks the reel where it stopped.
        return false
    }
    private fun showMsg(msg: String) {
       NotificationHelper.showMessage(msg)
    }
    /**
     * Removes the listeners added in initView; the casts assume initView ran for this view,
     * because it is the only place that sets them.
     */
    override  fun onDestroyView() {
        super.onDestroyView()
        scroll1?.removeOnScrollListener(scrollListener1 as RecyclerView.OnScrollListener)
        scroll2?.removeOnScrollListener(scrollListener2 as RecyclerView.OnScrollListener)
        scroll3?.removeOnScrollListener(scrollListener3 as RecyclerView.OnScrollListener)
    }

    /**
     * Stops the banner countdown while the binding is still reachable, before the base class tears
     * down.
     */
    override fun onDestroy() {
        binding?.rechargeCoin?.let {
            it.stopCountDown()
        }
        super.onDestroy()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
    }

    /**
     * Starts the first girl list load only once the fragment first becomes visible, rather than at
     * creation.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        presenter?.loadGirlList()
    }
    private fun showQuestion(){
binding?.let {
    it.player1QuestionMask?.visibility = View.VISIBLE
    it.player2QuestionMask?.visibility = View.VISIBLE
    it.player3QuestionMask?.visibility = View.VISIBLE
}

    }
    private fun hideQuestion(){
        binding?.let {
            it.player1QuestionMask?.visibility = View.GONE
            it.player2QuestionMask?.visibility = View.GONE
            it.player3QuestionMask?.visibility = View.GONE
        }
    }
    private fun showUserInfo(){
        binding?.let {
            it.user1Info?.visibility = View.VISIBLE
            it.star1?.visibility = View.VISIBLE

            it.user2Info?.visibility = View.VISIBLE
            it.star2?.visibility = View.VISIBLE

            it.user3Info?.visibility = View.VISIBLE
            it.star3?.visibility = View.VISIBLE
        }
    }
    private fun hideUserInfo(){
        binding?.let {
            it.user1Info?.visibility = View.GONE
            it.star1?.visibility = View.GONE

            it.user2Info?.visibility = View.GONE
            it.star2?.visibility = View.GONE

            it.user3Info?.visibility = View.GONE
            it.star3?.visibility = View.GONE
        }
    }
    /**
     * Needs at least three items and otherwise returns, leaving the previous names and handlers in
     * place. It uses only the first three. Each star tap opens the author page through toChat and
     * logs a message tap. Each info row tap opens the same page and logs an avatar tap.
     */
    override fun updateUserInfo(girlList: GirlList){
        girlList.itemList.let {
            if (it == null || it.size < 3) {
                return
            }
        }
        binding?.let {
            it.player1Name?.text = girlList.itemList.get(0)?.nickname
            it.player2Name?.text = girlList.itemList.get(1)?.nickname
            it.player3Name?.text = girlList.itemList.get(2)?.nickname
            it.star1?.singleClick {
                toChat(girlList.itemList[0])
                logMessage(girlList.itemList[0])
            }
            it.star2?.singleClick {
                toChat(girlList.itemList[1])
                logMessage(girlList.itemList[1])
            }
            it.star3?.singleClick {
                toChat(girlList.itemList[2])
                logMessage(girlList.itemList[2])
            }
            it.user1Info?.singleClick {
                navigateToAuthor(girlList.itemList[0])
                logAuthorClick(girlList.itemList[0])
            }
            it.user2Info?.singleClick {
                navigateToAuthor(girlList.itemList[1])
                logAuthorClick(girlList.itemList[1])
            }
            it.user3Info?.singleClick {
                navigateToAuthor(girlList.itemList[2])
                logAuthorClick(girlList.itemList[2])
            }
        }
    }
    /**
     * Sends the profile to AuthorDetailActivity. The author id falls back to udid when authorId is
     * null or blank, and the type falls back to "mock". The avatar is read with get(0), so an
     * empty list throws. The page-name reporters are set before the activity starts.
     */
    private fun navigateToAuthor(girl: Girl) {
        val bundle = Bundle().apply {
            putSerializable(AuthorFragment.getDataKey(), girl)
            if (girl.authorId.isNullOrBlank()) {
                putString(AuthorFragment.getAuthorIdKey(), girl.udid)
            } else {
                putString(AuthorFragment.getAuthorIdKey(), girl.authorId)
            }
            putString(AuthorFragment.getAuthorUdidKey(), girl.udid)
            putString(AuthorFragment.getDataFrom(),
                AuthorFragment.getFromSpin())
            putString(AuthorFragment.getAuthorAvatorKey(),
                girl.avatarList?.get(0)?.url)
            if (girl.type.isNullOrBlank()) {
                putString(AuthorFragment.getAuthorTypeKey(), "mock")
            } else {
                putString(AuthorFragment.getAuthorTypeKey(), girl.type)
            }
        }
        SensorLogReporter.setSecondPageName(UserSession.spinPage())
        SensorLogReporter.setFirstPageName(UserSession.authorPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.spinPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.spinPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.authorPage)
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Needs at least three items and otherwise returns without changing the stored profiles. It
     * stores the first three and asks VideoCacheManager to preload their first avatar URLs. The
     * reels do not change here; setGirls applies these profiles at the next spin.
     */
    override fun updateImages(girlList: GirlList){
        DebugLogger.debug("updateImage", "11")
        girlList.itemList.let {
            if (it == null || it.size < 3) {
                return
            }
        }
        girl1 = girlList.itemList[0]
        VideoCacheManager.preload(girlList.itemList[0]?.avatarList?.get(0)?.url?:"")
        girl2 = girlList.itemList[1]
        VideoCacheManager.preload(girlList.itemList[1]?.avatarList?.get(0)?.url?:"")
        girl3 = girlList.itemList[2]
        VideoCacheManager.preload(girlList.itemList[2]?.avatarList?.get(0)?.url?:"")
    }

    private fun initScrollView(list: ArrayList<ArrayList<Girl>>){
    }
    private fun hideThumb(){
    }

}
