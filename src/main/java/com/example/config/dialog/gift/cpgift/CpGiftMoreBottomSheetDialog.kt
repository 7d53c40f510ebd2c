/*
 * Shows a bottom sheet with a couple's love level and the CP gifts unlocked at each level.
 * getIntentData reads the LoveInfo, girl avatar and girl name that createInstance stored in the
 * arguments. initView collects the cpType gifts, builds a row of level dots, fills the level
 * progress bar and preselects the newest unlocked gift. It also draws both avatars and the
 * love-value progress. Tapping a dot changes currentGift and calls updateBtn to redraw the gift
 * card and the lock button. The play button previews currentGift in a GiftAnimDialog.
 */
package com.example.config.dialog.gift.cpgift

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.GiftImageLoader
import com.example.config.ImageLoader2
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.singleClick
import com.example.config.AppContextHolder
import com.example.config.databinding.DialogCpGiftMoreBinding
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.luckygift.dialog.GiftAnimDialog
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.view.CircleCropTransform
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import app.constants.GiftTypeKeys
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class CpGiftMoreBottomSheetDialog : BaseBottomSheetDialog() {
    interface CpGiftListener {}

    private var loveInfo: Girl.LoveInfo? = null
    private var girlAvatar: String? = null
    private var girlName: String? = null
    private var binding: DialogCpGiftMoreBinding? = null

    var listener: CpGiftListener? = null

    //cp等级对应的礼物
    private val cpGIftList = arrayListOf<GiftModel>()

    //当前选中的卡片的礼物
    private var currentGift: GiftModel? = null
    private var dotAdapter: LevelDotAdapter? = null

    /**
     * A gift is locked when its minLoveLevel exceeds the current loveLevel, with nulls counted as
     * 0. For example, minLoveLevel 3 with loveLevel 2 shows an enabled "upgrade to unlock" button,
     * while loveLevel 3 shows a disabled, transparent "unlocked" label. A null gift falls into the
     * unlocked branch and leaves the card unchanged.
     */
    private fun updateBtn() {
        val gift = currentGift
        //上锁
        if ((gift?.minLoveLevel ?: 0) > (loveInfo?.loveLevel ?: 0)) {
            binding?.btn?.setBackgroundResource(R.drawable.cp_gift_more_unlock_btn)
            binding?.btn?.setTextColor(Color.parseColor("#ffffff"))
            binding?.btn?.text = getString(R.string.upgrade_to_unlock)
            binding?.btn?.isEnabled = true
        } else {

            binding?.btn?.setBackgroundColor(Color.TRANSPARENT)
            binding?.btn?.setTextColor(Color.parseColor("#999999"))
            binding?.btn?.text = getString(R.string.unlocked_str)
            binding?.btn?.isEnabled = false
        }

        if (gift != null) {
            binding?.giftName?.text = gift.name ?: ""
            binding?.giftPrice?.text = gift.coins.toString()
            binding?.giftCover?.let {
                ImageLoader2.with(AppContextHolder.appContext)
                    .load(
                        CacheKeyGlideUrl(gift.imageUrl)
                    )
                    .error(GiftImageLoader.getDrawableResId(gift.name))
                    .transform(RoundedCornersTransformation(DensityUtils.dp(15f), 0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(it)
            }

        }
    }

    override fun getIntentData(args: Bundle?) {
        // Reads the same keys that createInstance writes. A missing or non-LoveInfo entry leaves
        // loveInfo null, which skips the avatar and progress section of initView.
        loveInfo = args?.getSerializable(ARG_DATA) as? Girl.LoveInfo
        girlAvatar = args?.getString(ARG_GIRL_AVATAR)
        girlName = args?.getString(ARG_GIRL_NAME)
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View? {
        binding = DialogCpGiftMoreBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        //先把CP礼物从礼物列表里面取出来in这个cpGiftList
        cpGIftList.clear()
        CommonConfig.AccountManager.getInstance().gifts?.forEach {
            if (it.giftType == GiftTypeKeys.cpType) {
                cpGIftList.add(it)
            }
        }
        if (cpGIftList.isNotEmpty()) {
            //单独把所有的等级要求整理出来
            val levelData = ArrayList<Int>(cpGIftList.size)
            cpGIftList.forEach {
                levelData.add(it.minLoveLevel)
            }
            //把卡片的递进等级加到这里
            binding?.levelDotRv?.let {
                // With a row direction and space-between, the dots are spread evenly across the
                // width.
                val californiaLayoutManager = FlexboxLayoutManager(context)
                californiaLayoutManager.flexDirection = FlexDirection.ROW
                californiaLayoutManager.justifyContent = JustifyContent.SPACE_BETWEEN
                californiaLayoutManager.alignItems = AlignItems.CENTER
                it.layoutManager = californiaLayoutManager
            }
            dotAdapter =
                LevelDotAdapter(R.layout.item_level_dot, levelData.toMutableList(), loveInfo?.loveLevel ?: 0)
            dotAdapter?.setOnItemChildClickListener { _, _, position ->
                val data = dotAdapter?.data
                // Dot positions outside the adapter data are ignored before cpGIftList is indexed.
                if (data == null || position >= data.size) return@setOnItemChildClickListener
                currentGift = cpGIftList[position]
                updateBtn()
            }
            binding?.levelDotRv?.adapter = dotAdapter
            //更新一次进度条，根据LoveInfo里面的loveLevel找到对应的位置上的卡片，然后把进度条的百分比算出来就行
            var progress = -1
            levelData.forEach {
                if (it <= (loveInfo?.loveLevel ?: 0)) {
                    progress += 1
                }
            }
            // The bar fills to progress/(size-1); for example, progress 1 of 3 dots gives 50. A
            // single level hides the bar, so size-1 is never zero here.
            if (levelData.size > 1) {
                binding?.levelDotPb?.visibility = View.VISIBLE
                binding?.levelDotPb?.max = 100
                //第一个不需要进度
                if (progress < 1) {
                    binding?.levelDotPb?.progress = 0
                } else {
                    binding?.levelDotPb?.progress = (progress * 100) / (levelData.size - 1)
                }
            } else {
                binding?.levelDotPb?.visibility = View.GONE
            }
            // 默认选中最新一级
            currentGift = if (progress < 0) {
                // With no level unlocked, the first gift is shown by default.
                cpGIftList[0]
            } else {
                cpGIftList[progress]
            }
            updateBtn()
        }
        //基础信息，boy送的当前头像，girl女孩的头像
        context?.let { ctx ->
            if (loveInfo != null) {
                binding?.let {
                    it.iconBoyIv.let {
                        ImageLoader2.with(ctx)
                            .load(
                                CacheKeyGlideUrl(CommonConfig
                                    .AccountManager.getInstance().boyAvatar)
                            )
                            .placeholder(R.drawable.default_icon_round)
                            .error(R.drawable.default_icon_round)
                            .transform(
                                CircleCropTransform(
                                    context, 2, Color.parseColor(
                                        "#ffffff"
                                    )
                                )
                            )
                            .into(it)
                    }
                    it.iconGirlIv.let {
                        ImageLoader2.with(ctx)
                            .load(CacheKeyGlideUrl(girlAvatar ?: ""))
                            .placeholder(R.drawable.hunt23)
                            .error(R.drawable.hunt23)
                            .transform(
                                CircleCropTransform(
                                    context, 2, Color.parseColor(
                                        "#ffffff"
                                    )
                                )
                            )
                            .into(it)
                    }
                    it.levelTv.text = loveInfo!!.loveLevel.toString()
                    //左右徽章
                    it.leftLevelTv.text = "Lv." + loveInfo?.loveLevel
                    // The right badge shows the next level, one above the current one.
                    it.rightLevelTv.text = "Lv." + (loveInfo!!.loveLevel + 1)
                    val loveSpan = loveInfo!!.maxLoveValue - loveInfo!!.minLoveValue
                    // Gives the percent within the current level's range:
                    // (loveValue-minLoveValue)*100/(maxLoveValue-minLoveValue). For example, min
                    // 100, max 200 and value 150 give 50. A zero-width range shows 100 if
                    // maxLoveValue is positive and 0 otherwise.
                    val percent = if (loveSpan == 0) (if (loveInfo!!.maxLoveValue > 0) 100 else 0) else ((loveInfo!!.loveValue - loveInfo!!.minLoveValue ) * 100)/ loveSpan
                    it.levelPb.progress = percent
                    it.progressLevelTv.text = "(" + loveInfo!!.loveValue + "/" + loveInfo?.maxLoveValue + ")"
                }
            }
        }
        binding?.playBtn?.singleClick {
            // An empty name is passed when no gift is selected. The dialog is shown only while the
            // hosting activity is neither finishing nor destroyed.
            GiftAnimDialog.newInstance(currentGift?.name ?: "",
                CommonConfig.AccountManager.getInstance().boyAvatar,
                CommonConfig.AccountManager.getInstance().myUid,
                girlAvatar,
                girlName).apply {activity?.let { ctx->
                if (!ctx.isFinishing && !ctx.isDestroyed) {
                    show(ctx.supportFragmentManager, "GiftAnimDialog")
                }

            } }
        }
        // updateBtn enables this button only in the locked state, so in practice a tap here only
        // closes the sheet.
        binding?.btn?.singleClick {
            dismiss()
        }
    }

    override fun setPeekHeight(): Int {
        // The sheet first opens at a fixed 534dp height.
        return DensityUtils.dp(534f)
    }

    override fun setEnableBus(): Boolean {
        return true
    }

    companion object {
        private const val ARG_DATA = "ARG_DATA"
        private const val ARG_GIRL_AVATAR = "ARG_GIRL_AVATAR"
        private const val ARG_GIRL_NAME = "ARG_GIRL_NAME"

        /**
         * These getters expose the argument keys so other code can build or read the same Bundle.
         */
        fun getArgData(): String {
            return ARG_DATA
        }

        fun getArgGirlAvatar(): String {
            return ARG_GIRL_AVATAR
        }

        fun getArgGirlName(): String {
            return ARG_GIRL_NAME
        }

        @JvmStatic
        fun newInstance(
            data: Girl.LoveInfo?,
            girlAvatar: String?,
            girlName: String?
        ): CpGiftMoreBottomSheetDialog {
            return createInstance(data, girlAvatar, girlName)
        }

        fun createInstance(data: Girl.LoveInfo?, girlAvatar: String?, girlName: String?): CpGiftMoreBottomSheetDialog {
            return CpGiftMoreBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    // A null LoveInfo is simply left out of the Bundle, while a null avatar or
                    // name is stored as an empty string.
                    data?.let { putSerializable(ARG_DATA, it) }
                    putString(ARG_GIRL_AVATAR, girlAvatar ?: "")
                    putString(ARG_GIRL_NAME, girlName ?: "")
                }
            }
        }
    }
}
