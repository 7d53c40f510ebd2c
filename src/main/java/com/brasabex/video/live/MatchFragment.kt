/*
 * Runs the match tab: it pads its root below the status bar, wires a recharge button to either a
 * special-offer popup or the recharge screen, and embeds a LiveChatStartFragment as a child.
 * onCreateView inflates the binding that onViewCreated, onDestroy and updateSpecial later read,
 * and each of them skips its view work when binding is null. Visibility changes from the pager
 * base class are passed on to the child fragment. A HAS_BUY_SPECIAL bus event stops the offer
 * countdown, hides the button and releases whichever popup was created.
 */
package com.brasabex.video.live

import app.analytics.LogKeys
import app.analytics.UserSession
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.StatusBarHelper
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.coin.AddActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.singleClick
import com.example.config.view.BuyCountDownPopNewTwo
import com.example.config.view.BuyCountdownPopup
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.brasabex.video.live.databinding.FragmentMatchBinding
import org.json.JSONObject

class MatchFragment : BaseViewPagerFragment() {

    private var binding: FragmentMatchBinding? = null
    /**
     * Set in onViewCreated, either found by tag in childFragmentManager or newly created, and
     * later receives the tab's visibility hint.
     */
    private var liveChatStartFragment: LiveChatStartFragment? = null

    /**
     * A click creates one of these two popups, chosen by whether the SKU model has a
     * newSpecialBean, and updateSpecial releases whichever ones exist.
     */
    private var buyCountDownPopPop: BuyCountdownPopup? = null
    private var buyCountDownPopPopTwo: BuyCountDownPopNewTwo? = null

    companion object {
        const val TAG_MATCH_FRAGMENT = "TAG_MATCH_FRAGMENT"

        @JvmStatic
        fun newInstance(): MatchFragment {
            val fragment = MatchFragment()
            // The fragment gets an empty arguments Bundle, so it reads no arguments.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    fun logClickLive() {
        // Any exception from building the JSON or from the reporter is printed and not rethrown,
        // so a logging failure never interrupts the caller.
        try {
            val jsonObject = JSONObject()
            jsonObject.put(LogKeys.componentTypeKey(), "CARD")
            jsonObject.put(LogKeys.titleKey(), "video_chat")
            jsonObject.put(LogKeys.redirectTypeKey(), "REDIRECT")
            jsonObject.put("page_url", "Match")
            jsonObject.put("page_url_parameter", "title=video_chat")
            UiLogHandler.getInstance().reportClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMatchBinding.inflate(inflater, container, false)
        activity?.let {
            // Top padding equals the status bar height so the content starts below it, and it is
            // applied only while the fragment is attached to an activity.
            binding?.root?.setPadding(0, StatusBarHelper.getStatusBarHeight(it), 0, 0)
        }

        return binding?.root
    }


    override fun onDestroy() {
        binding?.rechargeCoin?.let {
            it.stopCountDown()
        }
        super.onDestroy()
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        // The child chat fragment is not a pager page itself, so it learns of visibility only
        // through this call.
        liveChatStartFragment?.setUserVisibleHint(isVisible)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let { views ->
            views.rechargeCoin?.let { rechargeCoin ->
                val accountManager = CommonConfig.AccountManager.getInstance()
                // Start the special offer countdown on the recharge button while the offer is still valid
                if (null != accountManager.getSkuModel() && null != accountManager.getSkuModel()?.expireTime && accountManager.getSkuModel()?.expireTime!! > 0) {
                    // The countdown starts 300 ms later, and its length is expireTime minus the
                    // time at which it fires, so an expireTime 60,000 ms ahead gives a countdown
                    // of about 59,700 ms.
                    ThreadUtil.runOnMainThreadDelayed({
                        if (null != accountManager.getSkuModel()!!.newSpecialBean) {
                            // Shows base plus extra coins as text, so 100 base and 20 extra coins
                            // show "120".
                            rechargeCoin.setNewExtraCoins((accountManager.getSkuModel()!!.newSpecialBean!!.baseCoins!!
                                    + accountManager.getSkuModel()!!.newSpecialBean!!.extraCoins!!).toString())
                        }
                        rechargeCoin.setCountDown(accountManager.getSkuModel()?.expireTime!! - System.currentTimeMillis())
                    }, 300)
                }

                // Shows the special offer popup while the countdown runs, otherwise opens the recharge page
                rechargeCoin.singleClick {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put(LogKeys.componentTypeKey(), "BUTTON")
                        jsonObject.put(LogKeys.titleKey(), "recharge")
                        jsonObject.put(LogKeys.redirectTypeKey(), "REDIRECT")
                        jsonObject.put("page_url", "match")
                        jsonObject.put("page_url_parameter", "title=video_chat")
                        UiLogHandler.getInstance().reportClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The offer popup is chosen only while the button is still counting down and a
                    // SKU model exists, and every other case opens AddActivity.
                    if (binding?.rechargeCoin?.let { b -> b.isCountingDown() } == true && null != accountManager.getSkuModel()) {
                        val specialModel = accountManager.getSkuModel()
                        if (specialModel!!.newSpecialBean != null) {
                            // The page names are set before the popup is shown, with this page as
                            // the second page and the offer page as the first.
                            SensorLogReporter.setSecondPageName(UserSession.matchPage)
                            SensorLogReporter.setFirstPageName(UserSession.specialOfferPage())
                            val activity = activity!!
                            buyCountDownPopPopTwo = ViewUtils.createBuyCountDownPopNewTwo(activity, accountManager.getSkuModel()!!, "match_chat_tab", "-1", object : ViewUtils.PayResultListener {})
                            buyCountDownPopPopTwo?.showAtLocation(binding?.rechargeCoin, Gravity.CENTER, 0, 0)
                        } else {
                            // Without a newSpecialBean the older popup is used, and no page names
                            // are set on this path.
                            buyCountDownPopPop = ViewUtils.createBuyCountDownPop(activity!!, accountManager.getSkuModel()!!, "match_chat_tab", "-1", object : ViewUtils.PayResultListener {}) {

                            }

                            buyCountDownPopPop?.showAtLocation(binding?.rechargeCoin, Gravity.CENTER, 0, 0)
                        }
                    } else {
                        // When detached, context is null and the click does nothing.
                        if (context != null) {
                            SensorLogReporter.setSecondPageName(UserSession.matchPage)
                            SensorLogReporter.setFirstPageName(UserSession.rechargePage())
                            startActivity(Intent(context, AddActivity::class.java))
                        }
                    }
                }
            }
        }

        // The chat fragment goes into container_match under TAG_MATCH_FRAGMENT through
        // childFragmentManager; one already added there is reused.
        liveChatStartFragment = childFragmentManager.findFragmentByTag(TAG_MATCH_FRAGMENT) as? LiveChatStartFragment
        // When a fragment with this tag is already present, for example one restored after
        // recreation, it is reused and no second copy is added.
        if (liveChatStartFragment != null) return
        liveChatStartFragment = LiveChatStartFragment.newInstance()
        liveChatStartFragment?.let { chatFragment ->
            childFragmentManager.apply {
                beginTransaction()?.apply {
                    add(R.id.container_match, chatFragment, TAG_MATCH_FRAGMENT)
                    commit()
                }
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("HAS_BUY_SPECIAL")])
    fun updateSpecial(ignore: String) {
        binding?.rechargeCoin?.let { rechargeCoin ->
            rechargeCoin.stopCountDown()
            rechargeCoin.visibility = View.GONE
            buyCountDownPopPop?.release()
            buyCountDownPopPopTwo?.releaseResources()
        }
    }

    /**
     * Left empty, so errors passed to showError cause no visible change here.
     */
    override fun showError() {
    }
}
