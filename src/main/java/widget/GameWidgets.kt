package widget

import android.widget.ImageView
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

/** The coin figure under a game entry, in the gold of the coin icon above it. */
@Composable
fun coinText(modifier: Modifier, coins: String) {
    Text(
        text = coins,
        modifier = modifier.padding(top = 2.dp),
        color = Color(0xFFFFD54F),
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1
    )
}

/**
 * Plays the SVGA animation fileName from the assets once, in an SVGAImageView that the caller
 * gets through onSvgaReady; onDispose runs when the composable leaves the screen.
 */
@Composable
fun playSvga(
    modifier: Modifier,
    fileName: String,
    onSvgaReady: (SVGAImageView) -> Unit,
    onDispose: () -> Unit
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            SVGAImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                loops = 1
                onSvgaReady(this)
                val view = this
                SVGAParser(context).decodeFromAssets(fileName, object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        view.setVideoItem(videoItem)
                        view.startAnimation()
                    }

                    override fun onError() {
                    }
                })
            }
        }
    )
    DisposableEffect(fileName) {
        onDispose { onDispose() }
    }
}
