package com.example.other.play

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RatingBar
import android.widget.TextView
import app.navigation.AppNavigator
import app.network.ApiProvider
import app.popup.PopupHelper
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import navigation.GirlInfoSaver

/**
 * Lets the user rate the girl of the call that ended, one to five stars, under the server's rating
 * options. Submitting (the left button) sends the rating, and the girls the server recommends for
 * it follow in the recommend popup; the right button cancels.
 */
class RatingQuestionPopup(private val authorId: String, options: List<String> = emptyList()) : PopupWindow(AppContextHolder.appContext) {

    private var listener: PopupLefAndRightListener? = null
    private val cancel: TextView
    private val stars: RatingBar

    init {
        val context = AppContextHolder.appContext
        val pad = DensityUtils.dp2px(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(Color.WHITE)
        }
        root.addView(TextView(context).apply {
            text = "Rate her"
            setTextColor(Color.BLACK)
        })
        options.forEach { option ->
            root.addView(TextView(context).apply {
                text = option
                setTextColor(Color.DKGRAY)
                setPadding(pad, pad / 4, pad, pad / 4)
                setOnClickListener { isSelected = !isSelected; setTextColor(if (isSelected) Color.parseColor("#FFFF4081") else Color.DKGRAY) }
            })
        }
        stars = RatingBar(context).apply {
            numStars = 5
            stepSize = 1f
            rating = 5f
        }
        root.addView(stars, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val submit = TextView(context).apply {
            text = "Submit"
            setTextColor(Color.parseColor("#FFFF4081"))
            setPadding(pad, pad, pad, pad)
            setOnClickListener { v ->
                submit(stars.rating.toInt())
                dismiss()
                listener?.lefClick(v)
            }
        }
        cancel = TextView(context).apply {
            text = context.getString(android.R.string.cancel)
            setTextColor(Color.GRAY)
            setPadding(pad, pad, pad, pad)
            setOnClickListener { v ->
                dismiss()
                listener?.rightClick(v)
            }
        }
        buttons.addView(submit)
        buttons.addView(cancel)
        root.addView(buttons)
        contentView = root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
    }

    private fun submit(rating: Int) {
        if (authorId.isEmpty()) return
        ApiProvider.getApi().getRecommendGirlAfterRating(authorId, rating)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ recommended ->
                PopupHelper.showRecommendPopup(authorId, rating.toFloat(), recommended.itemList, null, { girl ->
                    AppContextHolder.getCurrentActivity()?.let { AppNavigator.openVideoPlayer(it, girl, "rate", -1) }
                }, { girl -> GirlInfoSaver.navigator?.openChatDetail(girl.authorId ?: girl.udid ?: "") })
            }, { it.printStackTrace() })
    }

    fun setRightButtonPressed(listener: PopupLefAndRightListener): RatingQuestionPopup {
        this.listener = listener
        return this
    }

    /** The rating can't be skipped: no cancel button. */
    fun hideCancel() {
        cancel.visibility = View.GONE
    }

    /** Shown in the middle of [anchor]'s window. */
    override fun showAsDropDown(anchor: View?) {
        if (anchor == null) return
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
