package com.example.config.dialog.gift.lucky

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/**
 * The icon put into the lucky gift rules where the server text has its `:fire:` marker: the fire
 * emoji, centred in the space the inline placeholder gives it.
 */
object InlineImageFactory {
    private const val FIRE = "\uD83D\uDD25"

    @Composable
    fun create() {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = FIRE, fontSize = 12.sp)
        }
    }
}
