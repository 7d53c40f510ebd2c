/*
 * A clickable text span that opens the subscription detail URL from the shared config data when
 * tapped. It draws its text underlined in a fixed colour. If either the config data or its URL is
 * null, a tap does nothing.
 */
package com.example.coin.ui.add

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.example.config.CommonConfig
import com.example.config.SystemUtil

internal class SubscribeDetailSpan : ClickableSpan() {
    override fun onClick(widget: View) {
        // 处理点击事件，例如打开一个URL
        CommonConfig.getInstance().getConfigData()?.let {
            it.gpSubscribeDetailUrl?.let { url ->
                SystemUtil.openUrl(url)
            }
        }
    }

    override fun updateDrawState(ds: android.text.TextPaint) {
        // The colour and underline are set after super, so they override the default link styling
        // that super applies.
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#FF11D9DF") // 设置链接颜色
        ds.isUnderlineText = true // 设置下划线
    }
}
