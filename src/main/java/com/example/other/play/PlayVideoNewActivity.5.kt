package com.example.other.play

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.ToastUtil
import com.example.config.adapter.GiftMenuAdapter
import com.example.config.base.BasePayActivity
import com.example.config.dialog.gift.GiftDataFragment
import com.example.config.dialog.gift.GiftLiveAdapter
import com.example.config.dialog.gift.GiftPanDialog2
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftMenuModel
import com.example.config.model.gift.GiftModel
import com.example.config.singleClick
import com.example.config.view.SpaceItemDecoration
import com.example.other.chat.ChatTipAdapter
import com.example.other.databinding.ActivityPlayNewBinding
import app.analytics.AppInfoHolder
import app.game.LotteryController
import keyboard.KeyboardHeightListener
import app.constants.ContextProvider
import app.constants.GiftSource
import app.constants.GiftTypeKeys
import app.constants.GuardGirlTypes
import app.constants.LiveKeys2
import app.constants.PageKeys
import app.constants.RoomTypeConfig

class PlayVideoNewActivity : BasePayActivity(), ChatView,
    KeyboardHeightListener {

    var binding: ActivityPlayNewBinding? = null
    private lateinit var authorType: String//real/chatGirl/mock
    private var gender: String? = "female"//male/female
    //必定拉取是这个女生
    private var mustThisGirl = false

    lateinit var adapter: ChatTipAdapter
    private var girl: Girl? = null
    //videoid
    private var fromId = -1
    //chatId
    private var chatId = -1

    private var isCallRechargeCountdownTipShowing = false
    private var isTanchuang = false
    private var currentBean: VideoCallBean? = null


    private var gameController: LotteryController? = null
    private var giftMenuAdatper: GiftMenuAdapter? = null
    private var giftPanDialog: GiftPanDialog2? = null

    //udid
    private lateinit var udid: String

    //卡id
    private var cardId: Int? = null

    private lateinit var partyType: String
    private lateinit var pageUrl: String

    private lateinit var sourceChannel: String

    //是否从垂直滑动打开
    private var isFromVertical: Boolean = false

    //页面来源
    private lateinit var from: String
    private var isThreesome = false

    private var followModule: FollowModule? = null
    private var fromSource: String? = null

    private fun hideFreeRemainTimeTip() {
        isCallRechargeCountdownTipShowing = false
        // INVISIBLE keeps the tip's layout space, so surrounding views do not shift.
        binding?.llFreeRemainTimeTip?.visibility = View.INVISIBLE
        binding?.llFreeRemainTimeTip?.postInvalidate()
    }

    private fun hideStrategyMsgLayout() {
        editFakeVisibility()
        binding?.editFake?.isEnabled = true
        binding?.sayHelloReplyInc?.sendHelloRootcl?.visibility = View.GONE
        binding?.strategyReplyInc?.replyRootcl?.visibility = View.GONE
    }

    private  fun hungOutFinishLogOut() {
        // The stream is paused before the room is left.
        pauseStream()
        logOutRoom(RoomTypeConfig.getHangUpType())
    }

    /**
     * Same as hungOutFinishLogOut, then shows the follow-up pop after leaving the room.
     */
    private fun hungOutFinishLogOutAndPop() {
        pauseStream()
        logOutRoom(RoomTypeConfig.getHangUpType())
        hungOutFinishOtherPop()
    }

    private fun initData() {

        udid = intent.getStringExtra(ARG_PARAM_AUTHOR_UDID) ?: ""

        // cardId stays null unless the intent carries a non-negative id.
        val intentCardId = intent.getIntExtra(CARD_ID, -1);
        if (intentCardId >= 0) {
            cardId = intentCardId
        }

        mustThisGirl = intent.getBooleanExtra(ARG_MUST_THIS_GIRL, false)

        sourceChannel = intent.getStringExtra(ARG_PARAM_AUTHOR_SOURCE_CHANNEL) ?: "author"

        followModule?.setPageSource(getLogFunctionValue())
        presenter?.setUdid(udid)
        // Missing data only shows a toast. Initialisation goes on with girl left null.
        if (intent.getSerializableExtra(ARG_PARAM_DATA) == null) {
            ToastUtil.showToast("error data")
        }
        intent.getSerializableExtra(ARG_PARAM_DATA)?.let {
            (it as Girl).apply {
                girl = this
                if (!this.authorId.isNullOrBlank()) {
                    presenter.setAuthorId(this.authorId)
                } else if (!this@PlayVideoNewActivity.udid.isNullOrBlank()) {
                    presenter.setAuthorId(this.udid)
                    this.authorId = this@PlayVideoNewActivity.udid
                }
                presenter.setGirl(this)
                CommonConfig.AccountManager.getInstance()
                    .setCurrentAuthorId(girl?.authorId ?: if (girl != null) girl?.udid else "0")
                initGirlInfo()
            }
        }
        fromId = intent.getIntExtra(ARG_PARAM_VIDEO, -1)

        // An absent extra gives 0 here, not the field's initial -1.
        chatId = intent.getIntExtra(ARG_PARAM_CHATID, 0)

        // Any failure while reading the extra is treated as false.
        isTanchuang = try {
            intent.getBooleanExtra("tanchuang", false)
        } catch (e: Throwable) {
            false
        }

        pageUrl = intent?.getStringExtra(ARG_PARAM_PAGE_URL) ?: ""

        authorType = intent.getStringExtra(ARG_PARAM_AUTHOR_TYPE) ?: "mock"

        partyType = intent.getStringExtra(ARG_PARAM_PARTY_TYPE) ?: ""

        // Only real and chatGirl authors read a gender from the intent. Mock authors keep
        // "female".
        if (authorType == "real" || authorType == "chatGirl") {
            gender = intent.getStringExtra(ARG_PARAM_AUTHOR_GENDER) ?: "female"
        }

        isFromVertical = intent.getBooleanExtra(IS_FROM_VERTICAL, false)
        from = intent?.getStringExtra(ARG_PARAM_FROM) ?: ""

        isThreesome = intent?.getBooleanExtra(IS_THREESOME, false) ?: false

        // fromSource is set only for the live room channel and stays null otherwise.
        if (sourceChannel == PageKeys.getLiveRoom()) {
            fromSource = LiveKeys2.getLive()
        }
    }

    private fun initGameView() {
        if (gameController == null) {
            // Created once per activity. It shares the activity's compositeDisposable.
            gameController = LotteryController(this).apply {
                setDisposables(compositeDisposable)
            }
        }

        //关闭
        binding?.includeGame?.gameCloseIv?.singleClick {
            binding?.includeGame?.lotteryGameRootCl?.visibility = View.GONE
        }
    }

    private fun initGiftMenu() {
        val menuList = ArrayList<GiftMenuModel>()

        giftMenuAdatper = GiftMenuAdapter(R.layout.adapter_gift_menu_item, menuList)

        binding?.ivGiftMenu?.singleClick {
            SensorLogReporter.logSkillGiftClick(
                AppInfoHolder.getPageName(),
                girl?.authorId ?: "",
                girl?.locale ?: ""
            )
            // Opening shows the list, close button and title and hides the entry icon. The close
            // button reverses all four.
            binding?.rvGiftMenu?.visibility = View.VISIBLE
            binding?.ivGiftMenuClose?.visibility = View.VISIBLE
            binding?.tvGiftMenuTitle?.visibility = View.VISIBLE
            binding?.ivGiftMenu?.visibility = View.GONE
        }

        binding?.ivGiftMenuClose?.singleClick {
            binding?.rvGiftMenu?.visibility = View.GONE
            binding?.ivGiftMenuClose?.visibility = View.GONE
            binding?.tvGiftMenuTitle?.visibility = View.GONE
            binding?.ivGiftMenu?.visibility = View.VISIBLE
        }

        binding?.rvGiftMenu?.apply {
            adapter = giftMenuAdatper

            this.layoutManager =
                LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)

            this.addItemDecoration(
                SpaceItemDecoration(
                    0, DensityUtils.dp2px(
                        7.5f
                    )
                )
            )

            giftMenuAdatper?.setOnItemClickListener { _, _, index ->
                currentBean?.giftServeList?.let { list ->
                    if (index >= 0 && index < list.size) {
                        val item = list[index]
                        // An unknown or empty gift name yields null, so nothing is sent.
                        GiftImageLoader.copyGiftByName(item?.giftName ?: "")?.apply {
                            giftSource = GiftSource.getGiftMenu()
                            checkAvailableNumSendGift(this)
                        }
                    }
                }
            }
        }

    }


    internal fun initGiftPan(currentIndex: Int = 0) {
        hideSoftInput()
        // The dialog and its listeners are built only once. Later calls only refresh the coins,
        // index, guard status and girl details, then show it again.
        if (giftPanDialog == null) {
            giftPanDialog = GiftPanDialog2.newInstance(ContextProvider.getPlaySource())
            giftPanDialog?.setGiftClickListener(object : GiftLiveAdapter.GiftClickListener {
                override fun onGiftSelected(gift: GiftModel) {
                    checkAvailableNumSendGift(gift, true)
                    // Lucky-type gifts keep the panel open so they can be sent repeatedly. Every
                    // other gift closes it after sending.
                    if (gift.giftType != GiftTypeKeys.getNewLuckyType()) {
                        getGiftPanDialog()?.dismiss()
                    }
                }
            })
            giftPanDialog?.setRechargeClickListener {
                // Marks the purchase as adding coins, opens the buy pop and closes the gift panel.
                setToAddCoin(toAddCoin = true)
                showBuyPop("coinsBuyGift", 1, true, false, false, true)
                getGiftPanDialog()?.dismiss()
            }

            giftPanDialog?.setGuardClickListener(object : GiftDataFragment.GuardClickListener {
                override fun onGuardClick(view: View) {
                    ToastUtil.showToast(getString(R.string.click_guard_gift_toast))
                    buyGuard(
                        view,
                        GuardGirlTypes.getGuardType()
                    )
                }
            })
        }

        giftPanDialog?.updateCoins("")

        giftPanDialog?.setIndex(currentIndex)
        //设置是否是守护
        giftPanDialog?.setGuardStatus(girl?.guardStatus ?: "")
        //设置cg
        giftPanDialog?.setGirl(girl)
        // Guarded so that get(0) never runs on a null or empty avatar list.
        if (!girl?.avatarList.isNullOrEmpty()) giftPanDialog?.setCgAvatar(girl?.avatarList?.get(0)?.url)
        giftPanDialog?.setCgName(girl?.nickname)

        giftPanDialog?.show(supportFragmentManager, "GiftPanDialog2 PlayVideoNewActivity")
    }

}
