package com.example.config.view.wheel

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/** Wheel for picking a number (a day, month or year of a date picker). */
class NumberWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs)
