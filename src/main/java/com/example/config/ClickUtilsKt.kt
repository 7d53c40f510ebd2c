package com.example.config

import android.view.View

/**
 * 核心：给 View 加防抖/单击功能
 * @param interval 点击间隔时间（毫秒）
 * @param block 正常的点击回调
 */
fun <T : View> T.singleClick(interval: Long = 1000L, block: (T) -> Unit) {
  // 1. 记录点击间隔时间
  storeClickInterval(this, interval)
  // This replaces any click listener already set on the view.
  this.setOnClickListener {
    // 2. 核心：判断当前点击是否在间隔时间内
    if (shouldTriggerClick(this)) {
      // 3. 在允许的时间内，才执行真正的业务代码
      block(this)
    }
    // 在间隔时间内的重复点击，直接忽略（不执行任何操作）
  }
}

/**
 * 判断当前点击事件是否应该被触发（核心防抖逻辑）
 */
private fun shouldTriggerClick(view: View): Boolean {
  // Wall-clock time is used. With a 1000 ms interval, clicks at 5000 and 5600 give one event, and
  // a click at 6000 passes again. An ignored click does not move the window, because only accepted
  // clicks update the stored time.
  val currentTime = System.currentTimeMillis()
  // 获取上次点击时间和设定的间隔时间
  val lastClickTime = getLastClickTime(view)
  val clickInterval = getClickInterval(view)

  // 比较：当前时间距离上次点击时间 >= 设定的间隔时间
  if (currentTime - lastClickTime >= clickInterval) {
    // 更新最后一次点击时间
    setLastClickTime(view, currentTime)
    return true
  }
  return false
}

// 以下是存取点击相关数据的辅助方法

private fun storeClickInterval(view: View, interval: Long) {
  // This is a view tag key. The getter reads the same key, and it must stay distinct from the
  // last-click key.
  view.setTag(1123461123, interval)
}

private fun getClickInterval(view: View): Long {
  // The tag is cast to Long, so only Long values may be stored under this key.
  return view.getTag(1123461123)?.let { it as Long } ?: 1000L // 默认间隔1秒
}

private fun setLastClickTime(view: View, time: Long) {
  view.setTag(1123460103, time)
}

private fun getLastClickTime(view: View): Long {
  return view.getTag(1123460103)?.let { it as Long } ?: -1001L // 默认 -1001，确保第一次点击能触发
}

/** [singleClick] with the view passed first, for call sites that read better that way. */
fun <T : View> onSingleClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)

/** [singleClick] with the view passed first. */
fun <T : View> singleClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)

/** Another name of [singleClick], used by the guide and live screens. */
fun View.setClickInterval(interval: Long = 1000L, block: (View) -> Unit) = singleClick(interval, block)

/** A plain click listener, without the interval check of [singleClick]. */
fun View.setOnClickListenerNoIntercept(block: (View) -> Unit) = setOnClickListener { block(it) }

/** Static forms of [singleClick]. */
object ViewClickUtils {
  fun <T : View> onSingleClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)

  fun <T : View> singleClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)

  fun <T : View> setClickListener(view: T, block: (T) -> Unit) = view.singleClick(block = block)

  fun <T : View> setOnDebouncedClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)

  fun <T : View> setOnIntervalClick(view: T, interval: Long = 1000L, block: (T) -> Unit) =
    view.singleClick(interval, block)
}

object ClickUtils {
  fun <T : View> setOnSingleClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)

  fun <T : View> singleClick(view: T, block: (T) -> Unit) = view.singleClick(block = block)
}
