package com.example.other.author

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.UserIdManager
import com.example.config.base.fragment.BasePayFragment
import com.example.config.clickWithDebounce
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.view.CircleCropTransform
import com.example.other.aiphoto.AIPhotoActivity
import com.hwangjr.rxbus.RxBus
import app.analytics.LogKeys
import keyboard.KeyboardHeightListener
import kotlin.math.abs
import org.json.JSONObject

class NewAuthorFragment : BasePayFragment(), AuthorView, KeyboardHeightListener {

    private var authorAvator: String? = null

    private var adRequestPopu: PopupWindow? = null


    /**
     * The first avatar in the author's list wins; authorAvator is used only when that list is
     * missing or empty.
     */
    internal fun loadOptionIcon() {
        binding?.let {
            // Only the thumbnail is circle-cropped; the big avatar below loads uncropped with the
            // same cache settings.
            it.thumb.avatarIv?.let { iv ->
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    url = presenter.getGirl()?.avatarList?.getOrNull(0)?.url ?: authorAvator,
                    authorId = presenter.getGirl()?.authorId,
                    list = presenter.getGirl()?.avatarList,
                    imageView = binding!!.thumb.avatarIv!!,
                    requestOptions = RequestOptions()
                        .error(R.drawable.error)
                        .transform(
                            CircleCropTransform(
                                AppManager.instance.getAppContext()
                            )
                        ).skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA),
                    drawableTransitionOptions = DrawableTransitionOptions()
                )
            }
        }

        binding?.let {
            it.avatarBig?.let { iv ->
                AvatarLoader.getInstance().loadAvatarWithRetry(
                    url = presenter.getGirl()?.avatarList?.getOrNull(0)?.url ?: authorAvator,
                    authorId = presenter.getGirl()?.authorId,
                    list = presenter.getGirl()?.avatarList,
                    imageView = binding!!.avatarBig!!,
                    requestOptions = RequestOptions()
                        .error(R.drawable.error)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA),
                    drawableTransitionOptions = DrawableTransitionOptions()
                )
            }
        }
    }

    private fun setCoupleAvatar() {
        // Clearing first stops a frame from an earlier author from showing through.
        binding?.thumb?.reset()
        val user = CommonConfig.getInstance().getRoomStatusData()
        // The couple frame applies only when the outfit belongs to this author and its id is above
        // 0; a missing id becomes -1 and fails this check.
        if (user?.coupleOutfitBean != null
            && user.coupleOutfitBean?.curCpAvatarOutfitGirlUdid == presenter.getGirl()?.authorId
            && (user.coupleOutfitBean?.curCpAvatarOutfitId ?: -1) > 0
        ) {
            val url = CommonConfig.getInstance().getCpAvatarFrameUrl()
            // With no frame URL the default round drawable is passed instead.
            if (url.isNullOrEmpty()) {
                binding?.thumb?.setFrameFromServer(
                    presenter?.getGirl()?.avatarFrameOutfitId ?: -1,
                    user.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    R.drawable.default_icon_round
                )
            } else {
                binding?.thumb?.setFrameFromServer(
                    presenter?.getGirl()?.avatarFrameOutfitId ?: -1,
                    user.coupleOutfitBean?.curCpAvatarOutfitId ?: -1,
                    CommonConfig.getInstance().getCpAvatarFrameUrl()
                )
            }
        } else {
            binding?.thumb?.setFrameFromServer(presenter?.getGirl()?.avatarFrameOutfitId ?: -1)
        }

    }

    private fun showAdRequestPopu(id: String) {
        // The popup, its view and both click listeners are built only on the first call; later
        // calls skip this block and just show the same window again.
        if (adRequestPopu == null) {
            val popuView = LayoutInflater.from(
                context
            )
                .inflate(R.layout.popu_show_ad_request_author, null)
            // -2 is WRAP_CONTENT for width and height; the final true makes the popup focusable.
            adRequestPopu = PopupWindow(popuView, -2, -2, true)
            val tv: AppCompatTextView = popuView.findViewById(com.example.other.R.id.buy_number_et)
            tv.text = "${resources.getString(R.string.fragment_author_tv14)}"
            popuView.findViewById<View>(com.example.other.R.id.ok).clickWithDebounce {
                val jsonObject = JSONObject()
                // Reporting errors are caught and printed so the dismiss below still runs.
                try {
                    jsonObject.put(LogKeys.instance.getElementType(), "BUTTON")
                    jsonObject.put(LogKeys.instance.getElementName(), "Watch_Videos")
                    jsonObject.put(LogKeys.instance.getAction(), "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }
            popuView.findViewById<View>(R.id.btn_chat).clickWithDebounce {
                // Coins are spent when the presenter allows it; otherwise toAdd() runs instead.
                // Either way the click is reported and the popup closes.
                if (presenter.canUnlockWithCoins()) {
                    presenter.unlockWithCoins(id)
                } else {
                    toAdd()
                }
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.instance.getElementType(), "BUTTON")
                    jsonObject.put(LogKeys.instance.getElementName(), "Use_Coins")
                    jsonObject.put(LogKeys.instance.getAction(), "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }

            // Touches outside the popup do not close it.
            adRequestPopu!!.isOutsideTouchable = false

            adRequestPopu!!.setOnDismissListener { }
            // A transparent background leaves only the inflated layout visible.
            adRequestPopu!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Gravity 17 is Gravity.CENTER, so the popup is centred over the window of the list view
        // with no offset.
        adRequestPopu!!.showAtLocation(binding?.list!!, 17, 0, 0)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_url", pageUrl)
            UiLogHandler.getInstance().reportTask(Tasks.UNLOCK_MORE_WORKS_POP, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mediaPlayer: MediaPlayer? = null

    companion object {
        @JvmStatic
        fun newInstance() = newInstance6()
        val SHOW_PRIVILEGE_POP = "showPrivilegePop"
        val ARG_PRIVILEGE_TYPE = "privilege_Type"
        val NEED_SHOW_PRIVILEGE_EXPIRED = "needShowPrivilegeExpired"
        val pageUrl = ""
        fun newInstance5(b: Bundle?) =
            NewAuthorFragment().apply {
                arguments = b
            }
        /**
         * This always gives the fragment a non-null, empty arguments bundle; newInstance5 passes
         * its bundle through, even when it is null.
         */
        fun newInstance6() =
            NewAuthorFragment().apply {
                arguments = Bundle()
            }

        private fun openAiPhoto(it: NewAuthorFragment, it1: ImageView) {
            it.presenter?.getGirl()?.let { it2 ->
                val bundle = Bundle()
                bundle.putSerializable("param_girl", it2)
                it.context?.let { ctx ->
                    val intent = Intent(ctx, AIPhotoActivity::class.java)
                    intent.putExtras(bundle)
                    it.startActivity(intent)
                }
            }
        }

        private fun openCpSpace(it: NewAuthorFragment, it1: ImageView) {
            it.presenter?.getGirl()?.let { it2 ->
                val bundle = Bundle()
                bundle.putString("PARAM_USERID", UserIdManager.instance.getUserId())
                // The author id prefers udid, then authorId, then an empty string.
                bundle.putString("PARAM_GIRLID", it2.udid ?: (it2.authorId?:""))
                RxBus.get().post("CP_SPACE_JUMP", bundle)
            }
        }

        private fun updateTitleBar(it: NewAuthorFragment) {

            val group1 = Rect()

            it.binding?.topTitle?.getGlobalVisibleRect(group1)
            val group2 = Rect()
            it.binding?.viewBg?.getGlobalVisibleRect(group2)


            // React only when the content top is more than 10px away from the title bar bottom
            if (abs(group2.top - group1.bottom) > 10) {
                val group1VisibilityOld = it.binding?.girlNameTop?.visibility == View.GONE
                // The small title shows once the content top has scrolled above the title bar
                // bottom, e.g. content top 80 and bar bottom 120.
                val group1Visibility = group2.top < group1.bottom
                // Views change only when that state flips, so repeated scroll callbacks on the
                // same side don't reset the icons and background each time.
                if (group1Visibility && (group1VisibilityOld)
                ) {
                    it.binding?.girlNameTop?.visibility = View.VISIBLE
                    if (it.context != null) {
                        it.binding?.topTitle?.setBackgroundColor(Color.WHITE)
                    }
                    it.binding?.report?.setImageResource(R.drawable.icon_report_black_background)
                    it.binding?.back?.setImageResource(R.drawable.icon_back_black_background)
                }
                else if (!group1Visibility && it.binding?.girlNameTop?.visibility == View.VISIBLE
                ) {
                    it.binding?.girlNameTop?.visibility = View.GONE
                    it.binding?.back?.setImageResource(R.drawable.icon_back_white_background)
                    it.binding?.report?.setImageResource(R.drawable.icon_report_width_background)
                    if (it.context != null) {
                        it.binding?.topTitle?.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
        }
        private fun stopMediaPlayer(it: NewAuthorFragment) {
            it.mediaPlayer?.release()
        }
    }
}
