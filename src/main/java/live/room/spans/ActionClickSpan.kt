/*
 * Makes a span of text clickable: a tap runs the given lambda and then logs under the shared tag,
 * and the text keeps the base link color but is drawn at 11sp without underline.
 */
package live.room.spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.example.config.AppLogger
import com.example.config.DensityUtils

class ActionClickSpan(private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick.invoke()
        AppLogger.info(LiveMessageSpans.TAG,"onClick")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.textSize = DensityUtils.sp(11f).toFloat()
        ds.isUnderlineText = false
    }
}
