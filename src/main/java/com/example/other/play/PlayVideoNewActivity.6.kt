package com.example.other.play

import android.view.View
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.CountryHelper
import com.example.config.DebugLogger
import com.example.config.ImageLoadListener2
import com.example.config.R
import com.example.config.base.BasePayActivity
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.ActivityPlayNewBinding
import keyboard.KeyboardHeightListener

// Excerpt of a larger class. This part fills the play screen with the current girl's
// avatars, backdrop video, location, name, age and coin price.
// Used here, declared in other parts:
//   internal fun dotAnimationSetVisibility(vis: Int)
//   private fun getCoinsPerMin(): Int
//   private fun showNickname()
//   fun getGirl(): Girl?
//   companion object holding TAG
class PlayVideoNewActivity : BasePayActivity(), PlayVideoView, KeyboardHeightListener {

    private var binding: ActivityPlayNewBinding? = null
    private var girl: Girl? = null
    private var udid: String? = null

    internal fun initGirlInfo() {
        val coupleOutfitBean = CommonConfig.accountManager.getInstance().getRoomStatusData()?.coupleOutfitBean
        if(coupleOutfitBean!=null){
            // The outfit frame is shown only when the current girl is the couple-outfit girl and
            // the outfit id is positive. A missing id counts as -1 and skips it.
            if(girl?.authorId == coupleOutfitBean.curCpAvatarOutfitGirlUdid && (coupleOutfitBean?.curCpAvatarOutfitId?:-1)>0){
                // An account with no avatar URL gets the default round icon inside the frame.
                if(CommonConfig.accountManager.getInstance().getAvatarUrl().isNullOrEmpty()){
                    binding?.playIcon?.setFrameFromServer(-1,coupleOutfitBean?.curCpAvatarOutfitId?:-1,R.drawable.default_icon_round)
                }else{
                    binding?.playIcon?.setFrameFromServer(-1,coupleOutfitBean?.curCpAvatarOutfitId?:-1,CommonConfig.accountManager.getInstance().getAvatarUrl())
                }

            }
        }
        // The !! calls require binding to be set before this runs. A non-null avatarList must also
        // hold at least one entry, since get(0) is read here and below.
        AvatarLoader.getInstance().loadAvatarWithRetry(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList, binding?.playIcon?.avatarIv!!,
            options = RequestOptions()
                .transform(CircleCropTransform(AppManager.getAppContext()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round),
            transitionOptions = DrawableTransitionOptions .withCrossFade())

        // The backdrop video is set only while the "coinsPerVideoCall" key is disabled. Otherwise
        // the player keeps its earlier content.
        if(!(CommonConfig.accountManager.getInstance().isKeyEnabled("coinsPerVideoCall"))){
            binding?.player?.setVideoUrl(girl?.avatarList?.get(0)?.url ?:"",R.drawable.black_bg,R.drawable.show0)
        }
        DebugLogger.info(TAG, "${girl?.avatarList?.get(0)?.url}")
        AvatarLoader.getInstance().loadAvatarWithCallback(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList, binding?.icon!!,
            options = RequestOptions()
                .transform(CircleCropTransform(AppManager.getAppContext()))
                .placeholder(R.drawable.girl_blur_round)
                .diskCacheStrategy(DiskCacheStrategy.ALL),
            transitionOptions = DrawableTransitionOptions .withCrossFade(),
            loadCallback = object : ImageLoadListener2.LoadCallback {
                // Success and failure both show the dot animation, so it appears whatever the load
                // outcome.
                override fun onSuccess() {
                    dotAnimationSetVisibility(View.VISIBLE)
                    DebugLogger.info(TAG,"success :${getGirl()?.avatarList?.get(0)?.url}")
                }

                override fun onFailure() {
                    dotAnimationSetVisibility(View.VISIBLE)
                    DebugLogger.info(TAG,"failed :${getGirl()?.avatarList?.get(0)?.url}")
                }

            })
        showNickname()
        // The girl's id comes first, then udid, then "-1".
        val id = girl?.authorId ?: udid ?: "-1"
        binding?.tvLocation?.text = CountryHelper.getCountryDisplayName(girl?.locale,id)
        binding?.liveLocation?.text = CountryHelper.getCountryDisplayName(girl?.locale,id)
        // A new value from 200 to 500 inclusive is picked on every call.
        binding?.liveLike?.text = (200..500).random().toString()
        binding?.name?.text = girl?.nickname
        binding?.tvAge?.text ="${girl?.age}"
        // For example, 60 coins per minute gives "60 " followed by the coins label.
        binding?.blurPrice?.text = "${getCoinsPerMin()} ${resources.getString(R.string.coins_min_label)}"
    }
}
