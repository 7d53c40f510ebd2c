package lover.heart.date.sweet.sweetdate.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import lover.heart.date.sweet.sweetdate.R

/**
 * The Compose form of the home screen, shown by HomeComposeLambda inside the shared scaffold.
 */
object HomeComposeScreen {
    object HomeComposeTheme {
        /** The home content in the Material theme: the app's name in the middle of the screen. */
        fun content(): @Composable () -> Unit = {
            MaterialTheme {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(text = stringResource(R.string.app_name), style = MaterialTheme.typography.h5)
                }
            }
        }
    }
}
