package com.example.config.dialog.gift.lucky

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The combo button of the gift panel after a lucky gift is sent: a round button showing the total
 * sent ([num] to each of [usersCount] receivers) inside a ring that runs down over [comboTime]
 * (seconds; values above 1000 are taken as milliseconds). A tap calls [onClickCombo]; when the
 * ring runs out the panel calls [onClosePanel]. Each change of [updateCount] (a new send) starts
 * the ring again. [sizeDp] is the size of the button.
 */
@Composable
fun LuckyComboPanel(
    updateCount: Int,
    num: Int,
    usersCount: Int,
    comboTime: Int,
    sizeDp: Int,
    onClickCombo: () -> Unit,
    onClosePanel: () -> Unit,
) {
    val progress = remember { Animatable(1f) }
    val durationMillis = when {
        comboTime <= 0 -> 3000
        comboTime > 1000 -> comboTime
        else -> comboTime * 1000
    }
    LaunchedEffect(updateCount, durationMillis) {
        progress.snapTo(1f)
        progress.animateTo(0f, tween(durationMillis, easing = LinearEasing))
        onClosePanel()
    }
    val lastClick = remember { longArrayOf(0L) }
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                // Taps closer than 300 ms are one tap.
                val now = System.currentTimeMillis()
                if (now - lastClick[0] >= 300L) {
                    lastClick[0] = now
                    onClickCombo()
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.fillMaxSize().padding(4.dp)) {
            val stroke = 5.dp.toPx()
            val arcSize = Size(size.width - stroke, size.height - stroke)
            val topLeft = Offset(stroke / 2, stroke / 2)
            drawArc(Color(0x33FFFFFF), 0f, 360f, false, topLeft, arcSize, style = Stroke(stroke))
            drawArc(Color(0xFFFFD34E), -90f, 360f * progress.value, false, topLeft, arcSize, style = Stroke(stroke))
        }
        Box(
            modifier = Modifier
                .size((sizeDp * 0.72f).dp)
                .background(Brush.verticalGradient(listOf(Color(0xFFFF6B44), Color(0xFFFF4444))), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "Combo", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(text = "x${num * usersCount}", color = Color(0xFFFFF3C4), fontSize = 12.sp)
            }
        }
    }
}
