package entrance

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberImagePainter
import com.example.config.model.FloatEntranceData
import kotlinx.coroutines.delay
import widget.coinText

/**
 * The floating entrance of a page: one entry of the list at a time, width x height dp, turning
 * to the next every few seconds while the page is shown. onShow hears the index of each entry
 * shown (so a slot entry can refresh its coin figure), onClick the index tapped.
 */
@Composable
fun EntranceBanner(
    width: Int,
    height: Int,
    entries: List<FloatEntranceData>,
    coins: String,
    isPageShow: Boolean,
    onShow: (Int) -> Unit,
    onClick: (Int) -> Unit
) {
    if (entries.isEmpty()) {
        return
    }
    var index by remember { mutableStateOf(0) }
    LaunchedEffect(isPageShow, entries.size) {
        while (isPageShow && entries.size > 1) {
            delay(TURN_MS)
            index = (index + 1) % entries.size
        }
    }
    val current = index % entries.size
    LaunchedEffect(current, isPageShow) {
        if (isPageShow) onShow(current)
    }
    Box(
        modifier = Modifier
            .size(width.dp, height.dp)
            .clickable { onClick(current) },
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = rememberImagePainter(data = entries[current].imageUrl ?: ""),
                contentDescription = entries[current].type,
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(width.dp, (height - 16).coerceAtLeast(16).dp)
            )
            if (coins.isNotEmpty()) {
                coinText(Modifier, coins)
            }
        }
    }
}

private const val TURN_MS = 3000L
