/*
 * Supplies the NEW recommendation tab's type and page identifiers to RecommendBaseFragment and
 * manages an unlock banner that is inflated only when needed. hasLockVip runs from initView and on
 * two bus tags; it shows the banner's tip when the user is neither VIP nor has the new tab
 * unlocked, and hides it otherwise. updateTvChargeTipVisibility inflates the banner on first use,
 * routes its click to lockVip with the adapter's first item, and loads the user avatar.
 * reportAuthor forwards report events to the base class.
 */
package lover.heart.date.sweet.sweetdate.meet.recommend

import app.analytics.UserSession
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.ViewClickUtils
import com.example.config.view.CircleCropTransform
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * 描述：“最新”的推荐tab
 */

class RecommendNewFragment : RecommendBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): RecommendNewFragment {
            // The arguments bundle is empty, and getIntentData reads nothing from it.
            return RecommendNewFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override val fragmentType: FragmentType
        get() = FragmentType.NEW

    override val pageType: String
        get() = PageType.NEW.PAGE

    override val consumptionStatisticsPageType: String
        get() = UserSession.newPageType()

    override fun getIntentData(args: Bundle?) {

    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("BUY_PRODUCT_SUCCESS"),  Tag("UPDATE_UNLOCK_NEW_CG_TAB")]
    )
    fun hasLockVip(productName: String) {
        if (fragmentType == FragmentType.NEW) {
            if (!CommonConfig.getInstance().isVip() &&
                CommonConfig.getInstance().isNewTabUnlocked() != true) {
                updateTvChargeTipVisibility(View.VISIBLE)
            } else {
                // Hiding happens only if the banner was already inflated, so the stub is not
                // inflated just to be hidden.
                unLockVipView?.let {
                    updateTvChargeTipVisibility(View.GONE)
                }
            }
        }
    }

    override fun initView() {
        hasLockVip("")
        super.initView()
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("REPORT_AUTHOR")]
    )
    fun reportAuthor(userId: String?) {
        reportAuthorBase(userId)
    }

    var unLockVipView: View? = null


    fun updateTvChargeTipVisibility(visibility: Int) {
        // Inflated once and cached. If binding is null it stays null, and every lookup below is
        // skipped.
        if (unLockVipView == null) {
            unLockVipView = binding?.unlockVipTips?.inflate()
        }
        val clChargeTip =
            unLockVipView?.findViewById<ConstraintLayout>(R.id.vip_btn_tip_cl)
        val ivUserAvatar = unLockVipView?.findViewById<ImageView>(R.id.user_avatar)
        val btnStartChat = unLockVipView?.findViewById<TextView>(R.id.vip_btn)
        btnStartChat?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.goldvip_big,
            0, // Top
            0, // Right
            0  // Bottom
        )
        btnStartChat?.text = this.resources.getString(R.string.unlock_vip_btn)

        clChargeTip?.let {
            // The adapter rebinds only when the visibility actually changes, so repeated bus
            // events do not trigger a full redraw each time.
            if (it.visibility != visibility) {
                it.visibility = visibility
                recommendAdapter?.notifyDataSetChanged()
            }
        }
        clChargeTip?.let {
            // The click handler is set again on every call; it does nothing while the adapter
            // holds no data.
            ViewClickUtils.singleClick(it) {
                if (!recommendAdapter?.data.isNullOrEmpty()) {
                    recommendAdapter?.data.orEmpty().firstOrNull()?.let { girl ->
                        lockVip(girl)
                    }
                }
            }
        }
        val userIcon = CommonConfig.getInstance().getUserAvatar()
        // Without an avatar URL, the default icon is shown without cropping; otherwise the URL is
        // loaded through a cache-keyed wrapper and circle-cropped.
        if (userIcon.isNullOrEmpty()) {
            ivUserAvatar?.let {
                ImageLoader2.with(this)
                    .load(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round).into(it)
            }
        } else {
            ivUserAvatar?.let {
                ImageLoader2.with(this)
                    .load(CacheKeyGlideUrl(userIcon))
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round)
                    .transform(CircleCropTransform(this@RecommendNewFragment.context))
                    .into(it)
            }
        }
    }
}
