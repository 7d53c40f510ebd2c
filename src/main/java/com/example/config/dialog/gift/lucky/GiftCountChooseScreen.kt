/*
 * Builds a dialog card where the user picks how many of one gift to send. giftCountChooseScreen
 * loads the bet counts from the room status data once and marks the entry at defaultChooseIndex as
 * chosen. It shows them in a four-column grid of giftCountItem tiles, and tapping a tile rebuilds
 * the list so exactly one entry is chosen while recording its count and position. The send button
 * hands that count and position to onNumClick, while the close and rule icons call their own
 * callbacks. Each clickable element drops taps that arrive within one second of its own last
 * handled tap.
 */
package com.example.config.dialog.gift.lucky

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import coil.compose.ImagePainter
import coil.compose.rememberImagePainter

import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.NumAndBoolean
import com.example.config.model.gift.GiftModel

/**
 * Keeps the chosen count and index as plain remembered state and the tile list as saveable state.
 * The grid and the send button read them; only the launch effect and tile taps write them. model
 * may be null, in which case the header falls back to placeholder name and coin text.
 */
@Composable
fun giftCountChooseScreen(
    model: GiftModel?,
    defaultChooseIndex: Int,
    onCloseClick: () -> Unit,
    onRuleClick: () -> Unit,
    onNumClick: (Int, Int) -> Unit
) {
    // Stays 0 until the launch effect or a tile tap sets it, so a send before any entry is chosen
    // reports count 0 at index 0.
    var chooseNum by remember {
        mutableStateOf(0)
    }
    var chooseIndex by remember { mutableStateOf(0) }

    // Restored after recreation, but the launch effect runs again in the new composition and,
    // whenever the room status list is present, rebuilds this list from defaultChooseIndex,
    // replacing any restored choice.
    var numList by rememberSaveable {
        mutableStateOf(listOf<NumAndBoolean>())
    }
    // Keyed on Unit, so it runs once each time this screen enters composition and does not rerun
    // if defaultChooseIndex changes later.
    LaunchedEffect(Unit) {
        // Marks only the entry whose position equals defaultChooseIndex; e.g. counts [1, 10, 99]
        // with index 1 give chosen flags [false, true, false]. A negative or too-large index
        // leaves nothing chosen, and a null list leaves numList as it was.
        CommonConfig.getInstance().getRoomStatusData()?.newLuckyGiftBetNumList?.let { numList = it.mapIndexed { index, s -> NumAndBoolean(s, isChoose = defaultChooseIndex == index) }.toMutableList() }
        // Reads back the list just assigned to seed chooseNum and chooseIndex; with the example
        // above they become 10 and 1.
        numList.forEachIndexed { index, numAndBoolean ->
            if (numAndBoolean.isChoose) {
                chooseNum = numAndBoolean.num
                chooseIndex = index
            }
        }
    }

    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White, RoundedCornerShape(30.dp))
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // The title is centered across the full width and the close icon is laid over it
                // at the top end corner, so the icon does not push the title off center.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                    Text(
                        text = stringResource(id = R.string.select_gift_num),
                        modifier = Modifier
                            .padding(top = 20.dp)
                            .align(Alignment.Center),
                        color = Color(0xFF222222),
                        fontSize = 20.sp,
                        fontFamily = FontFamily(Font(R.font.metropolis_bold)),
                        textAlign = TextAlign.Center
                    )
                    val closeClickTime = remember { mutableStateOf(0L) }
                    Image(painter = painterResource(id = R.drawable.icon_gift_choose_num_close), contentDescription = null,
                        modifier = Modifier
                            .padding(top = 24.dp, end = 19.dp)
                            .align(Alignment.TopEnd)
                            .size(17.5.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // ignore taps within one second of the last handled one
                                val currentTimeMillis = System.currentTimeMillis()
                                // Timestamps start at 0, so the first tap always passes; after a
                                // tap handled at 5000 ms, one at 5600 ms fails (4600 < 5000) and
                                // one at 6000 ms passes (5000 >= 5000).
                                if (currentTimeMillis - 1000L >= closeClickTime.value) {
                                    onCloseClick()
                                    closeClickTime.value = currentTimeMillis
                                }
                            })
                }
                Row(
                    modifier = Modifier
                        .padding(top = 30.dp)
                        .width(180.dp)
                        .height(56.dp)
                        .background(Color(0xFFFFF7F2), RoundedCornerShape(15.dp))
                        .align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The image is requested by the string form of a CacheKeyGlideUrl built from
                    // model?.imageUrl, with a placeholder drawable looked up by gift name shown
                    // while it loads and a crossfade once it arrives.
                    Image(
                        painter = rememberImagePainter(
                            data = CacheKeyGlideUrl(model?.imageUrl).toStringUrl(),
                            onExecute = ImagePainter.ExecuteCallback.Default,
                            builder = {
                                crossfade(true)
                                placeholder(GiftImageLoader.getDrawableResId(model?.name))
                            }
                        ), contentDescription = null,
                        modifier = Modifier
                            .padding(start = 27.dp)
                            .size(47.21.dp)
                            .align(Alignment.CenterVertically)
                    )
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .padding(start = 9.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = model?.name ?: "Gift Name",
                            modifier = Modifier.padding(top = 11.dp),
                            color = Color(0xFF000000),
                            fontSize = 14.sp,
                            fontFamily = FontFamily(Font(R.font.metropolis_semibold))
                        )
                        // Appends the unit with no space, so a gift worth 250 renders as 250coins;
                        // a null model or null coins shows 1000coins.
                        Text(
                            text = "${model?.coins ?: 1000}coins",
                            modifier = Modifier.padding(top = 4.dp),
                            color = Color(0xFFFFA76D),
                            fontSize = 10.sp,
                            fontFamily = FontFamily(Font(R.font.metropolis_medium))
                        )
                    }
                }

                // The grid is left out entirely while numList is empty, such as before the launch
                // effect fills it or when the room data carries no list.
                if (numList.isNotEmpty()) {
                    // Four fixed columns across 272 dp give 68 dp cells; each tile's 6 dp side
                    // padding leaves a 56 dp wide box.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(4),
                        modifier = Modifier
                            .padding(top = 20.dp, bottom = 30.dp)
                            .width(272.dp)
                            .align(Alignment.CenterHorizontally),
                    ) {
                        items(
                            count = numList.size
                        ) { position ->
                            val data = numList[position]
                            // Assigning a fresh list, rather than changing flags in place, is what
                            // notifies Compose to redraw the tiles. Every other entry is cleared,
                            // so tapping the tile that is already chosen keeps it as the only
                            // chosen one.
                            giftCountItem(data = data) { num ->
                                numList = numList.mapIndexed { index, numAndBoolean ->
                                    numAndBoolean.copy(isChoose = index == position)
                                }.toMutableList()
                                // position comes from the grid, so chooseIndex matches the entry's
                                // place in numList, which is what onNumClick receives.
                                chooseNum = num
                                chooseIndex = position
                            }
                        }
                    }
                }

                ConstraintLayout(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 30.dp)
                ) {
                    // The send button is centered in the full-width layout and the rule icon hangs
                    // 10 dp past its end edge, so adding the icon does not shift the button off
                    // center.
                    val (btnRef, startImageRef) = createRefs()
                    val sendClickTime = remember { mutableStateOf(0L) }
                    // height fixes a 40 dp box for the gradient background, and the
                    // wrapContentHeight after it lets the text keep its own height centered inside
                    // that box, since TextAlign only centers horizontally.
                    Text(
                        text = stringResource(id = R.string.send_str),
                        modifier = Modifier
                            .width(150.dp)
                            .height(40.dp)
                            .background(
                                Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFFFF6B44),
                                        Color(0xFFFF4444)
                                    )
                                ), RoundedCornerShape(22.5.dp)
                            )
                            .wrapContentHeight()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // ignore taps within one second of the last handled one
                                val currentTimeMillis = System.currentTimeMillis()
                                if (currentTimeMillis - 1000L >= sendClickTime.value) {
                                    // Sends whatever selection is current at tap time, including
                                    // the 0 and 0 defaults if no entry was ever chosen.
                                    onNumClick(chooseNum, chooseIndex)
                                    sendClickTime.value = currentTimeMillis
                                }
                            }
                            .constrainAs(btnRef) {
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                            },
                        color = Color(0xFFffffff),
                        fontSize = 15.sp,
                        fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                        textAlign = TextAlign.Center
                    )
                    val ruleClickTime = remember { mutableStateOf(0L) }
                    // Padding sits between size and clickable, so only the inner 14 dp of the 18
                    // dp icon responds to taps.
                    Image(painter = painterResource(id = R.drawable.game_question), contentDescription = null,
                        modifier = Modifier
                            .size(18.dp)
                            .padding(2.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // ignore taps within one second of the last handled one
                                val currentTimeMillis = System.currentTimeMillis()
                                if (currentTimeMillis - 1000L >= ruleClickTime.value) {
                                    onRuleClick()
                                    ruleClickTime.value = currentTimeMillis
                                }
                            }
                            .constrainAs(startImageRef) {
                                // Linking both top and bottom to the button's edges centers the
                                // icon vertically on the button.
                                start.linkTo(
                                    anchor = btnRef.end,
                                    margin = 10.dp
                                )
                                top.linkTo(anchor = btnRef.top)
                                bottom.linkTo(anchor = btnRef.bottom)
                            })
                }
            }
        }
    }
}


/**
 * Draws one count tile whose look depends only on data.isChoose. It holds no selection of its own
 * and reports taps through onClick with the tile's count, leaving the caller to update the list.
 */
@Composable
fun giftCountItem(
    data: NumAndBoolean,
    onClick: (Int) -> Unit
) {
    val background = if (data.isChoose) {
        Color(0xFFFFF4F4)
    } else {
        Color(0xFFF4F4F4)
    }
    // Unchosen tiles get a border matching their fill, so the outline only shows on the chosen
    // tile.
    val borderColor = if (data.isChoose) {
        Color(0xFFFF8686)
    } else {
        Color(0xFFF4F4F4)
    }
    val fontFamily = if (data.isChoose) {
        FontFamily(Font(R.font.metropolis_bold))
    } else {
        FontFamily(Font(R.font.metropolis_medium))
    }
    val textColor = if (data.isChoose) Color(0xFF222222) else Color(0xFF999999)

    Column(
        modifier = Modifier
            .padding(horizontal = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each tile keeps its own debounce timestamp, so quick taps on two different tiles are
        // both handled.
        val lastClickTime = remember { mutableStateOf(0L) }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .background(background, RoundedCornerShape(10.dp))
                .border(1.5.dp, borderColor, RoundedCornerShape(10.dp))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // ignore taps within one second of the last handled one
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - 1000L >= lastClickTime.value) {
                        onClick(data.num)
                        lastClickTime.value = currentTimeMillis
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = data.num.toString(),
                modifier = Modifier.align(Alignment.Center),
                color = textColor,
                fontSize = 15.sp,
                fontFamily = fontFamily,
                textAlign = TextAlign.Center
            )
        }
        // Provides the vertical gap between grid rows, since the grid sets no row spacing of its
        // own.
        Spacer(modifier = Modifier.height(10.dp))
    }
}
