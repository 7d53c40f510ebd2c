/*
 * Shows a dimmed full-screen popup that announces received coins as "+coinCount" and closes by
 * itself. initViews grows the main layout from nothing to full size over 300 ms. When that
 * scale-in ends, the popup decodes an SVGA asset and plays it once. One second after playback
 * finishes, it dismisses itself, and onDismiss stops the SVGA view.
 */
package com.example.config.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.example.config.R
import com.opensource.svgaplayer.SVGAImageView
import com.zyyoona7.popup.BasePopup
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

class ReceiveSuccessPop(
  mContext: FragmentActivity,
  coinCount: String,
) : BasePopup<ReceiveSuccessPop>() {

  companion object {

    fun create(
      mContext: FragmentActivity, coinCount: String,
    ): ReceiveSuccessPop {
      return ReceiveSuccessPop(mContext, coinCount)
    }
  }

  var mainLayout: ConstraintLayout? = null
    private set

  var svgaView: SVGAImageView? = null
    private set

  private var coinCountText: TextView? = null

  /**
   * Serves as the context for SVGAParser when the asset is decoded.
   */
  val activity: FragmentActivity = mContext

  private val coinCount: String = coinCount
  private val tag = "ReceiveSuccessPop"


  init {
    setContext(mContext)
  }

  override fun initAttributes() {
    setContentView(R.layout.pop_task_receive_successful, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    setFocusAndOutsideEnable(false)
      .setBackgroundDimEnable(true)
      .setDimValue(0.4f)
      .setDimColor(Color.BLACK)
  }

  override fun initViews(view: View, popup: ReceiveSuccessPop) {
    showWithAnimation(view, popup)
  }

  protected fun showWithAnimation(view: View, popup: ReceiveSuccessPop) {
    mainLayout = findViewById(R.id.main_layout)
    svgaView = findViewById(R.id.svga_top)

    coinCountText = findViewById(R.id.coin_count_tv)
    coinCountText?.text = "+$coinCount"

    val scaleAnimation =
      ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
      ).apply {
        duration = 300L
        setAnimationListener(object : Animation.AnimationListener {
          override fun onAnimationStart(animation: Animation) {}

          override fun onAnimationEnd(animation: Animation) {
            // The asset is decoded only after the scale-in ends, so the effect plays on a fully
            // sized card. A decode error leaves the popup open with no auto-dismiss.
            SVGAParser(activity).decodeFromAssets("receive_successfully.svga", object :
              SVGAParser.ParseCompletion {
              override fun onError() {}
              override fun onComplete(videoItem: SVGAVideoEntity) {
                // loops = 1 plays the effect once, so onFinished fires once and schedules a single
                // dismissal; stepToFrame(0, true) starts playback from the first frame.
                svgaView?.loops = 1
                svgaView?.setVideoItem(videoItem)
                svgaView?.stepToFrame(0, true)
                svgaView?.callback = object : SVGACallback {
                  override fun onRepeat() {
                    // 重复循环回调不需要处理, 因为只播放一次
                  }

                  override fun onPause() {}

                  override fun onFinished() {
                    // Waits 1,000 ms after the effect ends before dismissing; posting on
                    // mainLayout runs the dismissal on that view's UI thread.
                    mainLayout?.postDelayed({
                      this@ReceiveSuccessPop.dismissSelf(this@ReceiveSuccessPop)
                    }, 1000)
                  }

                  override fun onStep(frame: Int, percentage: Double) {
                    // SVGA 播放进度回调
                  }
                }
              }
            })
          }

          override fun onAnimationRepeat(animation: Animation) {
            // Not used
          }
        })
      }
    mainLayout?.startAnimation(scaleAnimation)
  }

  override fun onDismiss() {
    // Playback is stopped before the base teardown, so the SVGA view does not keep animating after
    // the popup closes.
    svgaView?.stopAnimation()
    super.onDismiss()
  }

  private fun dismissSelf(host: ReceiveSuccessPop) {
    host.dismiss()
  }
}
