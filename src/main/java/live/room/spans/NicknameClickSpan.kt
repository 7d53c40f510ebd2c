/*
 * Clickable nickname span: a tap runs the lambda and logs under the shared tag, and drawing sets a
 * color by show type, a size of textSize in sp, and no underline.
 */
package live.room.spans

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.constants.UserTagKeys
import com.example.config.AppLogger
import com.example.config.DensityUtils
import com.example.config.model.liveroom.UserInfo

class NicknameClickSpan(private val userInfo: UserInfo?,private val textSize:Float,private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClick.invoke()
        AppLogger.info(LiveMessageSpans.TAG,"onClick")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Hosts and chat girls get one color and everyone else another; a null userInfo takes the
        // else branch.
        if(userInfo?.messageShowType == UserTagKeys.getHost() || userInfo?.messageShowType == UserTagKeys.getChatGirl()){
            ds.color = Color.parseColor("#64FAFF")
        }else{
            ds.color = Color.parseColor("#FFDC60")
        }
        ds.textSize = DensityUtils.sp(textSize).toFloat()
        ds.isUnderlineText = false
    }
}
