/*
 * Runs a three-reel slot-style spin that ends on a matched profile the user can call or open.
 * onViewCreated calls initView, which finds the views, attaches click handlers, gives each reel a
 * RecyclerView with a slow layout manager and scroll listener, then builds the reel image lists in
 * preparePlayerData. onFragmentFirstVisible asks the presenter to spin. The presenter calls back
 * updateUserInfo and updateImages, and updateImages starts the reels through setAndStartScroll and
 * startScroll. When reel three settles, its listener reloads the pick limits, and
 * updateGirlPickData sets the spin button, the call button and both countdown timers; RxBus events
 * refresh the recharge button.
 */
package lover.heart.date.sweet.sweetdate.spin

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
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
import androidx.recyclerview.widget.RecyclerView.OnScrollListener

import app.analytics.ActionNames
import app.analytics.LogKeys
import app.analytics.UserSession
import app.constants.PageKeys
import app.misc.MainThreadHelper
import app.misc.NotificationHelper

import com.example.PopuWindows.PopuWindowsHint
import com.example.cache.NoLoadVideo
import com.example.cache.VideoCacheManager
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.DebugLogger
import com.example.config.R as ConfigR
import com.example.config.BillingRepository
import com.example.config.StatusBarHelper
import com.example.config.ViewUtils
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.GirlPickData
import com.example.config.PopuWindows.HintPopup
import com.example.config.singleClick
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.example.config.view.CornerView
import com.example.config.view.RechargeImageButton
import com.example.config.view.SpaceItemDecoration
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import kotlin.jvm.JvmStatic

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.databinding.FragmentSpinNewBinding
import lover.heart.date.sweet.sweetdate.view.ScrollSpeedAdapter
import lover.heart.date.sweet.sweetdate.view.ScrollSpeedLinearLayoutManger

import com.zyyoona7.popup.EasyPopup

import me.jessyan.autosize.utils.AutoSizeUtils

import org.json.JSONObject

/**
 * 视频抽奖页面
 */
class SpinFragmentNew : BasePayFragment(), SpinView2 {
    /**
     * Set in onCreateView and read through the nullable binding getter, so code running without a
     * view quietly does nothing.
     */
    private var _binding: FragmentSpinNewBinding? = null

    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"
    /**
     * Sent as the page URL with the page-show, spin-click and call-click events.
     */
    val PAGE_URL = "freecall_lottery"

    /**
     * 关闭按钮
     */
    private var closeButton: ImageView? = null

    /**
     * 拨打电话
     */
    @JvmField
    var callBtn: TextView? = null

    /**
     * loading动画
     */
    var loadingDialog: Dialog? = null
    private var spinBtn: LinearLayout? = null

    private var spinBtnLabel: TextView? = null

    /**
     * 再次开打的拨打倒计时
     */
    @JvmField
    var spinBtnCountdown: TextView? = null
    private var spinLayout: ConstraintLayout? = null

    private var scrollView: LinearLayout? = null
    /**
     * Created in onCreate; it must exist before onFragmentFirstVisible or any spin confirmation
     * calls it.
     */
    override lateinit var presenter: SpinPresenter
    var start = 0

    private var scroll1: RecyclerView? = null

    private var scroll2: RecyclerView? = null

    private var scroll3: RecyclerView? = null

    var autoScrollAdapter1: ScrollSpeedAdapter? = null

    var autoScrollAdapter2: ScrollSpeedAdapter? = null

    var autoScrollAdapter3: ScrollSpeedAdapter? = null
    /**
     * Three reels, one image list per RecyclerView; built by preparePlayerData and used by
     * startScroll to size each spin.
     */
    private var data: ArrayList<ArrayList<Int>>? = null
    private var scrollListener1: OnScrollListener? = null
    private var scrollListener2: OnScrollListener? = null
    private var scrollListener3: OnScrollListener? = null

    private var player1Layout: CornerView? = null
    private var player1: NoLoadVideo? = null
    private var player1qmask: ImageView? = null
    private var player1ConnectIcon: ImageView? = null
    private var player1Status: AppCompatTextView? = null
    private var player1Name: AppCompatTextView? = null
    private var player1Location: AppCompatTextView? = null
    private var player1Age: AppCompatTextView? = null
    private var player1star: AppCompatImageView? = null

    private var player2Layout: CornerView? = null
    private var player2: NoLoadVideo? = null
    private var player2qmask: ImageView? = null
    private var player2ConnectIcon: ImageView? = null
    private var player2Status: AppCompatTextView? = null
    private var player2Name: AppCompatTextView? = null
    private var player2Location: AppCompatTextView? = null
    private var player2Age: AppCompatTextView? = null
    private var player2star: AppCompatImageView? = null

    private var player3Layout: CornerView? = null
    private var player3: NoLoadVideo? = null
    private var player3qmask: ImageView? = null
    private var player3ConnectIcon: ImageView? = null
    private var player3Status: AppCompatTextView? = null
    private var player3Name: AppCompatTextView? = null
    private var player3Location: AppCompatTextView? = null
    private var player3Age: AppCompatTextView? = null
    private var player3star: AppCompatImageView? = null

    /**
     * 点击再次抽取倒计时
     */
    private var startAgainCountDownTimer: CountDownTimer? = null

    /**
     * 免费拨打倒计时
     */
    private var freeCountDownTimer: CountDownTimer? = null

    private var title: AppCompatImageView? = null
    /**
     * Latest pick limits from the presenter. While null, the spin guard reads 0 >= 0 but
     * nextPickTime 0, so spinning stays allowed.
     */
    private var girlPickData: GirlPickData? = null

    /**
     * 滚动目标位置
     */
    private var play1Adds = 0

    /**
     * 滚动目标位置
     */
    private var play2Adds = 0

    /**
     * 滚动目标位置
     */
    private var play3Adds = 0

    private var isFirst = true

    /**
     * 循环遍历一组图片的次数
     */
    private var circleNum = 5

    var NUM = 3
    private var buyCountDownPopPop: BuyCountdownPopup? = null

    private var buyCountDownPopPopTwo: BuyCountDownPopNewTwo? = null

    var girl1: Girl? = null
    var girl2: Girl? = null
    var girl3: Girl? = null

    var girls1: List<Bitmap>? = null
    var girls2: List<Bitmap>? = null
    var girls3: List<Bitmap>? = null

    val binding get() = _binding

    /**
     * The two buttons use INVISIBLE so they keep their layout space while the reels turn; the
     * free-call badge is removed outright.
     */
    private fun hideButton() {
        spinBtn?.visibility = View.INVISIBLE
        callBtn?.visibility = View.INVISIBLE
        binding?.freeIcon?.visibility = View.GONE
    }

    private fun hideQuestion() {
        binding?.player1QuestionMask?.visibility = View.GONE
        binding?.player2QuestionMask?.visibility = View.GONE
        binding?.player3QuestionMask?.visibility = View.GONE
    }

    /**
     * Hides the name blocks and the star buttons together, so nothing is tappable while the reels
     * turn.
     */
    private fun hideUserInfo() {
        binding?.user1Info?.visibility = View.GONE
        binding?.star1?.visibility = View.GONE

        binding?.user2Info?.visibility = View.GONE
        binding?.star2?.visibility = View.GONE

        binding?.user3Info?.visibility = View.GONE
        binding?.star3?.visibility = View.GONE
    }

    /**
     * 初始化view组件
     *
     * @param view
     */
    private fun initView(view: View?) {
        // Every view is cast without a null check, so a layout missing any of these ids fails
        // here. preparePlayerData is the last step because it needs scroll1 to scroll3 to be set.
        view?.run {
            closeButton = findViewById<View>(R.id.close_button) as ImageView
            spinBtn = findViewById<View>(R.id.spin_btn) as LinearLayout
            spinBtnLabel = findViewById<View>(R.id.spin_btn_label) as TextView
            spinBtnCountdown = findViewById<View>(R.id.spin_btn_countdown) as TextView
            callBtn = findViewById<View>(R.id.call_btn) as TextView
            spinLayout = findViewById<View>(R.id.spin_layout) as ConstraintLayout
            scrollView = findViewById<View>(R.id.scrollView) as LinearLayout
            scroll1 = findViewById<View>(R.id.scroll1) as RecyclerView
            scroll2 = findViewById<View>(R.id.scroll2) as RecyclerView
            scroll3 = findViewById<View>(R.id.scroll3) as RecyclerView

            player1Layout = findViewById<View>(R.id.player1_layout) as CornerView
            player1 = findViewById<View>(R.id.player1) as NoLoadVideo
            player1ConnectIcon = findViewById<View>(R.id.player1_connect_icon) as ImageView

            player3qmask = findViewById<View>(R.id.player3_question_mask) as ImageView
            player2qmask = findViewById<View>(R.id.player2_question_mask) as ImageView
            player1qmask = findViewById<View>(R.id.player1_question_mask) as ImageView

            player1Status = findViewById<View>(R.id.player1_status) as AppCompatTextView
            player1Name = findViewById<View>(R.id.player1_name) as AppCompatTextView
            player1Location = findViewById<View>(R.id.player1_location) as AppCompatTextView
            player1Age = findViewById<View>(R.id.player1_age) as AppCompatTextView

            player2Layout = findViewById<View>(R.id.player2_layout) as CornerView
            player2 = findViewById<View>(R.id.player2) as NoLoadVideo
            player2ConnectIcon = findViewById<View>(R.id.player2_connect_icon) as ImageView
            player2Status = findViewById<View>(R.id.player2_status) as AppCompatTextView
            player2Name = findViewById<View>(R.id.player2_name) as AppCompatTextView
            player2Location = findViewById<View>(R.id.player2_location) as AppCompatTextView
            player2Age = findViewById<View>(R.id.player2_age) as AppCompatTextView

            player3Layout = findViewById<View>(R.id.player3_layout) as CornerView
            player3 = findViewById<View>(R.id.player3) as NoLoadVideo
            player3ConnectIcon = findViewById<View>(R.id.player3_connect_icon) as ImageView
            player3Status = findViewById<View>(R.id.player3_status) as AppCompatTextView
            player3Name = findViewById<View>(R.id.player3_name) as AppCompatTextView
            player3Location = findViewById<View>(R.id.player3_location) as AppCompatTextView
            player3Age = findViewById<View>(R.id.player3_age) as AppCompatTextView

            //打星组件
            player1star = findViewById<View>(R.id.star1) as AppCompatImageView
            player2star = findViewById<View>(R.id.star2) as AppCompatImageView
            player3star = findViewById<View>(R.id.star3) as AppCompatImageView

            // Closing leaves the whole hosting activity, not only this fragment.
            closeButton?.setOnClickListener {
                activity?.finish()
            }

            binding?.rechargeCoin?.run {
                // The recharge countdown is shown only when a SKU offer has an expiry time above
                // zero. The 300 ms delay runs the update on the main thread after the view has had
                // a chance to lay out.
                if (CommonConfig.AccountManager.getInstance().skuModel != null
                    && CommonConfig.AccountManager.getInstance().skuModel?.expireTime != null
                    && CommonConfig.AccountManager.getInstance().skuModel?.expireTime!! > 0
                ) {
                    MainThreadHelper.postDelayed(Runnable {
                        if (CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean != null)
                            // The bonus label is the sum of base and extra coins; for example 100
                            // base and 20 extra gives "120".
                            setNewExtraCoins("""${CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean!!.extraCoins!!}""")
                        // The remaining time is expireTime minus now in milliseconds; an expiry 60
                        // 000 ms ahead gives 60 000.
                        setCountDown(
                            CommonConfig.AccountManager.getInstance().skuModel?.expireTime!!.minus(
                                System.currentTimeMillis()
                            )
                        )
                    }, 300)
                }

                // Every tap is logged as a recharge click first, and only then routed to an offer
                // popup or the coin store.
                singleClick {
                    val data = JSONObject()
                    try {
                        data.put(LogKeys.keyType, "BUTTON")
                        data.put(LogKeys.keyAction, "recharge")
                        data.put(LogKeys.keyRedirect, "REDIRECT")
                        data.put("page_url", PAGE)
                        data.put("page_url_parameter", "title=spin")
                        UiLogHandler.getInstance().reportClick(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // While the offer countdown runs, tapping opens an offer popup instead of the
                    // store; newSpecialBean picks the newer popup style.
                    if (binding?.rechargeCoin?.isCountingDown() == true && CommonConfig.AccountManager.getInstance().skuModel != null) {
                        //使用新样式的
                        if (CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean != null)
                        {
                            buyCountDownPopPopTwo = ViewUtils.createBuyCountDownPopNewTwo(
                                activity!!,
                                CommonConfig.AccountManager.getInstance().skuModel!!,
                                PAGE,
                                "-1",
                                BuyCountdownCallbackOne()
                            )
                            buyCountDownPopPopTwo?.showAtLocation(binding?.rechargeCoin!!, Gravity.CENTER, 0, 0)
                        } else {
                            buyCountDownPopPop = ViewUtils.createBuyCountdownPopup(
                                activity!!,
                                CommonConfig.AccountManager.getInstance().skuModel!!,
                                PAGE,
                                "-1",
                                BuyCountdownCallbackTwo()
                            ) { }
                            buyCountDownPopPop?.showAtLocation(
                                binding?.rechargeCoin!!,
                                Gravity.CENTER,
                                0,
                                0
                            )
                        }
                    } else if (this@SpinFragmentNew.context != null) {
                        SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
                        SensorLogReporter.setFirstPageName(UserSession.firstPage)
                        this@SpinFragmentNew.startActivity(
                            Intent(this@SpinFragmentNew.context, AddActivity::class.java)
                        )
                    }
                }
            }

            callBtn?.singleClick {
                // The call always goes to girl1, so nothing happens until a spin has set her.
                girl1?.run {
                    binding?.freeIcon?.visibility = View.GONE
                    toVideoCall(this)
                    val data = JSONObject()
                    try {
                        data.put(LogKeys.keyAction, ActionNames.callClick())
                        data.put(LogKeys.keyPageUrl, PAGE_URL)
                        // When authorId is missing, udid is logged in its place under the author
                        // id key.
                        if (authorId.isNullOrEmpty()) {
                            data.put(LogKeys.keyAuthorId, udid ?: "")
                        } else {
                            data.put(LogKeys.keyAuthorId, authorId ?: "")
                        }
                        data.put(LogKeys.keyLocale, locale)
                        UiLogHandler.getInstance().reportEvent(
                            SensorsLogSender.Events.CLICK,
                            data
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            spinBtn?.singleClick {
                // Taps are ignored while the limit is used up and a next pick time is set. For
                // example, 3 picked of 3 with nextPickTime above zero returns here, and the
                // countdown text explains the wait.
                if ((girlPickData?.pickedCount ?: 0) >= (girlPickData?.maxPickCount ?: 0)
                    && (girlPickData?.nextPickTime ?: 0L) > 0
                ) {
                    //spin again countdown
                    return@singleClick
                }
                // The spin runs only after the user accepts the confirmation popup; the popup is
                // skipped if the activity is finishing or destroyed.
                activity?.run {
                    if (isDestroyed || isFinishing) return@run
                    val title = getString(ConfigR.string.reminder_str)
                    val msg = getString(ConfigR.string.spin_statr_again_tip)
                    val positive = getString(ConfigR.string.spin_start_again_ok)
                    val negative = getString(ConfigR.string.spin_start_again_cancel)
                    HintPopup.show(
                        PopuWindowsHint.createConfirmPopu(
                            this,
                            title,
                            msg,
                            positive,
                            negative,
                            {
                                presenter.spin()
                            },
                            true
                        ), window.decorView, this, "SpinFragmentNew spinBtn"
                    )
                }

                // The click is logged whenever the guard above passes, whether or not the user
                // then confirms.
                val data = JSONObject()
                try {
                    data.put(LogKeys.keyAction, ActionNames.spinClick())
                    data.put(LogKeys.keyPageUrl, PAGE_URL)
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.CLICK, data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Each reel gets its own layout manager on the slow speed; the scroll listeners below
            // hold references to these instances to turn scrolling off.
            val scroll1LayoutManager: ScrollSpeedLinearLayoutManger =
                ScrollSpeedLinearLayoutManger(this@SpinFragmentNew.context)

            scroll1LayoutManager.setSpeedSlow()

            val scroll2LayoutManager: ScrollSpeedLinearLayoutManger =
                ScrollSpeedLinearLayoutManger(this@SpinFragmentNew.context)

            scroll2LayoutManager.setSpeedSlow()

            val scroll3LayoutManager: ScrollSpeedLinearLayoutManger =
                ScrollSpeedLinearLayoutManger(this@SpinFragmentNew.context)

            scroll3LayoutManager.setSpeedSlow()

            scroll1!!.layoutManager = scroll1LayoutManager

            scroll2!!.layoutManager = scroll2LayoutManager

            scroll3!!.layoutManager = scroll3LayoutManager

            // Each time reel 1 comes to rest it is nudged again toward play1Adds - 2. Once
            // removeToPos reports no further move, scrolling on that manager is turned off until
            // the next startScroll.
            scrollListener1 = object : OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!removeToPos(recyclerView, play1Adds - 2)) {
                            scroll1LayoutManager.setCanScroll(false)
                        }
                    }
                }
            }

            // Reel 2 settles the same way against play2Adds - 2.
            scrollListener2 = object : OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!removeToPos(recyclerView, play2Adds - 2)) {
                            scroll2LayoutManager.setCanScroll(false)
                        }
                    }
                }
            }
            // Reel 3 settling ends the spin: it reloads the pick limits, shows the profiles and
            // buttons, and re-enables spinning. It does not wait for reels 1 and 2 to stop.
            scrollListener3 = object : OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!removeToPos(recyclerView, play3Adds - 2)) {
                            scroll3LayoutManager.setCanScroll(false)
                            presenter.loadGirlPickData()
                            //动画停止
                            showUserInfo()
                            showButton()
                            spinBtn?.isEnabled = true
                            DebugLogger.debug("updateImage", "IDLE")
                        }
                    }
                }
            }

            scroll1?.addOnScrollListener(scrollListener1!!)
            scroll2?.addOnScrollListener(scrollListener2!!)
            scroll3?.addOnScrollListener(scrollListener3!!)
            // removeToPos subtracts the same 7.5 dp when it checks alignment, so changing one
            // value without the other moves where reels stop.
            scroll1?.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(App.getInstance(), 7.5f)
                )
            )
            scroll2?.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(App.getInstance(), 7.5f)
                )
            )
            scroll3?.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(App.getInstance(), 7.5f)
                )
            )

            // Reel lists are built only after the RecyclerViews are found and have layout
            // managers.
            preparePlayerData()
        }

    }

    /**
     * 上报作者头像点击事件
     *
     * @param girl 对象
     */
    private fun logAuthorClick(girl: Girl?) {
        // Avatar-tap report for the spin page, with the author id as a string field.
        val data = JSONObject()
        try {
            data.put(LogKeys.keyType, "AVATOR")
            data.put(LogKeys.keyRedirect, "REDIRECT")
            data.put("page_url", "Spin")
            data.put("author_id_str", girl?.authorId)
            UiLogHandler.getInstance().reportClick(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报message按钮点击事件
     *
     * @param girl 参数对象
     */
    private fun logMessage(girl: Girl?) {
        // Message-button report for an author card on the spin page.
        val data = JSONObject()
        try {
            data.put(LogKeys.keyType, "message")
            data.put(LogKeys.keyAction, "BUTTON")
            data.put(LogKeys.keyRedirect, "REDIRECT")
            data.put("page_url", "Spin")
            data.put("card_type", "author_card")
            data.put("author_id_str", girl?.authorId)
            UiLogHandler.getInstance().reportClick(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the author detail page. When authorId is blank, udid is passed as the author id, and a
     * blank type is sent as "mock". The avatar sent is the first entry of avatarList.
     */
    private fun navigateToAuthor(t: Girl) {
        val bundle = Bundle()
        var data = t
        bundle.putSerializable(AuthorFragment.getDataKey(), data)
        if (data.authorId.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorIdKey(), data.udid)
        } else {
            bundle.putString(AuthorFragment.getAuthorIdKey(), data.authorId)
        }
        bundle.putString(AuthorFragment.getAuthorUdidKey(), data.udid)
        bundle.putString(
            AuthorFragment.getDataFrom(),
            AuthorFragment.getFromSpin()
        )
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), data.avatarList?.get(0)?.url)
        if (data.type.isNullOrBlank()) {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), "mock")
        } else {
            bundle.putString(AuthorFragment.getAuthorTypeKey(), data.type)
        }
        bundle.putString(AuthorFragment.getSourceChannelKey(), PageKeys.getFreecallLottery())
        // The log page chain is moved along before the activity starts, so the next page's events
        // carry this page as their source.
        SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
        SensorLogReporter.setFirstPageName(UserSession.getSecondPage())
        SensorLogReporter.setPreviousPageAlt(UserSession.getSourcePage())
        SensorLogReporter.setPreviousPageDefault(UserSession.getSourcePage())
        SensorLogReporter.setTriggerPageDefault(UserSession.getSecondPage())
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }


    /**
     * Aligns a reel on a position and returns true while more scrolling is still needed. If the
     * target is above the first visible row, it smooth-scrolls toward it. If the target is
     * visible, it scrolls by the target row's top less 7.5 dp. For example, first visible 25, last
     * visible 29 and target 28 give offset 3; a top of 0 after the spacing means aligned, so it
     * returns false. A target beyond the last visible row also returns false, which stops the
     * reel.
     */
    private fun removeToPos(recyclerView: RecyclerView, position: Int): Boolean {
        val firstItem: Int =
            recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastItem: Int = recyclerView.getChildLayoutPosition(
            recyclerView.getChildAt(recyclerView.childCount - 1)
        )
        if (position < firstItem) {
            //第一种可能:跳转位置在第一个可见位置之前
            recyclerView.smoothScrollToPosition(position)
            return true
        } else if (position <= lastItem) {
            //第二种可能:跳转位置在第一个可见位置之后
            val movePosition = position - firstItem
            // Guards getChildAt against an offset outside the attached children.
            if (movePosition in 0 until recyclerView.childCount) {
                val top: Int = recyclerView.getChildAt(movePosition)
                    .top - AutoSizeUtils.dp2px(App.getInstance(), 7.5f)
                if (top == 0) {
                    return false
                }
                recyclerView.smoothScrollBy(0, top)
                return true
            }
        }
        //第三种可能:跳转位置在最后可见项之后
        return false
    }

    /**
     * Connect icons are hidden before every spin. Nothing starts until preparePlayerData has built
     * the reels.
     */
    private fun setAndStartScroll() {
        player1ConnectIcon?.visibility = View.GONE
        player2ConnectIcon?.visibility = View.GONE
        player3ConnectIcon?.visibility = View.GONE
        if (data != null) {
            // Spinning stays off until reel 3's listener enables it again.
            spinBtn?.isEnabled = false
            setGirls()
            // A failure while starting the scroll is only logged; the spin button then stays
            // disabled until pick data re-enables it.
            try {
                startScroll()
            } catch (e: Exception) {
                DebugLogger.errorWithThrowable("error", "spin", e)
            }
        }
    }

    /**
     * The free-call badge shows only while freeExpireTime is above zero.
     */
    private fun showButton() {
        spinBtn?.visibility = View.VISIBLE
        callBtn?.visibility = View.VISIBLE
        if ((girlPickData?.freeExpireTime ?: 0L) > 0) {
            binding?.freeIcon?.visibility = View.VISIBLE
        } else {
            binding?.freeIcon?.visibility = View.GONE
        }
    }

    private fun showMsg(msg: String) {
        NotificationHelper.showMessage(msg)
    }

    /**
     * Shows a non-dismissable out-of-coins popup: "ok" closes it, and the other button opens the
     * coin store and closes it. It is anchored on the title image.
     */
    private fun showNoCoinPopu() {
        val popup = EasyPopup.create()
            .setContentView(context, R.layout.popu_show_no_spin_coin)
            .setFocusAndOutsideEnable(false)
            .apply()
        popup?.run {
            val close = findViewById<View>(R.id.ok)
            close?.singleClick {
                dismiss()
            }
        }

        popup?.run {
            val buy = findViewById<View>(R.id.btn_chat)
            buy?.singleClick {
                toAddCoin()
                dismiss()
            }
        }

        popup?.showAtLocation(binding?.titlePic!!, Gravity.CENTER, 0, 0)
    }

    private fun showQuestion() {
        binding?.player1QuestionMask?.visibility = View.VISIBLE
        binding?.player2QuestionMask?.visibility = View.VISIBLE
        binding?.player3QuestionMask?.visibility = View.VISIBLE
    }

    /**
     * Names become visible again, but the star buttons stay hidden.
     */
    private fun showUserInfo() {
        binding?.user1Info?.visibility = View.VISIBLE
        binding?.star1?.visibility = View.GONE

        binding?.user2Info?.visibility = View.VISIBLE
        binding?.star2?.visibility = View.GONE

        binding?.user3Info?.visibility = View.VISIBLE
        binding?.star3?.visibility = View.GONE
    }

    /**
     * Scrolling must be turned back on first, because each listener turned it off when its reel
     * last stopped.
     */
    private fun startScroll() {
        (scroll1!!.layoutManager as ScrollSpeedLinearLayoutManger)
            .setCanScroll(true)
        (scroll2!!.layoutManager as ScrollSpeedLinearLayoutManger)
            .setCanScroll(true)
        (scroll3!!.layoutManager as ScrollSpeedLinearLayoutManger)
            .setCanScroll(true)
        hideQuestion()
        hideUserInfo()
        hideThumb()
        hideButton()
        // Each reel is five entries long, so one spin adds 5 × 5 + 5 = 30. The first spin aims at
        // 30 and the second at 60, and each listener settles its reel at two rows before that
        // target.
        play1Adds += circleNum * data!![0]!!.size + data!![0]!!.size
        play2Adds += circleNum * data!![1]!!.size + data!![1]!!.size
        play3Adds += circleNum * data!![2]!!.size + data!![2]!!.size
        // The adapters receive the new targets before any scroll starts toward those positions.
        autoScrollAdapter1?.notify(play1Adds)
        autoScrollAdapter2?.notify(play2Adds)
        autoScrollAdapter3?.notify(play3Adds)
        scroll1?.smoothScrollToPosition(play1Adds)
        // Reels 2 and 3 start 200 ms and 400 ms after reel 1, so they begin one after another.
        scroll2?.postDelayed({ scroll2?.smoothScrollToPosition(play2Adds) }, 200)
        scroll3?.postDelayed({ scroll3?.smoothScrollToPosition(play3Adds) }, 400)
    }

    private fun toAddCoin() {
        SensorLogReporter.setSecondPageName(UserSession.getSourcePage())
        SensorLogReporter.setFirstPageName(UserSession.firstPage)
        startActivity(Intent(context, AddActivity::class.java))
    }

    private fun toChat(item: Girl) {
        navigateToAuthor(item)
    }

    /**
     * The log page chain moves along one step before the call: second takes the old first,
     * previous takes the old trigger, and trigger becomes the current trigger page.
     */
    private fun toVideoCall(item: Girl) {
        SensorLogReporter.setSecondPageName(SensorLogReporter.getFirstPageName())
        SensorLogReporter.setFirstPageName(UserSession.getTriggerPage())

        SensorLogReporter.setPreviousPageAlt(SensorLogReporter.getPreviousPageDefault())
        SensorLogReporter.setPreviousPageDefault(SensorLogReporter.getTriggerPageDefault())
        SensorLogReporter.setTriggerPageDefault(UserSession.getTriggerPage())

        val intent = Intent(AppManager.getCurrentActivity(), PlayVideoNewActivity::class.java)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_DATA, item)
        // A video index of -1 is passed, with the gender fixed to "female" and this lottery as the
        // source channel.
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_VIDEO, -1)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_ID, item.authorId)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_UDID, item.udid)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_TYPE, item.type)
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.ARG_PARAM_AUTHOR_SOURCE_CHANNEL, PageKeys.getFreecallLottery())
        startActivity(intent)
    }

    override fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SpinPresenterImpl(RepositoryProvider.getInstance(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSpinNewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Stops the recharge button countdown when the fragment itself is destroyed.
     */
    override fun onDestroy() {
        binding?.rechargeCoin?.stopCountDown()
        super.onDestroy()
    }

    /**
     * Listeners and timers are removed with the view, so no countdown or scroll callback reaches
     * views that are gone. The listener references are non-null here because initView always sets
     * them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (scroll1 != null) scroll1!!.removeOnScrollListener(scrollListener1!!)
        if (scroll2 != null) scroll2!!.removeOnScrollListener(scrollListener2!!)
        if (scroll3 != null) scroll3!!.removeOnScrollListener(scrollListener3!!)
        if (freeCountDownTimer != null) {
            freeCountDownTimer!!.cancel()
            freeCountDownTimer = null
        }
        if (startAgainCountDownTimer != null) {
            startAgainCountDownTimer!!.cancel()
            startAgainCountDownTimer = null
        }
    }

    /**
     * The first spin starts by itself the first time the fragment becomes visible.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        presenter.spin()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
    }

    /**
     * Logs a page-show event on every resume, not only the first.
     */
    override fun onResume() {
        super.onResume()
        val data = JSONObject()
        try {
            data.put(LogKeys.keyPageUrl, PAGE_URL)
            UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.PAGE_SHOW, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            // Top padding equal to the status bar height keeps the content below it.
            rootView?.setPadding(0, StatusBarHelper.getStatusBarHeight(activity), 0, 0)
        }
        initView(view)
        // The question masks stay on screen until the first spin replaces them; user info is
        // hidden until a reel-3 stop shows it.
        showQuestion()
        hideUserInfo()
    }

    /**
     * 准备工作
     */
    fun preparePlayerData() {
        // Each reel holds four drawable ids followed by -1. startScroll multiplies by this size,
        // so changing the number of entries changes how far every spin travels.
        var data = ArrayList<ArrayList<Int>>()
        var arrayList1: ArrayList<Int> = ArrayList(0)
        var arrayList2: ArrayList<Int> = ArrayList(0)
        var arrayList3: ArrayList<Int> = ArrayList(0)
        arrayList1.add(ConfigR.drawable.show0)
        arrayList1.add(ConfigR.drawable.show1)
        arrayList1.add(ConfigR.drawable.show2)
        arrayList1.add(ConfigR.drawable.show3)
        arrayList1.add(-1)
        arrayList2.add(ConfigR.drawable.show4)
        arrayList2.add(ConfigR.drawable.show5)
        arrayList2.add(ConfigR.drawable.show6)
        arrayList2.add(ConfigR.drawable.show7)
        arrayList2.add(-1)
        arrayList3.add(ConfigR.drawable.show8)
        arrayList3.add(ConfigR.drawable.show9)
        arrayList3.add(ConfigR.drawable.show10)
        arrayList3.add(ConfigR.drawable.show11)
        arrayList3.add(-1)
        data.add(arrayList1)
        data.add(arrayList2)
        data.add(arrayList3)
        this.data = data
        autoScrollAdapter1 = ScrollSpeedAdapter(this.data!![0])
        autoScrollAdapter2 = ScrollSpeedAdapter(this.data!![1])
        autoScrollAdapter3 = ScrollSpeedAdapter(this.data!![2])
        scroll1!!.adapter = autoScrollAdapter1
        scroll2!!.adapter = autoScrollAdapter2
        scroll3!!.adapter = autoScrollAdapter3
    }

    /**
     * Passes each slot's first avatar URL, or an empty string, to its reel adapter, then reports a
     * card show for each of the three slots.
     */
    fun setGirls() {
        autoScrollAdapter1?.setImageUrl(
            girl1?.avatarList?.get(0)?.url ?: ""
        )
        autoScrollAdapter2?.setImageUrl(
            girl2?.avatarList?.get(0)?.url ?: ""
        )
        autoScrollAdapter3?.setImageUrl(
            (if (girl3?.avatarList?.get(0)?.url != null) girl3?.avatarList?.get(0)?.url else "")!!
        )
        val data = JSONObject()
        try {
            data.put("page_url", "Spin")
            data.put("author_id_str", girl1?.authorId)
            data.put("card_type", "author_card")
            UiLogHandler.getInstance().reportCardShow(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val data2 = JSONObject()
        try {
            data2.put("page_url", "Spin")
            data2.put("author_id_str", girl2?.authorId)
            data2.put("card_type", "author_card")
            UiLogHandler.getInstance().reportCardShow(data2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val data3 = JSONObject()
        try {
            data3.put("page_url", "Spin")
            data3.put("author_id_str", girl3?.authorId)
            data3.put("card_type", "author_card")
            UiLogHandler.getInstance().reportCardShow(data3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog is created once and reused; context must be attached when this is called.
     */
    override fun showLoadDialog() {
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(context!!, "", true)
        }
        loadingDialog?.show()
    }

    /**
     * The event string is ignored. After 300 ms the countdown is read again from the current SKU
     * model, and nothing happens if that model is null.
     */
    @Subscribe(tags = [Tag("NEW_EXPIRE_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateCountDown(expireTime: String) {
        binding?.rechargeCoin?.run {
            MainThreadHelper.postDelayed(Runnable {
                if (CommonConfig.AccountManager.getInstance().skuModel != null) {
                    if (CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean != null)
                        setNewExtraCoins("""${CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean!!.baseCoins!! + CommonConfig.AccountManager.getInstance().skuModel!!.newSpecialBean!!.extraCoins!!}""")
                    setCountDown(CommonConfig.AccountManager.getInstance().skuModel!!.expireTime!!.minus(System.currentTimeMillis()))
                }
            }, 300)
        }
    }

    /**
     * The label shows picked and maximum counts, for example 2 and 3.
     */
    override fun updateGirlPickData(girlPickData: GirlPickData) {
        this.girlPickData = girlPickData
        context?.run {
            spinBtnLabel?.text = getString(
                ConfigR.string.start_again,
                girlPickData?.pickedCount ?: 0,
                girlPickData?.maxPickCount ?: 0
            )
            // When the limit is used up and a next pick time exists, the spin button is shown but
            // disabled and a countdown starts. A nextPickTime 3 600 000 ms ahead starts a one-hour
            // timer; any old timer is cancelled first, so only one runs.
            if ((girlPickData?.pickedCount ?: 0) >= (girlPickData?.maxPickCount ?: 0) &&
                (girlPickData?.nextPickTime ?: 0L) > 0
            ) {
                showButton()
                spinBtn?.isEnabled = false
                spinBtnCountdown?.visibility = View.VISIBLE
                val countDown: Long = girlPickData?.nextPickTime?.minus(System.currentTimeMillis()) ?: 0L
                startAgainCountDownTimer?.run {
                    cancel()
                }
                startAgainCountDownTimer = SpinCountdownTimer(
                    countDown,
                    this@SpinFragmentNew
                )
                startAgainCountDownTimer?.start()
            } else {
                spinBtnCountdown?.visibility = View.GONE
                startAgainCountDownTimer?.run {
                    cancel()
                    startAgainCountDownTimer = null
                }
                spinBtn?.isEnabled = true
            }
            // The free-call timer runs from freeExpireTime minus now. When there is no free time,
            // the call button gets its plain text and any running timer is cancelled.
            var freeCountDown = girlPickData?.freeExpireTime ?: 0L
            if (freeCountDown > 0) {
                freeCountDown = (girlPickData?.freeExpireTime ?: 0L) - System.currentTimeMillis()
                freeCountDownTimer?.run {
                    cancel()
                }
                freeCountDownTimer = CallCountdownTimer(freeCountDown, this@SpinFragmentNew)
                freeCountDownTimer?.start()
            } else {
                freeCountDownTimer?.run {
                    cancel()
                    freeCountDownTimer = null
                }
                callBtn?.text = getString(ConfigR.string.call_her_without_countdown)
            }
        }
    }

    override fun loadGirlPickDataFail() {
    }

    override fun showError() {
    }

    /**
     * Subscribed to the UPDATE_TASK tag; the body does nothing.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateTimes(ignore: String) {
    }

    /**
     * 图片下载成功，开始转盘动画
     *
     * @param data
     */
    override fun updateImages(data: ArrayList<Girl>?) {
        DebugLogger.debug("updateImage", "11")
        // Each of the three slots is filled from the first entry, and each avatar is preloaded
        // into the video cache. With a null or empty list the previous girls are kept, and the
        // reels still spin.
        if (data != null && data.size >= 1) {
            girl1 = data[0]
            VideoCacheManager.preload(girl1?.avatarList?.get(0)?.url ?: "")
            girl2 = data[0]
            VideoCacheManager.preload(girl2?.avatarList?.get(0)?.url ?: "")
            girl3 = data[0]
            VideoCacheManager.preload(girl3?.avatarList?.get(0)?.url ?: "")
        }
        // 图片加载成功后滚动到准备好的位置(3)
        setAndStartScroll()
    }


    /**
     * After a special offer is bought, the recharge countdown stops and both offer popups are
     * released.
     */
    @Subscribe(tags = [Tag("HAS_BUY_SPECIAL")], thread = EventThread.MAIN_THREAD)
    fun updateSpecial(ignore: String) {
        binding?.rechargeCoin?.run {
            stopCountDown()
            buyCountDownPopPop?.let {
                if (it != null) {
                    it.release()
                }
            }

            buyCountDownPopPopTwo?.let {
                if (it != null) {
                    it.releaseResources()
                }
            }
        }
    }

    /**
     * 显示用户信息
     *
     * @param data
     */
    override fun updateUserInfo(data: ArrayList<Girl>?) {
        // An empty or null list leaves the names and handlers from the previous spin in place.
        if (data == null || data.isEmpty()) {
            return
        }
        // All three slots show the first profile: stars open its author page and log a message
        // tap, and name blocks open it and log an avatar tap.
        val girl = data[0]
        binding?.player1Name?.text = girl.nickname
        binding?.player2Name?.text = girl.nickname
        binding?.player3Name?.text = girl.nickname
        binding?.star1?.singleClick {
            toChat(girl)
            logMessage(girl)
        }
        binding?.star2?.singleClick {
            toChat(girl)
            logMessage(girl)
        }
        binding?.star3?.singleClick {
            toChat(girl)
            logMessage(girl)
        }
        binding?.user1Info?.singleClick {
            navigateToAuthor(girl)
            logAuthorClick(girl)
        }
        binding?.user2Info?.singleClick {
            navigateToAuthor(girl)
            logAuthorClick(girl)
        }
        binding?.user3Info?.singleClick {
            navigateToAuthor(girl)
            logAuthorClick(girl)
        }
    }

    private fun initScrollView(data: ArrayList<ArrayList<Girl>>) {}

    private fun hideThumb() {

    }


    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment SpinFragmentNew.
         */
        @JvmStatic
        fun newInstance(): SpinFragmentNew {
            // The arguments bundle is set but empty.
            return SpinFragmentNew().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    init {
        // Sets the inherited page key used in the recharge click log and when offer popups are
        // built.
        PAGE = "spin"
    }
}

private class BuyCountdownCallbackOne : BillingRepository.BuyCallBack {

}

private class BuyCountdownCallbackTwo : BillingRepository.BuyCallBack {

}
