/*
 * Renders the home screen by passing the home theme's content into the shared compose scaffold.
 */
package lover.heart.date.sweet.sweetdate.home

import androidx.compose.runtime.Composable
import scaffold.ComposeScaffold

object HomeComposeLambda {
    @Composable
    fun renderContent() {
        ComposeScaffold.Scaffold(
            content = HomeComposeScreen.HomeComposeTheme.content()
        )
    }
}
