/*
 * Builds a panel for sending a treasure box. It shows the treasure-coin total from CommonConfig
 * next to a gold-coin count, a digits-only amount field, a choice between two preset options, and
 * a send button. Three pieces of remembered state drive it: num mirrors the goldCoins argument,
 * coinsText holds the filtered text from the amount field, and selected holds the chosen preset.
 * The send button reads coinsText and selected and passes both to sendClick. Each clickable
 * element keeps its own one-second throttle, so a rapid double tap fires its callback only once.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.example.config.CommonConfig
import com.example.config.R
import kotlin.time.Duration.Companion.seconds

/**
 * Amount field that keeps only digit characters and drops leading zeros before reporting the text.
 * For example, "007a" is filtered to "007", which then becomes "7". A lone "0" is kept as it is.
 * Input without a leading zero is passed on unchanged, whatever its length.
 */
@Composable
fun AmountInputField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The field is controlled: it shows `value` and changes only when the caller stores the
    // filtered string from onValueChange and passes it back, so the caller must hold that string
    // in state.
    BasicTextField(
        value = value,
        onValueChange = { input ->
            val filteredInput = input.filter { it.isDigit() }
            val finalInput = if (filteredInput.startsWith("0") && filteredInput.length > 1) {
                // Parsing as Int and printing again strips the leading zeros ("0042" becomes
                // "42"). If the digits are too long for an Int, such as "099999999999",
                // toIntOrNull returns null and the text collapses to "0".
                filteredInput.toIntOrNull()?.toString() ?: "0"
            } else {
                filteredInput
            }
            onValueChange(finalInput)
        },
        modifier = modifier
            .background(Color(0xFF2A212C), RoundedCornerShape(5.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),

        singleLine = true,
        textStyle = TextStyle(
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = FontFamily(Font(R.font.metropolis_medium)),
            textAlign = TextAlign.Start
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder appears only while the committed value is empty. It sits in the
                // same Box as the input, so the cursor is drawn over it.
                if (value.isEmpty()) {
                    Text(
                        text = stringResource(R.string.total_gold_coins),
                        color = Color(0xFF5A535B),
                        fontSize = 14.sp,
                        fontFamily = FontFamily(Font(R.font.metropolis_medium))
                    )
                }
                // The decoration box must call innerTextField for the editable text to appear at
                // all.
                innerTextField()
            }
        }
    )
}

/**
 * sendClick receives the typed amount first and the selected preset second. moreClick and
 * questionClick are called with no arguments from the two icons.
 */
@Composable
fun SendTreasureBox(
    goldCoins: Int, sendClick: (Int, Int) -> Unit, moreClick: () -> Unit, questionClick: () -> Unit
) {
    // A remember block with no key keeps only the first goldCoins value, so num would stay stale
    // when the caller passes a new count without the effect below.
    var num by remember { mutableStateOf(goldCoins) }
    // Keyed on goldCoins, this effect runs again whenever the argument changes and copies the new
    // value into num. It runs after composition, so the old number can show for one frame.
    LaunchedEffect(goldCoins) { num = goldCoins }
    // Starts empty, so the placeholder is visible and send reports 0 until the user types digits.
    var coinsText by remember { mutableStateOf("") }
    // The list is rebuilt on every recomposition but always holds the same two values. selected
    // starts at the first one, 10.
    val amountOptions = listOf(10, 20)
    var selected by remember { mutableStateOf(amountOptions[0]) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Color(0xFF160D19),
                shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            ),
        contentAlignment = Alignment.TopStart

    ) {
        // The Box draws its children in order, so this 200dp header image sits behind the Column
        // that follows and the title overlaps it.
        Image(
            painter = painterResource(id = R.drawable.tiger_top_bg),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)),
            contentScale = ContentScale.Crop
        )

        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(30.dp))
            Row(
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(id = R.string.send_treasure_box_title),
                    color = Color(0xFFFFFFFF),
                    fontSize = 18.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_extrabold)),
                    modifier = Modifier.align(alignment = Alignment.CenterVertically)
                )
                // Remembered so the throttle survives recomposition. Starting at 0 means the first
                // tap always passes, because the current epoch time minus 1000 is far above 0.
                var lastClickTime by remember { mutableStateOf(0L) }
                val interactionSource = remember { MutableInteractionSource() }
                Image(
                    painter = painterResource(id = R.drawable.icon_pk_wins_rank_question),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 10.dp)
                        .size(18.dp)
                        .align(alignment = Alignment.CenterVertically)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            enabled = true,
                            onClick = {
                                val currentClickTime = System.currentTimeMillis()
                                val throttleDuration = 1.seconds.inWholeMilliseconds

                                // Ignore clicks within one second of the last accepted click
                                if (currentClickTime - throttleDuration >= lastClickTime) {

                                    // Worked example: if the last accepted tap was at 5000 ms, a
                                    // tap at 5600 gives 4600, which is below 5000, so it is
                                    // dropped. A tap at 6000 gives 5000, which equals the stored
                                    // time, so it is accepted.
                                    questionClick()

                                    // The timestamp is updated only on accepted taps, so rejected
                                    // taps do not extend the quiet window.
                                    lastClickTime = currentClickTime
                                }
                            },
                        ),
                    contentScale = ContentScale.Fit,
                )
            }

            Spacer(modifier = Modifier.height(23.dp))
            ConstraintLayout(
                modifier = Modifier
                    .height(92.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .background(Color(0x1AA85BFC), shape = RoundedCornerShape(10.dp))
                    .border(2.dp, Color(0x33A85BFC), shape = RoundedCornerShape(10.dp))
            ) {
                // Inside this block, coinsText names a layout reference and hides the outer text
                // state. Any code added here that needs the typed amount cannot reach it by that
                // name.
                val (imageIcon, coinsNum, plus, coinsText, goldNum, imageGold, textStr, more) = createRefs()
                // The 48dp treasure icon anchors the row: the coin number, its label, the plus
                // sign and the gold image are all positioned against its edges.
                Image(
                    painter = painterResource(id = R.drawable.icon_treasure_box),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp).constrainAs(imageIcon) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    },
                    contentScale = ContentScale.Fit
                )
                // Shows 0 when getTreasureCoins returns null.
                Text(
                    text = "${CommonConfig.getInstance().getTreasureCoins() ?: 0}",
                    color = Color(0xFFFFDA8E),
                    fontSize = 18.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_extrabold)),
                    modifier = Modifier.constrainAs(coinsNum) {
                        start.linkTo(imageIcon.end)
                        top.linkTo(imageIcon.top)
                    }
                )
                Text(
                    text = stringResource(R.string.treasure_coins),
                    color = Color(0xFF999999),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                    modifier = Modifier.constrainAs(coinsText) {
                        // The label is stacked under the number and shares the number's start edge
                        // at the icon's end.
                        start.linkTo(imageIcon.end)
                        top.linkTo(coinsNum.bottom)
                    }
                )
                Text(
                    text = "+",
                    color = Color(0xFFFFDA8E),
                    fontSize = 18.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_extrabold)),
                    modifier = Modifier.constrainAs(plus) {
                        start.linkTo(coinsNum.end)
                        top.linkTo(imageIcon.top)
                        // Linking both top and bottom to the icon centers the plus sign vertically
                        // on the 48dp icon.
                        bottom.linkTo(imageIcon.bottom)
                    }
                )

                Image(
                    painter = painterResource(id = R.drawable.icon_livebag_coins),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp).constrainAs(imageGold) {
                        top.linkTo(imageIcon.top)
                        // The gold image follows the plus sign, which follows coinsNum, so a wider
                        // treasure number pushes the whole gold group to the right.
                        start.linkTo(plus.end)
                    },
                    contentScale = ContentScale.Fit
                )
                // Shows num, the copy of goldCoins kept in sync by the effect above, not the
                // amount the user types.
                Text(
                    text = "${num}",
                    color = Color(0xFFFFDA8E),
                    fontSize = 18.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_extrabold)),
                    modifier = Modifier.constrainAs(goldNum) {
                        start.linkTo(imageGold.end)
                        top.linkTo(imageGold.top)
                    }
                )
                Text(
                    text = stringResource(R.string.gold_coins),
                    color = Color(0xFF999999),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                    modifier = Modifier.constrainAs(textStr) {
                        start.linkTo(imageGold.end)
                        top.linkTo(goldNum.bottom)
                    }
                )

                // remember is positional, so this lastClickTime is independent of the one used by
                // the question icon even though the name is the same.
                var lastClickTime by remember { mutableStateOf(0L) }
                val interactionSource = remember { MutableInteractionSource() }
                Image(
                    painter = painterResource(id = R.drawable.treasure_box_more),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp).constrainAs(more) {
                        top.linkTo(imageIcon.top)
                        // Pinned to the top-right corner of the card, aligned with the icon's top
                        // edge.
                        end.linkTo(parent.end)
                    }.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        enabled = true,
                        onClick = {
                            val currentClickTime = System.currentTimeMillis()
                            val throttleDuration = 1.seconds.inWholeMilliseconds

                            if (currentClickTime - throttleDuration >= lastClickTime) {

                                // Runs at most once per second, by the same timestamp rule as the
                                // question icon.
                                moreClick.invoke()

                                lastClickTime = currentClickTime
                            }
                        }
                    ),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.send_treasure_box_rule),
                color = Color(0xFFFF4444),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_mediumitalic)),
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .align(alignment = Alignment.CenterHorizontally)
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Lays out the second block: the amount field on the top row, then a second row with
            // the lump-sum label on the left, the amount label after it and the two presets at the
            // right edge.
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
            ) {
                // cc is the amount-label text and tip is the lump-sum text under the field.
                val (amountInput, tip, cc, chooseBox) = createRefs()
                // Writing the filtered text back into coinsText is what makes the controlled field
                // show the new value.
                AmountInputField(
                    value = coinsText, onValueChange = { coinsText = it }, modifier = Modifier.width(233.dp)
                        .constrainAs(amountInput) {
                            start.linkTo(parent.start)
                            top.linkTo(parent.top)
                        }
                )
                Text(
                    text = stringResource(R.string.lump_sum),
                    color = Color(0xFFFFFFFF),
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                    modifier = Modifier.constrainAs(tip) {
                        start.linkTo(amountInput.start)
                        top.linkTo(amountInput.bottom)
                    }
                )
                // The preset row hangs under the field at the parent's end, while tip hangs under
                // the field at its start. Both therefore share the same top line.
                Row(
                    modifier = Modifier.constrainAs(chooseBox) {
                        end.linkTo(parent.end)
                        top.linkTo(amountInput.bottom)
                    },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The remember calls in this loop are keyed by their position in it. Because
                    // the list never changes, each preset keeps its own throttle timestamp and
                    // interaction source.
                    amountOptions.forEach { box ->
                        var lastClickTime by remember { mutableStateOf(0L) }
                        val interactionSource = remember { MutableInteractionSource() }
                        Row(
                            modifier = Modifier.clickable(
                                interactionSource = interactionSource,
                                indication = null, // 不显示点击效果
                                enabled = true,
                                onClick = {
                                    val currentClickTime = System.currentTimeMillis()
                                    val throttleDuration = 1.seconds.inWholeMilliseconds

                                    if (currentClickTime - throttleDuration >= lastClickTime) {

                                        // Changing selected recomposes every option, so the radio
                                        // image below switches to the chosen drawable for this
                                        // preset and back to the normal one for the other.
                                        selected = box

                                        lastClickTime = currentClickTime
                                    }
                                }
                            ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The drawable is picked by comparing selected to this preset's value,
                            // so exactly one of the two options shows as chosen.
                            Image(
                                painter = painterResource(
                                    id = if (selected == box) {
                                        R.drawable.icon_send_box_amount_choose
                                    } else {
                                        R.drawable.icon_send_box_amount_normal
                                    }
                                ),
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                contentScale = ContentScale.Fit
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "${box}",
                                color = Color(0xFFFFFFFF),
                                fontSize = 14.sp,
                                fontFamily = FontFamily(Font(R.font.metropolis_extrabold))
                            )
                            // The 34dp gap also follows the last option, which leaves space
                            // between it and the card's end.
                            Spacer(modifier = Modifier.width(34.dp))
                        }

                    }
                }

                // Linked to the end of tip and centered vertically on the preset row, so this
                // label sits between the lump-sum text and the options.
                Text(
                    text = stringResource(id = R.string.amount_str),
                    color = Color(0xFFFFFFFF),
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                    modifier = Modifier.constrainAs(cc) {
                        start.linkTo(tip.end)
                        top.linkTo(chooseBox.top)
                        bottom.linkTo(chooseBox.bottom)
                    }
                )
            }

            Spacer(modifier = Modifier.height(40.dp))
            // This throttle state belongs to the send button only.
            var lastClickTime by remember { mutableStateOf(0L) }
            val interactionSource = remember { MutableInteractionSource() }
            // The clickable comes after the padding modifier, so it covers only the area inside
            // the 12dp vertical padding, not the full gradient background.
            Text(
                text = stringResource(R.string.send_str),
                color = Color(0xFFFFFFFF),
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_bold)),
                textAlign = TextAlign.Center,
                modifier = Modifier.width(210.dp)
                    .align(alignment = Alignment.CenterHorizontally)
                    .background(
                        brush = Brush.horizontalGradient(
                            listOf(
                                Color(0xFFFF6B44), Color(0xFFFF4444)
                            )
                        ),
                        shape = RoundedCornerShape(8.dp)
                    ).padding(vertical = 12.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null, // 不显示点击效果
                        enabled = true,
                        onClick = {
                            val currentClickTime = System.currentTimeMillis()
                            val throttleDuration = 1.seconds.inWholeMilliseconds

                            if (currentClickTime - throttleDuration >= lastClickTime) {
                                // An empty or unparseable string becomes 0. For example, "" gives
                                // 0 and "25" gives 25. Digits too long for an Int, which the field
                                // passes through when there is no leading zero, also give 0.
                                val coinsGive = if (coinsText.toIntOrNull() == null) 0 else (coinsText.toIntOrNull()
                                    ?: 0)
                                // Passes the typed amount and the chosen preset together, for
                                // example (25, 10). No comparison with num or the treasure-coin
                                // total happens here.
                                sendClick.invoke(coinsGive, selected)
                                lastClickTime = currentClickTime
                            }
                        }
                    )
            )
            // Bottom margin below the send button.
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}
