/*
 * Shows a lucky-box result as a dialog fragment. newInstance packs the model, type and id into
 * arguments, getIntentData reads them back into the public fields, and initView hides the result
 * view before starting the animation chain. startAnim calls showWebPAnim twice: first for the
 * closed box, then, after a 1000 ms delay, for the opening box. Each step moves on only through
 * the Glide listener's callback. Once the opening image is ready, showResult composes
 * LuckyBoxResultScreen into boxView and scales it in, and the animation view is hidden shortly
 * after.
 */
package com.example.config.dialog.treasurebox

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.constants.BoxTypeConstants
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.config.ThreadUtil
import com.example.config.R
import com.example.config.databinding.DialogLuckyboxResultBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.model.LuckyBoxModel

class LuckyBoxResultDialog : BaseDialogFragment() {
    private var binding: DialogLuckyboxResultBinding? = null

    var luckyBoxModel: LuckyBoxModel? = null
    var type: String? = null
    var id: Int? = null
    var clickListener: ClickListener? = null

    interface ClickListener {
        fun onClick()
    }

    companion object {
        const val PARAM_DATA = "PARAM_DATA"
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_ID = "PARAM_ID"

        @JvmStatic
        fun newInstance(data: LuckyBoxModel?, type: String, id: Int): LuckyBoxResultDialog {
            val dialog = LuckyBoxResultDialog()
            val args = Bundle()
            args.putString(PARAM_TYPE, type)
            args.putInt(PARAM_ID, id)
            // A null model is left out of the arguments, so the safe cast in getIntentData gives a
            // null luckyBoxModel.
            if (data != null) {
                args.putSerializable(PARAM_DATA, data)
            }
            dialog.arguments = args
            return dialog
        }

    }

    override fun getIntentData(intent: Bundle?) {
        luckyBoxModel = intent?.getSerializable(PARAM_DATA) as? LuckyBoxModel
        type = intent?.getString(PARAM_TYPE)
        // getInt returns 0 when the key is absent, so id is null only when the whole bundle is
        // null.
        id = intent?.getInt(PARAM_ID)
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLuckyboxResultBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // boxView stays hidden until showResult makes it visible after the opening animation.
        binding?.boxView?.visibility = View.GONE
        startAnim()
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogAlpha(): Float {
        return 0.4f
    }

    private fun showResult() {
        binding?.boxView?.setContent {
            // A missing type falls back to the default type, the same rule showUsersDialog uses.
            val currentType = type ?: BoxTypeConstants.defaultType()
            LuckyBoxResultScreen(
                model = luckyBoxModel,
                type = currentType,
                onViewClick = { showUsersDialog() },
                onButtonClick = { onResultConfirm() },
                onCloseClick = { dismissResult() },
            )
        }
        binding?.boxView?.visibility = View.VISIBLE
        // Starting at scale 0 and animating to 1 over 250 ms pops the result screen in from its
        // centre.
        binding?.boxView?.apply {
            scaleX = 0f
            scaleY = 0f
            animate().scaleX(1f).scaleY(1f).setDuration(250).start()
        }
    }

    // 点击查看参与者，弹出参与者列表弹窗
    private fun showUsersDialog() {
        val currentType = type ?: BoxTypeConstants.defaultType()
        // If the activity is null, destroyed or finishing, the return skips showing the
        // participant dialog; id may be null and is passed through unchanged.
        LuckyBoxUsersDialog.create(currentType, id).show(
            activity?.takeIf { !it.isDestroyed && !it.isFinishing }?.supportFragmentManager ?: return,
            "LuckyBoxUsersDialog LuckyBoxResultDialog",
        )
    }

    // 类型匹配且有免费礼物列表时回调点击监听，否则关闭弹窗
    private fun onResultConfirm() {
        // When the free-gift condition holds but no clickListener is set, nothing happens and the
        // dialog stays open.
        if (type == BoxTypeConstants.freeGiftType() && luckyBoxModel?.freeGiftList?.isNotEmpty() == true) {
            clickListener?.onClick()
        } else {
            dismissAllowingStateLoss()
        }
    }

    // 直接关闭结果弹窗
    private fun dismissResult() {
        dismissAllowingStateLoss()
    }

    private fun showWebPAnim(isOpen: Boolean, callback: () -> Unit) {
        val ctx = context ?: return
        val imageView = binding?.ivBoxAnim ?: return
        Glide.with(ctx)
            .load(if (isOpen) R.drawable.pk_lottery_open_image else R.drawable.pk_lottery_image)
            .addListener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean,
                ): Boolean {
                    // On failure the static coin_box image replaces the animation and the callback
                    // still runs, so the chain moves on without the WebP.
                    binding?.ivBoxAnim?.setImageResource(R.drawable.coin_box)
                    callback()
                    // Returning false lets Glide carry on with its normal failure handling.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean {
                    // The callback runs only for a WebpDrawable; loopCount 1 makes the animation
                    // play once instead of repeating.
                    if (resource is WebpDrawable) {
                        resource.loopCount = 1
                        callback()
                    }
                    // Returning false lets Glide still set the drawable into ivBoxAnim.
                    return false
                }
            })
            .into(imageView)
    }

    private fun startAnim() {
        showWebPAnim(false) {
            // The closed box plays for 1000 ms before the opening animation is requested.
            ThreadUtil.runOnMainThreadDelayed({
                showWebPAnim(true) {
                    // Timing example: the result starts scaling in 250 ms after the opening image
                    // is ready and finishes at 500 ms, the moment the animation view is hidden.
                    ThreadUtil.runOnMainThreadDelayed({ showResult() }, 250)
                    ThreadUtil.runOnMainThreadDelayed({ binding?.ivBoxAnim?.visibility = View.GONE }, 500)
                }
            }, 1000)
        }
    }
}
