/*
 * Renders a 64dp-wide vertical strip of game entry icons for a live room and reports taps to the
 * caller. Each GameBean becomes a 50dp tile. The tile shows a remote icon when its iconUrl starts
 * with "https", or else a bundled drawable picked from its type, and each tile has its own 1000 ms
 * tap debounce. Tiles whose type equals GameTypes.TIGER also show a bobbing coin image and the
 * tigerCoins text. While a shared flag is set, those tiles also show a coin-scatter SVGA overlay.
 * An effect keyed on tigerCoins raises that flag, and the overlay's dispose callback clears it, so
 * a new coin value shows the overlay again.
 */
package app.liveroom.games

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.rememberImagePainter

import com.example.config.CacheKeyGlideUrl
import com.example.config.GameInfoHelper
import com.example.config.R
import com.example.config.model.liveroom.GameBean
import com.opensource.svgaplayer.SVGAImageView

import app.constants.GameTypes
import widget.coinText
import widget.playSvga

/**
 * The caller supplies gameList and tigerCoins. onClick receives the tapped entry's type and uri,
 * either of which may be null. An empty list renders only the empty 64dp box.
 */
@Composable
fun GameList(
    gameList: List<GameBean>,
    tigerCoins: String,
    onClick: (String?, String?) -> Unit
) {
    val listState = rememberLazyListState()
    // Holds the SVGA view handed back by playSvga so the dispose callback can stop it. It is
    // written when the view is ready and is never reset to null here.
    var svgaImageView by remember { mutableStateOf<SVGAImageView?>(null) }
    // Every TIGER tile shares this flag rather than keeping its own. True means the coin-scatter
    // overlay is composed. It starts false and is first set by the LaunchedEffect at the end.
    var isAnimationVisible by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .width(64.dp),
        contentAlignment = Alignment.TopStart
    ) {
        if (gameList.isNotEmpty()) {
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
            ) {
                // Creates one row per entry. Each row takes 50dp of icon plus a 15dp spacer, 65dp
                // in all.
                items(count = gameList.size) {
                    // Checks the index against the list size before reading the entry.
                    if (it < gameList.size) {
                        val data = gameList[it]

                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(50.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                val iconUrl = data.iconUrl
                                // The remote branch is taken only for a non-empty URL beginning
                                // with "https". A null or empty URL, or one starting with plain
                                // "http", falls through to the bundled icon.
                                if (!iconUrl.isNullOrEmpty() && iconUrl.startsWith("http") && iconUrl.startsWith(
                                        "https"
                                    )
                                ) {
                                    // The painter loads the URL string built from
                                    // CacheKeyGlideUrl, fades it in, and shows tiger_entrance_new
                                    // until the image arrives.
                                    rememberImagePainter(
                                        data = CacheKeyGlideUrl(iconUrl).toStringUrl(),
                                        builder = {
                                            crossfade(true)
                                            placeholder(R.drawable.tiger_entrance_new)
                                        }
                                    ).apply {
                                        // This state is remembered inside the item, so each tile
                                        // debounces on its own. A tile that moves from the remote
                                        // branch to the bundled branch starts again with a
                                        // timestamp of 0.
                                        var lastClickTime by remember { mutableStateOf(0L) }
                                        Image(
                                            painter = this,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .fillMaxSize()
                                                .clickable(
                                                    interactionSource = remember { MutableInteractionSource() },
                                                    indication = null
                                                ) {
                                                    // 1000 毫秒内的重复点击不响应
                                                    val currentTimeMillis = System.currentTimeMillis()
                                                    // A tap fires only when at least 1000 ms have passed
                                                    // since the last accepted tap, and ignored taps do
                                                    // not move the window. Example: with the last
                                                    // accepted tap at 5000, a tap at 5600 gives 4600 <
                                                    // 5000 and is dropped. A tap at 6000 gives 5000 >=
                                                    // 5000, fires, and stores 6000. The first tap passes
                                                    // because lastClickTime starts at 0.
                                                    if (currentTimeMillis - 1000L >= lastClickTime) {
                                                        onClick(data.type, data.uri)
                                                        lastClickTime = currentTimeMillis
                                                    }
                                                }
                                        )
                                    }

                                } else {
                                    // Uses the same per-tile debounce as the remote branch, here
                                    // for the bundled icon that GameInfoHelper picks from the
                                    // entry's type.
                                    var lastClickTime by remember { mutableStateOf(0L) }
                                    Image(
                                        painter = painterResource(id = GameInfoHelper.getGameIconResId(data.type)),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .clickable(
                                                interactionSource = remember { MutableInteractionSource() },
                                                indication = null
                                            ) {
                                                // 1000 毫秒内的重复点击不响应
                                                val currentTimeMillis = System.currentTimeMillis()
                                                if (currentTimeMillis - 1000L >= lastClickTime) {
                                                    onClick(data.type, data.uri)
                                                    lastClickTime = currentTimeMillis
                                                }
                                            }
                                    )

                                }

                                // Only entries whose type equals GameTypes.TIGER get the coin
                                // overlay and counter. Both are drawn over the icon in the same
                                // 50dp box.
                                if (data.type == GameTypes.TIGER) {
                                    // Every composed TIGER tile reads the same flag, so they all
                                    // show or hide the overlay together.
                                    if (isAnimationVisible) {

                                        // Plays coin_scatter.svga across the whole tile. When
                                        // playSvga invokes onDispose, the callback stops the
                                        // stored view and clears the shared flag. Clearing the
                                        // flag removes this call on the next recomposition, so the
                                        // next tigerCoins change can show the overlay again.
                                        playSvga(
                                            modifier = Modifier.fillMaxSize(),
                                            fileName = "coin_scatter.svga",
                                            onSvgaReady = { view ->
                                                svgaImageView = view
                                            },
                                            onDispose = {
                                                svgaImageView?.stopAnimation()
                                                isAnimationVisible = false
                                            }
                                        )

                                    }

                                    // Stacks two items at the top center of the tile: a coin image
                                    // that bobs up and down, with the tigerCoins text below it.
                                    Column(
                                        modifier = Modifier.align(Alignment.TopCenter),
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // 创建一个无限循环的动画
                                        val infiniteTransition = rememberInfiniteTransition()

                                        // 在 infiniteTransition 中使用 animateFloat() 创建一个无限循环的动画
                                        val coinsAnimation: State<Float> =
                                            infiniteTransition.animateFloat(
                                                initialValue = -1f,
                                                targetValue = 1f,
                                                animationSpec = infiniteRepeatable(
                                                    animation = tween(
                                                        durationMillis = 700,
                                                        easing = LinearOutSlowInEasing
                                                    ),
                                                    repeatMode = RepeatMode.Reverse
                                                ),
                                            )
                                        // The offset follows the animated value from -1 to 1 dp.
                                        // Each leg covers 2dp in 700 ms and then reverses, so one
                                        // full up-and-down cycle lasts 1400 ms. The 5dp top
                                        // padding is applied before the offset.
                                        Image(
                                            painter = painterResource(id = R.drawable.coins_xx),
                                            contentDescription = null,
                                            modifier = Modifier
                                                .padding(top = 5.dp)
                                                .offset(y = coinsAnimation.value.dp)
                                                .size(16.dp)
                                                .align(Alignment.CenterHorizontally)
                                        )
                                        // Shows tigerCoins as given, with no formatting here.
                                        coinText(Modifier, tigerCoins)

                                    }
                                }


                            }

                            // Adds a gap after each tile, including the last entry.
                            Spacer(modifier = Modifier.height(15.dp))

                        }

                    }


                }

            }

        }

    }

    //如果游戏入口配置金币有更新，需要重新播放svga
    LaunchedEffect(tigerCoins) { //老虎机过滤金币数 发生变化
        // Runs on first composition and again whenever tigerCoins changes, raising the shared flag
        // so the SVGA overlay is composed. If the flag is still true from an earlier run,
        // assigning true again leaves the state unchanged. An overlay that is already showing is
        // therefore not restarted by this line.
        isAnimationVisible = true
    }

}
