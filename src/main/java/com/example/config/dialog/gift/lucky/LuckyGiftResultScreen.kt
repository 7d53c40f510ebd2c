/*
 * Shows the result of a lucky gift: a fixed-height background image with three rows stacked over
 * it by constraints, namely a headline with the coin reward, a detail line with the gift picture
 * and total quantity, and two image-backed buttons. Coil fetches the gift picture from a URL built
 * from the model, showing a placeholder while loading and a drawable chosen by gift name on error.
 * Each button keeps its own remembered click timestamp and reports through its callback only when
 * a second has passed since its last accepted click.
 */
package com.example.config.dialog.gift.lucky

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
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
import com.example.config.GiftImageLoader
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.gift.GiftModel
import throttle.ClickThrottle

@Composable
fun LuckyGiftResultScreen(
    model: GiftModel?,
    rewardCoins:Int,
    num:Int,
    usersCount:Int,
    onButtonClickAction: () -> Unit,
    onComboClickAction: (GiftModel?,Int) -> Unit

) {
    // These painters are drawn behind the two button texts and stretched to each button's fixed
    // size.
    val image = painterResource(R.drawable.dialog_lucky_result_btn)
    val combo = painterResource(R.drawable.lucky_result_combo_btn)

    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
        // The three rows are positioned against the parent rather than against bgPic, so they
        // overlap the 356dp background.
        val (bgPic,header, details,buttons) = createRefs()

        // FillBounds stretches the picture to full width by 356dp without keeping its aspect
        // ratio.
        Image(
            painter = painterResource(id = R.drawable.dialog_lucky_result_bg),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(356.dp)
                .constrainAs(bgPic) {
                    top.linkTo(parent.top)
                },
            contentScale = ContentScale.FillBounds
        )

        Row(
            modifier = Modifier.constrainAs(header) {
                // A fixed 146dp offset from the top, with start and end both linked, centres the
                // headline horizontally at that height.
                top.linkTo(parent.top, 146.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // rewardCoins is passed as the format argument of the string resource.
            Text(
                text = stringResource(R.string.lucky_gift_result_text1,rewardCoins),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = Color(0xFFFF7C44),
                fontSize = 24.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_bold))
            )

            Image(
                painter = painterResource(id = R.drawable.coins_xx),
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .size(28.dp)
                    .align(Alignment.CenterVertically)
            )
        }

        Row(
            modifier = Modifier.constrainAs(details) {
                // The detail row follows the headline, 5dp below its bottom edge.
                top.linkTo(header.bottom, 5.dp)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.lucky_gift_result_text2),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = Color(0xFFFF7C44),
                fontSize = 15.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_medium))
            )

            // With a null model, null values go into both the URL and the error-drawable lookup.
            val imageUrl = CacheKeyGlideUrl(model?.imageUrl).toStringUrl()
            val subscriberCompose = LocalImageLoader.current
            // Crossfade animates the change from the placeholder to the loaded picture, and the
            // error drawable is looked up by the gift's name.
            val imageRequest =
                ImageRequest.Builder(LocalContext.current)
                    .data(imageUrl)
                    .crossfade(true)
                    .placeholder(R.drawable.laser_ball)
                    .error(GiftImageLoader.getDrawableResId(model?.name))
                    .build()

            // The painter is remembered across recompositions and loads through the image loader
            // taken from the composition.
            val imgPainter = rememberImagePainter(
                imageRequest,
                subscriberCompose,
                ImagePainter.ExecuteCallback.Default
            )
            Image(
                painter = imgPainter,
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .size(32.dp)
                    .align(Alignment.CenterVertically)
            )

            // Shows the total quantity across all recipients, for example num 5 and usersCount 4
            // display "x 20".
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = "x ${num * usersCount}",
                color = Color(0xFFFF7C44),
                fontSize = 15.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_medium))
            )

        }

        // The row sits 30dp below the details and 31dp above the parent's bottom, and the extra
        // bottom padding adds 30dp more space inside that constraint.
        Row(
            modifier = Modifier
                .padding(bottom = 30.dp)
                .constrainAs(buttons) {
                    top.linkTo(details.bottom, 30.dp)
                    bottom.linkTo(parent.bottom, 31.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The timestamp starts at 0, so the first click always passes. With a last accepted
            // click at 10000 ms, a click at 10600 gives 9600, which is less than 10000, so it is
            // ignored. A click at 11000 gives 10000, which is not less, so it is accepted.
            val lastClickTime1 = remember { mutableStateOf(0L) }
            val interactionSource1 = remember { MutableInteractionSource() }

            // The 150x40dp box holds the painted button image, and wrapContentHeight centres the
            // measured text vertically inside those 40dp.
            Text(
                text = stringResource(R.string.awesome_str),
                modifier = Modifier
                    .width(width = 150.dp)
                    .height(height = 40.dp)
                    .drawBehind { with(image) { draw(size) } }
                    .wrapContentHeight()
                    .clickable(
                        interactionSource = interactionSource1,
                        indication = null,
                        enabled = true,
                        onClick = {
                            // Ignore clicks within 1000 ms of the last accepted one
                            val clickTime = System.currentTimeMillis()
                            if (clickTime - 1000 >= ClickThrottle.lastTime(lastClickTime1)) {
                                // Only accepted clicks store a new timestamp, so ignored taps do
                                // not push the one-second window forward.
                                onButtonClickAction.invoke()
                                ClickThrottle.setLastTime(lastClickTime1, clickTime)
                            }
                        }
                    ),
                color = Color(0xFFffffff),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                fontFamily = FontFamily(Font(R.font.metropolis_extrabold))
            )



            // Separate state lets the combo button throttle on its own, independent of the first
            // button.
            val lastClickTime2 = remember { mutableStateOf(0L) }
            val interactionSource2 = remember { MutableInteractionSource() }

            Text(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .width(width = 102.dp)
                    .height(height = 40.dp)
                    .drawBehind { with(combo) { draw(size) } }
                    .wrapContentHeight()
                    .clickable(
                        interactionSource = interactionSource2,
                        indication = null,
                        enabled = true,
                        onClick = {
                            val clickTime = System.currentTimeMillis()
                            if (clickTime - 1000 >= ClickThrottle.lastTime(lastClickTime2)) {
                                // The callback receives the per-user num, not the num * usersCount
                                // total shown on the label.
                                onComboClickAction.invoke(model,num)
                                ClickThrottle.setLastTime(lastClickTime2, clickTime)
                            }
                        }
                    ),
                text = "Combo x${num * usersCount}",
                color = Color(0xFFffffff),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                fontFamily = FontFamily(Font(R.font.metropolis_extrabold))
            )
        }

    }

}
