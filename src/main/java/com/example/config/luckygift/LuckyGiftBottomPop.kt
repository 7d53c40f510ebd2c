/*
 * Shows a bottom popup where the user picks one of three lamp tiers (gold, silver, copper), pays
 * coins for one of several draw counts and gets the resulting gifts. initViews binds the views,
 * wires the handlers and starts two requests: the gift list sets up each tier's bet options and
 * the win feed, and the rules request fills each tier's gift preview. A play tap goes through
 * playLuckyGift (balance check, optional confirmation) to sendPlayRequest, which runs the lamp
 * animation and the draw request side by side. The animFinished and animPlayResult flags let
 * whichever of the two finishes second open the result dialog, and closing that dialog plays the
 * coin-gain animation. Between window creation and dismissal the popup is registered on RxBus, so
 * coin refreshes and new win notices reach it only during that span.
 */
package com.example.config.luckygift

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiProvider
import app.analytics.UserSession
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.config.AnimFileManager
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.ViewUtils
import com.example.config.AppContextHolder
import com.example.config.singleClick
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.luckygift.adapter.LuckyGiftRecordAdapter
import com.example.config.luckygift.adapter.LuckyGiftShowAdapter
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.luckygift.dialog.LuckyGiftCustomDialog
import com.example.config.luckygift.dialog.LuckyGiftPayDialog
import com.example.config.luckygift.dialog.LuckyGiftReceiveDialog
import com.example.config.model.LuckyGiftList
import com.example.config.model.LuckyGiftPlay
import com.example.config.model.LuckyGiftRuleModel
import com.example.config.model.gift.GiftModel
import com.zyyoona7.popup.BasePopup
import com.example.config.view.BuyEasyPopupNew
import com.example.config.view.ColorTextSpan
import com.example.config.view.RoundImageView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.opensource.svgaplayer.SVGAImageView
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.util.ScaleType
import data.callback.VideoEventListener
import com.tencent.qgame.animplayer.AnimConfig
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import live.room.spans.LiveMessageSpans
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import app.constants.AnimTypeKeys
import app.constants.ArrowKeyCodes
import app.constants.LuckyRankKeys

/**
 * mContext supplies resources, the fragment manager for every child dialog and the target for the
 * background download. previousPage is forwarded to each analytics call as the page the popup was
 * opened from.
 */
class LuckyGiftBottomPop(
    private var mContext: FragmentActivity,
    private var girlUdid: String,
    private var previousPage: String
) : BasePopup<LuckyGiftBottomPop>() {
    /**
     * The view fields are null until initViews binds them, so every access goes through a safe
     * call. Several have public getters with private setters, so only this class assigns them.
     */
    var bgImage: RoundImageView? = null
        private set
    private var topImage: ImageView? = null
    private var rankBtn: ImageView? = null
    private var ruleBtn: ImageView? = null
    var goldTab: TextView? = null
        private set
    var silverTab: TextView? = null
        private set
    var copperTab: TextView? = null
        private set
    var lampImage: ImageView? = null
        private set
    var lampAnimView: AnimView? = null
        private set
    private var giftsShowRv: RecyclerView? = null
    private var moreBtn: ImageView? = null
    private var personalBtn: ImageView? = null
    private var recordLayout: ConstraintLayout? = null
    private var recordTv: TextView? = null
    private var recordMoreBtn: ImageView? = null
    private var recordRv: RecyclerView? = null
    private var playCount1Layout: ConstraintLayout? = null
    private var playCount1Coins: TextView? = null
    private var playCount1Tv: TextView? = null
    private var playCount10Layout: ConstraintLayout? = null
    private var playCount10Coins: TextView? = null
    private var playCount10Tv: TextView? = null
    private var playCount66Layout: ConstraintLayout? = null
    private var playCount66Coins: TextView? = null
    private var playCount66Tv: TextView? = null
    private var playCustomLayout: ConstraintLayout? = null
    var playCustomCoins: TextView? = null
        private set
    var playCustomTv: TextView? = null
        private set
    private var coinsLayout: LinearLayout? = null
    private var myCoinsTv: TextView? = null
    private var rechargeTv: TextView? = null
    private var skipAnimLayout: LinearLayout? = null
    private var btnIsSkip: CheckBox? = null
    private var coinImage: ImageView? = null
    /**
     * Plays the coin-gain SVGA next to the balance. The callback registered in initViews hides it
     * again through hideAnim when playback finishes.
     */
    var coinSvgaIv: SVGAImageView? = null
        private set
    private var addCoinTv: TextView? = null
    private var giftShowAdapter: LuckyGiftShowAdapter? = null
    /**
     * Backs the horizontal preview adapter. It is cleared and refilled in place by
     * refreshGiftList, so the adapter keeps the same list instance.
     */
    private val giftShowList = arrayListOf<GiftModel>()
    private var recordAdapter: LuckyGiftRecordAdapter? = null
    /**
     * Backs the win-feed adapter, newest notice first: loadLocalGiftList replaces it and
     * updateRecord inserts at index 0.
     */
    private val recordList = arrayListOf<LuckyGiftList.LuckyNotice>()
    /**
     * The latest draw response. Only showReceiveResult reads it, after both the animation and the
     * request have finished.
     */
    private var luckyPlay: LuckyGiftPlay? = null
    /**
     * True means the next tap on the record header expands the feed; each tap flips it.
     */
    private var isOpenMore = true
    /**
     * Key of the selected tier, one of the three AnimTypeKeys lamp values. It picks the per-tier
     * state in every branch and is also the stem of the animation file name.
     */
    var currentType: String = ""
        private set
    /**
     * Per-tier preview mode, toggled by the more button: true shows only the first gift of that
     * tier, false shows all of them.
     */
    private var goldSingleGift = false
    private var silverSingleGift = false
    private var copperSingleGift = false
    /**
     * Handshake between the lamp animation and the draw request. Each side sets its own flag, and
     * the one that finishes second triggers showReceiveResult, which clears both flags.
     */
    private var animFinished = false
    private var animPlayResult = false
    /**
     * Defaults, replaced by loadGiftCoins when the gift catalog has a gift named after the tier.
     * currentPrice follows the selected tab and multiplies every bet option.
     */
    private var currentPrice = 500
    private var goldPrice = 500
    private var silverPrice = 200
    private var copperPrice = 50
    private var giftListModel: LuckyGiftList? = null
    /**
     * Bet configuration per tier, picked out of the gift list response. currentPrayItem points at
     * the one for the selected tier.
     */
    private var goldPrayItem: LuckyGiftList.PrayItem? = null
    private var silverPrayItem: LuckyGiftList.PrayItem? = null
    private var copperPrayItem: LuckyGiftList.PrayItem? = null
    private var currentPrayItem: LuckyGiftList.PrayItem? = null
    private var buyPop: BuyEasyPopupNew? = null
    /**
     * Once a tier's flag is true, the custom button plays that tier's stored count and cost right
     * away instead of opening the count dialog again.
     */
    var goldCustomYes = false
    var silverCustomYes = false
    var copperCustomYes = false
    /**
     * Count and total cost last confirmed in the custom dialog, kept separately for each tier.
     */
    private var customGoldCount = 0
    private var customGoldDiamond = 0
    private var customSilverCount = 0
    private var customSilverDiamond = 0
    private var customCopperCount = 0
    private var customCopperDiamond = 0
    /**
     * Coin balance captured just before a draw request. addCoinsAnim shows the difference against
     * the current balance as the gain.
     */
    private var lastDiamond = 0
    private var isSkipAnim = false
    /**
     * Analytics codes: openStr plus a bet option, such as "open_10", for the fixed buttons, and
     * customStr for the custom button.
     */
    private val openStr = "open_"
    private val customStr = "customize"
    /**
     * When false, playLuckyGift opens a confirmation dialog before paying. The dialog writes the
     * user's choice back here.
     */
    private var payInstantly = true
    /**
     * Set once the coin SVGA has been decoded and loaded into coinSvgaIv, so later gains replay it
     * without parsing the asset again.
     */
    var addCoinAnim = false

    private var unUsedVar19 = ""
    private var unUsedVar20 = ""
    private var unUsedVar21 = ""
    /**
     * Analytics page names saved while the buy popup is open and put back when it is dismissed. An
     * empty value means nothing is pending.
     */
    var pendingGiftId: String = ""
    var pendingPageId: String = ""
    /**
     * Preview gifts per tier, filled from the rules response. They stay empty until getRule
     * succeeds.
     */
    private val goldGiftList = ArrayList<GiftModel>()
    private val silverGiftList = ArrayList<GiftModel>()
    private val copperGiftList = ArrayList<GiftModel>()

    /**
     * Gold is the starting tier before any view exists. loadLocalGiftList may later switch to a
     * tier the server marks as default.
     */
    init {
        setContext(mContext)
        currentType = AnimTypeKeys.getGoldLamp()
    }

    /**
     * Sets a full-width content view 475dp tall, and starts the animation download here so the
     * files have the longest possible lead before the first draw.
     */
    override fun initAttributes() {
        setContentView(
            R.layout.dialog_lucky_gift,
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dpToPx(475f)
        )
        setFocusAndOutsideEnable(true).setBackgroundDimEnable(false)
        loadAnimFiles()
    }

    override fun onPopupWindowCreated() {
        super.onPopupWindowCreated()
        val bus = RxBus.get()
        // Registration lasts from the popup's creation until it is dismissed, so the UPDATE_TASK
        // and LUCKY_NOTIFY subscribers get events only then.
        bus.register(this)
    }

    /**
     * Unregisters from RxBus so bus events stop reaching a closed popup, and stops and clears the
     * coin animation. Failures are caught and only printed, so dismissal always finishes.
     */
    override fun onPopupWindowDismiss() {
        super.onPopupWindowDismiss()
        try {
            val bus = RxBus.get()
            bus.unregister(this)
            coinSvgaIv?.stopAnimation(true)
            coinSvgaIv?.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Both show paths log the page view after the superclass has displayed the window.
     */
    override fun showAtAnchorView(anchor: View, verticalGravity: Int, horizontalGravity: Int, x: Int, y: Int) {
        super.showAtAnchorView(anchor, verticalGravity, horizontalGravity, x, y)
        logPageShow()
    }

    override fun showAtLocation(view: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(view, gravity, x, y)
        logPageShow()
    }

    /**
     * Binds every view, then wires the handlers. It also loads prices and the balance, and starts
     * the gift list and rules requests whose callbacks fill the tiers.
     */
    override fun initViews(view: View, pop: LuckyGiftBottomPop) {
        bgImage = findViewById(R.id.bg_iv)
        topImage = findViewById(R.id.top_iv)
        rankBtn = findViewById(R.id.rank_btn)
        ruleBtn = findViewById(R.id.rules_btn)
        goldTab = findViewById(R.id.tab_gold)
        silverTab = findViewById(R.id.tab_silver)
        copperTab = findViewById(R.id.tab_copper)
        lampImage = findViewById(R.id.lamp_iv)
        lampAnimView = findViewById(R.id.lamp_anim_view)
        giftsShowRv = findViewById(R.id.gifts_show_rv)
        moreBtn = findViewById(R.id.more_btn)
        personalBtn = findViewById(R.id.personal_btn)
        recordLayout = findViewById(R.id.record_layout)
        recordTv = findViewById(R.id.record_tv)
        recordMoreBtn = findViewById(R.id.record_more_btn)
        recordRv = findViewById(R.id.record_rv)
        playCount1Layout = findViewById(R.id.play_count_1)
        playCount1Coins = findViewById(R.id.play_count_coins_1)
        playCount1Tv = findViewById(R.id.play_count_label1)
        playCount10Layout = findViewById(R.id.play_count_10)
        playCount10Coins = findViewById(R.id.play_count_coins_10)
        playCount10Tv = findViewById(R.id.play_count_label2)
        playCount66Layout = findViewById(R.id.play_count_66)
        playCount66Coins = findViewById(R.id.play_count_coins_66)
        playCount66Tv = findViewById(R.id.play_count_label3)
        playCustomLayout = findViewById(R.id.play_count_custom)
        playCustomCoins = findViewById(R.id.play_count_coins_custom)
        playCustomTv = findViewById(R.id.play_count_label4)
        coinsLayout = findViewById(R.id.coins_layout)
        myCoinsTv = findViewById(R.id.my_coins_tv)
        rechargeTv = findViewById(R.id.recharge_tv)
        skipAnimLayout = findViewById(R.id.skip_anim_layout)
        btnIsSkip = findViewById(R.id.btn_is_skip)
        coinImage = findViewById(R.id.coin_iv)
        coinSvgaIv = findViewById(R.id.coin_svga_iv)
        addCoinTv = findViewById(R.id.add_coin_tv)
        // When the coin SVGA finishes, hideAnim swaps the static coin icon back in and removes the
        // "+N" label.
        val svgaLoader = coinSvgaIv
        if (svgaLoader != null) {
            svgaLoader.setCallback(object : SVGACallback {
                override fun onPause() {}
                override fun onStep(frame: Int, percentage: Double) {}
                override fun onRepeat() {}
                override fun onFinished() {
                    hideAnim()
                }
            })
        }
        // Prices must be loaded before any tab handler runs, because each handler copies its tier
        // price into currentPrice.
        loadGiftCoins()
        myCoinsTv?.text = "" + CommonConfig.getInstance().getCoins()
        // The lamp listener has to be in place before startLampAnimation can call startPlay.
        setRemoteLampAnim()
        // The background is loaded as a Bitmap into a custom target and set on the rounded image
        // view when ready.
        ImageLoader2.with(mContext)
            .asBitmap()
            .load(R.drawable.lucky_gift_bg)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bgImage?.setImageBitmap(resource)
                }
            })
        rechargeTv?.singleClick {
            showBuyPop()
        }
        coinsLayout?.singleClick {
            showBuyPop()
        }
        // Each tab sets currentType and currentPrice first, because refreshGiftList reads the type
        // and refreshPlayCountViews reads both. The tab handlers also run when loadLocalGiftList
        // simulates a tap.
        goldTab?.singleClick {
            currentType = AnimTypeKeys.getGoldLamp()
            currentPrice = goldPrice
            selectTabStyle(goldTab)
            resetTabStyle(silverTab)
            resetTabStyle(copperTab)
            lampImage?.setImageResource(R.drawable.lamp_gold)
            refreshGiftList()
            refreshPlayCountViews()
        }
        silverTab?.singleClick {
            currentType = AnimTypeKeys.getSilverLamp()
            currentPrice = silverPrice
            selectTabStyle(silverTab)
            resetTabStyle(goldTab)
            resetTabStyle(copperTab)
            lampImage?.setImageResource(R.drawable.lamp_silver)
            refreshGiftList()
            refreshPlayCountViews()
        }
        copperTab?.singleClick {
            currentType = AnimTypeKeys.getCopperLamp()
            currentPrice = copperPrice
            selectTabStyle(copperTab)
            resetTabStyle(silverTab)
            resetTabStyle(goldTab)
            lampImage?.setImageResource(R.drawable.lamp_copper)
            refreshGiftList()
            refreshPlayCountViews()
        }
        // The preview list scrolls horizontally and the win feed vertically. Both adapters wrap
        // the field lists, which are later changed in place.
        giftShowAdapter = LuckyGiftShowAdapter(giftShowList)
        giftsShowRv?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        giftsShowRv?.adapter = giftShowAdapter
        // Only this path passes true, so switching tabs keeps each tier's single/all preview mode.
        moreBtn?.setOnClickListener { _: View? ->
            refreshGiftList(true)
        }
        recordAdapter = LuckyGiftRecordAdapter(recordList)
        recordRv?.layoutManager = LinearLayoutManager(mContext)
        recordRv?.adapter = recordAdapter
        // The arrow turns from 0 to -90 degrees when the feed opens and back when it closes. The
        // feed starts hidden, matching isOpenMore being true.
        recordLayout?.singleClick {
            if (isOpenMore) {
                rotaionAnim(recordMoreBtn, 0.0f, -90.0f)
                recordRv?.visibility = View.VISIBLE
            } else {
                rotaionAnim(recordMoreBtn, -90.0f, 0.0f)
                recordRv?.visibility = View.GONE
            }
            isOpenMore = !isOpenMore
        }
        // Uses the first bet option. For example, with option 1 on gold at 500 it plays 1 draw for
        // 500 coins and logs "open_1". With no options or no tier item it plays nothing, but the
        // click is still logged with the default code.
        playCount1Layout?.singleClick {
            var prefix = openStr + "1"
            currentPrayItem?.let { item ->
                if (!item.betOptions.isNullOrEmpty()) {
                    prefix = openStr + item.betOptions[0].toString()
                    playLuckyGift(
                        item.giftId,
                        item.betOptions[0],
                        item.betOptions[0] * currentPrice,
                        openStr + item.betOptions[0].toString()
                    )
                }
            }
            logPlayClick(prefix, currentPrayItem)
        }
        // Needs at least two bet options. With options [1, 10, 66] on silver at 200, this button
        // plays 10 draws for 2000 coins.
        playCount10Layout?.singleClick {
            var prefix = openStr + "10"
            currentPrayItem?.let { item ->
                if (!item.betOptions.isNullOrEmpty() && item.betOptions.size > 1) {
                    prefix = openStr + item.betOptions[1].toString()
                    playLuckyGift(
                        item.giftId,
                        item.betOptions[1],
                        item.betOptions[1] * currentPrice,
                        openStr + item.betOptions[1].toString()
                    )
                }
            }
            logPlayClick(prefix, currentPrayItem)
        }
        // Needs at least three bet options. With the third option 66 on copper at 50, it plays 66
        // draws for 3300 coins.
        playCount66Layout?.singleClick {
            var prefix = openStr + "66"
            currentPrayItem?.let { item ->
                if (!item.betOptions.isNullOrEmpty() && item.betOptions.size > 2) {
                    prefix = openStr + item.betOptions[2].toString()
                    playLuckyGift(
                        item.giftId,
                        item.betOptions[2],
                        item.betOptions[2] * currentPrice,
                        openStr + item.betOptions[2].toString()
                    )
                }
            }
            logPlayClick(prefix, currentPrayItem)
        }
        // If the selected tier already has a confirmed custom count, it plays that count and
        // stored cost and returns. Otherwise it falls through to the count dialog for that tier's
        // unit price.
        playCustomLayout?.singleClick {
            var price = 0
            if (currentType == AnimTypeKeys.getGoldLamp()) {
                price = goldPrice
                if (goldCustomYes) {
                    currentPrayItem?.let { item ->
                        playLuckyGift(
                            item.giftId,
                            customGoldCount,
                            customGoldDiamond,
                            customStr
                        )
                    }
                    return@singleClick
                }
            } else if (currentType == AnimTypeKeys.getSilverLamp()) {
                price = silverPrice
                if (silverCustomYes) {
                    currentPrayItem?.let { item ->
                        playLuckyGift(
                            item.giftId,
                            customSilverCount,
                            customSilverDiamond,
                            customStr
                        )
                    }
                    return@singleClick
                }
            } else if (currentType == AnimTypeKeys.getCopperLamp()) {
                price = copperPrice
                if (copperCustomYes) {
                    currentPrayItem?.let { item ->
                        playLuckyGift(
                            item.giftId,
                            customCopperCount,
                            customCopperDiamond,
                            customStr
                        )
                    }
                    return@singleClick
                }
            }
            // The dialog receives the tier's unit price. Its confirm callback stores the count for
            // whichever tier is selected when the user confirms.
            val customCoinDialog = LuckyGiftCustomDialog.create(price)
            customCoinDialog.setListener(object : LuckyGiftCustomDialog.CustomCoinListener {
                override fun onCoinsConfirmed(count: Int) {
                    // For example, 7 draws on silver at 200 stores count 7 and cost 1400 and
                    // relabels the button "OPEN x7".
                    val coins = currentPrice * count
                    if (currentType == AnimTypeKeys.getGoldLamp()) {
                        goldCustomYes = true
                        customGoldCount = count
                        customGoldDiamond = coins
                    } else if (currentType == AnimTypeKeys.getSilverLamp()) {
                        silverCustomYes = true
                        customSilverCount = count
                        customSilverDiamond = coins
                    } else if (currentType == AnimTypeKeys.getCopperLamp()) {
                        copperCustomYes = true
                        customCopperCount = count
                        customCopperDiamond = coins
                    }
                    playCustomTv?.text = "OPEN x$count"
                    playCustomCoins?.text = coins.toString()
                }

                override fun onRecharge() {
                    showBuyPop()
                }
            })
            // Dialogs are shown only while the activity is alive, because a fragment transaction
            // on a finishing or destroyed activity cannot go through.
            if (!mContext.isFinishing && !mContext.isDestroyed) {
                customCoinDialog.show(
                    mContext.supportFragmentManager,
                    "LuckyGiftCustomDialog LuckyGiftBottomPop"
                )
            }
            // Reached only on the dialog path, because the direct custom play returns before this
            // line.
            logPlayClick(customStr, currentPrayItem)
        }
        // ruleModel is passed as it is, so it is still null if the rules request has not returned
        // yet.
        ruleBtn?.singleClick {
            val ruleDialog = LuckyGirlRankBottomSheetDialog.newInstance(
                LuckyRankKeys.getLuckyRule(),
                ruleModel
            )
            if (!mContext.isFinishing && !mContext.isDestroyed) {
                ruleDialog.show(mContext.supportFragmentManager, "LuckyRuleDialog")
            }
        }
        rankBtn?.singleClick {
            val rankDialog = LuckyGirlRankBottomSheetDialog.newInstance(
                LuckyRankKeys.getLuckyRank()
            )
            if (!mContext.isFinishing && !mContext.isDestroyed) {
                rankDialog.show(mContext.supportFragmentManager, "LuckyGirlRankDialog")
            }
        }
        // performClick toggles the checkbox and runs its own listener, and then isSkipAnim is read
        // again here. Tapping the row and tapping the box end in the same state.
        skipAnimLayout?.setOnClickListener { _: View? ->
            btnIsSkip?.performClick()
            isSkipAnim = btnIsSkip?.isChecked ?: false
        }
        btnIsSkip?.setOnClickListener { _: View? ->
            isSkipAnim = btnIsSkip?.isChecked ?: false
        }
        // The response picks each tier's bet item and then simulates a tab tap, which fills the
        // play buttons.
        loadLocalGiftList()
        personalBtn?.singleClick {
            val recordDialog = LuckyGirlRankBottomSheetDialog.newInstance(
                LuckyRankKeys.getWinningRecord()
            )
            if (!mContext.isFinishing && !mContext.isDestroyed) {
                recordDialog.show(mContext.supportFragmentManager, "LuckyGirlRankDialog")
            }
        }
        // Loads the rule data for the rules dialog and the per-tier preview lists.
        getRule()
    }

    private var ruleModel: LuckyGiftRuleModel? = null
    /**
     * The four subscribe lambdas are the next, error, complete and subscribe handlers. Only the
     * result is handled, so a failure leaves the previews empty and ruleModel null.
     */
    private fun getRule() {
        ApiProvider.getApi().getLuckyGiftRule().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    this.ruleModel = it
                    // A tier whose list is null keeps its previous contents. A non-null list
                    // replaces them.
                    it?.goldLampList?.let {
                        goldGiftList.clear()
                        goldGiftList.addAll(it)
                    }
                    it?.silverLampList?.let {
                        silverGiftList.clear()
                        silverGiftList.addAll(it)
                    }
                    it?.copperLampList?.let {
                        copperGiftList.clear()
                        copperGiftList.addAll(it)
                    }
                    // Shows the newly loaded gifts for whichever tier is selected now.
                    refreshGiftList()
                },
                {
                },
                {
                },
                {
                })
    }

    /**
     * Runs for 500ms.
     */
    private fun rotaionAnim(v: ImageView?, fromDegrees: Float, toDegrees: Float) {
        // RELATIVE_TO_SELF with 0.5 pivots the rotation on the view's center. fillAfter keeps the arrow
        // at its end angle.
        val rotateAnimation = RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 500L
        rotateAnimation.fillAfter = true
        v?.startAnimation(rotateAnimation)
    }

    /**
     * Turns the lamp animation on and wires its lifecycle to the static lamp image, the tab lock
     * and the result handshake.
     */
    private fun setRemoteLampAnim() {
        lampAnimView?.also {
            it.enableVersion1(true)
            it.setScaleType(ScaleType.FIT_CENTER)
            it.setAnimListener(object : VideoEventListener {
                override fun onVideoStart() {
                    // startPlay is called from a worker thread in startLampAnimation, so every
                    // view change in this listener is posted to the main thread.
                    ThreadUtil.runOnMainThread {
                        lampAnimView?.visibility = View.VISIBLE
                        lampImage?.visibility = View.INVISIBLE
                    }
                }

                // Marks the animation done and shows the result if the draw response has already
                // arrived. It then swaps back to the static lamp, fades it in over 700ms and
                // unlocks the tabs.
                override fun onVideoComplete() {
                    ThreadUtil.runOnMainThread {
                        animFinished = true
                        if (animFinished && animPlayResult) {
                            // 如果本次有返回数据
                            showReceiveResult()
                        }
                        lampAnimView?.visibility = View.GONE
                        lampImage?.visibility = View.VISIBLE
                        val aa = AlphaAnimation(0.0f, 1.0f)
                        aa.duration = 700L
                        lampImage?.startAnimation(aa)
                        goldTab?.isEnabled = true
                        silverTab?.isEnabled = true
                        copperTab?.isEnabled = true
                    }
                }

                override fun onVideoDestroy() {}
                // Follows the same handshake as completion, without the fade, so a failed
                // animation still lets the result appear and the tabs come back.
                override fun onFailed(errorType: Int, errorMsg: String?) {
                    ThreadUtil.runOnMainThread {
                        animFinished = true
                        if (animPlayResult) {
                            showReceiveResult()
                        }
                        lampAnimView?.visibility = View.GONE
                        lampImage?.visibility = View.VISIBLE
                        goldTab?.isEnabled = true
                        silverTab?.isEnabled = true
                        copperTab?.isEnabled = true
                    }
                }

                // The tabs are disabled on every rendered frame, so currentType and currentPrice
                // cannot change while a draw is animating.
                override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
                    ThreadUtil.runOnMainThread {
                        goldTab?.isEnabled = false
                        silverTab?.isEnabled = false
                        copperTab?.isEnabled = false
                    }
                }
            })
        }
    }

    /**
     * Undoes showCoinsAnim: the static coin icon comes back, the "+N" label fades out and hides,
     * and the SVGA stops and hides.
     */
    fun hideAnim() {
        coinImage?.visibility = View.VISIBLE
        val aaHide = AlphaAnimation(1.0f, 0.0f)
        aaHide.duration = 700L
        addCoinTv?.startAnimation(aaHide)
        addCoinTv?.visibility = View.GONE
        coinSvgaIv?.stopAnimation()
        coinSvgaIv?.visibility = View.GONE
    }

    /**
     * Hides the static coin and fades in the "+N" label. stepToFrame(0, true) starts the SVGA from
     * its first frame and plays it.
     */
    fun showCoinsAnim() {
        val aa1 = AlphaAnimation(0.0f, 1.0f)
        aa1.duration = 700L
        coinImage?.visibility = View.INVISIBLE
        addCoinTv?.visibility = View.VISIBLE
        addCoinTv?.startAnimation(aa1)
        coinSvgaIv?.visibility = View.VISIBLE
        coinSvgaIv?.stepToFrame(0, true)
    }

    /**
     * Shows a gain only if the current balance exceeds the one captured when the draw was sent.
     * For example, 1000 captured and 1300 now gives "+300". A zero or negative difference shows
     * nothing.
     */
    fun addCoinsAnim() {
        val coins = CommonConfig.getInstance().getCoins()
        val addCoins = coins - lastDiamond
        if (addCoins > 0) {
            addCoinTv?.text = "+$addCoins"
            if (!addCoinAnim) {
                // On the first gain the asset is parsed and, once loaded, played. On a parse error
                // addCoinAnim stays false and nothing is shown, so the next gain tries again.
                SVGAParser(mContext).decodeFromAssets("coins_add_anim.svga", object : SVGAParser.ParseCompletion {
                    override fun onError() {
                        addCoinAnim = false
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        coinSvgaIv?.setVideoItem(videoItem)
                        addCoinAnim = true
                        showCoinsAnim()
                    }
                })
            } else {
                showCoinsAnim()
            }
        }
    }

    /**
     * Clears both handshake flags first, so the next draw starts from a clean state whichever side
     * finishes first.
     */
    private fun showReceiveResult() {
        animFinished = false
        animPlayResult = false
        luckyPlay?.let {
            if (!it.itemList.isNullOrEmpty()) {
                val itemList = arrayListOf<GiftModel>()
                itemList.addAll(it.itemList)
                // The dialog gets a copy of the won gifts and the awarded coins. Closing it plays
                // the coin-gain animation.
                val luckyGiftReceiveDialog = LuckyGiftReceiveDialog.create(itemList, coins = it.awardCoins)
                luckyGiftReceiveDialog.setListener(object : LuckyGiftReceiveDialog.CloseListener {
                    override fun onClose() {
                        addCoinsAnim()
                    }
                })
                if (!mContext.isFinishing && !mContext.isDestroyed) {
                    luckyGiftReceiveDialog.show(mContext.supportFragmentManager, "LuckyGiftReceiveDialog  LuckyGiftBottomPop")
                }

                // 拿到最贵礼物
                var max = 0
                // Picks the gift with the strictly highest coin value. On ties the earliest wins,
                // and if every value is 0 or less, model stays null and no special animation
                // follows.
                var model: GiftModel? = null
                it.itemList.forEach { item ->
                    if (item.coins > max) {
                        max = item.coins
                        model = item
                    }
                }
                val name = model?.name
                // A full-screen gift animation plays only when the top gift's name matches one of
                // the named rarity keys and its animation is already cached. Otherwise only the
                // result dialog shows.
                if ((!name.isNullOrEmpty()
                            && (name == AnimTypeKeys.getRareGiftName()
                            || name == AnimTypeKeys.getEpicGiftName()
                            || name == AnimTypeKeys.getLegendGiftName()
                            || name == AnimTypeKeys.getMythGiftName()))
                    || name == AnimTypeKeys.getRainbowGiftName()
                ) {
                    if (!mContext.isFinishing && !mContext.isDestroyed) {
                        if (GiftImageLoader.isGiftCached(model?.name!!)) {
                            val giftAnimDialog = GiftAnimDialog.newInstance(model?.name!!)
                            giftAnimDialog.show(mContext.supportFragmentManager, "GiftAnimDialog LuckyGiftBottomPop")
                        }
                    }
                }
            } else {
                // An empty or null item list counts as a failed draw and shows a toast.
                ToastUtils.showToast(mContext.getString(R.string.lucky_gift_get_fail))
            }
        }
    }

    /**
     * Points currentPrayItem at the selected tier's item and relabels the custom button from that
     * tier's stored state. It then writes each of the first three bet options times currentPrice
     * onto the fixed buttons.
     */
    private fun refreshPlayCountViews() {
        if (currentType == AnimTypeKeys.getGoldLamp()) {
            currentPrayItem = goldPrayItem
            if (goldCustomYes) {
                playCustomTv?.text = "OPEN x$customGoldCount"
                playCustomCoins?.text = customGoldDiamond.toString()
            } else {
                playCustomTv?.text = mContext.getString(R.string.lucky_gift_play_count_custom)
                playCustomCoins?.text = ""
            }
        } else if (currentType == AnimTypeKeys.getSilverLamp()) {
            currentPrayItem = silverPrayItem
            if (silverCustomYes) {
                playCustomTv?.text = "OPEN x$customSilverCount"
                playCustomCoins?.text = customSilverDiamond.toString()
            } else {
                playCustomTv?.text = mContext.getString(R.string.lucky_gift_play_count_custom)
                playCustomCoins?.text = ""
            }
        } else if (currentType == AnimTypeKeys.getCopperLamp()) {
            currentPrayItem = copperPrayItem
            if (copperCustomYes) {
                playCustomTv?.text = "OPEN x$customCopperCount"
                playCustomCoins?.text = customCopperDiamond.toString()
            } else {
                playCustomTv?.text = mContext.getString(R.string.lucky_gift_play_count_custom)
                playCustomCoins?.text = ""
            }
        }
        // For example, options [1, 10, 66] at gold 500 show 500, 5000 and 33000. A fourth option
        // is ignored, and with fewer than three options the remaining buttons keep their earlier
        // texts.
        currentPrayItem?.betOptions?.forEachIndexed { index, option ->
            when (index) {
                0 -> {
                    playCount1Coins?.text = (currentPrice * option).toString()
                    playCount1Tv?.text = "OPEN x$option"
                }
                1 -> {
                    playCount10Coins?.text = (currentPrice * option).toString()
                    playCount10Tv?.text = "OPEN x$option"
                }
                2 -> {
                    playCount66Coins?.text = (currentPrice * option).toString()
                    playCount66Tv?.text = "OPEN x$option"
                }
            }
        }
    }

    /**
     * A null price counts as 0. A cost above the local balance shows a toast and opens the buy
     * popup instead of sending anything.
     */
    private fun playLuckyGift(giftId: Int?, count: Int?, price: Int?, customStr: String) {
        if ((price ?: 0) > CommonConfig.getInstance().getCoins()) {
            ToastUtils.showToast(mContext.getString(R.string.lucky_no_enough_coins))
            showBuyPop()
        } else {
            // When payInstantly is false, the draw waits for the pay dialog. Only its confirm path
            // sends the request, and both paths store the user's choice in payInstantly.
            if (!payInstantly) {
                if (!mContext.isDestroyed && !mContext.isFinishing) {
                    LuckyGiftPayDialog.create(price ?: 0, object : LuckyGiftPayDialog.PayConfirmListener {
                        override fun onPayCancelled(confirmed: Boolean) {
                            payInstantly = confirmed
                        }

                        override fun onPayConfirmed(confirmed: Boolean) {
                            payInstantly = confirmed
                            sendPlayRequest(giftId, count, customStr, price ?: 0)
                        }

                    }).show(mContext.supportFragmentManager, "LuckyGiftPayDialog")
                }
            } else {
                sendPlayRequest(giftId, count, customStr, price ?: 0)
            }
        }
    }

    /**
     * Returns without any effect if the gift id or count is missing. Otherwise it captures the
     * balance, starts the animation and fires the request, so animation and network run side by
     * side.
     */
    private fun sendPlayRequest(giftId: Int?, count: Int?, customStr: String, price: Int) {
        if (giftId == null || count == null) {
            return
        }
        lastDiamond = CommonConfig.getInstance().getCoins()
        startLampAnimation()
        ApiProvider.getApi().getIsLuckyGiftSend(giftId, count, "").subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe({
            // Storing the play and setting animPlayResult comes before the animFinished check.
            // That way showReceiveResult sees the response even when the animation already ended.
            luckyPlay = it
            animPlayResult = true
            // 如果在返回前动画已经结束
            if (animFinished) {
                showReceiveResult()
            }
            // Logs the cost and the result once the server has answered.
            logOpenLuckyResult(price, customStr, it)
        }, {
            // On error only a toast shows. animPlayResult stays false, so the lamp animation ends
            // without a result dialog.
            ToastUtils.showToast(mContext.getString(R.string.lucky_gift_get_fail))
        }, {
        }, {
        }
        )
    }

    /**
     * Saves the current analytics page names only if nothing is already saved, then sets this
     * popup's pages for the purchase. The dismiss listener puts the saved names back and clears
     * them, so repeated opens keep the first saved pair.
     */
    private fun showBuyPop() {
        if (pendingGiftId.isNullOrEmpty()) {
            pendingGiftId = SensorLogReporter.getFirstPageName()
        }
        if (pendingPageId.isNullOrEmpty()) {
            pendingPageId = SensorLogReporter.getSecondPageName()
        }
        SensorLogReporter.setSecondPageName(previousPage)
        SensorLogReporter.setFirstPageName(UserSession.getSourcePage())
        buyPop = ViewUtils.showBuyEasyPopup(mContext, "LuckyGiftPop",
            1, 0, "", { },
            object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    if (pendingGiftId.isNullOrEmpty().not()) {
                        SensorLogReporter.setFirstPageName(pendingGiftId)
                        pendingGiftId = ""
                    }
                    if (pendingPageId.isNullOrEmpty().not()) {
                        SensorLogReporter.setSecondPageName(pendingPageId)
                        pendingPageId = ""
                    }
                }
            }, object : BillingRepository.BuyCallBack {}, "", "", "", UserSession.getSourcePage(),
            "", "", "", "", 0
        )
        // The buy popup is anchored to the bottom of the activity's decor view, and only while the
        // activity is alive. Any failure while showing it is printed and swallowed.
        try {
            if (mContext == null || mContext.isFinishing || mContext.isDestroyed) return
            if (buyPop != null) {
                buyPop?.showAtLocation(mContext.window.decorView, Gravity.BOTTOM, 0, 0)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Fills the win feed and shows its newest notice in the header. It then assigns each tier's
     * bet item by matching giftId against the ArrowKeyCodes values and selects a starting tab.
     */
    private fun loadLocalGiftList() {
        ApiProvider.getApi().getLuckyGiftList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ model ->
            giftListModel = model
            // The feed list is cleared even when the response has no notice list, but the adapter
            // is notified only when one is present.
            recordList.clear()
            model?.luckyNoticeList?.let {
                recordList.addAll(it)
                recordAdapter?.notifyDataSetChanged()
            }
            // Index 0 is treated as the newest notice; updateRecord also inserts new notices
            // there.
            if (!recordList.isEmpty() && recordList.size > 0) {
                // 获取最新推送
                val notice = recordList[0]
                showRecordText(notice.nickName, notice.gifts)
            }
            // getRight matches gold, getUp silver and getLeft copper. An item matching none of
            // them is ignored, and a later item with the same id replaces an earlier one.
            if (!model.itemList.isNullOrEmpty() && (model.itemList?.size ?: 0) > 0) {
                for (j in 0 until model.itemList.size) {
                    val prayItem = model.itemList[j]
                    val giftId = prayItem?.giftId
                    if (giftId == ArrowKeyCodes.getRight()) {
                        goldPrayItem = prayItem
                    } else if (giftId == ArrowKeyCodes.getUp()) {
                        silverPrayItem = prayItem
                    } else if (giftId == ArrowKeyCodes.getLeft()) {
                        copperPrayItem = prayItem
                    }
                }
            }

            // Silver takes priority over copper, and gold is the fallback. Simulating the tap runs
            // the full tab handler, so type, price, previews and buttons update together.
            if (silverPrayItem?.defaultSelected == true) {
                silverTab?.performClick()
            } else if (copperPrayItem?.defaultSelected == true) {
                copperTab?.performClick()
            } else {
                goldTab?.performClick()
            }
        }, {
        }, {
        }, {
        })
    }

    /**
     * With skip enabled, the animation counts as finished at once. The result then shows as soon
     * as the draw response arrives, or right here if it is already in.
     */
    private fun startLampAnimation() {
        // With the animation skipped, the result is shown as soon as it is available
        if (isSkipAnim) {
            animFinished = true
            if (animPlayResult) {
                showReceiveResult()
            }
            return
        }
        // Resetting the flag before playback means a response arriving now waits for
        // onVideoComplete or onFailed.
        animFinished = false
        lampAnimView?.visibility = View.VISIBLE
        // The file is opened and played on a new worker thread. The listener posts its view
        // updates back to the main thread.
        Thread {
            // The path is dir, a slash, the tier key and the configured suffix. These are the same
            // names loadAnimFiles downloads into the same directory.
            val file = File(dir + "/" + currentType + CommonConfig.getInstance().getAnimFileSuffix())
            lampAnimView?.startPlay(file)
        }.start()
    }

    /**
     * Builds the one-line marquee: grey label, pink user name, grey label, then an icon and "xN"
     * count for each gift.
     */
    private fun showRecordText(nickName: String?, gifts: List<GiftModel>?) {
        var display = nickName
        val spannable = SpannableStringBuilder()
        val colorSpan = ColorTextSpan(DensityUtils.spToPx(12f), "#A6A6A6")
        val congratsSpan = SpannableString(mContext.getString(R.string.lucky_gift_record_label1))
        congratsSpan.setSpan(colorSpan, 0, congratsSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.append(congratsSpan)
        spannable.append(" ")
        if (display.isNullOrEmpty()) {
            display = "User"
        }
        // A name of 11 or more characters keeps its first 10 and gets "...". For example, a
        // 14-character name shows as 10 characters plus the ellipsis.
        if (display.length >= 11) {
            display = "${display.substring(0, 10)}..."
        }
        val nameSpan = SpannableString(display)
        nameSpan.setSpan(ColorTextSpan(DensityUtils.spToPx(12f), "#F145FF"), 0, nameSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.append(nameSpan)
        spannable.append(" ")
        val drawSpan = SpannableString(mContext.getString(R.string.lucky_gift_record_label2))
        drawSpan.setSpan(ColorTextSpan(DensityUtils.spToPx(12f), "#A6A6A6"), 0, drawSpan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.append(drawSpan)
        if (gifts != null && !gifts.isEmpty()) {
            for (j in 0 until gifts.size) {
                val gift = gifts[j]
                val giftStart = spannable.length
                // The "[GIFT]" text is only a placeholder range. The ImageSpan set on exactly that
                // range draws the gift icon in its place.
                spannable.append(SpannableString("[GIFT]"))
                val giftEnd = spannable.length
                var definitelyDrawable = GiftImageLoader.getGiftDrawableOrNull(gift)
                var needsDownload = false
                // Without a ready icon, the drawable resource is shown at 30dp and a download is
                // started. The downloaded image replaces that exact span on the main thread and
                // refreshes recordTv.
                if (definitelyDrawable == null) {
                    needsDownload = true
                    definitelyDrawable = AppContextHolder.appContext.getResources().getDrawable(R.drawable.laser_ball)
                }
                val iconSizePx = DensityUtils.dpToPx(30f)
                definitelyDrawable!!.setBounds(0, 0, iconSizePx, iconSizePx)
                val imageSpan = ImageSpan(definitelyDrawable, DynamicDrawableSpan.ALIGN_CENTER)
                spannable.setSpan(imageSpan, giftStart, giftEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                if (needsDownload) {
                    GiftImageLoader.loadGiftDrawable(gift) { downloaded: Drawable ->
                        ThreadUtil.runOnMainThread {
                            LiveMessageSpans.replacePlaceholderImage(downloaded, spannable, imageSpan, 30f, 30f, replaceTextView = recordTv)
                        }
                    }
                }
                val countSpan = ColorTextSpan(DensityUtils.spToPx(13f), "#F145FF")
                val countText = SpannableString("x${gift.num}")
                countText.setSpan(countSpan, 0, countText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                spannable.append(countText)
            }
        }
        recordTv?.text = spannable
        // A marquee scrolls only on a single-line TextView that is selected. The focus flags are
        // set along with them.
        recordTv?.ellipsize = TextUtils.TruncateAt.MARQUEE
        recordTv?.setSingleLine(true)
        recordTv?.isSelected = true
        recordTv?.isFocusable = true
        recordTv?.isFocusableInTouchMode = true
    }

    /**
     * Uses the app's external files directory, or the external storage root when that directory is
     * unavailable. It is computed once on first use by either loadAnimFiles or startLampAnimation.
     */
    private val dir by lazy {
        mContext.getExternalFilesDir(null)?.absolutePath
            ?: Environment.getExternalStorageDirectory().path
    }

    /**
     * Requests the three tier animation files, named by tier key plus the configured suffix. The
     * completion callback is empty, so nothing here waits for the download to finish.
     */
    private fun loadAnimFiles() {
        val remoteFiles = arrayOf(
            AnimTypeKeys.getGoldLamp() + CommonConfig.getInstance().getAnimFileSuffix(),
            AnimTypeKeys.getSilverLamp() + CommonConfig.getInstance().getAnimFileSuffix(),
            AnimTypeKeys.getCopperLamp() + CommonConfig.getInstance().getAnimFileSuffix()
        )
        AnimFileManager.downloadFiles(mContext, dir, remoteFiles) { }
    }

    private val logTag = "LuckyGiftPop"

    private fun logPageShow() {
        SensorLogReporter.logPopupShow(logTag, previousPage)
    }

    /**
     * luckyOrderCount defaults to 0 when missing. customStr is the button code, such as "open_10"
     * or "customize".
     */
    private fun logOpenLuckyResult(price: Int, customStr: String, luckyGiftPlay: LuckyGiftPlay) {
        SensorLogReporter.logLuckyGiftCost(price, previousPage)
        SensorLogReporter.logLuckyGiftResult(customStr, currentType, luckyGiftPlay.luckyOrderCount ?: 0, price, previousPage)
    }

    private fun logPlayClick(code: String, prayItem: LuckyGiftList.PrayItem?) {
        SensorLogReporter.logLuckyGiftClick(code, logTag, prayItem?.giftName ?: "", previousPage)
    }

    /**
     * Looks up each tier's price in the gift catalog by the tier key. If no gift is found, the
     * default from the field declaration is kept.
     */
    private fun loadGiftCoins() {
        GiftImageLoader.apply {
            goldPrice = findGiftByName(AnimTypeKeys.getGoldLamp())?.coins ?: goldPrice
            silverPrice = findGiftByName(AnimTypeKeys.getSilverLamp())?.coins ?: silverPrice
            copperPrice = findGiftByName(AnimTypeKeys.getCopperLamp())?.coins ?: copperPrice
        }
    }

    /**
     * Rebuilds the preview for the selected tier. The more button flips that tier's single/all
     * mode first, and single mode shows only the tier's first gift.
     */
    private fun refreshGiftList(isMoreButton: Boolean = false) {
        if (currentType == AnimTypeKeys.getGoldLamp()) {
            if (isMoreButton) {
                goldSingleGift = !goldSingleGift
            }
            // If the tier's list is still empty, the preview is left untouched, so the previous
            // tier's gifts stay visible.
            if (!goldGiftList.isEmpty() && goldGiftList.size > 0) {
                giftShowList.clear()
                if (goldSingleGift) {
                    giftShowList.add(goldGiftList[0])
                } else {
                    giftShowList.addAll(goldGiftList)
                }
                giftShowAdapter?.notifyDataSetChanged()
            }
        } else if (currentType == AnimTypeKeys.getSilverLamp()) {
            if (isMoreButton) {
                silverSingleGift = !silverSingleGift
            }
            if (!silverGiftList.isEmpty() && silverGiftList.size > 0) {
                giftShowList.clear()
                if (silverSingleGift) {
                    giftShowList.add(silverGiftList[0])
                } else {
                    giftShowList.addAll(silverGiftList)
                }
                giftShowAdapter?.notifyDataSetChanged()
            }
        } else if (currentType == AnimTypeKeys.getCopperLamp()) {
            if (isMoreButton) {
                copperSingleGift = !copperSingleGift
            }
            if (!copperGiftList.isEmpty() && copperGiftList.size > 0) {
                giftShowList.clear()
                if (copperSingleGift) {
                    giftShowList.add(copperGiftList[0])
                } else {
                    giftShowList.addAll(copperGiftList)
                }
                giftShowAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Resets a tab to the unselected look: no background, muted color and 13sp text.
     * selectTabStyle sets the selected look with 15sp.
     */
    private fun resetTabStyle(tab: TextView?) {
        tab?.setBackgroundResource(0)
        tab?.setTextColor(Color.parseColor("#A47A8D"))
        tab?.textSize = 13f
    }

    private fun selectTabStyle(tab: TextView?) {
        tab?.setBackgroundResource(R.drawable.lucky_gift_tab_selected_bg)
        tab?.setTextColor(Color.parseColor("#DA3E8B"))
        tab?.textSize = 15f
    }

    /**
     * The event payload is ignored. The label is refreshed from the balance held in CommonConfig.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoin(i: String) {
        myCoinsTv?.text = "" + CommonConfig.getInstance().getCoins()
    }

    /**
     * A new win notice replaces the marquee text and is put at the top of the feed, which scrolls
     * there. A null notice is ignored.
     */
    @Subscribe(tags = [Tag("LUCKY_NOTIFY")], thread = EventThread.MAIN_THREAD)
    fun updateRecord(notice: LuckyGiftList.LuckyNotice?) {
        if (notice != null) {
            showRecordText(notice.nickName, notice.gifts)
            recordList.add(0, notice)
            recordAdapter?.notifyItemInserted(0)
            recordRv?.scrollToPosition(0)
        }
    }

    /**
     * girlUdid and previousPage default to empty strings, in which case the analytics calls
     * receive an empty source page.
     */
    companion object {
        fun create(
            mContext: FragmentActivity,
            girlUdid: String = "",
            previousPage: String = ""
        ): LuckyGiftBottomPop {
            return LuckyGiftBottomPop(mContext, girlUdid, previousPage)
        }
    }
}
