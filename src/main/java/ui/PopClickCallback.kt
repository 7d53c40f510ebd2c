package ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberImagePainter

/** Content of the popups that start a PK call. */
object PopClickCallback {
    /** The PK topic that Start picks. */
    const val DEFAULT_TOPIC = "pk"

    /**
     * The two sides of the PK (the host and the user) with the price per minute; Start hands the
     * topic to onStart, the close link calls onClose.
     */
    @Composable
    fun StartPkContent(
        girlName: String?,
        girlAvatar: String?,
        userName: String?,
        userAvatar: String?,
        coinsPerMin: Int?,
        onClose: () -> Unit,
        onStart: (String) -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF2B1B3D), RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                Side(girlAvatar, girlName)
                Text("VS", color = Color(0xFFFFD54F), fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.CenterVertically))
                Side(userAvatar, userName)
            }
            Spacer(Modifier.height(16.dp))
            if (coinsPerMin != null && coinsPerMin > 0) {
                Text("$coinsPerMin coins/min", color = Color.White, fontSize = 14.sp)
                Spacer(Modifier.height(16.dp))
            }
            Text(
                "Start",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(Color(0xFFFF4F8B), RoundedCornerShape(24.dp))
                    .clickable { onStart(DEFAULT_TOPIC) }
                    .padding(horizontal = 48.dp, vertical = 12.dp)
            )
            Spacer(Modifier.height(12.dp))
            Text("Close", color = Color(0x99FFFFFF), fontSize = 14.sp, modifier = Modifier.clickable { onClose() })
        }
    }

    @Composable
    private fun Side(avatar: String?, name: String?) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = rememberImagePainter(data = avatar ?: ""),
                contentDescription = name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(64.dp).clip(CircleShape).background(Color(0x33FFFFFF))
            )
            Spacer(Modifier.height(6.dp))
            Text(name ?: "", color = Color.White, fontSize = 13.sp, maxLines = 1)
        }
    }
}
