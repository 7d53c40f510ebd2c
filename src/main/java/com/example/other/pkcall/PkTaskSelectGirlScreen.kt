/*
 * Builds a Compose screen that lists girls in a two-column grid under a header, with one card per
 * girl. PkTaskSelectGirlScreen reads girlData, loadError and loading from the view model on each
 * composition and picks an error view, the grid or an empty view. It also lays a progress overlay
 * on top while loading. GirlItem draws each card from one Girl and sends card taps and call-button
 * taps back through the lambdas the screen was given. Every tap handler here shares one pattern: a
 * remembered timestamp that drops repeat taps within a second.
 */
package com.example.other.pkcall

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.rememberImagePainter
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.CacheKeyGlideUrl
import com.example.config.R
import com.example.config.model.Girl
import app.constants.TabCategories
import n1.StateViews
import coil.transform.RoundedCornersTransformation

/**
 * Lays out one fixed 169x220 dp card with ConstraintLayout, drawing children in the order they are
 * declared. The avatar is drawn first, then the hot badge, the shadow gradient, the call button
 * and the text rows, so later children paint over earlier ones.
 */
@Composable
fun GirlItem(
    girl: Girl?,
    girlClick: (Girl) -> Unit,
    videoCallClick: (Girl) -> Unit,
) {
    // A null girl emits nothing, so its grid cell stays blank.
    girl?.let {
        // Holds the time of the last accepted card tap and starts at 0, so the first tap always
        // passes. Inside a lazy grid each item position keeps its own remembered value.
        var lastClickTime by remember { mutableStateOf(0L) }
        ConstraintLayout(
            modifier = Modifier
                .padding(bottom = 6.dp)
                .width(169.dp)
                .height(220.dp)
                .clickable(
                    interactionSource = remember {
                        MutableInteractionSource()
                    },
                    indication = null,
                    enabled = true,
                    onClick = {
                        // clicks within 1s of the previous one are ignored
                        val curTime = System.currentTimeMillis()
                        if (curTime - 1000L >= lastClickTime) {
                            girlClick(it)
                            // The time is stored only when a tap is accepted, so taps that get
                            // dropped do not extend the window. For example, with the last
                            // accepted tap at 10000 ms, a tap at 10800 gives 9800 < 10000 and is
                            // dropped, while a tap at 11000 gives 10000 >= 10000 and fires.
                            lastClickTime = curTime
                        }
                    }
                ),
        ) {
            val (
                bgRef, nickNameRef, locationRef, courseRef,
                recommendHotRef, videoCallRef, shadowRef) = createRefs()
            // Falls back to the first entry of avatarList when avatar is null or empty. If both
            // are empty, the image loads whatever CacheKeyGlideUrl makes of the empty value.
            var avatarUrl = it.avatar
            if (avatarUrl.isNullOrEmpty()){
                if(!it.avatarList.isNullOrEmpty() && it.avatarList!!.size > 0){
                    avatarUrl = it.avatarList!![0].url
                }
            }
            // Coil's RoundedCornersTransformation takes pixels, so the 10 dp corner is converted
            // to px first and the same value is used for all four corners.
            val radius = DensityUtils.dp2px(10f)
            Image(
                painter = rememberImagePainter(
                    data = CacheKeyGlideUrl(avatarUrl).toStringUrl(),
                    builder = {
                        crossfade(true)
                        transformations(RoundedCornersTransformation(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat()))
                    }
                ),
                contentDescription = null,
                modifier = Modifier
                    .width(169.dp)
                    .height(220.dp)
                    .constrainAs(bgRef) {
                        // These Dimension values repeat the 169x220 dp set by the modifier, so the
                        // constraint solver and the modifier agree on the image size.
                        width = Dimension.value(169.dp)
                        height = Dimension.value(220.dp)
                        bottom.linkTo(parent.bottom)
                    },
                contentScale = ContentScale.Crop
            )
            // The badge is added only when the label equals the value from TabCategories.getHot().
            // It is anchored to the card's top-end corner.
            if (it.label == TabCategories.getHot()) {
                Image(
                    painter = painterResource(R.drawable.item_recommend_hot_bg),
                    contentDescription = null,
                    modifier = Modifier
                        .width(50.dp)
                        .height(16.51.dp)
                        .constrainAs(recommendHotRef) {
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                        }
                )
            }
            // Runs a 70 dp strip at the card bottom from transparent to black at 0x80 alpha.
            // Because it is declared after the avatar and before the text, it darkens the image
            // behind the white text.
            Box(
                modifier = Modifier
                    .width(169.dp)
                    .height(70.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color(0x80000000))
                        ),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .constrainAs(shadowRef) {
                        bottom.linkTo(parent.bottom)
                    }
            )
            var videoCallClickTime by remember { mutableStateOf(0L) }
            // The free-call drawable is chosen only when CommonConfig does not report free calls
            // as disabled and the girl's showFree is true. In every other case the other call icon
            // is shown.
            Image(
                painter = painterResource(
                    id = if (!CommonConfig.getInstance().isFreeCallDisabled() && it.showFree) {
                        R.drawable.free_video_call
                    } else {
                        R.drawable.likeme_video_call
                    }
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .constrainAs(videoCallRef) {
                        end.linkTo(parent.end)
                        bottom.linkTo(parent.bottom)
                    }
                    .clickable(
                        interactionSource = remember {
                            MutableInteractionSource()
                        },
                        indication = null,
                        enabled = true,
                        onClick = {
                            val curTime = System.currentTimeMillis()
                            if (curTime - 1000L >= videoCallClickTime) {
                                // This handler uses its own timestamp, separate from the card tap,
                                // so tapping the button soon after the card is not dropped by the
                                // card's one-second window.
                                videoCallClick(it)
                                videoCallClickTime = curTime
                            }
                        }
                    )
            )
            // The nickname sits 46 dp above the card bottom, and the location and price rows hang
            // below it to fill that band. Its 110 dp cap plus the 10 dp start margin gives 120 dp,
            // which stays clear of the 40 dp call button that starts at 169 - 40 = 129 dp.
            Text(
                text = it.nickname ?: "",
                modifier = Modifier
                    .widthIn(max = 110.dp)
                    .constrainAs(nickNameRef) {
                        start.linkTo(parent.start, 10.dp)
                        bottom.linkTo(parent.bottom, 46.dp)
                    },
                color = Color.White,
                fontSize = 13.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_extrabold)),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Row(
                modifier = Modifier.constrainAs(locationRef) {
                    // Both rows take their start from the nickname and stack top to bottom, so
                    // moving the nickname moves the whole text block.
                    start.linkTo(nickNameRef.start)
                    top.linkTo(nickNameRef.bottom)
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.feed_live_country),
                    contentDescription = null,
                    modifier = Modifier
                        .width(11.dp)
                        .height(10.dp)
                )
                Text(
                    text = it.locale ?: "",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_medium)),
                    modifier = Modifier.padding(start = 3.dp)
                )
            }
            Row(
                modifier = Modifier.constrainAs(courseRef) {
                    start.linkTo(nickNameRef.start)
                    top.linkTo(locationRef.bottom)
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // When coinsPerMin is null, the price falls back to the default per-minute value
                // from CommonConfig.
                Text(
                    text = it.coinsPerMin?.toString()
                        ?: CommonConfig.getInstance().getDefaultCoinsPerMin().toString(),
                    color = Color(0xffffde25),
                    fontSize = 11.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_semibold))
                )
                // Padding is applied inside the 12x13 dp size, so the coin icon itself draws in a
                // 9x13 dp area.
                Image(
                    painter = painterResource(id = R.drawable.recommend_coins),
                    contentDescription = null,
                    modifier = Modifier
                        .size(12.dp, 13.dp)
                        .padding(start = 3.dp)
                )
                Text(
                    text = "/min",
                    modifier = Modifier.padding(start = 2.dp),
                    color = Color(0xffffde25),
                    fontSize = 11.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_semibold))
                )
            }

        }
    }
}
/**
 * Puts the header, the description and the list area in a Column padded below the status bar. The
 * background image and the loading overlay are siblings in the outer Box, so they are not padded.
 */
@Composable
fun PkTaskSelectGirlScreen(
    selectGirlViewModel: TaskSelectGirlViewModel,
    refreshClick:() -> Unit,
    girlClick: (Girl) -> Unit,
    videoCallClick: (Girl) -> Unit,
) {
    // The context cast is safe, so when the context is not a ComponentActivity the back tap does
    // nothing.
    val activity = LocalContext.current as? ComponentActivity
    // Takes the status bar height from DensityUtils in pixels and converts it with the current
    // density, so the value held here is in Dp.
    val statusBarHeightPx = with(LocalDensity.current) {
        DensityUtils.getStatusBarHeight(LocalContext.current).toDp()
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xff29132a)),
        contentAlignment = Alignment.TopStart
    ){
        // Sits outside the padded Column, so this 280 dp image starts at the very top, behind the
        // status bar.
        Image(
            painter = painterResource(R.drawable.wealth_level_rules_bg),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = statusBarHeightPx),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ConstraintLayout(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(60.dp)
            ) {
                val (stateBackRef, titleRef, refreshRef) = createRefs()
                var backClickTime by remember { mutableStateOf(0L) }
                // The 10 dp padding comes before clickable in the chain, so only the inner 10x18
                // dp of the 30x38 dp box draws the icon and receives taps.
                Image(
                    painter = painterResource(R.drawable.video_back),
                    contentDescription = null,
                    modifier = Modifier
                        .width(30.dp)
                        .height(38.dp)
                        .padding(10.dp)
                        .constrainAs(stateBackRef) {
                            bottom.linkTo(parent.bottom)
                            top.linkTo(parent.top)
                            start.linkTo(parent.start)
                        }
                        .clickable(
                            interactionSource = remember {
                                MutableInteractionSource()
                            },
                            indication = null,
                            enabled = true,
                            onClick = {
                                val curTime = System.currentTimeMillis()
                                if (curTime - 1000L >= backClickTime) {
                                    // Finishing the host activity is the only back action, and it
                                    // goes through the same one-second guard as the other taps.
                                    activity?.finish()
                                    backClickTime = curTime
                                }
                            }
                        )
                )
                // Linking all four sides to the parent centres the title in the 60 dp header,
                // whatever the widths of the back and refresh icons.
                Text(
                    text = stringResource(id = R.string.fragment_threesome),
                    modifier = Modifier.constrainAs(titleRef){
                        bottom.linkTo(parent.bottom)
                        top.linkTo(parent.top)
                        end.linkTo(parent.end)
                        start.linkTo(parent.start)
                    },
                    color = Color.White,
                    fontSize = 18.sp,
                    fontFamily = FontFamily(Font(R.font.metropolis_extrabold))
                )
                var refreshClickTime by remember { mutableStateOf(0L) }
                // Vertical padding of 13 dp out of 46 leaves a 46x20 dp area for the icon. As with
                // back, the tap area is that inner area only.
                Image(
                    painter = painterResource(R.drawable.refresh),
                    contentDescription = null,
                    modifier = Modifier
                        .size(46.dp)
                        .padding(vertical = 13.dp)
                        .constrainAs(refreshRef) {
                            bottom.linkTo(parent.bottom)
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                        }
                        .clickable(
                            interactionSource = remember {
                                MutableInteractionSource()
                            },
                            indication = null,
                            enabled = true,
                            onClick = {
                                val curTime = System.currentTimeMillis()
                                if (curTime - 1000L >= refreshClickTime) {
                                    // What a refresh does is left to the caller; this screen only
                                    // debounces the tap and forwards it.
                                    refreshClick()
                                    refreshClickTime = curTime
                                }
                            }
                        )
                )
            }
            // A null girlData or description shows empty text instead of hiding the line, so the
            // grid below keeps its position.
            Text(
                text = selectGirlViewModel.girlData?.description ?:"",
                modifier = Modifier
                    .fillMaxWidth(),
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_extrabold)),
                textAlign = TextAlign.Center,
            )
            // A null girlData or itemList becomes an empty list, so the code below falls through
            // to the empty view.
            val girlList = selectGirlViewModel.girlData?.itemList ?: emptyList()
            // The error flag is checked first, so the error view replaces the grid even when a
            // list is present. With no error, a non-empty list shows the grid and anything else
            // shows the empty view.
            if (selectGirlViewModel.loadError.value){
                StateViews.LoadErrorView()
            }else if (girlList.isNotEmpty()){
                // Two fixed columns split the width evenly, and each card keeps its own 169 dp
                // width inside its column.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.padding(top = 20.dp)
                ) {
                    // Items are looked up by index with no key, so each item's remembered click
                    // times follow its position in the list rather than its girl.
                    items(girlList.size) { index ->
                        GirlItem(
                            girlList[index],
                            girlClick,
                            videoCallClick
                        )
                    }
                }
            }else{
                StateViews.EmptyView()
            }
        }
        // Declared last in the outer Box, the overlay draws over everything at 0xcc black while
        // loading is true, with the spinner centred.
        if (selectGirlViewModel.loading.value){
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xcc000000)),
                contentAlignment = Alignment.Center
            ){
                CircularProgressIndicator()
            }
        }
    }
}
