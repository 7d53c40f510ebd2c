package scaffold

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The frame of the app's Compose screens: Material's scaffold around the screen's content. */
object ComposeScaffold {
    @Composable
    fun Scaffold(content: @Composable () -> Unit) {
        Scaffold(modifier = Modifier.fillMaxSize()) { padding ->
            Box(modifier = Modifier.padding(padding).fillMaxSize()) {
                content()
            }
        }
    }
}
