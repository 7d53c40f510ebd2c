/*
 * Renders a nickname row that switches between a single nickname and a CP layout: a start
 * nickname, a center image and an end nickname, over a nine-patch background taken from an outfit
 * record. enableCpNickname sizes and toggles these parts, the setters fill in text and style, and
 * setCpBackground resolves an outfit and then loads its background file and center bitmap
 * asynchronously. The async callbacks share currentBgId and apply a result only while it still
 * equals the outfit id they started with, so a later setCpBackground or reset discards the earlier
 * results. Every public method returns this so calls can be chained.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.NinePatch
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import com.example.config.AnimFileManager
import com.example.config.ThreadUtil
import com.example.config.AppManager
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.OutfitAnimationUtil
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.databinding.LayoutCpNicknameBinding
import com.example.config.model.OutfitAnimationModel

import kotlin.jvm.JvmOverloads

class CpNicknameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: LayoutCpNicknameBinding = LayoutCpNicknameBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Id of the outfit whose assets are wanted right now; -1 means none. Async loads compare
     * against it before they touch the view.
     */
    private var currentBgId: Int = -1

    /**
     * Returns null when the file can't be decoded or the bitmap carries no valid nine-patch chunk.
     * The resulting drawable gets empty padding from Rect().
     */
    private fun loadNinePatchFromFile(context: Context, filePath: String): NinePatchDrawable? {
        val bitmap = BitmapFactory.decodeFile(filePath) ?: return null
        val chunk = bitmap.ninePatchChunk
        return if (NinePatch.isNinePatchChunk(chunk)) {
            NinePatchDrawable(context.resources, bitmap, chunk, Rect(), null)
        } else null
    }

    /**
     * 切换普通昵称与 CP 昵称（左右昵称 + 中间图片）显示，height 单位为 dp，≤0 时高度自适应
     */
    fun enableCpNickname(enable: Boolean, height: Int): CpNicknameView {
        // Example: height 50 at density 2 gives 100 px, so the center image is 88 px wide and the
        // start nickname gets 40 px left and 30 px right padding. A height of 0 or less yields
        // WRAP_CONTENT, which is -2.
        val heightPx = if (height > 0) {
            DensityUtils.dp2px(height)
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val param = binding.centerImage?.layoutParams
        param?.height = heightPx
        param?.width = if (heightPx > 0) (0.88 * heightPx).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        binding.centerImage?.layoutParams = param
        // layoutParams is used without a null check, so this must run only once the view has
        // layout params, for example after it was added to a parent or inflated from XML.
        val viewParam = layoutParams
        viewParam.height = heightPx
        layoutParams = viewParam
        if (enable) {
            binding.nickname?.visibility = GONE
            binding.startNickname?.visibility = VISIBLE
            binding.centerImage?.visibility = VISIBLE
            binding.endNickname?.visibility = VISIBLE
            // WRAP_CONTENT (-2) also passes this check, but 0.4 and 0.3 times -2 truncate to 0, so
            // the padding ends up zero.
            if (heightPx != 0) {
                binding.startNickname?.setPadding((0.4 * heightPx).toInt(), 0, (0.3 * heightPx).toInt(), 0)
                binding.endNickname?.setPadding((0.3 * heightPx).toInt(), 0, (0.4 * heightPx).toInt(), 0)
            }
        } else {
            binding.nickname?.visibility = VISIBLE
            binding.startNickname?.visibility = GONE
            binding.centerImage?.visibility = GONE
            binding.endNickname?.visibility = GONE
        }

        return this
    }

    /**
     * Restores the plain-nickname state. Setting currentBgId to -1 makes background loads still
     * pending from an earlier setCpBackground fail their id check.
     */
    fun reset(): CpNicknameView {
        currentBgId = -1
        background = null
        binding.centerImage.setImageDrawable(null)
        ImageLoader2.with(this).clear(binding.centerImage)
        binding.nickname.text = ""
        binding.startNickname.text = ""
        binding.endNickname.text = ""
        binding.nickname.visibility = VISIBLE
        binding.startNickname.visibility = GONE
        binding.centerImage.visibility = GONE
        binding.endNickname.visibility = GONE
        return this
    }

    fun setBackgrounds(ground: Drawable?): CpNicknameView {
        background = ground
        return this
    }

    fun setCpBackground(id: Int): CpNicknameView {
        // An id of -1 selects the first CP nickname outfit instead of looking one up.
        val outfit =
            if (id == -1) OutfitAnimationUtil.getFirstCpNicknameOutfit() else
                OutfitAnimationUtil.findOutfitById(id)
        // On fallback currentBgId is reset to -1.
        if (outfit == null || outfit.imageUrl.isNullOrEmpty()) {
            currentBgId = -1
            // Bundled defaults are applied synchronously whenever no outfit or image URL is found.
            setBackgroundResource(R.drawable.bg_cp_nickname_default)
            binding.centerImage?.setImageResource(R.drawable.bg_cp_nickname_center_default)
            return this
        }
        // id!! throws if the outfit has no id. It is stored before the loads start so that their
        // callbacks can compare against it.
        currentBgId = outfit.id!!
        val outfitList = arrayListOf<OutfitAnimationModel>()
        outfitList.add(outfit)
        // The bitmap is decoded inside the ensureFiles callback, and only the assignment is posted
        // to the main thread. There it is skipped if decoding failed or a newer call has changed
        // currentBgId.
        AnimFileManager.ensureFiles(context, outfitList) {
            val filePath = AnimFileManager.getAnimFilePath(outfit.id.toString())
            val drawable = loadNinePatchFromFile(context, filePath)
            ThreadUtil.runOnMainThread {
                if (currentBgId == outfit.id && drawable != null) {
                    background = drawable
                }
            }
        }
        // Color.parseColor throws IllegalArgumentException if frontColor is not a color string it
        // recognises.
        binding.startNickname?.setStrokeColor(Color.parseColor(outfit.frontColor))
        binding.endNickname?.setStrokeColor(Color.parseColor(outfit.frontColor))
        binding.centerImage?.let {
            // The request is built on the application context, not on this view. The id check in
            // onResourceReady keeps a late bitmap from an older outfit off the image.
            ImageLoader2.with(AppManager.appContext).asBitmap().load(outfit.animationUrl).into(
                object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (currentBgId == outfit.id) it.setImageBitmap(resource)
                    }
                }
            )
        }
        return this
    }

    /**
     * Same flow as the id overload, but with the outfit passed in. On fallback it leaves
     * currentBgId unchanged, and its center-image callback sets the bitmap with no id check.
     */
    fun setCpBackground(item: OutfitAnimationModel?): CpNicknameView {
        if (item == null || item.imageUrl.isNullOrEmpty()) {
            setBackgroundResource(R.drawable.bg_cp_nickname_default)
            binding.centerImage?.setImageResource(R.drawable.bg_cp_nickname_center_default)
            return this
        }
        currentBgId = item.id!!
        val outfitList = arrayListOf<OutfitAnimationModel>()
        outfitList.add(item)
        AnimFileManager.ensureFiles(context, outfitList) {
            val filePath = AnimFileManager.getAnimFilePath(item.id.toString())
            val drawable = loadNinePatchFromFile(context, filePath)
            ThreadUtil.runOnMainThread {
                if (currentBgId == item.id && drawable != null) {
                    background = drawable
                }
            }
        }
        binding.centerImage?.let {
            ImageLoader2.with(AppManager.appContext).asBitmap().load(item.animationUrl).into(
                object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        it.setImageBitmap(resource)
                    }
                }
            )
        }
        return this
    }

    fun setEndNickname(name: String, maxLength: Int = -1): CpNicknameView {
        binding.endNickname?.text = ViewUtils.truncate(name, maxLength)
        return this
    }

    fun setNickname(name: String): CpNicknameView {
        binding.nickname?.text = name
        return this
    }

    fun setStartNickname(name: String, maxLength: Int = -1): CpNicknameView {
        binding.startNickname?.text = ViewUtils.truncate(name, maxLength)
        return this
    }

    /**
     * Only the single nickname gets this color. The CP nicknames get their outline color from the
     * outfit's frontColor in setCpBackground.
     */
    fun setTextColor(color: Int): CpNicknameView {
        binding.nickname?.setTextColor(color)
        return this
    }

    /**
     * The Kotlin textSize setter calls setTextSize(float), so size is in sp, and it is applied to
     * all three name views.
     */
    fun setTextSize(size: Float): CpNicknameView {
        binding.nickname?.textSize = size
        binding.startNickname?.textSize = size
        binding.endNickname?.textSize = size
        return this
    }

    /**
     * 字体设置
     */
    fun setTypeface(font: Int): CpNicknameView {
        // Resources.getFont needs API 26. Older devices ignore font and get bold sans-serif, and
        // in both cases only the single nickname changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            binding.nickname?.typeface = resources.getFont(font)
        else binding.nickname?.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        return this
    }
}
