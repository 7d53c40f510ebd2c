/*
 * Clickable name text drawn in one fixed color at 11sp without underline; a tap runs the lambda
 * and logs under the shared tag, and appendUserTypeName pairs it with a matching appearance span.
 */
package live.room.spans

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.example.config.AppLogger
import com.example.config.DensityUtils

class GoldNameClickSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick.invoke()
        AppLogger.info(LiveMessageSpans.TAG,"onClick")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#FFF9B721")
        ds.textSize = DensityUtils.sp(11f).toFloat()
        ds.isUnderlineText = false
    }
}
