/*
 * Shows an explanatory page for one kind of outfit, chosen by a type string passed in the
 * launching intent. onCreate inflates the view binding, stores that string in outfitType, then
 * calls initView. initView fills the title, tip texts and preview area in one of three ways: ride,
 * avatar frame, or a couple preview for any other value. The couple preview reads its sample skin
 * and frame ids from the first entries of the shared CommonConfig lists.
 */
package com.example.other.outfit

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.bumptech.glide.request.target.SimpleTarget
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.singleClick
import com.example.other.databinding.ActivityOutfitLearnMoreBinding
import app.constants.CoupleItemKeys

/**
 * 装扮详细介绍页
 */

class OutfitLearnMoreActivity : BaseActivity() {
    /**
     * Assigned in onCreate; every view access uses safe calls, so nothing is touched while this is
     * still null.
     */
    private var binding: ActivityOutfitLearnMoreBinding? = null

    /**
     * Any value other than the ride or avatarFrame keys, including this empty default, selects the
     * couple branch in initView.
     */
    private var outfitType : String = "";

    /**
     * Reads both binding and outfitType, so it must run only after onCreate has set them.
     */
    private fun initView() {
        StatusBarHelper.fitStatusBar(this, binding?.barLayout)

        if (outfitType == CoupleItemKeys.ride) {
            binding?.tipsIv?.visibility = View.VISIBLE
            binding?.titleBar?.text = resources.getString(R.string.entrance_ride_str)
            binding?.tipsTop?.text = resources.getString(R.string.entrance_ride_top_tips)
            binding?.tipsBottom?.text = resources.getString(R.string.entrance_ride_bottom_tips)
            // Loads the drawable as a Bitmap into a custom target and sets it on tipsIv by hand
            // once it is ready.
            ImageLoader2.withActivity(this)
                .asBitmap()
                .load(R.drawable.entrance_ride_tips_image)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        binding?.tipsIv?.setImageBitmap(resource)
                    }
                })
        } else if (outfitType == CoupleItemKeys.avatarFrame) {
            binding?.tipsIv?.visibility = View.VISIBLE
            binding?.titleBar?.text = resources.getString(R.string.avatar_frame_str)
            binding?.tipsTop?.text = resources.getString(R.string.avatar_frame_top_tips)
            // Unlike the ride branch, the avatar frame page has no bottom tip, so that view is
            // hidden instead of given text.
            binding?.tipsBottom?.visibility = View.GONE

            ImageLoader2.withActivity(this)
                .asBitmap()
                .load(R.drawable.avatar_frame_tips_image)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        binding?.tipsIv?.setImageBitmap(resource)
                    }
                })

        } else {

            // Only this branch restyles the image and bottom containers and shows the bottom
            // container.
            binding?.tipsIvCl?.setBackgroundResource(R.drawable.bg_stroke_0dffffff_corner16)
            binding?.tipsBottomCl?.setBackgroundResource(R.drawable.bg_stroke_0dffffff_corner16)
            binding?.tipsBottomCl?.visibility = View.VISIBLE

            // 情侣昵称皮肤预览
            binding?.cpNickname?.apply {
                // Null when the config data, the list or its first element is missing. For
                // example, an empty list gives getOrNull(0) = null, so the nickname preview is
                // hidden.
                val nicknameId =
                    CommonConfig.getInstance().getConfigData()?.cpNicknameOutfitConfigList?.getOrNull(0)?.id

                if (nicknameId != null) {
                    visibility = View.VISIBLE

                    //设置两端昵称
                    setStartNickname("Jack")
                        .setEndNickname("Rose")
                        .setCpBackground(nicknameId)
                        .enableCpNickname(true, 25)
                        .setTextSize(14F)

                } else {
                    visibility = View.GONE
                }
            }

            // 情侣头像框预览
            binding?.avatarIcon?.apply {
                // Same first-entry rule as the nickname preview; without an id the avatar preview
                // is hidden and no image is loaded.
                val animationId =
                    CommonConfig.getInstance().getConfigData()?.cpAvatarOutfitConfigList?.getOrNull(0)?.id
                if (animationId != null) {
                    // Loads with the application context, not the activity, and falls back to the
                    // same round icon on error.
                    ImageLoader2.withContext(AppContextHolder.appContext)
                        .load(R.drawable.default_cp_icon_round)
                        .error(R.drawable.default_cp_icon_round)
                        .into(this.getAvatarIv())

                    // Draws the frame identified by animationId, using the girl icon drawable as
                    // the other avatar in the preview.
                    this.setFramePreview(animationId, R.drawable.default_cp_girl_icon_round)

                } else {
                    visibility = View.GONE
                }
            }

            binding?.titleBar?.text = resources.getString(R.string.couple)
            binding?.tipsTop?.text = resources.getString(R.string.couple_top_tips)
            binding?.tipsBottom?.text = resources.getString(R.string.couple_bottom_tips)
        }

        binding?.back?.singleClick {
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and initView, which both read it.
        binding = ActivityOutfitLearnMoreBinding.inflate(layoutInflater)
        setContentView(binding?.root)


        // 读取装扮类型，缺省为空串
        val type = intent?.getStringExtra(ARG_TYPE) ?: ""
        // Stored before initView, which branches on it.
        outfitType = type
        initView()

    }

    companion object {
        /**
         * Intent extra key that callers use to pass the outfit type string.
         */
        const val ARG_TYPE = "ARG_TYPE"
    }

}
