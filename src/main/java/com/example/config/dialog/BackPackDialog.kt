/*
 * Shows a pop-up for the first card in the account's card list, styled as free or discount by the
 * type string passed in the arguments. onCreate reads the type and onCreateView inflates the
 * binding. onViewCreated then calls initView, which fills in the title, description, expiry,
 * discount label and a horizontal list of recommended items. The main button logs a click, posts
 * the type and card id on RxBus under "START_FREE_OR_DISCOUNT" and asks backPackOnClickListener to
 * dismiss. The dialog never closes itself. A single shared CountDownTimer drives the expiry label
 * and is cancelled before each restart and in onDestroy.
 */
package com.example.config.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.singleClick
import com.example.config.adapter.BackPackDialogAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.databinding.DialogBackpackBinding
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.AllCardList
import com.example.config.TimeUtils
import com.example.config.view.SpaceItemDecoration
import com.hwangjr.rxbus.RxBus
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject
import app.constants.CardTypes
import app.constants.FreeOrDiscountKeys
import app.analytics.LogKeys
import app.analytics.UserSession

class BackPackDialog : BasePayFragment() {
    private var _binding: DialogBackpackBinding? = null
    private val binding get() = _binding
    /**
     * Any value other than CardTypes.free, including the empty default, gets the discount image.
     */
    var type = ""
    var timer: CountDownTimer? = null
    /**
     * The close button, the main button and RecommendClickListener all close the dialog through
     * this listener. When it is null, none of them dismiss anything.
     */
    var backPackOnClickListener: DismissListener? = null
    var backPackDialogAdapter: BackPackDialogAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument leaves type as "".
            type = it.getString(PARAM_TYPE, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogBackpackBinding.inflate(inflater, container, false)
        rootView = binding?.root
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun initView() {
        binding?.dialogClose?.singleClick {
            backPackOnClickListener?.onDismiss()
        }
        // Sets only the initial state: when a card exists, discountTv visibility is set again from
        // the card's discount below.
        if (type == CardTypes.free) {
            binding?.discountTv?.visibility = View.GONE
            binding?.dialogImage?.setImageResource(R.drawable.backpack_dialog_free)
        } else {
            binding?.discountTv?.visibility = View.VISIBLE
            binding?.dialogImage?.setImageResource(R.drawable.backpack_dialog_discount)
        }
        // Only the first card is shown. A null or empty list yields null, so only the image and
        // the close button are set up.
        val cardList: AllCardList? = CommonConfig.AccountManager.getInstance().getAllCardList()?.firstOrNull()
        if (cardList != null) {
            val params = JSONObject()
            try {
                params.put(LogKeys.typeKey(), type)
                params.put(LogKeys.cardIdKey(), cardList.id)
                UiLogHandler.getInstance().reportEvent(
                    SensorsLogSender.Events.discountcall_pop, params
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            binding?.dialogTitle?.text = cardList.cardName
            binding?.dialogDesc?.text = cardList.desc
            // Milliseconds remaining, taken from the card's own clock values. For example,
            // 3,600,000 (one hour) starts a countdown, while 90,000,000 or a negative value shows
            // the fixed expiry date.
            val time = cardList.expiredTime - cardList.currentTime
            // Cards expiring within a day show a live countdown
            if (time in 0L until 86400000L) {
                binding?.dialogTime?.let {
                    startCountDown(it, time)
                }
            } else {
                binding?.dialogTime?.text = resources.getString(
                    R.string.backpack_dialog_tv3,
                    TimeUtils.formatDateTimeSeconds(cardList.expiredTime)
                )

            }
            // Only discounts from 1 to 99 are shown. For example, 80 fills the string with "80",
            // while null, 0 or 100 hides the label.
            if (cardList.configDetail?.discount != null && (cardList.configDetail?.discount in 1..99)) {
                binding?.discountTv?.visibility = View.VISIBLE
                binding?.discountTv?.text = resources.getString(
                    R.string.backpack_dialog_tv5,
                    cardList.configDetail?.discount.toString()
                )
            } else {
                binding?.discountTv?.visibility = View.GONE
            }
            binding?.dialogRl?.let {
                val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                it.layoutManager = layoutManager
            }
            val activity = context
            // The screen width in pixels is passed to the adapter. It falls back to 360dp
            // converted to pixels when there is no context or no display metrics.
            var datawith = DensityUtils.dp2px(360f)
            if (activity != null) {
                val dm = activity.resources?.displayMetrics
                datawith = dm?.widthPixels ?: DensityUtils.dp2px(360f)
            }
            val list =
                cardList.recommendGirlList
            // With a null or empty list no adapter is attached, and the list views keep their
            // layout visibility.
            if (list != null && list.isNotEmpty()) {
                binding?.dialogRe?.visibility = View.VISIBLE
                binding?.dialogRl?.visibility = View.VISIBLE
                backPackDialogAdapter = BackPackDialogAdapter(list, type, datawith)
                binding?.dialogRl?.adapter = backPackDialogAdapter
                backPackDialogAdapter?.setOnBackPackDialogItemClickListener(
                    RecommendClickListener(
                        list,
                        this,
                        cardList
                    )
                )
            }
            // Adds 2.5dp of horizontal spacing between the recommended items.
            binding?.dialogRl?.addItemDecoration(
                SpaceItemDecoration(
                    AutoSizeUtils.dp2px(context, 2.5f), 0
                )
            )
            binding?.dialogButton?.singleClick {
                val params2 = JSONObject()
                try {
                    params2.put(LogKeys.actionKey(), "call")
                    params2.put(LogKeys.elementTypeKey(), "BUTTON")
                    params2.put(LogKeys.jumpTypeKey(), "REDIRECT")
                    params2.put(LogKeys.typeKey(), type)
                    params2.put(LogKeys.cardIdKey(), cardList.id)
                    params2.put(LogKeys.getPageKey(), UserSession.currentPage())
                    UiLogHandler.getInstance().reportEvent(
                        SensorsLogSender.Events.click_discountcall_pop, params2
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Records the current and source pages with the reporter before the event is
                // posted.
                SensorLogReporter.setTriggerPageAlt(UserSession.currentPage())
                SensorLogReporter.setSourcePageName(UserSession.getSourcePage())
                val bundle = Bundle()
                bundle.putString(FreeOrDiscountKeys.getFreeOrDiscountType(), type)
                bundle.putInt(FreeOrDiscountKeys.getFreeOrDiscountId(), cardList.id)
                // Subscribers must listen on this exact tag and read the values using the
                // FreeOrDiscountKeys keys.
                RxBus.get().post("START_FREE_OR_DISCOUNT", bundle)
                backPackOnClickListener?.onDismiss()
            }
        }
    }

    /**
     * Counts down from time in one-second ticks, writing the formatted remainder into countDown.
     * When it finishes, the label is pinned to zeros.
     */
    private fun startCountDown(countDown: TextView, time: Long) {

        // Cancelling first keeps only one timer writing to the label.
        timer?.cancel()
        timer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDown.text = resources.getString(
                    R.string.backpack_dialog_tv4,
                    TimeUtils.formatTimeSpaced(millisUntilFinished)
                )
            }

            override fun onFinish() {
                countDown.text = resources.getString(R.string.backpack_dialog_tv4, "00:00:00")
            }
        }
        timer?.start()
    }

    override fun showError() {
    }

    override fun onDestroy() {
        // Stops the ticks so they no longer touch resources or the view once the fragment is
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    interface DismissListener {
        fun onDismiss()
    }

    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        @JvmStatic
        fun newInstance(type: String) = BackPackDialog().apply {
            arguments = Bundle().apply {
                putString(PARAM_TYPE, type)
            }
        }
    }
}
