/*
 * Clickable text that passes its stored string to a callback when tapped; it is drawn in a fixed
 * color at 11sp, with the link underline removed.
 */
package live.room.spans

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.example.config.DensityUtils

class CallbackClickSpan(private val callback: (String) -> Unit, private val msg: String):
    ClickableSpan() {
    override fun onClick(widget: View) {
        callback.invoke(msg)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#68C5FF")
        ds.textSize = DensityUtils.sp(11f).toFloat()
        ds.isUnderlineText = false
    }
}
