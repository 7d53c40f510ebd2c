/*
 * Draws a square lottery board on a transparent SurfaceView: a grid of card images with a go
 * button in the middle, where each outer cell shows a prize's icon, title and count.
 * setPrizeEntities must supply the entities before the surface is created; surfaceCreated then
 * draws the board and the prizes once. Drawing the prizes stores each cell's rectangle on its
 * entity, which lets handleTouch hit-test presses. A press on the center cell sets the started
 * flag, and that flag blocks further presses until it is cleared. setLottery finds the chosen
 * prize's step on the clockwise ring walked by nextIndex and derives maxCount from it and the
 * current count.
 */
package com.example.config.view.lottery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.config.AppLogger;
import com.example.config.DensityUtils;
import com.example.config.GiftImageLoader;
import com.example.config.R;
import com.example.config.model.GameOptionEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

        // Member variables for surface
    private SurfaceHolder holder;

    /**
     * Maps a ring step (0 to 7) to a grid cell index, in the same clockwise order that nextIndex
     * produces for a 3x3 grid: 0, 1, 2, 5, 8, 7, 6, 3.
     */
    public Map positionMap = new HashMap<Integer, Integer>();

    /**
     * While true, handleTouch ignores all presses; surfaceDestroyed clears it.
     */
    private boolean started;


    /**
     * Step on the ring, not a grid index, of the prize that setLottery matched.
     */
    private int listPosition = 0;
    private long lotteryId = -1;
    private List prizeEntities;


    private int lastPosition = 0;
    /**
     * These fields are volatile, so a write from one thread is seen by reads on any other.
     */
    private volatile int count = 0;
    private volatile int maxCount = 20000;

    private volatile boolean ready = false;

    private volatile int speed = 1;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);
        // A transparent format lets views behind this surface show through the areas cleared in
        // drawBoard.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        positionMap.put(0, 0);
        positionMap.put(1, 1);
        positionMap.put(2, 2);
        positionMap.put(3, 5);
        positionMap.put(4, 8);
        positionMap.put(5, 7);
        positionMap.put(6, 6);
        positionMap.put(7, 3);

    }

    public void setOnTransferWinningListener(TransferWinningListener mTransferWinningListener) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Without entities there is no grid size to draw, so the surface stays blank.
        if (this.prizeEntities == null) {
            return;
        }

        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            drawBoard(canvas);
            drawPrizes(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking in finally releases the canvas even when drawing throws; lockCanvas can
            // return null, so unlock only a canvas that was actually locked.
            if (canvas != null) holder.unlockCanvasAndPost(canvas);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        setStartFlags(false);
    }




    private void drawBoard(Canvas canvas) {
            
        // CLEAR mode wipes earlier pixels to full transparency; the color argument has no effect
        // in this mode.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            
        int width = getMeasuredWidth() / 3;
        // The grid side is the square root of the entity count, so 9 entities give a 3x3 grid.
        int num = (int) Math.sqrt(prizeEntities.size());

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        RectF rectF = new RectF(0, 0 , getMeasuredWidth(), getMeasuredWidth());
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lottery_bg), null, rectF, null);

        for (int iter = 0; iter < num * num; iter++) {
            int left = width * (Math.abs(iter) % num) + getPaddingLeft();
            int top = width * (iter / num) + getPaddingTop();
            int right = left + width;
            int bottom = top + width;

            // These checks pick the column by iter mod 3: left column is inset 1/40 of a cell on
            // its outer edge, right column likewise, and middle column 1/80 on both sides; rows
            // before index 6 lose 1/40 at the bottom to leave a gap.
            if(iter % 3 == 0) {
                left += width /40;
                right -= width /80;
            }
            if((iter + 1) % 3 == 0) {
                left += width /80;
                right -= width /40;
            }
            if((iter - 1) % 3 == 0) {
                left += width /80;
                right -= width /80;
            }
            if(iter < 6) {
                bottom -= width /40;
            }

            RectF rf = new RectF(left,top,right,bottom);

            // Cell 4 is the center of a 3x3 grid and gets the go button instead of a card.
            if(iter == 4) {
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lottery_but_go), null, rf, null);
            }else {
                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lottery_bg_card), null, rf, null);
            }
        }
    }

    private void drawPrizes(Canvas canvas) {

        int width = getMeasuredWidth() / 3;
        int num = (int) Math.sqrt(prizeEntities.size());

        // 'Go' & tip words
        Paint goTextPaint = new Paint();
        Paint pricePaint = new Paint();
        final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        for (int iter = 0; iter < num * num; iter++) {
            final GameOptionEntity gameOptionEntity = (GameOptionEntity) prizeEntities.get(iter);
            int left = width * (Math.abs(iter) % num) + getPaddingLeft();
            int top = width * (iter / num) + getPaddingTop();
            int right = left + width;
            int bottom = top + width;

            //Center GO
            if (iter == 4) {
                // The center cell only records its rectangle here for hit tests; its paint
                // settings are reset before the next cell, so nothing is drawn for it in this
                // method.
                gameOptionEntity.setRect(new Rect(left, top, right, bottom));
                goTextPaint.setColor(Color.parseColor("#F1FF42"));
                goTextPaint.setAntiAlias(true);
                goTextPaint.setTextAlign(Paint.Align.CENTER);
                goTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
                goTextPaint.setTextSize(DensityUtils.spToPx(25));
                float textHight = goTextPaint.getFontMetrics().top;
                goTextPaint.reset();
                continue;
            }
            gameOptionEntity.setRect(new Rect(left, top, right, bottom));

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

            // The icon square starts at the cell center and extends 15dp right and down, so the
            // icon sits in the lower-right quarter around the middle.
            int imgLeft = width / 2 + left;
            int imgCenterY = width / 2 + top;
            int imgRight = imgLeft + DensityUtils.dpToPx(15);
            int imgBottom = imgCenterY + DensityUtils.dpToPx(15);
            Rect imgRect = new Rect(imgLeft, imgCenterY, imgRight, imgBottom);

            int questionWidth = DensityUtils.dpToPx(15);
            // The question-mark icon sits 30 pixels in from the cell's top and right edges.
            int questionLeft = right - questionWidth - 30;
            int questionTop = top + 30;
            Rect questionRect = new Rect(questionLeft, questionTop, questionLeft + questionWidth, questionTop + questionWidth);
            // question mark
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.game_question), null, questionRect, bitmapPaint);

            // Zero saturation turns the gift bitmap grayscale for dark entries.
            if (gameOptionEntity.isDark) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                bitmapPaint.setColorFilter(filter);
            }
            if (gameOptionEntity.getNum() > 0) {

                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), GiftImageLoader.instance.getDrawableResIdById(gameOptionEntity.getGiftId())), null, imgRect, bitmapPaint);
            }
            // Resetting removes the grayscale filter so it does not carry over to the next cell.
            bitmapPaint.reset();

           // Top Words
            if (gameOptionEntity.isDark) {
                goTextPaint.setColor(Color.parseColor("#D5D5D5"));
            } else {
                goTextPaint.setColor(Color.parseColor("#FF4444"));
            }

            goTextPaint.setAntiAlias(true);
            goTextPaint.setTextAlign(Paint.Align.CENTER);
            goTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            goTextPaint.setTextSize(DensityUtils.spToPx(14));
            Paint.FontMetrics fm = goTextPaint.getFontMetrics();
            // Font metric top is negative, so adding top plus bottom to the center Y puts the
            // title's baseline above the center line.
            int textBottom = (int) (fm.top + fm.bottom + imgCenterY);
            canvas.drawText(gameOptionEntity.getTitle(), imgLeft, textBottom, goTextPaint);


            // Bottom Words
            if (gameOptionEntity.isDark) {
                pricePaint.setColor(Color.parseColor("#D5D5D5"));
            } else {
                pricePaint.setColor(Color.parseColor("#333333"));
            }


            pricePaint.setAntiAlias(true);
            pricePaint.setTextSize(DensityUtils.spToPx(14));
            // Uses the title paint's metrics, so the count line mirrors the title's offset below
            // the center line.
            Paint.FontMetrics fms = goTextPaint.getFontMetrics();
            int textTop = (int) (imgCenterY - (fms.top + fms.bottom));
            if (gameOptionEntity.getNum() <= 0) {
                pricePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("Free", imgLeft, textTop, pricePaint);
            } else {
                // Right-aligned at the center X, text such as "3 x " ends where the gift icon
                // begins.
                pricePaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(gameOptionEntity.getNum() +" x ", imgLeft, textTop, pricePaint);
            }
            pricePaint.reset();
        }
    }

    public void handleTouch(MotionEvent event) {
        // X and Y are already relative to this view.
        final Point point = new Point((int) event.getX(), (int) event.getY());
        // Only the initial press is handled; moves and releases are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (started || prizeEntities == null) {
                return;
            }
            for (int i = 0; i < prizeEntities.size(); i++) {
                if (((GameOptionEntity) prizeEntities.get(i)).isClick(point)) {
                    // no click listener is kept, so a click ends here
                    if (i == prizeEntities.size() / 2) {
                        setStartFlags(true);
                        return;
                    }
                    return;
                }
            }
        }
    }

    public void setOnCenterBtnClick(CenterBtnClickListener mCenterBtnClickListener) {

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int min = Math.min(w, h);
        // Shrinking both sides to the smaller one keeps the board square.
        setMeasuredDimension(min, min);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Returning true consumes the gesture, so later events of it keep arriving here.
        return true;
    }

    public interface CenterBtnClickListener {
    }

    public interface TransferWinningListener {
    }

    /**
     * Returns the next cell clockwise around the outer ring of a num x num grid: along the top
     * row, down the right column, back along the bottom row, and up the left column. For num 3, 2
     * goes to 5 and 8 goes to 7, and 3 goes back to 0.
     */
    public int nextIndex(int position, int num) {
        if (position + 1 < num) {
            return position + 1;
        } else if ((position + 1) % num == 0 && position < num * num - 1) {
            return position + num;
        } else if ((position) % num == 0) {
            return position - num;
        } else if (position < num * num) {
            return position - 1;
        }
        return position;
    }

    public void setStartFlags(boolean flags) {
        started = flags;
    }

    public void setLottery(long lotteryId) {
        // Integer division makes size / 2 zero only for 0 or 1 entries, which are too few for a
        // grid.
        if(prizeEntities != null && Math.round(prizeEntities.size() / 2) == 0){
            throw new RuntimeException("Wrong Location！");
        }
        this.lotteryId = lotteryId;
        // prizeEntities must already be set here, because this line calls size() on it.
        int num = (int) Math.sqrt(prizeEntities.size());
        int position = 0;
        // Walks the ring from cell 0, counting steps until it reaches the entity with the given
        // id; if no id matches, listPosition keeps its earlier value.
        for(int i = 0; i < prizeEntities.size(); i++) {

            if(lotteryId == ((GameOptionEntity) prizeEntities.get(position)).getId()){
                this.listPosition = i;
                break;
            }
            position = nextIndex(position, num);
        }

        // Steps left to the next multiple of 8; when count is already a multiple, this is a full
        // lap of 8, not 0.
        int stepsToLap = (8 - count % 8);
        // Lap boundary, plus three more laps of 8, plus the target step and one. For example,
        // count 13 and listPosition 2 give 13 + 3 + 24 + 2 + 1 = 43.
        maxCount = count + stepsToLap + 24 + this.listPosition + 1;
        ready = true;
        AppLogger.info("GameView", "count:" + count + " MAX:" + maxCount);
    }

    public void setPrizeEntities(List<GameOptionEntity> prizeEntities) {
        // Keeps the caller's list itself; its size fixes the grid side and which index is the
        // center.
        this.prizeEntities = prizeEntities;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

}
