/*
 * Renders a wealth-level task list in Jetpack Compose from the view model's grouped tasks.
 * TaskListScreen walks each group and sends weekly groups to WeeklyTaskSection, which draws a
 * milestone progress bar with one reward bubble per task. Every other period goes to
 * TaskGroupSection, which stacks one TaskItemRow per task. Both section headers use
 * CountdownTimer, which ticks a remembered remaining time once a second and formats it through
 * formatCountdown. Every tappable element reports through the same onBtnClick callback, passing
 * the tapped TaskItem or null for the weekly Recharge button, and drops repeat taps within one
 * second.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import app.constants.ClaimStates
import app.constants.ReportPeriods
import app.constants.RewardTypes
import constants.TaskTypes
import com.example.config.R
import com.example.config.model.TaskItem
import kotlinx.coroutines.delay
import java.util.concurrent.TimeUnit

/**
 * Reads the view model's grouped tasks and draws one section per group. A null taskList or
 * itemList leaves the column empty.
 */
@Composable
fun TaskListScreen(modifier: Modifier, viewModel: WealthLevelTaskViewModel, onBtnClick: (item: TaskItem?) -> Unit) {
    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        val taskList=viewModel.taskList?.itemList

        // Groups are drawn in list order. A group whose task list is null or empty is skipped
        // entirely, header included.
        taskList?.forEach {
            // Only weekly groups pass tips and get the progress-bar layout. Every other period
            // type, including once, goes to the plain row list.
            if (it.periodType==ReportPeriods.weekly) {
                if ((it.taskList?.size ?: 0) > 0)
                    it.taskList?.let { it1 -> WeeklyTaskSection(it1, it.tips, it.countDown,onBtnClick) }
            } else {
                if ((it.taskList?.size ?: 0) > 0)
                    it.taskList?.let { it1 ->
                        TaskGroupSection(it1,it.periodType,it.countDown,onBtnClick)
                    }
            }


        }
    }
}

/**
 * Lays out a weekly group as a horizontal milestone bar. Each task becomes a point, a reward
 * bubble above it and a target amount below it, spaced evenly along the bar, with a Recharge
 * button and optional tips underneath. Progress is computed once per composition from the tasks'
 * current and target values, read as cumulative steps in list order.
 */
@Composable
fun WeeklyTaskSection(
    taskList: List<TaskItem>,
    tips: String?,
    countdown: Long?,
    onBtnClick: (item: TaskItem?) -> Unit
) {
    // The bar fill fades from a faint red to full red, left to right. The second brush paints the
    // pink Recharge pill.
    val gradientBrush = Brush.horizontalGradient(listOf(Color(0x1AFF4444),Color(0xFFFF4444)))
    val buttonGradientBrush = Brush.horizontalGradient(listOf(Color(0xFFFC4987),Color(0xFFFF6293)))
    // Overall fill fraction, from 0 upward, passed to GradientProgressBar.
    var currentProgress=0F

    if (taskList.isNotEmpty()) {
        // Integer division gives each task an equal slice in whole percent. With 3 tasks each
        // slice is 33, so a full set of reached tasks fills 0.99 rather than 1.0.
        val singleUnitPercent=100/taskList.size
        var lastTargetValue=0F
        taskList.forEach { item->
            if(item.currentValue!=0.0&&(item.targetValue?:0.0)<=(item.currentValue?:0.0)){
                currentProgress+=(singleUnitPercent/100F)
            }else if((item.currentValue?:0.0)<(item.targetValue?:0.0)){
                if((item.currentValue?:0.0)>lastTargetValue){
                    val itemProgress=(((item.currentValue?:0.0).toFloat()-lastTargetValue)/((item.targetValue?:0.0).toFloat()-lastTargetValue))*(singleUnitPercent/100F)
                    currentProgress+=itemProgress
                }
            }
            // Updated after every task, reached or not, so each partial slice is measured from its
            // predecessor's target. The first task measures from zero.
            lastTargetValue=(item.targetValue?:0.0).toFloat()
        }
    }


    Column(Modifier.fillMaxWidth()) {

        // Header row: icon, title and an optional countdown.
        Row(modifier = Modifier.padding(start = 15.dp, top = 20.dp)) {
            Image(
                modifier = Modifier.size(24.dp),
                painter = painterResource(R.drawable.wealth_privilege_iv),
                contentDescription = null
            )
            Text(
                modifier = Modifier.align(alignment = Alignment.CenterVertically),
                text = "WEEKLY TASK",
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_blackitalic))
            )
            // countdown is read as an end time in epoch milliseconds. Zero hides the timer, and a
            // time already past shows all zeros because the remaining value goes negative.
            countdown?.let {
                if(it.toLong()!=0L){
                    CountdownTimer(
                        millisUntilFinished = it - System.currentTimeMillis(),
                        modifier = Modifier
                            .align(alignment = Alignment.CenterVertically)
                            .padding(start = 8.dp),
                        onFinish = {}
                    )
                }
            }

        }
        // Two padding layers. The outer one insets the faint rounded card from the screen edge,
        // and the inner one pads the content inside the card.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 15.dp, end = 10.dp, bottom = 15.dp)
                .background(
                    color = Color(0x05FFFFFF), shape = RoundedCornerShape(15)
                )
                .padding(top = 5.dp, bottom = 15.dp),
        ) {
            val (tipsTv, customProgressBar, awardTv, rechargeTv, rechargeButton)=
            createRefs()
            // These lists hold the per-task references in task order, so index i in the loop below
            // addresses the i-th task's point, bubble and amount label.
            var weekly_task_item_points= arrayListOf<ConstrainedLayoutReference>()
            var weekly_task_items= arrayListOf<ConstrainedLayoutReference>()
            var weekly_task_item_contents= arrayListOf<ConstrainedLayoutReference>()
            // Placed 65dp below the card top so the reward bubbles, which are pinned to the card
            // top, sit above it. Every point, bubble and amount label below is positioned against
            // this bar.
            GradientProgressBar(
                progress = currentProgress,
                modifier = Modifier
                    .width(306.dp)
                    .background(Color.Transparent)
                    .height(5.dp)
                    .padding(start = 24.dp)
                    .constrainAs(customProgressBar) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top, margin = 65.dp)
                    },
                gradientBrush = gradientBrush
            )


            // Row captions at the left edge. Award lines up with the bubbles, and Recharge lines
            // up with the target amounts under the bar.
            Text(
                text = "Award",
                color = Color.White,
                fontSize = 9.sp,
                modifier = Modifier
                    .padding(start = 10.dp, top = 18.dp)
                    .constrainAs(awardTv) {
                        start.linkTo(parent.start)
                        top.linkTo(parent.top)
                    },
                fontFamily = FontFamily(Font(R.font.metropolis_bold))
            )
            Text(
                text = "Recharge",
                color = Color.White,
                fontSize = 9.sp,
                modifier = Modifier
                    .padding(start = 10.dp, top = 6.dp)
                    .constrainAs(rechargeTv) {
                        start.linkTo(parent.start)
                        top.linkTo(customProgressBar.bottom)
                    },
                fontFamily = FontFamily(Font(R.font.metropolis_bold))
            )
            for (i in taskList.indices) {
                run {
                    // Fresh references for each task, created inside the ConstraintLayout scope so
                    // they can be constrained to the shared bar.
                    val row =  createRef()
                    val column =  createRef()
                    val awardReward =  createRef()
                    weekly_task_item_contents.add(column)
                    weekly_task_items.add(row)
                    weekly_task_item_points.add(awardReward)
                    // Claimed tasks fade to 30 percent opacity on their point, bubble and amount.
                    // Claimable tasks get a distinct bubble image with white text; all others get
                    // red text on the default bubble.
                    val itemAlpha=if(taskList[i].status==ClaimStates.claimed) 0.3F else 1F
                    val itemContentBg=if(taskList[i].status==ClaimStates.waitClaim){
                        //可以领取
                        painterResource(R.drawable.level_task_item_waitclaim_bg)
                    }else{
                        painterResource(R.drawable.icon_task_item_bg)
                    }
                    val textColor=if(taskList[i].status==ClaimStates.waitClaim) Color.White else Color(0xFFFF4444)
                    Image(
                        painter = painterResource(R.drawable.icon_task_index_point),
                        contentDescription = null,
                        modifier = Modifier
                            .width(8.dp)
                            .alpha(itemAlpha)
                            .constrainAs(weekly_task_items[i]) {
                                // bias (i + 1) / size spreads the points evenly, with the last one
                                // at the bar's right end. With 4 tasks they sit at 0.25, 0.5, 0.75
                                // and 1.0 of the span between the bar's start and end.
                                centerVerticallyTo(customProgressBar)
                                linkTo(
                                    customProgressBar.start,
                                    customProgressBar.end,
                                    bias = (i + 1).toFloat() / taskList.size
                                )
                            }
                    )
                    // Remembered per loop position, so each bubble keeps its own last-tap time
                    // across recompositions as long as the task count and order stay the same.
                    val lastClickTime = remember { mutableStateOf(0L) }
                    ConstraintLayout(
                        modifier = Modifier
                            .width(50.dp)
                            .height(55.dp)
                            .alpha(itemAlpha)
                            .clickable(//限制快速点击
                                interactionSource = remember {
                                    MutableInteractionSource()
                                },
                                indication = null,//点击波纹
                                enabled = true,
                                onClick = {
                                    val now = System.currentTimeMillis()
                                    if (now - lastClickTime.value >= 1000L) {
                                        lastClickTime.value = now
                                        onBtnClick(taskList[i])
                                    }
                                }
                            )
                            .constrainAs(weekly_task_item_contents[i]) {
                                // Pinned to the card top, with the same horizontal bias as the
                                // point so the bubble stays centred over it.
                                top.linkTo(parent.top)
                                linkTo(
                                    customProgressBar.start,
                                    customProgressBar.end,
                                    bias = (i + 1).toFloat() / taskList.size
                                )
                            }
                    ) {
                        //内容
                        val (itemBg, itemReward) = createRefs()
                        Image(
                            painter = itemContentBg,
                            contentDescription = null,
                            modifier = Modifier.constrainAs(itemBg) {
                                centerTo(parent)
                            }
                        )
                        // Shows only the first reward entry's value. With no entries it renders a
                        // bare plus sign.
                        Text(
                            text = "+${taskList[i].rewardDisplay?.firstOrNull()?.rewardValue ?: ""}",
                            color = textColor,
                            fontSize = 10.sp,
                            fontFamily = FontFamily(Font(R.font.metropolis_bold)),
                            modifier = Modifier.constrainAs(itemReward) {
                                centerTo(parent)
                            }
                        )
                    }

                    // toInt truncates, so a target of 99.9 reads $99. The fixed 50dp width with
                    // centred text keeps the label under its point.
                    Text(
                        text = "$" + taskList[i].targetValue?.toInt(),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontFamily = FontFamily(Font(R.font.metropolis_bold)),
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .width(50.dp)
                            .padding(top = 6.dp)
                            .alpha(itemAlpha)
                            .constrainAs(weekly_task_item_points[i]) {
                                top.linkTo(customProgressBar.bottom)
                                linkTo(
                                    customProgressBar.start,
                                    customProgressBar.end,
                                    bias = (i + 1).toFloat() / taskList.size
                                )
                            })
                }
            }
            // Throttle state separate from the bubbles. This button passes null to onBtnClick,
            // which is how the caller tells it apart from a task tap.
            val rechargeClickTime = remember { mutableStateOf(0L) }
            // The pill background is painted between the two paddings. The outer top padding stays
            // outside the pill, and the inner padding forms its body.
            Text(
                text = "Recharge",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .padding(top = 26.dp, end = 5.dp)
                    .background(
                        buttonGradientBrush,
                        RoundedCornerShape(25.dp)
                    )
                    .padding(horizontal = 7.dp, vertical = 8.dp)
                    .constrainAs(rechargeButton) {
                        top.linkTo(customProgressBar.bottom)
                        end.linkTo(parent.end)
                    }
                    .clickable(//限制快速点击
                        interactionSource = remember {
                            MutableInteractionSource()
                        },
                        indication = null,//点击波纹
                        enabled = true,
                        onClick = {
                            val now = System.currentTimeMillis()
                            if (now - rechargeClickTime.value >= 1000L) {
                                rechargeClickTime.value = now
                                onBtnClick(null)
                            }
                        }
                    ),
                fontFamily = FontFamily(Font(R.font.metropolis_semibold))
            )
            // Tips sit under the Recharge button, aligned with the Award caption. When tips are
            // empty, nothing else is constrained to tipsTv, so leaving it out moves no other
            // element.
            if (!tips.isNullOrEmpty()) {
                Text(
                    text = tips,
                    color = Color(0x99FFFFFF),
                    fontSize = 11.sp,
                    modifier = Modifier
                        .padding(start = 10.dp, top = 26.dp)
                        .constrainAs(tipsTv) {
                            start.linkTo(awardTv.start)
                            top.linkTo(rechargeButton.bottom)
                        },
                    fontFamily = FontFamily(Font(R.font.metropolis_medium))
                )
            }
        }
        // Thin faint divider closing the section, matching the one in TaskGroupSection.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 15.dp)
                .height(1.dp)
                .background(
                    color = Color(0x0AFFFFFF)
                )
        )
    }
}

/**
 * Draws a non-weekly group as a header plus one TaskItemRow per task, closed by the same divider
 * as the weekly section. The header reads CAREER for one-off tasks and the raw period type
 * otherwise, followed by TASK.
 */
@Composable
fun TaskGroupSection(data: List<TaskItem>, periodType: String?, countdown: Long?, onBtnClick: (item: TaskItem?) -> Unit) {
    val typeTitle=if(periodType==ReportPeriods.once)"CAREER" else periodType
    Column(Modifier.fillMaxWidth()) {

        Row(modifier = Modifier.padding(start = 15.dp, top = 20.dp)) {
            Image(
                modifier = Modifier.size(24.dp),
                painter = painterResource(R.drawable.wealth_privilege_iv),
                contentDescription = null
            )
            Text(
                modifier = Modifier.align(alignment = Alignment.CenterVertically),
                text = typeTitle+" TASK",
                color = Color.White,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.metropolis_blackitalic))
            )
            // Same countdown rule as the weekly header: an end time in epoch milliseconds, with
            // zero hiding the timer.
            countdown?.let {
                if(it.toLong()!=0L){
                    CountdownTimer(
                        millisUntilFinished = it - System.currentTimeMillis(),
                        modifier = Modifier
                            .align(alignment = Alignment.CenterVertically)
                            .padding(start = 8.dp),
                        onFinish = {}
                    )
                }
            }

        }

        for (item in data) {
            TaskItemRow(item,onBtnClick)
        }

        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 15.dp)
                .height(1.dp)
                .background(
                    color = Color(0x0AFFFFFF)
                )
        )

    }
}

/**
 * Draws one task as a coin image with its coin reward, a title and description block, and a pill
 * button. The pill's text and colours follow the task's claim state and type. The pill calls
 * onBtnClick with this task, throttled to one tap per second.
 */
@Composable
fun TaskItemRow(taskItem: TaskItem, onBtnClick: (item: TaskItem?) -> Unit) {
    var backgroundColor:Brush= Brush.horizontalGradient(listOf(Color(0xFFFF6B44),Color(0xFFFF6B44)))
    var borderColor: BorderStroke = BorderStroke(0.dp, Brush.horizontalGradient(listOf(
        Color(0xFFFF6B44),Color(0xFFFF6B44))))
    var textColor: Color = Color.White
    // Remembered, but reassigned on every composition for the three known statuses. For any other
    // status the colours keep the defaults above, and the label keeps whatever it last held,
    // starting at Claim.
    var btnDesc by remember { mutableStateOf("Claim") }
    if(taskItem.status==ClaimStates.waitClaim){
        //可以领取
        backgroundColor= Brush.horizontalGradient(listOf(Color(0xFFFF6B44),Color(0xFFFF6B44)))
        borderColor = BorderStroke(0.dp, Brush.horizontalGradient(listOf(
            Color(0xFFFF6B44),Color(0xFFFF6B44))))
        textColor= Color.White
        btnDesc="Claim"
    }else if(taskItem.status==ClaimStates.activited){
        // An active recharge-type task shows an outlined amber Recharge pill. Any other active
        // task shows a filled orange Go pill.
        if(taskItem.taskType==TaskTypes.recharge||taskItem.taskType==TaskTypes.rechargeAmount||taskItem.taskType==TaskTypes.rechargeCount){
            //未达标 去充值
            backgroundColor= Brush.horizontalGradient(listOf(Color.Transparent,Color.Transparent))
            borderColor = BorderStroke(2.dp, Brush.horizontalGradient(listOf(Color(0xFFFF9B44),Color(0xFFFF9B44))))
            textColor= Color(0xFFFFB644)
            btnDesc="Recharge"
        }else{
            backgroundColor= Brush.horizontalGradient(listOf(Color(0xFFF8AD4B),Color(0xFFFF8344)))
            borderColor = BorderStroke(2.dp, Brush.horizontalGradient(listOf(Color(0xFFF8AD4B),Color(0xFFFF8344))))
            textColor= Color.White
            btnDesc="Go"
        }
    }else if(taskItem.status==ClaimStates.claimed){
        //已领取
        backgroundColor= Brush.horizontalGradient(listOf(Color(0x26FFFFFF),Color(0x26FFFFFF)))
        borderColor = BorderStroke(2.dp, Brush.horizontalGradient(listOf(Color(0x26FFFFFF),Color(0x26FFFFFF))))
        textColor= Color.White
        btnDesc="Claimed"
    }
    ConstraintLayout(modifier = Modifier
        .fillMaxWidth()){
        val (start_coins_iv,reward_tv,title_tv, desc_tv, btn_tv)= createRefs()
        // Chains the title and description so they stack as one packed group with no gap between
        // them.
        createVerticalChain(
            title_tv,
            desc_tv,
            chainStyle = ChainStyle.Packed
        )
        Image(
            modifier = Modifier
                .size(45.dp)
                .constrainAs(start_coins_iv) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            painter = painterResource(R.drawable.wealth_task_start_coins_image),
            contentDescription = null
        )
        // Each coin reward is drawn at the bottom of the coin image. All of them share reward_tv,
        // so several coin rewards land on the same spot. Rewards of other types are not shown
        // here.
        taskItem.rewardDisplay?.forEach {
            if(it.rewardType==RewardTypes.coin){
                Text(
                    text = "+${it.rewardValue}",
                    color = Color(0xFFFF4444),
                    fontSize = 10.sp,
                    modifier = Modifier
                        .constrainAs(reward_tv) {
                            start.linkTo(start_coins_iv.start)
                            end.linkTo(start_coins_iv.end)
                            bottom.linkTo(start_coins_iv.bottom)
                        },
                    fontFamily = FontFamily(Font(R.font.metropolis_bold))
                )
            }
        }

        // A null title or description simply omits that line. Both widths fill the space between
        // the coin image and the button, so long text wraps instead of running under the button.
        taskItem.taskTitle?.let {
            Text(
                text = it,
                color = Color.White,
                fontSize = 14.sp,
                modifier = Modifier
                    .constrainAs(title_tv) {
                        start.linkTo(start_coins_iv.end, margin = 10.dp)
                        end.linkTo(btn_tv.start, margin = 10.dp)
                        width = Dimension.fillToConstraints
                    },
                fontFamily = FontFamily(Font(R.font.metropolis_semibold))
            )
        }

        taskItem.taskDesc?.let {
            Text(
                text = it,
                color = Color(0x80FFFFFF),
                fontSize = 11.sp,
                modifier = Modifier
                    .constrainAs(desc_tv) {
                        start.linkTo(start_coins_iv.end, margin = 10.dp)
                        end.linkTo(btn_tv.start, margin = 10.dp)
                        width = Dimension.fillToConstraints
                    },
                fontFamily = FontFamily(Font(R.font.metropolis_semibold))
            )
        }
        val lastClickTime = remember { mutableStateOf(0L) }
        // Background and border come before clickable and the vertical padding, so the whole 70dp
        // pill, padding included, is coloured and tappable.
        Text(
            text = btnDesc,
            color = textColor,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .width(70.dp)
                .constrainAs(btn_tv) {
                    // Centred vertically on the coin image and pinned 10dp from the right edge.
                    top.linkTo(start_coins_iv.top)
                    bottom.linkTo(start_coins_iv.bottom)
                    end.linkTo(parent.end, margin = 10.dp)
                }
                .background(
                    brush = backgroundColor,
                    shape = RoundedCornerShape(15.dp)
                )
                .border(border = borderColor, shape = RoundedCornerShape(15.dp))
                .clickable(//限制快速点击
                    interactionSource = remember {
                        MutableInteractionSource()
                    },
                    indication = null,//点击波纹
                    enabled = true,
                    onClick = {
                        val now = System.currentTimeMillis()
                        if (now - lastClickTime.value >= 1000L) {
                            lastClickTime.value = now
                            onBtnClick(taskItem)
                        }
                    }
                )
                .padding(vertical = 8.dp),
            fontFamily = FontFamily(Font(R.font.metropolis_semibold))
        )
    }

}

//数字缺位由0补位 如时候1 输出 01  分钟秒按照该规则输出01 02格式
fun formatCountdown(millis: Long): String {
    // Negative millis show as zero. Days are not padded and the rest are two digits, so 90061000 ms
    // gives 1D:01:01:01.
    val remaining = millis.coerceAtLeast(0L)
    // toDays and the other conversions truncate, so partial units round down. For example, 1999 ms
    // shows as 0D:00:00:01.
    val days = TimeUnit.MILLISECONDS.toDays(remaining)
    val hours = TimeUnit.MILLISECONDS.toHours(remaining) % 24
    val minutes = TimeUnit.MILLISECONDS.toMinutes(remaining) % 60
    val seconds = TimeUnit.MILLISECONDS.toSeconds(remaining) % 60
    // String.format without an explicit locale formats with the device's default locale.
    return String.format("%dD:%02d:%02d:%02d", days, hours, minutes, seconds)
}

/**
 * Shows a live countdown starting from the value passed on first composition. remember has no key,
 * so later values of millisUntilFinished are not picked up while the timer stays in the
 * composition.
 */
@Composable
fun CountdownTimer(
    millisUntilFinished: Long,
    modifier: Modifier,
    onFinish: () -> Unit
) {
    var remainingMillis by remember { mutableStateOf(millisUntilFinished) }
    // Keyed on remainingMillis, so each tick's state write leads to a recomposition that cancels
    // this coroutine during its next delay and launches a new one from the new value.
    LaunchedEffect(remainingMillis) {
        var millis = remainingMillis
        // Counts down in whole 1000 ms steps. A start of 2500 ms shows 1500, then 500, then -500,
        // which formatCountdown shows as zero.
        while (millis > 0) {
            delay(1000)
            millis -= 1000
            remainingMillis = millis
        }
        // Reached once the remaining time is zero or less, including straight away when the timer
        // starts at or below zero.
        onFinish()
    }

    // Recomputed on each recomposition, which each tick's state write triggers.
    val countdownText = formatCountdown(remainingMillis)
    Text(
        modifier = modifier,
        text = countdownText,
        color = Color(0xFFFFB03D),
        fontSize = 11.sp,
        fontFamily = FontFamily(Font(R.font.metropolis_bolditalic))
    )
}

/**
 * Draws a rounded track and, over it from the left edge, a rounded gradient fill whose width is
 * progress times the track width. progress is a fraction, so 0.75 on a 300 px track fills 225 px.
 */
@Composable
fun GradientProgressBar(
    progress: Float,
    modifier: Modifier,
    gradientBrush: Brush
) {
    Canvas(modifier = modifier) {
        val progressWidth = size.width * progress
        // Both shapes share the same 4dp radius so the fill's ends match the track's. The track is
        // drawn first so the fill paints over it.
        val cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx())

        // 绘制背景
        drawRoundRect(
            color = Color(0x1AFFFFFF),
            topLeft = Offset.Zero,
            size = Size(size.width, size.height),
            cornerRadius = cornerRadius,
            style = Fill
        )

        // 绘制进度渐变
        drawRoundRect(
            brush = gradientBrush,
            topLeft = Offset.Zero,
            size = Size(progressWidth, size.height),
            cornerRadius = cornerRadius,
            style = Fill
        )
    }
}
