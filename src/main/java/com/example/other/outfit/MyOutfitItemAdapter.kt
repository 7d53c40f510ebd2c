/*
 * Binds a list of owned outfit items into RecyclerView rows and forwards the row's taps to an
 * OutfitActionListener. onCreateViewHolder inflates one binding per row, and onBindViewHolder
 * fills it in three passes: a type-specific title and icon setup, a reset of every status view to
 * defaults, and a branch on sourceType and useStatus that sets the label, button and description.
 * Time-limited states compare expireTime with the current clock on every bind, and
 * formatTimeDuration turns the remaining milliseconds into text. Click handlers are attached at
 * the end of each bind, so every tap reaches the listener with that row's current model.
 */
package com.example.other.outfit

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.model.OutfitItemModel
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.AdapterMyOutfitItemBinding
import app.constants.ActiveStatusKeys
import app.constants.CoupleItemKeys
import app.constants.LoveLevelKeys

/**
 * Both fields are public vars, so a caller can swap the list or listener; the adapter only reads
 * data by index and notifies no observer itself.
 */
class MyOutfitItemAdapter(var data: ArrayList<OutfitItemModel>, var myListener: OutfitActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks raised from the row's click handlers; the adapter only decides which callback
     * fires and leaves every action to the implementer.
     */
    interface OutfitActionListener{
        fun onItemClick(model : OutfitItemModel)
        fun onItemExpired(model : OutfitItemModel)
        fun onGirlClick(model : OutfitItemModel)
        fun onActivateClick(model: OutfitItemModel)
        fun onUseClick(model: OutfitItemModel)
        fun onCancelClick(model: OutfitItemModel)
        fun onQuestionClick()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Inflates without attaching to parent, because RecyclerView adds the row view itself; every
     * row uses the same layout regardless of viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        val binding = AdapterMyOutfitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyOutfitItemViewHolder(binding)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates MyOutfitItemViewHolder.
        val mHolder = holder as MyOutfitItemViewHolder
        val model = data[position]

        // The title view is reset before any branch configures it, so a recycled row does not
        // carry over settings from the item it showed before.
        mHolder.binding.itemTitle.reset()
        // Three layouts by type: cpNickname shows the nickname pair in place of the icon, cpAvatar
        // shows a framed avatar preview, and every other type loads its image into itemIcon.
        if (model.type == CoupleItemKeys.cpNickname){
            mHolder.binding.itemIcon.visibility = View.INVISIBLE
            mHolder.binding.cpAvatar.visibility = View.GONE
            mHolder.binding.itemTitle
                .setEndNickname(model.girlInfo?.nickname ?: "")
                .setStartNickname(CommonConfig.getInstance().getUserNickname())
                .setCpBackground(model.id ?: -1)
                .enableCpNickname(true, 20)
                .setTextSize(10f)
            // The cpNickname preview takes its background from the model id but gets the fixed
            // names "Jack" and "Rose" instead of the model's names.
            mHolder.binding.cpNickname.visibility = View.VISIBLE
            mHolder.binding.cpNickname
                .setCpBackground(model.id ?: -1)
                .setStartNickname("Jack")
                .setEndNickname("Rose")
                .enableCpNickname(true, 15)
                .setTextSize(8f)
            // The icon stays INVISIBLE rather than GONE here, so its 90dp width still takes up the
            // space where the wider nickname preview sits.
            val layoutParams = mHolder.binding.itemIcon.layoutParams
            layoutParams?.width = DensityUtils.dp2px(90f)
            mHolder.binding.itemIcon.layoutParams = layoutParams
        }else if (model.type == CoupleItemKeys.cpAvatar){
            mHolder.binding.itemTitle
                .setNickname(AppContextHolder.appContext.resources.getString(R.string.cp_avatar_with_str, ViewUtils.ellipsize(model.girlInfo?.nickname ?: "", 6)))
                .setTextColor(Color.WHITE)
                .setTypeface(R.font.metropolis_bold)
                .setBackgrounds(null)
                .enableCpNickname(false, 0)
                .setTextSize(14f)
            mHolder.binding.itemIcon.visibility = View.INVISIBLE
            mHolder.binding.cpNickname.visibility = View.GONE
            mHolder.binding.cpAvatar.visibility = View.VISIBLE
            mHolder.binding.cpAvatar
                ?.run {
                    // The avatar view loads the default round icon, and the frame preview is then
                    // chosen by model id, with -1 passed when the id is null.
                    val defaultId: Int = R.drawable.default_cp_icon_round
                    ImageLoader2.with(AppContextHolder.appContext)
                        .load(defaultId)
                        .error(defaultId)
                        .into(avatarIv)
                    setFramePreview(model.id ?: -1, R.drawable.default_cp_girl_icon_round)
                }
            // Each branch sets the icon width again, so a recycled row that last showed a
            // cpNickname item goes back from 90dp to 56dp.
            val layoutParams = mHolder.binding.itemIcon.layoutParams
            layoutParams?.width = DensityUtils.dp2px(56f)
            mHolder.binding.itemIcon.layoutParams = layoutParams
        } else{
            mHolder.binding.itemTitle
                .setNickname(model.title ?: "")
                .setTextColor(Color.WHITE)
                .setTypeface(R.font.metropolis_bold)
                .setBackgrounds(null)
                .enableCpNickname(false, 0)
                .setTextSize(14f)
            mHolder.binding.itemIcon.visibility = View.VISIBLE
            mHolder.binding.cpNickname.visibility = View.GONE
            mHolder.binding.cpAvatar.visibility = View.GONE
            // CacheKeyGlideUrl wraps imageUrl, and DiskCacheStrategy.ALL makes Glide keep both the
            // original and the transformed image on disk.
            ImageLoader2.with(AppContextHolder.appContext)
                .load(CacheKeyGlideUrl(model.imageUrl))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mHolder.binding.itemIcon)
            val layoutParams = mHolder.binding.itemIcon.layoutParams
            layoutParams?.width = DensityUtils.dp2px(56f)
            mHolder.binding.itemIcon.layoutParams = layoutParams
        }
        // The play marker needs a non-empty animationUrl, and it never appears for cpNickname
        // items even when one is set.
        if (!model.animationUrl.isNullOrEmpty() && model.type != CoupleItemKeys.cpNickname){
            mHolder.binding.outfitPlay.visibility = View.VISIBLE
        }else{
            mHolder.binding.outfitPlay.visibility = View.GONE
        }

        // These defaults undo whatever an earlier bind left on a recycled row; without them a lock
        // icon, 0.5 alpha or stale description could appear on an unrelated item.
        mHolder.binding.buyBtn.visibility = View.VISIBLE
        mHolder.binding.activateBtn.visibility = View.GONE
        mHolder.binding.loveGirl.visibility = View.GONE
        mHolder.binding.lockIv.visibility = View.GONE
        mHolder.binding.questionTv.visibility = View.GONE
        mHolder.binding.allLayout.alpha = 1f
        mHolder.binding.outfitState.visibility = View.GONE
        mHolder.binding.itemLabel.visibility = View.GONE
        mHolder.binding.loveLevel.visibility = View.GONE
        mHolder.binding.girlIcon.visibility = View.GONE
        mHolder.binding.itemDesc.text = ""

        // Items whose sourceType is loveLevelKey have no buy button and are always described as
        // permanent; the label shows the love level limit.
        if (model.sourceType == LoveLevelKeys.loveLevelKey){
            mHolder.binding.itemLabel.visibility = View.VISIBLE
            mHolder.binding.itemLabel.setBackgroundResource(R.drawable.bg_outfit_item_love)
            mHolder.binding.loveLevel.visibility = View.VISIBLE
            mHolder.binding.loveLevel.text = (model.configBean?.loveLevelLimit).toString()
            mHolder.binding.labelTitle.text = "Love."+(model.configBean?.loveLevelLimit).toString()
            mHolder.binding.buyBtn.visibility = View.GONE
            // Couple items show the girl's avatar and ellipsized name, while other types show a
            // generic applicable-girls text with a question link.
            if (model.type == CoupleItemKeys.cpNickname || model.type == CoupleItemKeys.cpAvatar){
                mHolder.binding.questionTv.visibility = View.GONE
                mHolder.binding.loveGirl.visibility = View.VISIBLE
                mHolder.binding.girlIcon.visibility = View.VISIBLE
                mHolder.binding.loveGirl.text = ViewUtils.ellipsize(model.girlInfo?.nickname ?: "", 20)
                val context = AppContextHolder.appContext
                // The avatar URL is the first avatarList entry, then the single avatar field, then
                // an empty string, with hunt23 shown while loading and on error, and it is cropped
                // to a circle.
                ImageLoader2.with(context)
                    .load(CacheKeyGlideUrl(model.girlInfo?.avatarList?.getOrNull(0)?.url ?: model.girlInfo?.avatar ?: ""))
                    .placeholder(R.drawable.hunt23)
                    .error(R.drawable.hunt23)
                    .transform(CircleCropTransform(context))
                    .into(mHolder.binding.girlIcon)
            }else{
                mHolder.binding.girlIcon.visibility = View.GONE
                mHolder.binding.questionTv.visibility = View.VISIBLE
                mHolder.binding.loveGirl.visibility = View.VISIBLE
                mHolder.binding.loveGirl.text = AppContextHolder.appContext.resources.getString(R.string.applicable_girls_str)
            }
            mHolder.binding.itemDesc.text = AppContextHolder.appContext.resources.getString(R.string.permanent_str)
        }else if (model.sourceType == LoveLevelKeys.buyKey){
            // A positive userLevelLimit wins over loveLevelLimit, so an item with both shows only
            // the "Lv" label; when both are null or at most zero, no label is shown.
            if ((model.configBean?.userLevelLimit ?: 0) > 0){
                mHolder.binding.itemLabel.visibility = View.VISIBLE
                mHolder.binding.itemLabel.setBackgroundResource(R.drawable.bg_outfit_item_level)
                mHolder.binding.loveLevel.visibility = View.GONE
                mHolder.binding.labelTitle.text = "Lv "+(model.configBean?.userLevelLimit).toString()
            }else if ((model.configBean?.loveLevelLimit ?: 0) > 0){
                mHolder.binding.itemLabel.visibility = View.VISIBLE
                mHolder.binding.itemLabel.setBackgroundResource(R.drawable.bg_outfit_item_love)
                mHolder.binding.loveLevel.visibility = View.VISIBLE
                mHolder.binding.loveLevel.text = (model.configBean?.loveLevelLimit).toString()
                mHolder.binding.labelTitle.text = "Love."+(model.configBean?.loveLevelLimit).toString()
                if (model.type == CoupleItemKeys.cpNickname || model.type == CoupleItemKeys.cpAvatar){
                    mHolder.binding.questionTv.visibility = View.GONE
                    mHolder.binding.loveGirl.visibility = View.VISIBLE
                    mHolder.binding.girlIcon.visibility = View.VISIBLE
                    mHolder.binding.loveGirl.text = ViewUtils.ellipsize(model.girlInfo?.nickname ?: "", 20)
                    val context = AppContextHolder.appContext
                    ImageLoader2.with(context)
                        .load(CacheKeyGlideUrl(model.girlInfo?.avatarList?.getOrNull(0)?.url ?: model.girlInfo?.avatar ?: ""))
                        .placeholder(R.drawable.hunt23)
                        .error(R.drawable.hunt23)
                        .transform(CircleCropTransform(context))
                        .into(mHolder.binding.girlIcon)
                }else{
                    mHolder.binding.girlIcon.visibility = View.GONE
                    mHolder.binding.questionTv.visibility = View.VISIBLE
                    mHolder.binding.loveGirl.visibility = View.VISIBLE
                    mHolder.binding.loveGirl.text = AppContextHolder.appContext.resources.getString(R.string.applicable_girls_str)
                }
            }else{
                mHolder.binding.itemLabel.visibility = View.GONE
            }
            // The remaining time is expireTime minus now, and a null expireTime counts as 0, so
            // the difference is negative and the row falls through to the expired branch; a
            // difference of exactly zero matches no branch and keeps the defaults.
            if (model.useStatus == ActiveStatusKeys.usingStatus && (model.expireTime ?: 0) - System.currentTimeMillis() > 0){
                mHolder.binding.buyBtn.setBackgroundResource(R.drawable.bg_stroke_0dffffff_corner16)
                mHolder.binding.buyBtn.setTextColor(Color.WHITE)
                // avatarFrame, ride and cpAvatar show a passive "using" caption on the button, and
                // other types turn the button into cancel and move the "using" text to
                // outfitState.
                if (model.type == CoupleItemKeys.avatarFrame || model.type == CoupleItemKeys.ride || model.type == CoupleItemKeys.cpAvatar){
                    mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.using_str)
                }else{
                    mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.cancel)
                    mHolder.binding.outfitState.visibility = View.VISIBLE
                    mHolder.binding.outfitState.text = AppContextHolder.appContext.resources.getString(R.string.using_str)
                }
                // A level-limited item with no price configuration is shown as permanent instead
                // of counting down.
                if ((model.configBean?.userLevelLimit ?: 0) > 0 && model.configBean?.priceConfigList.isNullOrEmpty()){
                    mHolder.binding.itemDesc.text = AppContextHolder.appContext.resources.getString(R.string.permanent_str)
                }else{
                    mHolder.binding.itemDesc.text = formatTimeDuration((model.expireTime ?: 0)-System.currentTimeMillis())
                }
            }else if (model.useStatus == ActiveStatusKeys.readyStatus && (model.expireTime ?: 0) - System.currentTimeMillis() > 0){
                mHolder.binding.buyBtn.setBackgroundResource(R.drawable.buy_easy_btn_bg)
                mHolder.binding.buyBtn.setTextColor(Color.WHITE)
                mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.use_str)
                if ((model.configBean?.userLevelLimit ?: 0) > 0 && model.configBean?.priceConfigList.isNullOrEmpty()){
                    mHolder.binding.itemDesc.text = AppContextHolder.appContext.resources.getString(R.string.permanent_str)
                }else{
                    mHolder.binding.itemDesc.text = formatTimeDuration((model.expireTime ?: 0)-System.currentTimeMillis())
                }
            }else if (model.useStatus == ActiveStatusKeys.needActiveStatus){
                mHolder.binding.buyBtn.visibility = View.INVISIBLE
                mHolder.binding.allLayout.alpha = 0.5f
                mHolder.binding.lockIv.visibility = View.VISIBLE
                mHolder.binding.activateBtn.visibility = View.VISIBLE
                mHolder.binding.itemDesc.text = AppContextHolder.appContext.resources.getString(R.string.recharge_to_unlock_str)
            }else if (model.useStatus == ActiveStatusKeys.expiredStatus || (model.expireTime ?: 0) - System.currentTimeMillis() < 0){
                // Free level-limited items that expire go back to the locked, activate-to-unlock
                // look, while priced items get a renew-style button, with reactivate text for
                // couple types.
                if ((model.configBean?.userLevelLimit ?: 0) > 0 && model.configBean?.priceConfigList.isNullOrEmpty()){
                    mHolder.binding.buyBtn.visibility = View.INVISIBLE
                    mHolder.binding.allLayout.alpha = 0.5f
                    mHolder.binding.lockIv.visibility = View.VISIBLE
                    mHolder.binding.activateBtn.visibility = View.VISIBLE
                    mHolder.binding.itemDesc.text = AppContextHolder.appContext.resources.getString(R.string.recharge_to_unlock_str)
                }else{
                    mHolder.binding.buyBtn.setTextColor(Color.WHITE)
                    if (model.type == CoupleItemKeys.cpNickname || model.type == CoupleItemKeys.cpAvatar){
                        mHolder.binding.buyBtn.setBackgroundResource(R.drawable.pop_unite_ok_bg)
                        mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.reactivate_str)
                    }else{
                        mHolder.binding.buyBtn.setBackgroundResource(R.drawable.other_go_btn_bg)
                        mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.fragment_pop_vip_tv2)
                    }
                    mHolder.binding.itemDesc.text = AppContextHolder.appContext.resources.getString(R.string.expired_str)
                }
            }
        }else{
            // Items from any other source get no label; once expired they hide the buy button and
            // show the expired text joined with the config's activityName.
            if (model.useStatus == ActiveStatusKeys.usingStatus && (model.expireTime ?: 0) - System.currentTimeMillis() > 0){
                mHolder.binding.buyBtn.setBackgroundResource(R.drawable.bg_stroke_0dffffff_corner16)
                mHolder.binding.buyBtn.setTextColor(Color.WHITE)
                if (model.type == CoupleItemKeys.avatarFrame || model.type == CoupleItemKeys.ride || model.type == CoupleItemKeys.cpAvatar){
                    mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.using_str)
                    mHolder.binding.outfitState.visibility = View.GONE
                }else{
                    mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.cancel)
                    mHolder.binding.outfitState.visibility = View.VISIBLE
                    mHolder.binding.outfitState.text = AppContextHolder.appContext.resources.getString(R.string.using_str)
                }
                mHolder.binding.itemDesc.text = formatTimeDuration((model.expireTime ?: 0)-System.currentTimeMillis())
            }else if (model.useStatus == ActiveStatusKeys.readyStatus && (model.expireTime ?: 0) - System.currentTimeMillis() > 0){
                mHolder.binding.buyBtn.setBackgroundResource(R.drawable.buy_easy_btn_bg)
                mHolder.binding.buyBtn.setTextColor(Color.WHITE)
                mHolder.binding.buyBtn.text = AppContextHolder.appContext.resources.getString(R.string.use_str)
                mHolder.binding.itemDesc.text = formatTimeDuration((model.expireTime ?: 0)-System.currentTimeMillis())
            }else if (model.useStatus == ActiveStatusKeys.expiredStatus || (model.expireTime ?: 0) - System.currentTimeMillis() < 0){
                mHolder.binding.buyBtn.visibility = View.INVISIBLE
                // When configBean or activityName is null, the string template inserts the text
                // "null" after the comma.
                mHolder.binding.itemDesc.text = "${AppContextHolder.appContext.resources.getString(R.string.expired_str)}, ${model.configBean?.activityName}"
            }
        }

        // Handlers are set again on every bind, so each closure captures this bind's model instead
        // of the model a recycled view showed earlier.
        mHolder.binding.buyBtn.singleClick {
            // For bought items, expiry is checked first, so for example a readyStatus item whose
            // expireTime has passed reports onItemExpired rather than onUseClick.
            if (model.sourceType == LoveLevelKeys.buyKey){
                if (model.useStatus == ActiveStatusKeys.expiredStatus || (model.expireTime ?: 0) - System.currentTimeMillis() < 0){
                    myListener.onItemExpired(model)
                    return@singleClick
                }
            }
            if (model.useStatus == ActiveStatusKeys.readyStatus){
                myListener.onUseClick(model)
            }else if (model.useStatus == ActiveStatusKeys.usingStatus){
                // avatarFrame, ride and cpAvatar in use have no cancel action, which matches their
                // passive "using" caption; for them the tap does nothing.
                if (model.type != CoupleItemKeys.avatarFrame && model.type != CoupleItemKeys.ride && model.type != CoupleItemKeys.cpAvatar){
                    myListener.onCancelClick(model)
                }
            }
        }
        mHolder.binding.activateBtn.singleClick {
            myListener.onActivateClick(model)
        }
        mHolder.binding.itemIcon.singleClick {
            myListener.onItemClick(model)
        }
        mHolder.binding.cpAvatar.singleClick {
            myListener.onItemClick(model)
        }
        mHolder.binding.cpNickname.singleClick {
            myListener.onItemClick(model)
        }
        // Couple items show the girl's name here, so only other types send onGirlClick for the
        // applicable-girls text.
        mHolder.binding.loveGirl.singleClick {
            if (model.type != CoupleItemKeys.cpNickname && model.type != CoupleItemKeys.cpAvatar){
                myListener.onGirlClick(model)
            }
        }
        mHolder.binding.questionTv.singleClick {
            myListener.onQuestionClick()
        }
    }

    /**
     * Chooses the largest unit that fits: 3 years or more (94,608,000,000 ms) is permanent;
     * 90,000,000 ms is 90,000,000 / 86,400,000 = 1 day remaining; 7,200,000 ms is 2h remaining.
     */
    private fun formatTimeDuration(ms : Long) : String {
        return when{
            // The 1000L literal makes the multiplication run in Long; the three-year product would
            // not fit in an Int.
            ms >= 1000L*60*60*24*365*3 ->{
                AppContextHolder.appContext.resources.getString(R.string.permanent_str)
            }
            ms >= 1000L*60*60*24 ->{
                "${ms/(1000*60*60*24)} ${AppContextHolder.appContext.resources.getString(R.string.days_remaining_str)}"
            }
            // The day and hour constants are Int products that fit in range, 86,400,000 and
            // 3,600,000, and are widened when they divide the Long ms.
            ms >= 1000*60*60 ->{
                "${ms/(1000*60*60)}h ${AppContextHolder.appContext.resources.getString(R.string.remaining_str)}"
            }
            else ->{
                "1h ${AppContextHolder.appContext.resources.getString(R.string.remaining_str)}"
            }
        }
    }

    /**
     * Holds the row binding so onBindViewHolder can reach every child view without lookups.
     */
    class MyOutfitItemViewHolder(var binding: AdapterMyOutfitItemBinding) :
        RecyclerView.ViewHolder(binding.root)

}
