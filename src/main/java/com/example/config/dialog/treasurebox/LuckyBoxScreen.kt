/*
 * Builds a lucky-box dialog in Compose. A card laid out with ConstraintLayout sits inside a Box.
 * The card holds a header image, the box name, a countdown tip, a reward panel picked by box type,
 * a join button and tip or comment text. Box artwork and the sender's avatar are drawn over the
 * card. LuckyBoxScreen reads everything from luckyBoxViewModel.luckyBox and reports taps only
 * through onJoinClick and onCloseClick. Each of those taps is throttled to one per second by a
 * remembered timestamp. GiftBadge draws one free gift with its count, and every coil request takes
 * its memory cache key from AnimFileManager.buildCacheKey and its placeholder and error drawables
 * from a private helper.
 */
package com.example.config.dialog.treasurebox

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import coil.compose.ImagePainter
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest

import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.R
import com.example.config.TimeUtils
import com.example.config.model.gift.GiftModel
import app.constants.BoxTypeConstants
import com.example.config.AnimFileManager

/**
 * Stateless apart from the two remembered throttle timestamps. It reads the box on each
 * composition and hands taps back to the caller through the two lambdas.
 */
@Composable
fun LuckyBoxScreen(
    luckyBoxViewModel: LuckyBoxViewModel,
    onJoinClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    // luckyBox may be null, and every read below uses a fallback. A null box therefore shows an
    // empty name and tips, 0 coins, a 0 send count, the "join" label and the default avatar.
    val luckyBox = luckyBoxViewModel.luckyBox
    Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth()) {
        // The top padding comes before background, so the cream card starts 88dp below the Box's
        // top. That leaves room for the artwork and avatar drawn later in the same Box, while the
        // bottom padding of 30dp falls inside the card.
        ConstraintLayout(
            modifier = Modifier
                .width(312.dp)
                .padding(top = 88.dp)
                .background(Color(0xFFFFFCE6), RoundedCornerShape(24.dp))
                .padding(bottom = 30.dp)
                .align(Alignment.TopCenter)
        ) {
            // Constraints form a vertical chain: name under the parent top, tip under name, reward
            // panel under tip, join button under panel, and the tips column under the join button.
            // The header image and close icon are pinned to the top independently.
            val (topImage, nameRef, giftRef, tipRef, joinRef, typeRef, closeRef) = createRefs()
            Image(
                painter = painterResource(R.drawable.lucky_box_dialog_top),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(168.dp)
                    .constrainAs(topImage) {
                        top.linkTo(parent.top)
                    },
                contentDescription = null
            )
            Text(
                luckyBox?.name ?: "",
                modifier = Modifier.constrainAs(nameRef) {
                    // The name links to the parent top just as the header image does, so it is
                    // drawn over the top edge of that image.
                    top.linkTo(parent.top)
                    centerHorizontallyTo(parent)
                },
                color = Color(0xFF851800),
                fontSize = 16.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_extrabold))
            )
            // Time of the last accepted close tap. Starting at 0 makes the first tap always pass,
            // since now minus 0 is far above 1000.
            val start = remember { mutableStateOf(0L) }
            // Passed to clickable together with indication = null so the close icon shows no
            // ripple. It is remembered so the same source survives recomposition.
            val interactionSource1 = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            Image(
                painter = painterResource(R.drawable.lucky_box_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .size(23.dp)
                    .padding(5.dp)
                    .constrainAs(closeRef) {
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                    }
                    .clickable(
                        interactionSource = interactionSource1,
                        indication = null
                    ) {
                        // Ignore repeated taps within one second.
                        val now = System.currentTimeMillis()
                        // Example: taps at 5000 ms, 5600 ms and 6100 ms. The first is accepted and
                        // stored. The second gives 600 and is dropped. The third gives 1100
                        // against the stored 5000 and is accepted.
                        if (now - start.value >= 1000L) {
                            start.value = now
                            onCloseClick()
                        }
                    },
                contentScale = ContentScale.Crop
            )
            // Picks the panel content. The when below has no else branch, so any type other than
            // COINS or FREE_GIFT leaves the white 256x90 panel empty.
            val type = luckyBox?.type
            Column(
                modifier = Modifier
                    .width(256.dp)
                    .height(90.dp)
                    .constrainAs(giftRef) {
                        // This links to tipRef even though the tip Text is declared further down.
                        // All references come from createRefs up front, so the order of
                        // declaration does not matter.
                        top.linkTo(tipRef.bottom)
                        centerHorizontallyTo(parent)
                    }
                    .background(Color.White, RoundedCornerShape(16.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                when (type) {
                    // Coin boxes show the coin icon and amount side by side, bottom-aligned, with
                    // the total send count underneath.
                    BoxTypeConstants.COINS -> {
                        Spacer(Modifier.height(17.dp))
                        Row(modifier = Modifier.align(Alignment.CenterHorizontally)) {
                            Image(
                                painter = painterResource(R.drawable.coins_xx),
                                modifier = Modifier
                                    .size(32.dp)
                                    .align(Alignment.Bottom),
                                contentDescription = null
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                (luckyBox?.coins ?: 0).toString(),
                                modifier = Modifier.align(Alignment.Bottom),
                                color = Color(0xFFFF3E02),
                                fontSize = 30.sp,
                                fontFamily = FontFamily(Font(R.font.metropolis_extrabold))
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // sendCount fills the string resource's format argument and falls back to
                        // 0 when the box is null.
                        Text(
                            stringResource(R.string.lucky_box_send_count_total, luckyBox?.sendCount ?: 0),
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            color = Color(0xFF666666),
                            fontSize = 12.sp,
                            fontFamily = FontFamily(Font(R.font.metropolis_medium))
                        )
                    }

                    BoxTypeConstants.FREE_GIFT -> {
                        Spacer(Modifier.height(24.dp))
                        val freeGifts = luckyBox?.freeGiftList
                        // When the list is null or empty only the two spacers remain, so the panel
                        // stays blank at its fixed height.
                        if (!freeGifts.isNullOrEmpty()) {
                            LazyRow(
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                            ) {
                                // Reads the list from the view model again, and orEmpty turns a
                                // null into an empty list rather than failing.
                                items(luckyBoxViewModel.luckyBox?.freeGiftList.orEmpty()) {
                                    GiftBadge(it)
                                }
                            }
                        }
                        // The 24dp spacer, the 42dp GiftBadge row and this 24dp spacer add up to
                        // the panel's fixed 90dp height (24 + 42 + 24).
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
            // The end time comes from the CommonConfig singleton and is formatted during
            // composition. Nothing here schedules recomposition, so the displayed time changes
            // only when this composable recomposes for another reason.
            val formatMinuteSecond = TimeUtils.formatMinuteSecond(CommonConfig.getInstance().lotteryEndTime)
            Text(stringResource(id = R.string.lottery_after_time, formatMinuteSecond),
                modifier = Modifier
                    .constrainAs(tipRef) {
                        top.linkTo(nameRef.bottom)
                        centerHorizontallyTo(parent)
                    }
                    .background(Color(0xFFA85BFC), RoundedCornerShape(9.dp, 9.dp, 9.dp, 0.dp))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                color = Color.White,
                fontSize = 10.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_bold))
            )
            // Evaluates to true only when a box exists and its joined flag is true. A null box
            // counts as not joined.
            val joined = luckyBox?.joined == true
            val text = if (joined) {
                stringResource(R.string.joined_str)
            } else {
                stringResource(R.string.join_str)
            }
            val textColor = if (joined) {
                Color(0xFFFF3E02)
            } else Color.White
            // Despite its name this is a Brush for the button background. The joined state uses
            // the same two colors at alpha 0x2E (roughly 18% opacity), with orange text instead of
            // white.
            val modifier = if (joined) {
                Brush.linearGradient(colors = listOf(Color(0x2EFFA100), Color(0x2EFF5436)))
            } else {
                Brush.linearGradient(colors = listOf(Color(0xFFFFA100), Color(0xFFFF5436)))
            }
            // A separate throttle from the close icon's, so tapping close does not block a join
            // tap and the reverse.
            val joinStart = remember { mutableStateOf(0L) }
            val joinInteractionSource = remember { MutableInteractionSource() }
            Text(
                text,
                modifier = Modifier
                    .width(246.dp)
                    .constrainAs(joinRef) {
                        top.linkTo(giftRef.bottom)
                        centerHorizontallyTo(parent)
                    }
                    .background(modifier, RoundedCornerShape(22.5.dp))
                    .padding(vertical = 11.dp)
                    .clickable(
                        interactionSource = joinInteractionSource,
                        indication = null,
                        onClick = {
                            // Ignore repeated taps within one second.
                            val now = System.currentTimeMillis()
                            if (now - joinStart.value >= 1000L) {
                                joinStart.value = now
                                // Rechecks joined on the view model at tap time. A tap on an
                                // already joined box still starts the one-second window but never
                                // calls onJoinClick.
                                if (luckyBoxViewModel.luckyBox?.joined != true) {
                                    onJoinClick.invoke()
                                }
                            }
                        }),
                textAlign = TextAlign.Center,
                color = textColor,
                fontSize = 15.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_bold))
            )
            Column(modifier = Modifier.constrainAs(typeRef) {
                top.linkTo(joinRef.bottom)
                centerHorizontallyTo(parent)
            }) {

                // The comment line appears only for free-gift boxes with a non-empty comment,
                // prefixed with the literal word "Comment".
                if (luckyBox?.type == BoxTypeConstants.FREE_GIFT) {
                    val comment = luckyBox?.comment
                    if (!comment.isNullOrEmpty()) {
                        Text(
                            "Comment ${luckyBox?.comment ?: ""}",
                            modifier = Modifier.align(Alignment.CenterHorizontally),
                            color = Color(0xFF666666),
                            fontSize = 12.sp,
                            fontFamily = FontFamily(Font(R.font.metropolis_mediumitalic))
                        )
                    }
                }

                // Tips always take a line, and an empty string stands in when the box or its tips
                // are null.
                Text(
                    luckyBox?.tips ?: "",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Color(0xFF666666),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_mediumitalic))
                )
            }
        }
        // Declared after the card, so the Box draws it on top. It spans 0 to 199dp from the top
        // and overlaps the card, which starts at 88dp.
        Image(
            painter = painterResource(R.drawable.lucky_box_dialog_top_box),
            contentDescription = null,
            modifier = Modifier
                .width(258.dp)
                .height(199.dp)
                .align(Alignment.TopCenter),
            contentScale = ContentScale.Crop
        )
        val imagePainterConfig = ImagePainter.ExecuteCallback.Default
        val imageLoader: coil.ImageLoader = LocalImageLoader.current
        val context = LocalContext.current

        // A missing avatar URL becomes an empty string, which still goes through the request and
        // the cache-key builder.
        val imageRequestBuilderHead = ImageRequest.Builder(context)
            .data(luckyBox?.fromAvatar ?: "")

        imageRequestBuilderHead.memoryCacheKey(
            AnimFileManager.buildCacheKey(
                luckyBox?.fromAvatar ?: ""
            )
        )
        // Sets a placeholder and an error image so the avatar circle is never blank while loading
        // or after a failure.
        defaultAvatarRequest(imageRequestBuilderHead)
        val imagePainterHead =
            rememberImagePainter(
                imageRequestBuilderHead.build(),
                imageLoader,
                imagePainterConfig
            )
        // Drawn last, so it sits above the box artwork. With a top padding of 60dp and a height of
        // 48dp it spans 60 to 108dp from the top, clipped to a circle with a 1dp white ring.
        Image(painter = imagePainterHead,
            modifier = Modifier
                .padding(top = 60.dp)
                .width(48.dp)
                .height(48.dp)
                .clip(CircleShape)
                .border(1.dp, Color.White, CircleShape)
                .align(Alignment.TopCenter),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )
    }
}

/**
 * Uses the same round default icon as both the loading placeholder and the failure image.
 */
private fun defaultAvatarRequest(imageRequestBuilderHead: ImageRequest.Builder) {
    imageRequestBuilderHead.placeholder(R.drawable.default_icon_round)
    imageRequestBuilderHead.error(R.drawable.default_icon_round)
}

/**
 * Draws one gift in a 42dp cell. The gift's details come from GiftImageLoader.findGiftById, and
 * the count label sits over the image's top-end corner.
 */
@Composable
fun GiftBadge(model: GiftModel?) {
    // A null model looks up id 0L, and a failed lookup leaves findGiftById null, which the
    // following lines handle.
    val findGiftById = GiftImageLoader.findGiftById(model?.id ?: 0L)
    Box(modifier = Modifier
        .padding(horizontal = 3.dp)
        .size(42.dp)) {
        // When no gift is found the URL is empty, so the request ends at the error drawable chosen
        // in giftImageRequest.
        val imageUrl = findGiftById?.imageUrl ?: ""
        val imagePainterConfig = ImagePainter.ExecuteCallback.Default
        val imageLoader: coil.ImageLoader = LocalImageLoader.current
        val context = LocalContext.current
        val imageRequestBuilderHead = ImageRequest.Builder(context).data(imageUrl)
        imageRequestBuilderHead.memoryCacheKey(AnimFileManager.buildCacheKey(imageUrl))
        giftImageRequest(findGiftById, imageRequestBuilderHead)
        val imagePainterHead =
            rememberImagePainter(
                imageRequestBuilderHead.build(),
                imageLoader,
                imagePainterConfig
            )
        // The 40dp image sits bottom-start in the 42dp box, leaving a 2dp margin on the top and
        // end where the count badge overlaps.
        Image(painter = imagePainterHead, contentDescription = null,
            modifier = Modifier
                .size(40.dp)
                .align(Alignment.BottomStart),
            contentScale = ContentScale.Crop)

        // Shows the quantity, for example "x3" for num = 3, or "x0" when the model or num is null.
        Text("x${model?.num ?: 0}", modifier = Modifier
            .align(Alignment.TopEnd)
            .background(
                Color(0x99000000),
                RoundedCornerShape(6.dp)
            )
            .padding(horizontal = 2.dp)
            .padding(top = 1.dp),
            color = Color.White, fontSize = 9.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_bold)))
    }
}

/**
 * Shows R.drawable.laser_ball while loading. On failure it shows the drawable GiftImageLoader maps
 * from the gift's name, with an empty name when no gift was found.
 */
private fun giftImageRequest(findGiftById: GiftModel?, imageRequestBuilderHead: ImageRequest.Builder) {
    imageRequestBuilderHead.placeholder(R.drawable.laser_ball)
    imageRequestBuilderHead.error(
        GiftImageLoader.getDrawableResId(findGiftById?.name ?: "")
    )
}
