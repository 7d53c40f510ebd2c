/*
 * Draws a prize board on a TextureView and animates a highlight around its outer cells on a
 * background thread until the highlight stops on a chosen prize. startDrawing submits a RenderLoop
 * that, on each pass, draws the board, draws the highlight and labels, then calls advance, which
 * sleeps and moves the highlight one step with nextIndex. Until setLottery is called the spin is
 * open-ended, capped by maxCount. setLottery then shortens maxCount so the last frame lands on the
 * target cell, and sets targetSet so each frame waits longer than the one before. The render
 * thread and the UI thread share running, count, maxCount, targetSet, sleepMultiplier and
 * highlightIndex; the final check that the landed item matches lotteryId is posted back to the UI
 * thread.
 */
package com.example.config.view.lottery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.example.config.AppLogger;
import com.example.config.DensityUtils;
import com.example.config.R;
import com.example.config.ToastUtils;
import com.example.config.model.LotteryItemList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.constants.RewardType2;

public class LotteryGameView extends TextureView {

    private Context context;
    private TextureView textureView;

    /**
     * Prize items in grid order, row by row, so element i is cell i of the board. The side length
     * is taken as the integer square root of the size, so 9 items make a 3x3 grid. The list is a
     * raw type, so every read casts to LotteryItemList.
     */
    private List prizeEntities;

    /**
     * 中奖目标在转动路径中的位置
     */
    private int listPosition = 0;

    /**
     * 中奖目标的 ID
     */
    private long lotteryId = -1;

    /**
     * 当前高亮的位置
     */
    private int highlightIndex = 0;

    /**
     * 是否启动标识
     */
    private volatile boolean running;

    /**
     * 转动的循环次数
     */
    private volatile int count = 0;

    /**
     * 循环次数上限
     */
    private volatile int maxCount = 200_00;

    /**
     * Maps step 0..7 of a lap to the cell it lands on (0,1,2,5,8,7,6,3). This is the same
     * clockwise order around the outer ring that nextIndex produces on a 3x3 grid.
     */
    public Map countMap = new HashMap<Integer, Integer>();

    /**
     * setLottery sets this once the target is known. While it is true, drawHighlight adds one to
     * sleepMultiplier on every frame, so the spin slows to a stop. It is cleared when the spin
     * ends.
     */
    private volatile boolean targetSet = false;

    /**
     * 滚动速度倍数
     */
    private volatile int sleepMultiplier = 1;

    /**
     * 滚动完结后的回调
     */
    private OnTransferWinningListener transferListener;

    /**
     * Runs RenderLoop off the UI thread. startDrawing creates a new pool on each call, and
     * stopDrawing shuts it down.
     */
    private ExecutorService executor;

    private Runnable pendingTask = null;

    public LotteryGameView(Context context) {
        this(context, null);
        this.context  = context;
    }


    public LotteryGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Kept so the anonymous listener and RenderLoop can lock and post this view's canvas.
        this.textureView = this;

        // When the surface first becomes ready, the board is drawn once without a highlight, but
        // only if the prizes were set beforehand.
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // 处理 Surface 准备好的逻辑
                if (prizeEntities != null){
                    Canvas canvas = null;
                    try {
                        // 获取 Canvas
                        canvas = textureView.lockCanvas();
                        drawItemBackgrounds(canvas);
                        drawItemLabels(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            textureView.unlockCanvasAndPost(canvas);
                        }
                    }
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Clearing running makes RenderLoop leave its while loop, so it does not keep
                // locking a canvas on a surface that is gone.
                setStartFlags(false);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // 处理 Surface 更新的逻辑
            }
        });

        countMap.put(0,0);
        countMap.put(1,1);
        countMap.put(2,2);
        countMap.put(3,5);
        countMap.put(4,8);
        countMap.put(5,7);
        countMap.put(6,6);
        countMap.put(7,3);

    }
    /**
     * RenderLoop calls this once per drawn frame, after drawHighlight has already added one to
     * count. It sleeps first to pace the animation. Then it either ends the spin, when count has
     * reached maxCount, or moves the highlight one step along the ring.
     */
    private void advance() {

        // Normal frames wait 2 ms times the multiplier, and the last ten frames before maxCount
        // wait 5 ms times it. For example, with a multiplier of 30 a frame waits 60 ms, or 150 ms
        // near the end.
        if (count + 10 < maxCount) {
            SystemClock.sleep(2 * sleepMultiplier);
        } else {
            SystemClock.sleep(5 * sleepMultiplier);
        }

        // End of the spin. count, targetSet and sleepMultiplier are reset, so the next
        // startDrawing begins a fresh open-ended spin. highlightIndex is not advanced on this
        // frame, so it still names the cell that was just drawn.
        if (count == maxCount) {
            setStartFlags(false);
            count = 0;
            targetSet = false;
            sleepMultiplier = 1;
            if (transferListener != null) {
                // The result check runs on the UI thread because it calls the listener and shows a
                // toast. highlightIndex is read there before being put back to 0. Without a
                // listener it is reset at once.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(prizeEntities != null){
                            if(highlightIndex >= 0 && highlightIndex < prizeEntities.size()){
                                LotteryItemList ltem =  (LotteryItemList) prizeEntities.get(highlightIndex);
                                // Compares the landed item's id with the id given to setLottery. A
                                // match goes to the listener; anything else shows the failure
                                // toast.
                                if(ltem.getId() == lotteryId){
                                    transferListener.onTransferWinning(ltem);
                                }else {
                                    ToastUtils.INSTANCE.showToast("The game failed");
                                }
                            }
                        }
                        highlightIndex = 0;
                    }
                });
            } else {
                highlightIndex = 0;
            }
        }else {
            // 9: 3X3  25：5X5
            int nums = (int) Math.sqrt(prizeEntities.size());
            // Moves clockwise around the ring. nums is the side length, for example 3 for 9 items.
            highlightIndex = nextIndex(highlightIndex, nums);
        }
    }

    /**
     * Clears the canvas, stretches the board image over the whole view, then draws each cell's
     * background except the center cell 4. Cell width is (inner width - 16dp) / 3, which leaves
     * two 8dp gaps. For example, with 1000 px, no padding and 8dp = 24 px, a cell is 317 px, and
     * column 2 spans 682..999. drawItemLabels and drawHighlight repeat this math, so the three
     * must stay identical.
     */
    private void drawItemBackgrounds(Canvas canvas) {
        // CLEAR mode wipes every pixel to transparent whatever the color, so no highlight is left
        // over from the previous frame.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        // 获取画布的宽度和高度
        int canvasWidth = getMeasuredWidth();
        int canvasHeight = getMeasuredHeight();

        // 获取 padding
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 计算可用的宽度和高度（去掉 padding）
        int label_width =  (canvasWidth - paddingLeft - paddingRight - DensityUtils.dpToPx(16))/3;
        int label_height = (canvasHeight - paddingTop - paddingBottom - DensityUtils.dpToPx(16)) / 3;

        int nums = (int) Math.sqrt(prizeEntities.size()); // 获取奖品数量的平方根

        Paint paint = new Paint();
        Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The board bitmap is decoded from resources on each call and scaled into the view
        // rectangle.
        canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.lottery_game_bg), null, rect, paint);


        // i % nums gives the column and i / nums the row, with an 8dp gap per column or row
        // passed. For example, i = 5 on a 3x3 grid is column 2, row 1.
        for (int i = 0; i < nums * nums; i++) {
            // 计算绘制位置，考虑 padding
            int item_x = paddingLeft + Math.abs(i) % nums * label_width + DensityUtils.dpToPx(8) * (Math.abs(i) % nums);
            int right = item_x + label_width;
            int item_y = paddingTop + (i / nums) * label_height + DensityUtils.dpToPx(8) * (i / nums);
            int bottom = item_y + label_height;

            // The center cell gets no background, so getItemBackgroundRes is never asked for index
            // 4.
            if (i != 4) {
                // 绘制背景图片
                Rect rect2 = new Rect(item_x, item_y, right, bottom);
                canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), getItemBackgroundRes(i)), null, rect2, mPaint);
            }
        }
    }

    /**
     * 获取每个奖品项的背景资源 ID
     */
    private int getItemBackgroundRes(int index) {
        // Each outer cell has its own image. Index 4 and any value outside 0..8 fall back to the
        // default image.
        switch (index) {
            case 0: return R.drawable.lottery_game_item_bg;
            case 1: return R.drawable.lottery_game_item_bg1;
            case 2: return R.drawable.lottery_game_item_bg2;
            case 3: return R.drawable.lottery_game_item_bg3;
            case 5: return R.drawable.lottery_game_item_bg4;
            case 6: return R.drawable.lottery_game_item_bg5;
            case 7: return R.drawable.lottery_game_item_bg6;
            case 8: return R.drawable.lottery_game_item_bg7;
            default: return R.drawable.lottery_game_item_bg;
        }
    }


    /**
     * For each of the nums*nums cells, stores the cell rectangle on the item for the touch hit
     * test in handleTouch. It then draws the reward icon and one or two text lines chosen by
     * reward type. The list must hold at least nums*nums items.
     */
    private void drawItemLabels(Canvas canvas) {
        // 获取画布的宽度和高度
        int canvasWidth = getMeasuredWidth();
        int canvasHeight = getMeasuredHeight();

        // 获取 padding
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 计算可用的宽度和高度（去掉 padding）
        int label_width =  (canvasWidth - paddingLeft - paddingRight - DensityUtils.dpToPx(16))/3;
        int label_height = (canvasHeight - paddingTop - paddingBottom - DensityUtils.dpToPx(16)) / 3;

        int nums = (int) Math.sqrt(prizeEntities.size()); // 获取奖品数量的平方根

        Paint paint = new Paint();
        Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        for (int i = 0; i < nums * nums; i++) {
            // 获取当前奖品项
            LotteryItemList lorryitem = (LotteryItemList) prizeEntities.get(i);

            // 计算绘制位置，考虑 padding
            int item_x = paddingLeft + Math.abs(i) % nums * label_width + DensityUtils.dpToPx(8) * (Math.abs(i) % nums);
            int right = item_x + label_width;
            int item_y = paddingTop + (i / nums) * label_height + DensityUtils.dpToPx(8) * (i / nums);
            int bottom = item_y + label_height;

            if (i != 4) {
                // 设置矩形区域
                lorryitem.setRect(new Rect(item_x, item_y, right, bottom));
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                // 绘制奖品图标
                int iconLeft = item_x + DensityUtils.dpToPx(16);
                // The icon sits in a fixed 50x35dp box, 16dp from the cell's left and 15dp from
                // its top. All text lines below are placed from iconBottom.
                int iconTop = item_y + DensityUtils.dpToPx(15);
                int iconRight = iconLeft + DensityUtils.dpToPx(50);
                int iconBottom = iconTop + DensityUtils.dpToPx(35);

                Rect rect23 = new Rect(iconLeft, iconTop, iconRight, iconBottom);
                canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), getRewardIconRes(lorryitem.getRewardType())), null, rect23, mPaint);

                // 绘制奖品名称
                paint.setColor(Color.parseColor("#E6FFFFFF"));
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                // On API 26 and above the bundled font is loaded with Resources.getFont; older
                // devices use the default bold typeface.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    paint.setTypeface(context.getResources().getFont(R.font.metropolis_semibold));
                }else{
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                }
                paint.setTextSize(DensityUtils.spToPx(9));

                Rect bounds = new Rect();
                if(lorryitem.getRewardType().equals(RewardType2.INSTANCE.getCoinsType())){
                    String name = lorryitem.getDesc() + " coins";
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    // The baseline is one text height below iconBottom plus 5dp, so the top of the
                    // text lands about 5dp under the icon. CENTER alignment puts it in the middle
                    // of the cell.
                    canvas.drawText(name, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height(), paint);
                }else if(lorryitem.getRewardType().equals(RewardType2.INSTANCE.getFreeGiftType())){

                    String name = "x" + lorryitem.getDesc();
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    canvas.drawText(name, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height(), paint);

                    Rect giftTextBounds = new Rect();
                    paint.setTextAlign(Paint.Align.CENTER);

                    String giftText = "free gift";
                    paint.getTextBounds(giftText, 0, giftText.length(), giftTextBounds);
                    // The second line's baseline is pushed down by one more text height, so "free
                    // gift" sits under the count.
                    canvas.drawText(giftText, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height() + giftTextBounds.height(), paint);

                }else if(lorryitem.getRewardType().equals(RewardType2.INSTANCE.getProductType())
                        && lorryitem.getConfigDetail() != null){

                    // When there is no product info the price stays empty, so only the coin row
                    // below shows text.
                    String name = "";
                    if(lorryitem.getConfigDetail().getProductInfo() != null){
                        name = lorryitem.getConfigDetail().getProductInfo().getPrice() + "$";
                    }

                    paint.getTextBounds(name, 0, name.length(), bounds);
                    canvas.drawText(name, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height(), paint);

                    // 绘制额外金币图标
                    int coinSize = DensityUtils.dpToPx(10); // 图标大小
                    // The 10dp coin starts 5dp left of the cell center, so it straddles the
                    // center. "+extra" ends at the coin's left edge and "card" starts at its right
                    // edge. For example, with center 500 and 10dp = 30 px, the coin spans
                    // 485..515, and a 40 px "+20" starts at 445.
                    int coinCenterX = item_x + (right - item_x) / 2;
                    int coinLeft = coinCenterX - DensityUtils.dpToPx(5);
                    int coinTop = iconBottom + DensityUtils.dpToPx(5) + bounds.height() + 5;
                    int coinRight = coinLeft + coinSize;
                    int coinBottom = coinTop + coinSize;

                    Rect coinRect = new Rect(coinLeft, coinTop, coinRight, coinBottom);
                    canvas.drawBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.coins_xx), null, coinRect, mPaint);

                    // 绘制额外金币数量
                    String extraCoinsText = "+" + lorryitem.getConfigDetail().getExtraCoins();
                    Rect extraCoinsBounds = new Rect();
                    // LEFT alignment makes the x values left edges. The next cell sets CENTER
                    // again before drawing its name.
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.getTextBounds(extraCoinsText, 0, extraCoinsText.length(), extraCoinsBounds);
                    int extraCoinsX = coinLeft - extraCoinsBounds.width();
                    int extraCoinsY = coinBottom - 8; // 向上偏移一点
                    canvas.drawText(extraCoinsText, extraCoinsX, extraCoinsY, paint);

                    // 绘制 "card" 文本
                    String cardText = "card";
                    Rect cardBounds = new Rect();
                    paint.getTextBounds(cardText, 0, cardText.length(), cardBounds);
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(cardText, coinRight, extraCoinsY, paint);

                }else if(lorryitem.getRewardType().equals(RewardType2.INSTANCE.getFreeCallType())){

                    String name = "+" + lorryitem.getDesc();
                    paint.getTextBounds(name, 0, name.length(), bounds);
                    canvas.drawText(name, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height(), paint);

                    Rect giftTextBounds = new Rect();
                    paint.setTextAlign(Paint.Align.CENTER);

                    String giftText = "free call";
                    paint.getTextBounds(giftText, 0, giftText.length(), giftTextBounds);
                    canvas.drawText(giftText, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height() + giftTextBounds.height(), paint);
                }else if(lorryitem.getRewardType().equals(RewardType2.INSTANCE.getDiscountType())){
                    // A discount cell without config detail shows only its icon.
                    if(lorryitem.getConfigDetail() != null){

                        String cons = lorryitem.getConfigDetail().getDiscountedCoinsPerMin() + "coins/min";
                        paint.getTextBounds(cons, 0, cons.length(), bounds);
                        canvas.drawText(cons, item_x + (right - item_x) / 2f, iconBottom + DensityUtils.dpToPx(5) + bounds.height(), paint);

                    }
                }
                // reset clears the flags given to mPaint at construction. The canvas draw filter
                // set above still adds bitmap filtering for later cells.
                mPaint.reset();
            } else {
                // The center cell only gets its rectangle recorded, so touches can hit it. The
                // paint is set up and its metrics read, then reset, and no draw call is made here.
                lorryitem.setRect(new Rect(item_x, item_y, right, bottom));
                paint.setColor(Color.parseColor("#F1FF42"));
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(DensityUtils.spToPx(25));
                Paint.FontMetrics fm = paint.getFontMetrics();
                float baseLineY = fm.top;
                paint.reset();
            }
        }
    }

    /**
     * Reward types that match none of the checks fall back to the coin icon.
     */
    private int getRewardIconRes(String rewardType) {
        if (rewardType.equals(RewardType2.INSTANCE.getCoinsType())) {
            return R.drawable.lottery_game_item_icon;
        } else if (rewardType.equals(RewardType2.INSTANCE.getDiscountType())) {
            return R.drawable.lottery_game_item_discount;
        } else if (rewardType.equals(RewardType2.INSTANCE.getFreeGiftType())) {
            return R.drawable.lottery_game_item_free_gift;
        } else if (rewardType.equals(RewardType2.INSTANCE.getFreeCallType())) {
            return R.drawable.lottery_game_item_free_call;
        }else if (rewardType.equals(RewardType2.INSTANCE.getProductType())) {
            return R.drawable.lottery_game_item_extra_coins;
        } else {
            return R.drawable.lottery_game_item_icon;
        }
    }
    /**
     * 绘制高亮部分
     *
     * @param canvas
     */
    private void drawHighlight(Canvas canvas) {

        // The highlight is drawn into an offscreen layer the size of the view, and restoreToCount
        // composites it back onto the frame.
        int layerId = canvas.saveLayer(.0f, .0f, getMeasuredWidth(),
                getMeasuredHeight(), null);

        // 获取 padding
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 计算可用的宽度和高度（去掉 padding）
        int label_width =  (getMeasuredWidth() - paddingLeft - paddingRight - DensityUtils.dpToPx(16))/3;
        int label_height = (getMeasuredHeight() - paddingTop - paddingBottom - DensityUtils.dpToPx(16)) / 3;

        int nums = (int) Math.sqrt(prizeEntities.size());

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();

        // The color is fully transparent, so this rounded rectangle leaves the pixels under it
        // unchanged in the default SRC_OVER mode.
        paint.setColor(Color.parseColor("#00000000"));
        RectF rect = new RectF(0, 0, getMeasuredWidth() , getMeasuredHeight() );

        canvas.drawRoundRect(rect, 50f, 50f, paint);

        paint.setColor(Color.parseColor("#B3FF37BF"));
        // Places the box with the same cell formula as drawItemBackgrounds and rounds its corners
        // by 16dp.
        int left = getPaddingLeft() + Math.abs(highlightIndex) % nums * label_width + DensityUtils.dpToPx(8) * (Math.abs(highlightIndex) % nums);
        int top = getPaddingTop() + highlightIndex / nums * label_height + DensityUtils.dpToPx(8) * (highlightIndex / nums);
        RectF rect3 = new RectF(left, top , left + label_width, top + label_height);
        float radius = DensityUtils.dpToPx(16);
        canvas.drawRoundRect(rect3, radius, radius, paint);

        paint.setXfermode(null);
        paint.reset();
        canvas.restoreToCount(layerId);
        // count grows here, once per highlighted frame and before advance checks it, which is why
        // setLottery adds 1 to maxCount.
        count += 1;
        if(targetSet){
            sleepMultiplier += 1;
        }
    }

    /**
     * 绘制一帧
     */
    public void drawFrame() {

        // Redraws the board without a highlight. If the surface is not ready, lockCanvas returns
        // null; the drawing then throws, the catch prints it, and nothing is posted.
        if (prizeEntities != null){
            Canvas canvas = null;
            try {
                // 获取 Canvas
                canvas = textureView.lockCanvas();
                drawItemBackgrounds(canvas);
                drawItemLabels(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    textureView.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * 保持测量得到的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is set back to exactly what super measured, so the view is not forced
        // square. Cell width and height are worked out separately.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int min = Math.min(width, height);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * 绘制线程
     */
    private class RenderLoop implements Runnable {
        @Override
        public void run() {

            // The prize list is checked once before the loop. Each pass draws the background first
            // because it clears the frame, then the highlight, then the labels so icons and text
            // sit above the box, then advance paces the loop and steps it.
            if (prizeEntities != null) {
                while (running) {
                    Canvas canvas = null;
                    try {
                        // When count already equals maxCount the pass draws nothing. advance, on
                        // reaching that value, clears running, which ends the loop.
                        if (count != maxCount) {
                            // 获取 Canvas
                            canvas = textureView.lockCanvas();
                            drawItemBackgrounds(canvas);
                            drawHighlight(canvas);
                            drawItemLabels(canvas);
                            // 处理帧更新逻辑
                            advance();
                        }
                    } catch (Exception e) {
                        // Failures are printed and the loop carries on with its next pass while
                        // running stays true.
                        e.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            textureView.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true and so consumes every touch, so the view keeps getting the rest of
        // each gesture.
        handleTouch(event);
        return true;
    }

    /**
     * setLottery overwrites this value when it finds the target on the path.
     */
    public void setListPosition(int startPosition) {
        listPosition = startPosition;
    }

    /**
     * 展示中奖目标
     * @param lotteryId
     */
    public void setLottery(long lotteryId){

        if(prizeEntities != null){
            // This is integer division, so a list of 0 or 1 item gives 0 and throws. The prize
            // list must be set before this call, since its size is read below.
            int startPosition = Math.round(prizeEntities.size() / 2);
            if(startPosition == 0){
                throw  new  RuntimeException("Wrong Location！");
            }
        }

        this.lotteryId = lotteryId;

        // Walks the path from cell 0 with nextIndex, and i counts the steps. For example, a target
        // in cell 5 of a 3x3 grid is reached by 0,1,2,5, so listPosition is 3. A target not on the
        // path, such as the center, leaves listPosition at its previous value.
        int nums = (int) Math.sqrt(prizeEntities.size());
        int index = 0;
        for(int i = 0; i < prizeEntities.size(); i++){
            LotteryItemList ltem = (LotteryItemList) prizeEntities.get(index);
            if(lotteryId == ltem.getId()){
                listPosition = i;
                break;
            }

            index = nextIndex(index, nums);
        }

        // maxCount is the next lap boundary, plus three full laps of 8, plus listPosition, plus 1.
        // For example, with count 13, remain is 3, the boundary is 16, and listPosition 3 gives
        // 16+24+3+1 = 44. Frame k draws step k-1, so the last frame draws step 43, and 43 mod 8 =
        // 3 is cell 5. remain is 1..8, so at least 25 more frames run.
        int current = count;
        int remain = 8 - current % 8;
        maxCount = current + remain + 24 + listPosition + 1 ;
        // From here on each frame slows the spin a little more.
        targetSet = true;

        AppLogger.info("LotteryGameView", "count:" +  count + " MAX:" + maxCount);
    }

    /**
     * 设置 小球转动完毕后结果回调
     * @param listener
     */
    public void setOnTransferWinningListener(OnTransferWinningListener listener) {
        // The listener is called on the UI thread when the landed item's id matches the target.
        transferListener = listener;
    }

    public interface OnTransferWinningListener {
        void onTransferWinning(LotteryItemList ballEntity);
    }

    /**
     * 设置中间按钮点击回调
     */
    public void setOnCenterBtnClick(OnCenterBtnClickListener listener) {

    }

    public interface OnCenterBtnClickListener {
    }

    /**
     * The render thread reads this list's size and items on every frame.
     */
    public void setPrizeEntities(List<LotteryItemList> entities) {
        this.prizeEntities = entities;
    }

    /**
     * RenderLoop reads this flag before each pass, so false ends the loop after the current pass.
     */
    public void setStartFlags(boolean flag) {
        this.running = flag;
    }

    /**
     * Reacts only to ACTION_DOWN, and only while not spinning. Touches are tested against the
     * rectangles that drawItemLabels stored on each item; x is shifted by the view's left.
     */
    public void handleTouch(MotionEvent event){

        Point point = new Point((int)event.getX() - getLeft(), (int)event.getY());


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!running){
                    if(prizeEntities != null){
                        for (int i = 0; i < prizeEntities.size(); i++) {
                            LotteryItemList ltem =  (LotteryItemList) prizeEntities.get(i);

                            if(ltem.isClick(point)){
                                prizeEntities.size();
                            }
                        }
                    }
                }

                break;
        }
    }

    /**
     * Steps clockwise around the outer ring. On the top row it moves right. When the next index is
     * a multiple of dimension it moves down the right column. On the left column it moves up, and
     * otherwise it moves left along the bottom. For dimension 3 the trace is 0,1,2,5,8,7,6,3,0,
     * eight steps per lap, and cell 4 is never reached.
     */
    public int nextIndex(int sourceIndex, int dimension) {
        int nextIndex = sourceIndex + 1;
        if (nextIndex < dimension) { // 向右移动
            return nextIndex;
        } else if (nextIndex % dimension == 0 && sourceIndex < dimension * dimension - 1) {
            return sourceIndex + dimension; // 向下移动
        } else if (sourceIndex % dimension == 0) {
            return sourceIndex - dimension; // 向上移动
        } else if (sourceIndex < dimension * dimension) {
            return sourceIndex - 1; // 向左移动
        }
        return sourceIndex; // 默认返回当前索引
    }

    public void stopDrawing(){
        setStartFlags(false);
        if(executor != null){
            // shutdownNow interrupts the render thread, but SystemClock.sleep defers interrupts,
            // so the current pass still finishes its sleep.
            executor.shutdownNow();
        }
    }

    public void startDrawing(){
        // running is set before the task is submitted so the loop's first check sees true. count
        // and highlightIndex keep their values; they are reset only when a spin ends.
        setStartFlags(true);
        executor = Executors.newCachedThreadPool();
        executor.execute(new RenderLoop());
    }

}
