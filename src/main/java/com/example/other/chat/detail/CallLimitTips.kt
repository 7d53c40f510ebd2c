package com.example.other.chat.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.config.model.CallLimitInfo

/**
 * The call-limit bar above the chat input: why calling is locked, and a button for each way to
 * unlock it that the limit names (a VIP level, or gifts worth some coins).
 */
@Composable
fun CallLimitTips(
    callLimitInfo: CallLimitInfo,
    onVipPopClick: () -> Unit,
    onGiftPopClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFFFF4E5))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = callLimitInfo.callLimitShowDesc ?: "",
            color = Color(0xFF664400),
            fontSize = 13.sp,
            modifier = Modifier.weight(1f)
        )
        if (callLimitInfo.callLimitVipLevel != null) {
            TipButton(text = "VIP", onClick = onVipPopClick)
        }
        if (callLimitInfo.callLimitGiftCoins != null) {
            TipButton(text = "Gift", onClick = onGiftPopClick)
        }
    }
}

@Composable
private fun TipButton(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        color = Color.White,
        fontSize = 13.sp,
        modifier = Modifier
            .background(Color(0xFFFF6B44), RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 4.dp)
    )
}
