/*
 * Shows the result card for an opened lucky box: the coins won, a row of free gifts, or a
 * no-reward message. `isRewardAvailable` makes that choice, and the card, the heading and the
 * bottom button's label all follow it, so a null model or an empty reward always shows the
 * unfortunately heading and the ok label. The card is a ConstraintLayout pushed 74 dp down inside
 * a 312 dp Box, and the box-open image and heading are drawn over its top. The close, view-winners
 * and bottom-button taps each keep their own remembered timestamp to drop repeat taps, then call
 * the matching lambda.
 */
package com.example.config.dialog.treasurebox

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.example.config.model.LuckyBoxModel
import app.constants.BoxTypeConstants

@Composable
fun LuckyBoxResultScreen(
    model: LuckyBoxModel?,
    type: String,
    onViewClick: () -> Unit,
    onButtonClick: () -> Unit,
    onCloseClick: () -> Unit
) {
    // Worked out once per composition so that the info box, the button label and the heading text
    // all agree on whether a reward exists.
    val isReward = isRewardAvailable(model, type)

    // Box stacks its children in order, so the box-open image and the heading declared after the
    // ConstraintLayout are drawn on top of the card.
    Box(
        modifier = Modifier.width(312.dp)
    ) {
        // The top padding comes before the background, so the top 74 dp strip stays uncoloured and
        // the overhanging box image shows there. The bottom padding comes after the background, so
        // it adds 30 dp inside the cream area.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 74.dp)
                .background(Color(0xFFFFFCE6), shape = RoundedCornerShape(24.dp))
                .padding(bottom = 30.dp)
        ) {
            // All five refs are created even when the winners text is not composed; in that case
            // the button links to the info box instead.
            val (topImage, itemInfoBox, button, viewWinnersText, closeButton) = createRefs()

            // Top Image
            Image(
                painter = painterResource(id = com.example.config.R.drawable.lucky_box_dialog_top),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(168.dp)
                    .constrainAs(topImage) {
                        // The top image starts at the top of the padded area and is 168 dp tall,
                        // so the info box placed at 28 dp sits over its lower part.
                        top.linkTo(parent.top)
                    }
            )

            // Close Button ImageView
            val mClickTime = remember { mutableStateOf(0L) }
            // The timestamp starts at 0, so the first tap always passes the 1000 ms check because
            // the current clock value is far larger.
            val interactionSource = remember { MutableInteractionSource() }
            Image(
                painter = painterResource(id = com.example.config.R.drawable.lucky_box_dialog_close),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(23.dp)
                    .padding(5.dp)
                    .constrainAs(closeButton) {
                        top.linkTo(parent.top)
                        // Within the 23 dp size, the 5 dp padding leaves a 13 dp drawn icon,
                        // placed 13 dp in from the card's right edge.
                        end.linkTo(parent.end, margin = 13.dp)
                    }
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null, // Disable ripple effect
                        onClick = {
                            // Ignore clicks within 1000 ms of the previous one
                            val now = System.currentTimeMillis()
                            if (now - mClickTime.value >= 1000L) {
                                // Only accepted taps move the timestamp, so ignored taps do not
                                // extend the window. For example, taps at 0, 600 and 1100 ms fire
                                // the callback at 0 and 1100, because 1100 is measured against 0.
                                mClickTime.value = now
                                onCloseClick()
                            }
                        }
                    )
            )

            // Item Info Box
            Column(
                modifier = Modifier
                    .width(256.dp)
                    .height(90.dp)
                    .constrainAs(itemInfoBox) {
                        // The close button's bottom is at 23 dp, so the info box starts at 28 dp
                        // and is centred between the parent edges.
                        top.linkTo(closeButton.bottom, margin = 5.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .background(Color.White, shape = RoundedCornerShape(16.dp))
            ) {
                // `isReward` is already false for a null model; the explicit null check is what
                // lets `model` be smart-cast for the property reads below.
                if (model != null && isReward) {
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        text = stringResource(id = com.example.config.R.string.you_got),
                        color = Color(0xFF666666),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(com.example.config.R.font.metropolis_medium)),
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                    // A null coin count never reaches this branch, because `isRewardAvailable`
                    // rejects it for the coin type. A type that matches neither constant still
                    // counts as a reward, but only the label above is shown.
                    if (type == BoxTypeConstants.coinsType()) {
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) {
                            // The icon and the number are both aligned to the row's bottom, so the
                            // 30 sp digits and the 32 dp icon share a baseline edge.
                            Image(
                                painter = painterResource(id = com.example.config.R.drawable.coins_xx),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(32.dp)
                                    .align(Alignment.Bottom)
                            )

                            Spacer(modifier = Modifier.width(10.dp))
                            Text(
                                text = (model.coins ?: 0).toString(),
                                color = Color(0xFFFF3E02),
                                fontSize = 30.sp,
                                fontFamily = FontFamily(Font(com.example.config.R.font.metropolis_extrabold)),
                                modifier = Modifier
                                    .align(Alignment.Bottom)
                            )
                        }
                        Spacer(modifier = Modifier.height(15.dp))
                    } else if (type == BoxTypeConstants.giftType()) {
                        // The LazyRow is composed only when the gift list has entries; the 12 dp
                        // spacer below is added either way.
                        if (model.freeGiftList?.isNotEmpty() == true) LazyRow(
                            modifier = Modifier.align(Alignment.CenterHorizontally)
                        ) {
                            freeGiftItems(model)
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                } else {
                    // The no-reward message is padded 26 dp above and below inside the fixed 90 dp
                    // box.
                    Spacer(modifier = Modifier.height(26.dp))
                    Text(
                        text = stringResource(id = com.example.config.R.string.lucky_box_result_null),
                        color = Color(0xFF666666),
                        fontSize = 16.sp,
                        fontFamily = FontFamily(Font(com.example.config.R.font.metropolis_medium)),
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )
                    Spacer(modifier = Modifier.height(26.dp))
                }
            }

            // View Winners Text
            if (model?.showRewardUsers == true) {
                // This state is remembered inside the `if`, so it is dropped when
                // `showRewardUsers` turns false and starts again at 0 when the text reappears.
                val viewClickTime = remember { mutableStateOf(0L) }
                val viewInteractionSource = remember { MutableInteractionSource() }
                Text(
                    text = stringResource(id = com.example.config.R.string.view_winners),
                    color = Color(0xFFA85BFC),
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(com.example.config.R.font.metropolis_bold)),
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .constrainAs(viewWinnersText) {
                            // The text is placed 12 dp under the info box and centred, and the
                            // bottom button then anchors to it.
                            top.linkTo(itemInfoBox.bottom, margin = 12.dp)
                            start.linkTo(parent.start)
                            end.linkTo(parent.end)
                        }
                        .clickable(
                            interactionSource = viewInteractionSource,
                            indication = null,
                            onClick = {
                                // Ignore clicks within 1000 ms of the previous one
                                val now = System.currentTimeMillis()
                                if (now - viewClickTime.value >= 1000L) {
                                    viewClickTime.value = now
                                    onViewClick()
                                }
                            }
                        )
                )
            }

            // Bottom Button
            val buttonClickTime = remember { mutableStateOf(0L) }
            val buttonInteractionSource = remember { MutableInteractionSource() }
            Text(
                text = if (model != null && type != BoxTypeConstants.coinsType() && isReward) {
                    stringResource(id = com.example.config.R.string.send_to_host)
                } else {
                    stringResource(id = com.example.config.R.string.ok)
                },
                color = Color.White,
                fontSize = 15.sp,
                fontFamily = FontFamily(Font(com.example.config.R.font.metropolis_bold)),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .width(246.dp)
                    .constrainAs(button) {
                        // This condition must stay the same as the one guarding the winners text,
                        // so that the button never links to a ref that was not composed.
                        top.linkTo(
                            if (model?.showRewardUsers == true) viewWinnersText.bottom else itemInfoBox.bottom,
                            margin = 16.dp
                        )
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .background(
                        Brush.linearGradient(listOf(Color(0xFFFFA100), Color(0xFFFF5436))),
                        shape = RoundedCornerShape(22.5.dp)
                    )
                    .padding(vertical = 11.dp)
                    .clickable(
                        interactionSource = buttonInteractionSource,
                        indication = null,
                        onClick = {
                            // Ignore clicks within 1000 ms of the previous one
                            val now = System.currentTimeMillis()
                            if (now - buttonClickTime.value >= 1000L) {
                                // Uses its own timestamp, so a recent tap on close or view-winners
                                // does not block this button.
                                buttonClickTime.value = now
                                onButtonClick()
                            }
                        }
                    )
            )
        }

        // Lucky Box Result ImageView
        Image(
            painter = painterResource(id = com.example.config.R.drawable.lucky_box_result_top_boxopen),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .width(258.dp)
                .height(199.dp)
                .align(Alignment.TopCenter)
        )

        // Congratulations Text
        Text(
            text = if (model != null && isReward) {
                // The heading is placed 93 dp below the Box top, which puts it over the box-open
                // image rather than over the cream card.
                stringResource(id = com.example.config.R.string.congratulation_str)
            } else {
                stringResource(id = com.example.config.R.string.unfortunately_str)
            },
            modifier = Modifier
                .padding(top = 93.dp)
                .align(Alignment.TopCenter),
            color = Color.White,
            fontSize = 16.sp,
            fontFamily = FontFamily(Font(com.example.config.R.font.metropolis_extrabold))
        )
    }
}

/**
 * Returns false for a null model, for the coin type with a null or non-positive count (0 and -5
 * both fail), and for the gift type with a null or empty list. Every other case returns true,
 * including a type equal to neither constant.
 */
fun isRewardAvailable(model: LuckyBoxModel?, type: String): Boolean {
    return if (model != null) {
        if (type == BoxTypeConstants.coinsType() && (model.coins ?: 0) <= 0) {
            false
        } else if (type == BoxTypeConstants.giftType() && model.freeGiftList.isNullOrEmpty()) {
            false
        } else {
            true
        }
    } else {
        false
    }
}

/** One badge for each free gift the box gave. */
fun LazyListScope.freeGiftItems(model: LuckyBoxModel) {
    // `orEmpty()` turns a null list into an empty one, so no items are emitted instead of the call
    // failing.
    items(model.freeGiftList.orEmpty()) { GiftBadge(it) }
}
