/*
 * Shows a title and a counter that climbs by a random step every ten seconds on the main thread.
 * updateNumber adds the step, shows the total in realTimes and posts the shared startRealRB
 * runnable again. onDetachedFromWindow cancels and clears that runnable, and onAttachedToWindow
 * schedules a new one only when it was cleared.
 */
package com.example.config.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.config.ThreadUtil
import com.example.config.R
import kotlin.random.Random

class BottomTipBar : LinearLayout {

    var realTimes: RunTextView? = null
    private var title: TextView? = null

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.left_tip_bar, this, true)
        // The cast fails if the layout has no real_times view or it is not a RunTextView.
        realTimes = findViewById<View>(R.id.real_times) as RunTextView
        title = findViewById(R.id.title)
        // Starts the timer at construction; onAttachedToWindow restarts it after a detach.
        updateNumber()

    }

    /**
     * Kept across detach and reattach, so the count carries on from its last value.
     */
    var currentRealNum = 0


    var startRealRB: Runnable? = null

    // The higher the count already is, the smaller each increment gets.
    fun updateNumber() {
        // The upper bound is exclusive, so at or below 1000 the step is 300 to 999; at 4500 it
        // drops to 0 to 9.
        var randomNum: Int = Random.nextInt(300, 1000)
        if (currentRealNum > 5000) {
            randomNum = Random.nextInt(0, 5)
        } else if (currentRealNum > 4000) {
            randomNum = Random.nextInt(0, 10)
        } else if (currentRealNum > 3000) {
            randomNum = Random.nextInt(0, 20)
        } else if (currentRealNum > 2000) {
            randomNum = Random.nextInt(0, 50)
        } else if (currentRealNum > 1000) {
            randomNum = Random.nextInt(0, 100)
        }

        currentRealNum += randomNum
        realTimes?.setNumber(currentRealNum)
        // Reuses one Runnable so the instance posted here is the one onDetachedFromWindow cancels.
        if (startRealRB == null) {
            startRealRB = Runnable { updateNumber() }
        }
        ThreadUtil.runOnMainThreadDelayed(startRealRB!!, 10 * 1000L)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On the first attach the runnable already exists from construction, so no second chain is
        // posted.
        if (startRealRB == null) {
            startRealRB = Runnable { updateNumber() }
            ThreadUtil.runOnMainThreadDelayed(startRealRB!!, 10 * 1000L)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        startRealRB?.let {
            ThreadUtil.cancelMainTask(it)
            startRealRB = null
        }
    }

    fun setTitle(name: String) {
        title?.text = name
    }
}
