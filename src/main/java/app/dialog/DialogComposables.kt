/*
 * Draws a white rounded card holding a centred title, a grey centred message, a full-width cropped
 * image and a gradient pill button, and passes button taps on to okClick. Null strings show as
 * empty text. The button's tap handler keeps a remembered timestamp, so a tap less than one second
 * after an accepted tap is dropped.
 */
package app.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.config.R

/**
 * 带标题、说明文字、图片和确认按钮的弹窗。
 */
@Composable
fun ImageMessageDialog(
    title: String?,
    tv: String?,
    rightTv: String?,
    image:Int,
    okClick: () -> Unit
) {
    // Padding comes before background, so the 30dp horizontal padding becomes a margin outside the
    // white card, while the later bottom padding sits inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp)
            .background(
                color = Color.White,
                RoundedCornerShape(30.dp)
            )
            .padding(bottom = 19.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null title still leaves an empty line that keeps its 30dp top padding.
        Text(
            text = title ?: "",
            color = Color(0xFF222222),
            fontSize = 20.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_bold)),
            modifier = Modifier
                .padding(top = 30.dp)
                .wrapContentWidth()
                .align(Alignment.CenterHorizontally)
        )
        // The column aligns children to the start, but each text overrides this with
        // CenterHorizontally; the message is also centred line by line and inset 20dp on each
        // side.
        Text(
            text = tv ?: "",
            color = Color(0xFF666666),
            fontSize = 15.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_medium)),
            modifier = Modifier
                .padding(top = 10.dp)
                .padding(horizontal = 20.dp)
                .wrapContentWidth()
                .align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center,
        )
        // The image spans the card's inner width and Crop trims any overflow; image is handed
        // straight to painterResource, so it has to be a drawable resource id.
        Image(
            painter = painterResource(id = image),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 19.dp),
            contentScale = ContentScale.Crop,
        )

        // 1 秒内的重复点击不响应
        var lastClickTime by remember { mutableStateOf(0L) }
        // clickable comes before padding and background, so the touch area includes the 16dp gap
        // above the pill, while the gradient fills only the 190x40dp box; wrapContentSize centres
        // the label in that box.
        Text(
            text = rightTv ?: "",
            color = Color.White,
            fontSize = 15.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_bold)),
            textAlign = TextAlign.Center,
            modifier = Modifier
                .clickable(
                    interactionSource = remember {
                        // A remembered source with indication set to null gives the tap no ripple
                        // or pressed highlight.
                        MutableInteractionSource()
                    }, indication = null, enabled = true
                ) {
                    val now = System.currentTimeMillis()
                    // lastClickTime starts at 0, so the first tap always passes, and it is updated
                    // only when a tap is accepted; for example, taps at t, t+400 and t+1000 fire
                    // only at t and t+1000.
                    if (now - lastClickTime >= 1000) {
                        okClick()
                        lastClickTime = now
                    }
                }
                .padding(top = 16.dp)
                .width(190.dp)
                .height(40.dp)
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFFFF6B44),
                            Color(0xFFFF4444)
                        )
                    ), RoundedCornerShape(20.dp)
                )
                .align(Alignment.CenterHorizontally)
                .wrapContentSize(Alignment.Center)
        )
    }
}
