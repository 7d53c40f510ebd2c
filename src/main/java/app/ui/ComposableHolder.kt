/*
 * Holds one composable that shows the pk_topic_hint string as 14sp grey text in the
 * metropolis_medium font.
 */
package app.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.example.config.R

object ComposableHolder {
    /**
     * stringResource is read each time this composes, so the text follows the current
     * configuration's locale.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.pk_topic_hint),
            color = Color(0xFF999999),
            fontSize = 14.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_medium))
        )
    }
}
