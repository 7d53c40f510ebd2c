/*
 * Renders a lucky box winners dialog with a close icon, a title, a fixed-size scrolling list of
 * winner rows and an OK button. The close icon and the OK button both call the same onCloseClick
 * callback, each through its own remembered timestamp so that taps within one second of an
 * accepted tap are dropped. Each list row comes from rewardUser, which shows the avatar and
 * nickname and then, depending on whether type equals the coins or the gift constant, a coin
 * amount or the first free gift's image and quantity. Avatar requests go through
 * applyDefaultAvatar, so loading and failure show one shared default drawable.
 */
package com.example.config.dialog.treasurebox

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.model.liveroom.LuckyBoxRewardUser
import com.example.config.CacheKeyGlideUrl
import composeutils.buildImageHeaders
import app.constants.BoxTypeConstants

@Composable
fun winnerListDialog(
    viewModel: LuckyBoxUsersViewModel,
    type: String,
    onCloseClick: () -> Unit
) {
    // The list is read straight from the view model and indexed by position below; its entries may
    // be null, and a null entry produces an empty list item rather than a row.
    val data = viewModel.usersList
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0XFF221623),
                shape = RoundedCornerShape(24.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Starts at 0, so the first tap is always accepted. For example, a tap at 5000 ms is
        // accepted and stored, a tap at 5600 ms gives 600 and is ignored, and a tap at 6000 ms is
        // accepted. Only accepted taps update the value, so ignored taps never extend the window.
        val lastTime = remember { mutableStateOf(0L) }
        // The interaction source is passed together with indication set to null, so taps show no
        // ripple.
        val ints = remember { MutableInteractionSource() }
        Image(
            painter = painterResource(id = R.drawable.icon_close),
            modifier = Modifier
                .padding(top = 6.dp, end = 6.dp)
                .size(18.dp)
                .padding(top = 6.dp, end = 6.dp)
                .align(Alignment.End)
                .clickable(
                    interactionSource = ints,
                    indication = null,
                    onClick = {
                        val time = System.currentTimeMillis()
                        val minus = time - lastTime.value
                        // ignore clicks within one second of the last accepted one
                        if (minus >= 1000L) {
                            onCloseClick()
                            lastTime.value = time
                        }

                    }
                ),
            contentDescription = null,
        )
        Text(
            text = stringResource(id = R.string.winner_list_title),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = Color.White,
            fontFamily = FontFamily(Font(R.font.metropolis_bold)),
            fontSize = 18.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The list has a fixed 272 by 276 dp viewport; rows beyond that height are reached by
        // scrolling.
        LazyColumn(
            modifier = Modifier
                .width(272.dp)
                .height(276.dp)
                .align(Alignment.CenterHorizontally)
        ) {
            items(data.size) {
                // Inside let, it refers to the non-null user, not the index; rewardUser checks for
                // null again on its own.
                data[it]?.let { rewardUser(it, type) }
            }
        }
        Spacer(
            modifier = Modifier.height(24.dp)
        )
        // This timestamp is separate from the close icon's, so the one-second window does not span
        // both controls: a tap on the icon followed quickly by a tap on OK calls onCloseClick
        // twice.
        val lastBox = remember { mutableStateOf(0L) }
        val intsBox = remember { MutableInteractionSource() }
        // The background comes before width and padding in the chain, so the gradient fills the
        // whole 246 dp pill including the 11 dp vertical padding; clickable comes after the
        // padding in the chain.
        Text(
            text = stringResource(id = R.string.ok),
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color(0XFFFF6B44), Color(0XFFFF4444)
                        )
                    ), shape = RoundedCornerShape(22.5.dp)
                )
                .width(246.dp)
                .padding(vertical = 11.dp)
                .align(Alignment.CenterHorizontally)
                .clickable(
                    interactionSource = intsBox,
                    indication = null,
                    onClick = {
                        val time = System.currentTimeMillis()
                        val minus = time - lastBox.value
                        if (minus >= 1000L) {
                            onCloseClick()
                            lastBox.value = time
                        }

                    }
                ),
            color = Color.White,
            fontFamily = FontFamily(Font(R.font.metropolis_bold)),
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(
            modifier = Modifier.height(30.dp)
        )
    }
}

@Composable
fun rewardUser(rewardUser: LuckyBoxRewardUser?, type: String) {
    // A null user renders nothing at all, not even the 30 dp row.
    rewardUser?.let { userModel ->
        Row(
            modifier = Modifier
                .padding(bottom = 10.dp)
                .fillMaxWidth()
                .height(30.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // When avatar is null, an empty string is used both as the request data and as the
            // input to the request headers, so the two stay consistent.
            val painter = rememberImagePainter(
                data = userModel.avatar ?: "",
                builder = {
                    this.headers(buildImageHeaders(userModel.avatar ?: ""))
                    applyDefaultAvatar(this)
                })
            Image(
                painter = painter,
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .align(Alignment.CenterVertically),
                contentDescription = null,
                contentScale = ContentScale.Crop
            )
            // The nickname is limited to one line and 169 dp; longer names are cut with an
            // ellipsis, which leaves room for the reward on the right.
            Text(
                text = userModel.nickName ?: "",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .align(Alignment.CenterVertically)
                    .widthIn(max = 169.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The weighted spacer takes all remaining width, which pushes the reward block to the
            // row's end.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Only the coins and gift type constants draw anything here; any other type leaves
                // the reward area empty. Null coins are shown as 0.
                if (type == BoxTypeConstants.coinsType()) {
                    Text(
                        text = "${userModel.coins ?: 0}",
                        modifier = Modifier.align(Alignment.CenterVertically),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(R.font.metropolis_semibold))
                    )
                    // The start padding is applied inside the 16 dp size, so the coin drawing
                    // occupies the remaining 12 dp width and the padding separates it from the
                    // number.
                    Image(
                        painter = painterResource(id = R.drawable.coins_xx),
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically)
                            .padding(start = 4.dp)
                    )
                } else {
                    if (type == BoxTypeConstants.giftType()) {
                        // Only the first entry of freeGiftList is displayed, even when the list
                        // holds several gifts.
                        if (!userModel.freeGiftList.isNullOrEmpty() && (userModel.freeGiftList?.size ?: 0) > 0) {
                            // A missing gift id is looked up as -1L; when findGiftById returns
                            // null for the id, neither the image nor the quantity is shown.
                            GiftImageLoader.findGiftById(userModel.freeGiftList?.get(0)?.id ?: -1L)?.let {
                                // The gift's image URL, or an empty string when it is null, is
                                // wrapped here, and the string from toStringUrl becomes the
                                // request data below.
                                val logoHeight = CacheKeyGlideUrl(
                                    it.imageUrl ?: ""
                                )
                                // The request crossfades in, shows a fixed placeholder while
                                // loading, and on failure falls back to a resource that
                                // GiftImageLoader picks from the gift's name.
                                val ioPainter = rememberImagePainter(
                                    data = logoHeight.toStringUrl(),
                                    builder = {
                                        this.crossfade(true)
                                        this.placeholder(R.drawable.laser_ball)
                                        this.error(
                                            GiftImageLoader.getDrawableResId(
                                                it.name ?: ""
                                            )
                                        )
                                    }
                                )
                                Image(
                                    painter = ioPainter,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(30.dp)
                                        .align(Alignment.CenterVertically)
                                )
                                // Prefixes the quantity with an asterisk, so a num of 3 reads "*3"
                                // and a null num reads "*0".
                                Text(
                                    text = "*${userModel.freeGiftList?.get(0)?.num ?: 0}",
                                    modifier = Modifier
                                        .align(Alignment.CenterVertically)
                                        .padding(start = 4.dp),
                                    color = Color.White,
                                    fontSize = 12.sp,
                                    fontFamily = FontFamily(Font(R.font.metropolis_bold))
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Configures the builder passed in, which the avatar painter's builder lambda supplies; the same
 * drawable serves as placeholder and as error image, so a slow load and a failed load look
 * identical.
 */
private fun applyDefaultAvatar(builder: ImageRequest.Builder) {
    builder.placeholder(R.drawable.default_icon_round)
    builder.error(R.drawable.default_icon_round)
}
