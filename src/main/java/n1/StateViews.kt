package n1

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.config.R

/** What a list screen shows instead of its list: a failed load, or nothing to show. */
object StateViews {
    @Composable
    fun LoadErrorView() {
        Message(stringResource(id = R.string.net_unavailable))
    }

    @Composable
    fun EmptyView() {
        Message("No data")
    }

    @Composable
    private fun Message(text: String) {
        Box(modifier = Modifier.fillMaxWidth().padding(top = 80.dp), contentAlignment = Alignment.Center) {
            Text(text = text, color = Color(0x99FFFFFF), fontSize = 14.sp, textAlign = TextAlign.Center)
        }
    }
}
