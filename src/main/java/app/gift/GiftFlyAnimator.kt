/*
 * Animates a gift bitmap flying from one grid slot, or from near the bottom centre of the screen,
 * to the centres of chosen other slots, using one shared, lazily created instance. init must run
 * first: it records the padded content box of a view and its location, then initPositions splits
 * that box into slots stored as [left, right, top, bottom]. sendGift adds an ImageView per
 * receiving slot to the parent, moves it with a 1.5 s AnimatorSet and removes it one second after
 * the set ends. The nested maps keep the sets and views so that cancelGift can stop flights to one
 * slot and cancelAll can stop them all.
 */
package app.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.config.ThreadUtil
import com.example.config.DensityUtils
import com.example.config.SystemUtil

class GiftFlyAnimator {

    private var location: IntArray = intArrayOf(0, 0)
    private var context: Context? = null
    private var parentView: ViewGroup? = null
    /**
     * Number of slots; init replaces this default of 4.
     */
    private var simultaneousGifts: Int = 4

    private val animatorSets: MutableMap<Int, MutableMap<Int, AnimatorSet>> = mutableMapOf()
    private val view: MutableMap<Int, MutableMap<Int, ImageView>> = mutableMapOf()
    private val animators: MutableMap<Int, MutableMap<Int, ObjectAnimator>> = mutableMapOf()
    // Each entry holds [left, right, top, bottom] of one slot
    private var positions: MutableList<List<Int>> = mutableListOf()
    /**
     * Side of each flying image in pixels, converted once from 110 dp when the instance is built.
     */
    private var giftSize: Int = DensityUtils.dpToPx(110f)
    private var contentHeight: Int = 0
    private var contentWidth: Int = 0
    private var paddingTop: Int = 0
    private var paddingBottom: Int = 0
    private var paddingStart: Int = 0
    private var paddingEnd: Int = 0
    /**
     * Set by init; until then sendGift returns without doing anything.
     */
    private var started: Boolean = false

    private val cache: MutableMap<Any, Any> = mutableMapOf()

    // Flying views and their animator sets, keyed by receiving slot
    private val flyViews: MutableMap<Int, ImageView> = mutableMapOf()
    private val flySets: MutableMap<Int, AnimatorSet> = mutableMapOf()

    /**
     * Fills slots row by row with simultaneousGifts / 2 columns. Rows are half the content height
     * when there are 4 slots, and contentHeight / (simultaneousGifts / 3) otherwise. So
     * simultaneousGifts must be at least 2, and at least 3 unless it is 4, or an integer divisor
     * becomes zero. Example: 4 slots, location (10, 20), no padding and a 400 x 600 content box
     * give [10,210,20,320], [210,410,20,320], [10,210,320,620] and [210,410,320,620].
     */
    private fun initPositions() {
        positions.clear()

        var startX = location[0] + paddingStart
        var startY = location[1] + paddingTop

        for (i in 0 until simultaneousGifts) {
            val endX = startX + contentWidth / (simultaneousGifts / 2)
            val endY = if (simultaneousGifts == 4) startY + contentHeight / 2 else startY + contentHeight / (simultaneousGifts / 3)

            positions.add(arrayListOf(startX, endX, startY, endY))

            // After the last column of a row, x returns to the left edge and the next row starts
            // at this row's bottom.
            if ((i + 1) % (simultaneousGifts / 2) == 0) {
                startX = location[0] + paddingStart
                startY = endY
            } else {
                startX = endX
            }
        }
    }



    companion object {
        /**
         * lazy defaults to synchronized initialisation, so every caller gets the same instance and
         * shares its slot state.
         */
        private val instanceHolder: Lazy<GiftFlyAnimator> = lazy {
            GiftFlyAnimator()
        }

        val instance: GiftFlyAnimator
            get() = instanceHolder.value
    }

    /**
     * The view must already be laid out, because its width and height minus padding give the
     * content box. Calling init again rebuilds positions but leaves running flights alone.
     */
    fun init(simultaneousGifts: Int, currentLocation: IntArray, view: View, parent: ViewGroup?, context: Context) {
        started = true
        parentView = parent
        paddingTop = view.paddingTop
        paddingBottom = view.paddingBottom
        paddingStart = view.paddingStart
        paddingEnd = view.paddingEnd
        contentHeight = view.height - paddingTop - paddingBottom
        contentWidth = view.width - paddingStart - paddingEnd
        this.location = currentLocation
        this.simultaneousGifts = simultaneousGifts
        this.context = context
        initPositions()
    }

    /**
     * Flies the gift image from the sending slot to each receiving slot.
     * @param singleGift index of the sending slot; a negative value starts near the bottom centre of the screen
     * @param giftBm the gift image
     * @param receiveGifts indices of the slots that receive the gift
     */
    fun sendGift(singleGift: Int, giftBm: Bitmap, vararg receiveGifts: Int) {
        if (!started) return

        var startX: Float
        var startY: Float

        // A slot centre is the midpoint of its stored edges, so [10,210,20,320] gives (110, 170).
        // The negative case uses half the screen width and a point 200 px above the screen bottom.
        if (singleGift < 0) {
            startX = (SystemUtil.getScreenWidth(context!!) / 2).toFloat()
            startY = (SystemUtil.getScreenHeight(context!!) - 200).toFloat()
        } else {
            startX =
                (positions[singleGift][0]) + ((positions[singleGift][1] - positions[singleGift][0]) / 2f)
            startY =
                ((positions[singleGift][2]) + (positions[singleGift][3] - positions[singleGift][2]) / 2f)
        }

        var startXFinal = startX
        var startYFinal = startY

        // The sending slot never receives its own gift, and with a negative sender every listed
        // slot qualifies.
        for (i in 0 until this@GiftFlyAnimator.simultaneousGifts) {
            if (i != singleGift && receiveGifts.contains(i)) {
                val endX = positions[i][0] + ((positions[i][1] - positions[i][0]) / 2f)
                val endY = positions[i][2] + ((positions[i][3] - positions[i][2]) / 2f)

                val imageView = ImageView(context)
                imageView.setImageBitmap(giftBm)
                imageView.layoutParams = FrameLayout.LayoutParams(giftSize, giftSize)

                parentView?.addView(imageView)

                with(imageView) {
                    // giftSize / 2 is integer division; subtracting it puts the image's centre on
                    // the start point.
                    x = startXFinal - giftSize / 2
                    y = startYFinal - giftSize / 2
                }

                val xAnimator = ObjectAnimator.ofFloat(
                    imageView,
                    "x",
                    startXFinal - giftSize / 2,
                    endX - giftSize / 2
                )

                val yAnimator =  ObjectAnimator.ofFloat(
                    imageView,
                    "y",
                    (startYFinal - giftSize / 2),
                    endY - giftSize / 2
                )

                val set = AnimatorSet()
                set.playTogether(xAnimator, yAnimator)
                set.duration = 1500

                set.start()

                // These shared maps are keyed by receiving slot, so a second flight to the same
                // slot replaces the earlier entry.
                flyViews[i] = imageView
                flySets[i] = set

                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The image rests on its target slot for one more second before it leaves
                        // the map and the parent.
                        ThreadUtil.runOnMainThreadDelayed({
                            view[singleGift]?.remove(i)
                            parentView?.removeView(imageView)
                        }, 1000)
                    }
                })
            }

            // This runs on every loop pass and stores the same shared inner maps under the
            // sender's key.
            animatorSets[singleGift] = flySets
            view[singleGift] = flyViews
        }
    }

    /**
     * Inner keys are receiving slots, so this stops and removes flights heading to singleGift from
     * any sender. Cancelling an AnimatorSet also fires onAnimationEnd, so the delayed cleanup from
     * sendGift is still scheduled.
     */
    fun cancelGift(singleGift: Int) {
        for ((_, set) in animatorSets) {
            set?.forEach { (key, anim) ->
                if (key == singleGift) {
                    anim?.cancel()
                }
            }
        }
        for ((_, set) in animators) {
            set?.forEach { (key, anim) ->
                if (key == singleGift) {
                    anim?.cancel()
                }
            }
        }
        for ((_, set) in view) {
            set?.forEach { (key, anim) ->
                if (key == singleGift) {
                    anim?.let { parentView?.removeView(it) }
                }
            }
        }
        // Entries are removed in separate loops after iteration, because removing from an inner
        // map inside its forEach would throw ConcurrentModificationException.
        for ((_, set) in animatorSets) {
            set?.remove(singleGift)
        }
        for ((_, set) in animators) {
            set?.remove(singleGift)
        }
        for ((_, set) in view) {
            set?.remove(singleGift)
        }
    }

    /**
     * Cancels every recorded set and removes every recorded view, then clears the outer maps, so
     * later cancel calls find nothing until the next sendGift.
     */
    fun cancelAll() {
        for ((_, set) in animatorSets) {
            set?.forEach { (_, anim) ->
                anim?.cancel()
            }
        }
        for ((_, set) in animators) {
            set?.forEach { (_, anim) ->
                anim?.cancel()
            }
        }
        for ((_, set) in view) {
            set?.forEach { (_, anim) ->
                anim?.let { parentView?.removeView(it) }
            }
        }

        view.clear()
        animatorSets.clear()
        animators.clear()

    }
}
