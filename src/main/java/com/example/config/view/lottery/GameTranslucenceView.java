/*
 * Draws a 3x3 lottery board on a TextureView: eight prize cards around a centre GO button, with a
 * translucent dark cover that leaves only the highlighted card uncovered. startLottery greys out
 * prizes whose ids are not in winningIds and, if any prize stays lit, runs SpinRunnable on a
 * worker thread. That loop paints the board, the prizes and the cover, then moves the highlight
 * clockwise with nextIndex. The spin runs against a large default maxCount until setLottery
 * computes a stop count that lands on the entity with the given id. At the stop, state is reset
 * and, on the UI thread, the landed entity is checked against lotteryId and passed to the
 * TransferListener. Taps are hit-tested against the cell rectangles that drawPrizes stores on each
 * entity.
 */
package com.example.config.view.lottery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.example.config.AppLogger;
import com.example.config.DensityUtils;
import com.example.config.GiftImageLoader;
import com.example.config.R;
import com.example.config.ToastUtils;
import com.example.config.model.GameOptionEntity;
import com.example.config.model.gift.GiftModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameTranslucenceView extends TextureView {

    /**
     * Frames drawn in the current spin: drawCover increments it on the spin thread, and setLottery
     * reads it to plan the stop.
     */
    private volatile int count = 0;
    private Runnable pendingTask = null;
    /**
     * Id of the entity the spin must stop on; it is -1 until setLottery runs, and the landed
     * entity is compared with it when the spin ends.
     */
    private long lotteryId = -1;
    /**
     * Number of nextIndex steps from grid index 0 to the target entity; setLottery's stop
     * arithmetic is built on it.
     */
    private int listPosition = 0;  //生成的可视位置
    private List prizeEntities; //卡片集
    /**
     * Grid index (not ring step) of the card that drawCover leaves uncovered; stepSpin advances it
     * and the result check resets it to 0.
     */
    private int position = 0;
    /**
     * Per-frame sleep multiplier in stepSpin; once speedUpEnabled is set it grows by one each
     * frame, so the highlight slows down.
     */
    private volatile int speed = 1;
    /**
     * Frame count at which the spin stops; the 20000 default keeps it running until setLottery
     * sets the real target.
     */
    private volatile int maxCount = 20000;
    private volatile boolean speedUpEnabled = false;
    private TextureView textureView;
    private volatile boolean started = false;
    private CenterClickListener centerClickListener;
    private TransferListener transferListener;
    private List winningIds;
    public Map numberMap = new HashMap<Integer, Integer>();
    /**
     * Downloaded gift bitmaps keyed by GiftModel id, filled on the main thread by
     * DrawableCacheTask and recycled when the view is detached.
     */
    public Map bitmapCache = new HashMap<Integer, Bitmap>();

    /**
     * Render loop for one spin: while started is true it draws a frame and advances the highlight,
     * with stepSpin's sleeps setting the pace; it returns at once when no prize list is set.
     */
    private class SpinRunnable implements Runnable {

        @Override
        public void run() {
            if (prizeEntities == null)
                return;

            while (started) {
                Canvas canvas = null;
                try {
                    // Drawing is skipped once the target count is reached; stepSpin clears started
                    // in that same frame, so the loop then ends.
                    if (count != maxCount) {
                        canvas = lockCanvas();
                        drawGrid(canvas);
                        drawPrizes(canvas);
                        drawCover(canvas);
                        stepSpin();
                    }
                } catch (Exception e) {
                    // An exception in one frame is only printed, and the loop continues while
                    // started is true.
                    e.printStackTrace();
                } finally {
                    // Posting in finally releases the locked canvas even when a draw step threw.
                    if (canvas != null) {
                        unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * Returns true as soon as one entity is not dark, that is, some prize is still in winningIds
     * after refreshDarkState; an empty list gives false.
     */
    private Boolean hasAvailablePrize(){
        for (int index = 0; index < prizeEntities.size(); index++) {
            GameOptionEntity entity = (GameOptionEntity) prizeEntities.get(index);
            if (!entity.isDark){
                return true;
            }
        }
        return false;
    }

    /**
     * Sleeps speed*2 ms per frame, or speed*5 ms in the last ten frames before maxCount; with
     * speed 21 that is 42 ms or 105 ms.
     */
    private void stepSpin() {
        if(count + 10 < maxCount){
            SystemClock.sleep(speed * 2);
        }else{
            SystemClock.sleep(speed * 5);
        }
        // drawCover has just incremented count, so equality means the frame just drawn showed the
        // final card, and position is left on that card.
        if (count == maxCount) {
            // Clearing started ends the loop; the other resets return the next spin to frame 0,
            // the open-ended maxCount and speed 1.
            setStartFlags(false);
            count = 0;
            maxCount = 20000;
            speedUpEnabled = false;
            speed = 1;
            if (transferListener != null) {
                // On the UI thread, confirms that the card the cover stopped on has lotteryId
                // before handing it to the listener, and otherwise shows a failure toast.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (prizeEntities != null && position >= 0 && position < prizeEntities.size()){
                            GameOptionEntity entity = (GameOptionEntity) prizeEntities.get(position);
                            if (entity.getId() == lotteryId){
                                transferListener.onTransfer(entity);
                            }else{
                                ToastUtils.INSTANCE.showToast("The game failed");
                            }
                        }
                        // The next spin then starts at grid index 0 while count starts at 0, which
                        // setLottery's step arithmetic depends on.
                        position = 0;
                    }
                });
            }
        } else {
            // For a nine-entry list row is 3, so this moves one step clockwise around the outer
            // ring.
            int row = (int) Math.sqrt(prizeEntities.size());
            position = nextIndex(position, row);
        }
    }

    /**
     * Clears the texture, paints the background, and paints nine card frames with the GO image in
     * cell 4. Cells are a third of the width and are inset from their neighbours: for width 300, a
     * left-column cell loses 7 px on its left and 3 px on its right, and cells in the top two rows
     * lose 7 px at the bottom.
     */
    private void drawGrid(Canvas canvas) {
        //清空画布
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

        int width = getMeasuredWidth() / 3;
        int row = (int) Math.sqrt(prizeEntities.size());
        Paint paint = new Paint();
        //设置抗锯齿效果
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //渲染背景
        Bitmap bitmap_bg = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_bg);

        // The background fills a square of the measured width, which onMeasure makes equal to the
        // height.
        RectF oval2 = new RectF(0, 0, getMeasuredWidth(), getMeasuredWidth());
        canvas.drawBitmap(bitmap_bg, null, oval2, paint);

        //绘制9宫格子
        for (int index = 0; index < (row * row); index++) {
            int left = getPaddingLeft() + (Math.abs(index) % row) * width;
            int top = getPaddingTop() + (index / row) * width;
            int right = left + width;
            int bottom = top + width;

            // The column tests and the centre index 4 are fixed to a 3x3 grid, whatever row is.
            if (index % 3 == 0) {
                left += width/40;
                right -= width/80;
            }
            if ((index + 1) % 3 == 0) {
                left += width/80;
                right -= width/40;
            }
            if ((index - 1) % 3 == 0) {
                left += width/80;
                right -= width/80;
            }
            if (index < 6) {
                bottom -= width/40;
            }

            RectF oval = new RectF(left, top, right, bottom);
            if (index == 4) {  //按钮
                Bitmap bitmap_half = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_but_go);
                canvas.drawBitmap(bitmap_half, null, oval, paint);
            } else { //卡片背景
                Bitmap bitmap_circle = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_bg_card);
                canvas.drawBitmap(bitmap_circle, null, oval, paint);
            }
        }
    }

    /**
     * Paints each card's contents and stores each entity's cell rectangle for handleTouch. Each
     * outer card gets a question icon in its top-right corner, the gift image in the 15 dp square
     * whose top-left is the cell centre, a title above the centre and the count below it. Dark
     * entities are drawn grey.
     */
    private void drawPrizes(Canvas canvas) {
        int width = getMeasuredWidth() / 3;
        int row = (int) Math.sqrt(prizeEntities.size());
        Paint paint = new Paint();
        Paint paint1 = new Paint();
        Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        for (int index = 0; index < (row * row); index++) {
            GameOptionEntity entity = (GameOptionEntity) prizeEntities.get(index);
            int left = getPaddingLeft() + (Math.abs(index) % row) * width;
            int top = getPaddingTop() + (index / row) * width;
            int right = left + width;
            int bottom = top + width;

            if (index != 4) {
                entity.setRect(new Rect(left, top, right, bottom));
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                //渲染
                int bxz = left + width / 2;
                int byz = top + width / 2;
                int bxy = bxz + DensityUtils.dpToPx(15);
                int byy = byz + DensityUtils.dpToPx(15);
                Rect dst6 = new Rect(bxz, byz, bxy, byy);
                int imageWidth = DensityUtils.dpToPx(15);
                // The question icon sits 30 px in from the cell's right and top edges.
                int bxz2 = right - imageWidth - 30;
                int byz2 = top + 30;
                Rect dst7 = new Rect(bxz2, byz2, bxz2 + imageWidth, byz2 + imageWidth);

                Bitmap question = BitmapFactory.decodeResource(getResources(), R.drawable.game_question);
                canvas.drawBitmap(question, null, dst7, textPaint);

                //灰色
                if (entity.isDark) {
                    // Saturation 0 turns the gift image grey; the question icon was drawn before
                    // this filter is set, and textPaint.reset below clears the filter for the next
                    // card.
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    ColorFilter mColorFilter = new ColorMatrixColorFilter(colorMatrix);
                    textPaint.setColorFilter(mColorFilter);
                }

                //渲染图片
                if (entity.getNum() > 0) {
                    GiftImageLoader imageLoader = GiftImageLoader.instance;
                    GiftModel model = imageLoader.findGiftById(entity.getGiftId());
                    if (model != null && !TextUtils.isEmpty(model.getImageUrl())){
                        Bitmap bitmap = (Bitmap) bitmapCache.get(model.getId());
                        // Until the download arrives this card shows no image, and each frame that
                        // misses the cache calls loadBitmap again.
                        if (bitmap == null){
                            imageLoader.loadBitmap(model.getImageUrl(), new DrawableLoadCallback(this, model));
                        }else{
                            canvas.drawBitmap(bitmap, null, dst6, textPaint);
                        }
                    }else {
                        Bitmap imageIcon = BitmapFactory.decodeResource(getResources(), imageLoader.getDrawableResIdById(entity.getGiftId()));
                        canvas.drawBitmap(imageIcon, null, dst6, textPaint);
                    }
                }
                textPaint.reset();

                //渲染标题
                if (entity.isDark) {
                    paint.setColor(Color.parseColor("#D5D5D5"));
                } else {
                    paint.setColor(Color.parseColor("#FF4444"));
                }
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(DensityUtils.spToPx(14));
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // FontMetrics top is negative and bottom positive, so with top -40 and bottom 10
                // the title baseline is 30 px above the centre, and the count's baseline, which
                // subtracts the same sum, is 30 px below it.
                int titleBaseline = (int) (byz + fontMetrics.top + fontMetrics.bottom);
                canvas.drawText(entity.getTitle(), bxz, titleBaseline, paint);

                //渲染个数
                if (entity.isDark) {
                    paint1.setColor(Color.parseColor("#D5D5D5"));
                } else {
                    paint1.setColor(Color.parseColor("#333333"));
                }
                paint1.setAntiAlias(true);
                paint1.setTextSize(DensityUtils.spToPx(14));
                Paint.FontMetrics fontMetrics1 = paint.getFontMetrics();
                int amountBaseline = (int) (byz - (fontMetrics1.top + fontMetrics1.bottom));
                // A non-positive count shows "Free" centred; otherwise "N x " is right-aligned to
                // end at the centre x, just left of the gift image that starts there.
                if (entity.getNum() <= 0) {
                    paint1.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText("Free", bxz, amountBaseline, paint1);
                } else {
                    paint1.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(entity.getNum()+ " x ", bxz, amountBaseline, paint1);
                }
                paint1.reset();
            } else {
                // The centre cell only records its rectangle, so taps on the GO button can be
                // detected; its image comes from drawGrid.
                entity.setRect(new Rect(left, top, right, bottom));
                paint.setColor(Color.parseColor("#F1FF42"));
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(DensityUtils.spToPx(25));
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float baseline = fontMetrics.top;
                paint.reset();
            }
        }
    }

    /**
     * Darkens the board except the highlighted card. On an offscreen layer it fills a rounded
     * square with translucent black, then draws the card bitmap with DST_OUT, which erases the
     * dark fill wherever that bitmap is opaque. Restoring the layer composites the result over the
     * board.
     */
    private void drawCover(Canvas canvas) {
        //创建离屏图层
        int layerId = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredWidth(), null);

        int width = getMeasuredWidth() / 3;
        int row = (int) Math.sqrt(prizeEntities.size());

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        //选中的地方空心,其他位置画成黑色
        paint.setColor(Color.parseColor("#55000000"));
        canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredWidth()), 50, 50, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setColor(Color.parseColor("#ffffff"));

        // The hole uses the same cell position and insets as drawGrid, so it matches the card
        // frame at grid index position.
        int left_select = getPaddingLeft() + (Math.abs(position) % row) * width;
        int top_select = getPaddingTop() + (position / row) * width;
        int right_select = left_select + width;
        int bottom_select = top_select + width;

        if (position % 3 == 0) {
            left_select += width/40;
            right_select -= width/80;
        }
        if ((position + 1) % 3 == 0) {
            left_select += width/80;
            right_select -= width/40;
        }
        if ((position - 1) % 3 == 0) {
            left_select += width/80;
            right_select -= width/80;
        }
        if (position < 6) {
            bottom_select -= width/40;
        }

        RectF oval_selct = new RectF(left_select, top_select, right_select, bottom_select);

        Bitmap bitmap_circle = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_bg_card);

        canvas.drawBitmap(bitmap_circle, null, oval_selct, paint);

        //重置混合模式
        paint.setXfermode(null);
        paint.reset();

        //合并图层
        canvas.restoreToCount(layerId);
        // setLottery's stop arithmetic relies on count rising exactly once per drawn frame; after
        // setLottery, each frame also raises speed by one.
        count++;
        if (speedUpEnabled) {
            speed++;
        }
    }

    //刷新暗色
    private void refreshDarkState() {
        // Marks every entity dark unless its id appears in winningIds, which must hold Long
        // values. If either list is null it returns and the existing dark flags stay.
        if (winningIds == null || prizeEntities == null)
            return;

        for (int index = 0; index < prizeEntities.size(); index++) {
            GameOptionEntity entity = (GameOptionEntity) prizeEntities.get(index);
            entity.isDark = true;
            if (winningIds != null) {
                for (int i = 0; i < winningIds.size(); i++) {
                    Long id = (Long) winningIds.get(i);
                    if (entity.getId() == id.longValue()) {
                        entity.isDark = false;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles every cached gift bitmap and empties the cache, so a later drawPrizes loads the
        // images again.
        if (bitmapCache != null){
            Set<Map.Entry<Integer, Bitmap>> set = (Set<Map.Entry<Integer, Bitmap>>) bitmapCache.entrySet();
            for (Map.Entry<Integer, Bitmap> entry : set) {
                if (entry == null){
                    continue;
                }
                Bitmap bitmap = entry.getValue();
                if (bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    public GameTranslucenceView(Context context) {
        this(context, null);
    }

    /**
     * Installs a surface listener that paints the static board once the texture exists and stops
     * any spin when the texture is destroyed.
     */
    public GameTranslucenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = this;
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // With no prize list nothing is drawn; the board then appears only after redraw or
                // a spin.
                if (prizeEntities == null)
                    return;

                Canvas canvas = null;
                try {
                    canvas = textureView.lockCanvas();
                    // Only the grid and the prizes are drawn here, so the first board has no dark
                    // cover.
                    drawGrid(canvas);
                    drawPrizes(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (canvas != null) {
                        textureView.unlockCanvasAndPost(canvas);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Clearing started makes the spin loop exit after its current frame.
                setStartFlags(false);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        // Maps ring step to grid index in the same clockwise order that nextIndex walks: steps 0
        // to 7 give 0, 1, 2, 5, 8, 7, 6, 3.
        numberMap.put(0, 0);
        numberMap.put(1, 1);
        numberMap.put(2, 2);
        numberMap.put(3, 5);
        numberMap.put(4, 8);
        numberMap.put(5, 7);
        numberMap.put(6, 6);
        numberMap.put(7, 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides take the smaller measured side; the drawing code uses the width for heights
        // as well.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Always consumes the event; handleTouch acts only on ACTION_DOWN.
        return true;
    }

    /**
     * Repaints the board and prizes without the cover, for example after DrawableCacheTask caches
     * an image; it does nothing when no prize list is set.
     */
    public void redraw(){
        if (prizeEntities == null)
            return;

        Canvas canvas = null;
        try {
            canvas = textureView.lockCanvas();
            drawGrid(canvas);
            drawPrizes(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                textureView.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    /**
     * Counts nextIndex steps from grid index 0 to the entity with lotteryId. It then sets maxCount
     * to finish the current ring of 8, run three more rings and stop that many steps in. Example:
     * count 13 needs 3 to reach 16, plus 24 gives 40, and a target at step 3 adds 4, so maxCount
     * is 44. The last frame drawn has count 43, and 43 mod 8 = 3, which lands on the target.
     */
    public void setLottery(long lotteryId) {
        // Lists with fewer than two entries are rejected with an exception.
        if (prizeEntities != null && Math.round(prizeEntities.size() / 2) == 0) {
            throw new RuntimeException("Wrong Location！");
        } else {
            this.lotteryId = lotteryId;
            int row = (int) Math.sqrt(prizeEntities.size());
            int fromIndex = 0;
            for (int index = 0; index < prizeEntities.size(); index++) {
                // fromIndex walks the ring while index counts steps, so listPosition becomes the
                // ring step of the match; with no match it keeps its previous value.
                GameOptionEntity entity = (GameOptionEntity) prizeEntities.get(fromIndex);
                if (lotteryId == entity.getId()) {
                    listPosition = index;
                    break;
                } else {
                    fromIndex = nextIndex(fromIndex, row);
                }
            }

            int forwardSpinCount = 8 - (count % 8);
            int oneCircleCount = 8 * 3;
            int toListPositionWithCount = listPosition + 1;
            this.maxCount = count + forwardSpinCount + oneCircleCount + toListPositionWithCount;
            // Turns on the per-frame speed increase, so the highlight slows as it nears the
            // target.
            speedUpEnabled = true;
            AppLogger.error("GameTranslucenceView", "count:" + count + " MAX:" + maxCount);
        }
    }

    public void setOnCenterBtnClick(CenterClickListener centerClickListener) {
        this.centerClickListener = centerClickListener;
    }

    public void setOnTransferWinningListener(TransferListener transferListener) {
        this.transferListener = transferListener;
    }

    public void setPrizeEntities(List<GameOptionEntity> welfareEntities) {
        this.prizeEntities = welfareEntities;
    }

    public void setStartFlags(boolean started) {
        this.started = started;
    }

    /**
     * On ACTION_DOWN while no spin runs, notifies the listener for each entity whose isClick
     * accepts the point. The middle entry (size/2, index 4 for nine) first sets started, which
     * blocks further taps, and then gets onClick; any other entry gets onEntityClick.
     * centerClickListener must be set before taps arrive.
     */
    public void handleTouch(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //检查是否有点击
            if (started)
                return;
            if (prizeEntities == null)
                return;

            for (int index = 0; index < prizeEntities.size(); index++) {
                GameOptionEntity entity = (GameOptionEntity) prizeEntities.get(index);
                if (entity.isClick(point)) {
                    if (index == (prizeEntities.size() / 2)) {
                        setStartFlags(true);
                        centerClickListener.onClick();
                    } else {
                        centerClickListener.onEntityClick(entity);
                    }
                }
            }
        }
    }

    /**
     * Returns the next grid index clockwise around the border of a row x row grid. For row 3 the
     * cycle is 0, 1, 2, 5, 8, 7, 6, 3 and back to 0, skipping centre 4: the top row moves right,
     * the right column down, the bottom row left and the left column up.
     */
    public int nextIndex(int index, int row) {
        int next = index;
        if ((next + 1) < row) {
            next += 1;
        } else if ((next + 1) % row == 0 && next < ((row * row) - 1)) {
            next = next + row;
        } else if (next % row == 0) {
            next = next - row;
        } else if (next < (row * row)) {
            next -= 1;
        }
        return next;
    }

    /**
     * The spin starts only if some prize stays lit after the dark flags are refreshed; otherwise
     * started is cleared and a toast is shown. Each call runs the loop on a newly created pool.
     */
    public void startLottery() {
        refreshDarkState();
        if(hasAvailablePrize()) {
            setStartFlags(true);
            ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
            cachedThreadPool.execute(new SpinRunnable());
        }else{
            setStartFlags(false);
            ToastUtils.INSTANCE.showToast("times have ran out!");
        }
    }

    public void setWinningIds(List winningIds) {
        this.winningIds = winningIds;
    }

    /**
     * Callbacks from handleTouch: onClick for the centre button and onEntityClick for any other
     * card.
     */
    public interface CenterClickListener {
        public void onClick();

        public void onEntityClick(GameOptionEntity entity);
    }

    /**
     * Receives the landed entity after a spin, and only when its id equals lotteryId.
     */
    public interface TransferListener {
        public void onTransfer(GameOptionEntity entity);
    }
}
