package com.example.other.pkcall

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.AppExecutor
import com.example.config.GiftImageLoader
import com.example.config.KeyboardHelper
import com.example.config.R
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.example.config.singleClick
import com.example.config.view.CannotInputEditText
import com.example.config.view.RoundOutlineProvider
import com.example.other.databinding.FragmentPkCallBinding
import com.example.other.pkcall.adapter.PKCallChatAdapter
import com.example.other.pkcall.adapter.PkGiftAdapter
import com.opensource.svgaplayer.SVGAImageView
import app.analytics.FeatureKeys
import app.constants.LiveMessageKeys
import keyboard.KeyboardHeightListener
import svga.SvgaLoader
import svga.SvgaVideoItem

class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    companion object {
        val argTCallId: String
            get() = ARG_TCALLID
        val argUserUdid: String
            get() = ARG_USERUDID
        val argRoomId: String
            get() = ARG_ROOMID
        val argStreamId: String
            get() = ARG_STREAMID
        val argAvatar1: String
            get() = ARG_AVATAR1
        val argAvatar2: String
            get() = ARG_AVATAR2
        val arg1v1RemainTime: String
            get() = ARG_1V1_REMAIN_TIME

        fun newInstance(bundle: Bundle?): PKCallFragment {
            val fragment = PKCallFragment()
            // A null bundle leaves the fragment with no arguments.
            fragment.arguments = bundle
            return fragment
        }

    }

    private var threesomeJoinedResult: ThreesomeJoinedResult? = null
    private var selectedGirl: UserInfo? = null

    // Caret position of the message input, recorded on each delete key press
    private var inputMsgSelectIndex = 0

    private var giftList: ArrayList<GiftModel>? = null
    private var firstGiftAdapter: PkGiftAdapter? = null
    private var secondGiftAdapter: PkGiftAdapter? = null
    var currentToGiftUserInfo: UserInfo? = null

    private fun initView() {
        // The loading overlay is shown first. The SVGA callback below and the delayed step read or
        // follow this state.
        binding?.clLoading?.visibility = View.VISIBLE
        binding?.ivHangOut?.singleClick { view -> onHangOutClick(this, view) }

        // The chat adapter starts with no list and is given the first girl's info.
        val pkCallChatAdapter = PKCallChatAdapter(null).apply {
            addGirlData(threesomeJoinedResult?.g1Info)
        }

        pkCallChatAdapter.setOnItemChildClickListener { _, view, position ->
            val message = pkCallChatAdapter.data[position] as LiveMessage
            if (message.messageType == LiveMessageKeys.inviteGifts) {
                val giftId = GiftImageLoader
                    .findGiftById(message.giftMessage?.giftId ?: 0)
                if (giftId != null) {
                    // The recipient is the sender of the tapped message, recorded before the send
                    // check.
                    currentToGiftUserInfo = message.senderInfo
                    checkAvailableNumSendGift(giftId, FeatureKeys.inviteGift)
                }
            }
        }

        binding?.chatList?.run {
            layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
            adapter = pkCallChatAdapter
        }

        binding?.etFake?.singleClick {
            KeyboardHelper.hideKeyboard()
        }

        binding?.inputMsg?.setOnTouchListener { view, event ->
            onInputTouch(this, view, event)
        }

        // The key action is not checked, so the press and the release of one delete key both run
        // this listener. Every branch returns false, so the EditText still handles the delete
        // itself.
        binding?.inputMsg?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    return false
                } else if (inputMsgSelectIndex == 0 && binding?.inputMsg?.selectionEnd == 0) {
                    selectedGirl = null
                    binding?.tvGirlSelect?.visibility = View.GONE
                    // Setting -1 here means the next delete at caret 0 only records 0 again,
                    // instead of clearing a second time.
                    inputMsgSelectIndex = -1
                    return false
                }
                // A missing selection is stored as -1, so it can never match the caret-0 check
                // above.
                inputMsgSelectIndex = binding?.inputMsg?.selectionStart ?: -1
                return false
            }
        })

        binding?.inputMsg?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
                // A null or empty text counts as no message, so the send button shows its inactive
                // image.
                if ((charSequence?.length ?: 0) > 0) {
                    binding?.send?.setImageResource(R.drawable.btn_send_msg)
                } else {
                    binding?.send?.setImageResource(R.drawable.btn_send_nomsg)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        binding?.send?.singleClick { view: ImageView ->
            onSendClick(
                this,
                view
            )
        }

        binding?.let { bindingNonNullVal ->
            bindingNonNullVal.ivFollowGirl1.singleClick { onFollowGirl1Click(this, it) }
            bindingNonNullVal.ivFollowGirl2.singleClick {
                onFollowGirl2Click(
                    this,
                    it
                )
            }

            // The join, invite and go-back controls for both girls start hidden, and their click
            // handlers are attached in advance.
            bindingNonNullVal.ivJoinGirl1.visibility = View.GONE
            bindingNonNullVal.ivJoinGirl1.singleClick { onJoinGirl1Click(this, it) }
            bindingNonNullVal.tvInviteGirl1.visibility = View.GONE
            bindingNonNullVal.tvInviteGirl1.singleClick { onInviteGirl1Click(this, it) }
            bindingNonNullVal.tvGoBackGirl1.visibility = View.GONE
            bindingNonNullVal.tvGoBackGirl1.singleClick { onGoBackGirl1Click(this, it) }

            bindingNonNullVal.ivJoinGirl2.visibility = View.GONE
            bindingNonNullVal.ivJoinGirl2.singleClick { onJoinGirl2Click(this, it) }
            bindingNonNullVal.tvInviteGirl2.visibility = View.GONE
            bindingNonNullVal.tvInviteGirl2.singleClick { onInviteGirl2Click(this, it) }
            bindingNonNullVal.tvGoBackGirl2.visibility = View.GONE
            bindingNonNullVal.tvGoBackGirl2.singleClick { onGoBackGirl2Click(this, it) }

            bindingNonNullVal.ivTopMoreGirl1.singleClick { onTopMoreGirl1Click(this, it) }
            bindingNonNullVal.ivTopMoreGirl2.singleClick { onTopMoreGirl2Click(this, it) }
        }

        // Both gift rows share the same giftList. They differ only in the recipient set before the
        // check: g1Info for this row, g2Info for the second.
        firstGiftAdapter = PkGiftAdapter(
            giftList,
            object : PkGiftAdapter.GiftClickListener {
                override fun onGiftClick(gift: GiftModel) {
                    currentToGiftUserInfo = threesomeJoinedResult?.g1Info
                    checkAvailableNumSendGift(gift, FeatureKeys.externalGift)
                }
            }
        )

        binding?.firstGiftRv?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding?.firstGiftRv?.adapter = firstGiftAdapter

        secondGiftAdapter = PkGiftAdapter(
            giftList,
            object : PkGiftAdapter.GiftClickListener {
                override fun onGiftClick(gift: GiftModel) {
                    currentToGiftUserInfo = threesomeJoinedResult?.g2Info
                    checkAvailableNumSendGift(gift, FeatureKeys.externalGift)
                }
            }
        )

        binding?.secondGiftRv?.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding?.secondGiftRv?.adapter = secondGiftAdapter

        binding?.firstGiftLayout?.singleClick {
            onFirstGiftLayoutClick(
                this,
                it
            )
        }
        binding?.secondGiftLayout?.singleClick {
            onSecondGiftLayoutClick(
                this,
                it
            )
        }

        binding?.tvGirlFirst?.singleClick { onGirlFirstClick(this, it) }
        binding?.tvGirlSecond?.singleClick { onGirlSecondClick(this, it) }

        SvgaLoader(context).load(
            "pk_call_loading.svga",
            object :
                SvgaLoader.SvgaLoadCallback {
                override fun onLoaded(videoItem: SvgaVideoItem) {
                    binding?.svgaThreesomeLoading?.setVideoItem(videoItem)
                    binding?.svgaThreesomeLoading?.loops = 0
                    // The animation only starts if the loading overlay is still showing when
                    // loading finishes, so it does not run behind a hidden overlay. Setting loops
                    // to 0 makes SVGAImageView repeat it without end.
                    if (binding?.clLoading?.visibility == View.VISIBLE) {
                        binding?.svgaThreesomeLoading?.stepToFrame(0, true)
                    }
                }

                override fun onFailed() {

                }
            }
        )

        updateLoadingHead()

        // Runs the delayed loading step 1000 ms after setup, on the main thread.
        AppExecutor.runOnMainThreadDelayed(
            { onLoadingDelayed(this) },
            1000L
        )

        binding?.textureUser?.outlineProvider = RoundOutlineProvider(
            30f
        )
        // Without clipToOutline the rounded outline with radius 30 would not clip the texture.
        binding?.textureUser?.clipToOutline = true
    }

}
