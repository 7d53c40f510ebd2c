package com.example.config.tiger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.config.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 老虎机各个图形码图表
 */
public class TigerLineView extends View {
    private Context context;
    private Paint paint;
    private int width;
    private int height;
    /**
     * Line ids to draw, in draw order, so a later id paints over an earlier one where they cross.
     * The list is raw-typed, but onDraw casts each element to Integer, so every element must be a
     * non-null Integer.
     */
    private List lineNumbers = new ArrayList<>();

    private int rowHeight;//每行的高度
    private int padding;//内边距
    private int left;
    private int top;
    private int right;
    private int strokeWidth;//画笔的宽度
    private int indent;//两侧缩进
    private int segmentLength;//单个线段的长度
    private int spacing;//间距
    private int totalWidth;

    public TigerLineView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TigerLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TigerLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // These sizes are fixed in dp here; the sizes that depend on the screen are worked out
        // later in onMeasure.
        strokeWidth = DensityUtils.dp2px(2.0F);
        indent = DensityUtils.dp2px(10.0F);
        spacing = DensityUtils.dp2px(4.0F);
        //新建一个画笔
        paint = new Paint();
        //设置画笔的转角
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND); //线头都是圆形
        // strokeWidth is also the gap reserved between rows in onMeasure, so each row boundary
        // leaves room for one full stroke.
        paint.setStrokeWidth(strokeWidth); //设置画笔宽度
        paint.setAntiAlias(true); //抗锯齿功能
    }

    /**
     * Empties the draw list in place and requests a redraw, which then paints nothing.
     */
    public void clearLines() {
        lineNumbers.clear();
        invalidate();
    }

    public void setLineCount(int count) {
        clearLines();
        // A count outside 1 to 10 leaves the list empty, so nothing is drawn; a count of 3, for
        // example, adds ids 1, 2 and 3.
        if (count >= 1 && count <= 10) {
            for (int i = 1; i <= 10; i++) {
                if (i <= count) {
                    lineNumbers.add(i);
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // Nothing is drawn until setLineCount or setNewLines has supplied ids.
        if (lineNumbers == null || lineNumbers.size() == 0) {
            return;
        }
        for (int i = 0; i < lineNumbers.size(); i++) {
            // Each id picks one pattern; a value outside 1 to 10 matches no case and is skipped,
            // and a repeated id draws its pattern again.
            switch ((Integer) lineNumbers.get(i)) {
                case 1: //黄线
                    drawYellowLine(canvas);
                    break;
                case 2: //蓝线
                    drawBlueLine(canvas);
                    break;
                case 3: //绿线
                    drawGreenLine(canvas);
                    break;
                case 4: //粉色V
                    drawPinkValley(canvas);
                    break;
                case 5: //天蓝色∧
                    drawCyanPeak(canvas);
                    break;
                case 6: //橙色阶梯
                    drawOrangeStep(canvas);
                    break;
                case 7: //靛蓝阶梯
                    drawIndigoStep(canvas);
                    break;
                case 8: //灰色斜率
                    drawGreySlope(canvas);
                    break;
                case 9: //紫色斜率
                    drawPurpleSlope(canvas);
                    break;
                case 10: //红色M形
                    drawRedPeak(canvas);
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored: width is the screen width less 24dp, height is
        // fixed, and setMeasuredDimension below replaces whatever super.onMeasure stored.
        width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(24.0F);
        //总高度减去上下的包边，再去掉7条线的宽度，剩下的平均分摊8行
        height = DensityUtils.dp2px(170.0F) - DensityUtils.dp2px(33.0F);
        // With 3 px per dp, height is 510 - 99 = 411 and strokeWidth is 6, so rowHeight = (411 -
        // 42) / 8 = 46 after integer division. Boundary k between rows lies at k * rowHeight + (k
        // - 1) * strokeWidth, the form the draw methods use, which gives 46, 98, 150, 202, 254,
        // 306 and 358 for k = 1 to 7.
        rowHeight = (height - 7 * strokeWidth) / 8;

        padding = DensityUtils.dp2px(20.0F);
        left = DensityUtils.dp2px(0.0F);
        top = 0;
        right = width ;

        totalWidth = width ;

        // Splits the width inside the two indents into five equal columns with four gaps. On a
        // 1080 px screen at 3 px per dp, width is 1008, so segmentLength = (1008 - 60 - 48) / 5 =
        // 180 and the column centres fall at 120, 312, 504, 696 and 888.
        segmentLength = (width - indent * 2 - spacing * 4) / 5;

        setMeasuredDimension(width,height);
    }

    /**
     * An M shape that starts and ends on boundary 4. It rises at the second and fourth column
     * centres to strokeWidth + rowHeight + rowHeight / 2, which is 75 in the example, and dips
     * back to boundary 4 at the centre column. The outer bends sit at the first and fifth column
     * centres, 120 and 888.
     */
    private void drawRedPeak(Canvas canvas) {
        paint.setColor(Color.parseColor("#FF2330"));
        canvas.drawLine(left, rowHeight * 4 + strokeWidth * 3
                , left + indent + segmentLength / 2, rowHeight * 4 + strokeWidth * 3, paint); //线1

        canvas.drawLine(left + indent + segmentLength / 2, rowHeight * 4 + strokeWidth * 3
                , left + indent + segmentLength + spacing + segmentLength / 2, strokeWidth + rowHeight + rowHeight / 2, paint); //线2

        canvas.drawLine(left + indent + segmentLength + spacing + segmentLength / 2, strokeWidth + rowHeight + rowHeight / 2
                , width / 2, rowHeight * 4 + strokeWidth * 3, paint); //线3

        canvas.drawLine(width / 2, rowHeight * 4 + strokeWidth * 3
                , width - indent - segmentLength - spacing - segmentLength / 2, strokeWidth + rowHeight + rowHeight / 2, paint); //线4

        canvas.drawLine(width - indent - segmentLength - spacing - segmentLength / 2, strokeWidth + rowHeight + rowHeight / 2
                , width - indent - segmentLength / 2, rowHeight * 4 + strokeWidth * 3, paint); //线5

        canvas.drawLine(width - indent - segmentLength / 2, rowHeight * 4 + strokeWidth * 3
                ,  right, rowHeight * 4 + strokeWidth * 3, paint); //线6
    }

    /**
     * A straight line along boundary 4, the middle one of the seven boundaries.
     */
    private void drawBlueLine(Canvas canvas) {
        paint.setColor(Color.parseColor("#5DA2FB"));
        canvas.drawLine(left, rowHeight * 4 + strokeWidth * 3
                , right, rowHeight * 4 + strokeWidth * 3, paint);
    }

    /**
     * A straight line along boundary 1, the topmost boundary.
     */
    private void drawYellowLine(Canvas canvas) {
        paint.setColor(Color.parseColor("#FFFA00"));
        canvas.drawLine(left, rowHeight
                , right, rowHeight, paint);
    }

    /**
     * A straight line along boundary 7, the lowest boundary.
     */
    private void drawGreenLine(Canvas canvas) {
        paint.setColor(Color.parseColor("#72CA3F"));
        canvas.drawLine(left, rowHeight * 7 + strokeWidth * 6
                , right, rowHeight * 7 + strokeWidth * 6, paint);
    }

    /**
     * A V from the top corners at y 0 down to the centre column at height - rowHeight, which is
     * 365 in the example.
     */
    private void drawPinkValley(Canvas canvas) {
        paint.setColor(Color.parseColor("#FD76F1"));
        canvas.drawLine(left, top
                , width / 2, height - rowHeight, paint);
        canvas.drawLine(width / 2, height - rowHeight
                , right, top, paint);
    }

    /**
     * The V turned over: it runs from the bottom corners up to boundary 1 at the centre column.
     */
    private void drawCyanPeak(Canvas canvas) {
        paint.setColor(Color.parseColor("#29FFF2"));
        canvas.drawLine(left, height
                , width / 2, rowHeight, paint);
        canvas.drawLine(width / 2, rowHeight
                , right, height, paint);
    }

    /**
     * Flat on boundary 3 as far as the first column centre, then climbs to boundary 1 at the
     * second centre. It runs level to the fourth centre and falls back to boundary 3 at the fifth.
     */
    private void drawOrangeStep(Canvas canvas) {
        paint.setColor(Color.parseColor("#E1A045"));
        canvas.drawLine(left, rowHeight * 3 + strokeWidth * 2
                , indent + segmentLength / 2, rowHeight * 3 + strokeWidth * 2, paint); // 折线1

        canvas.drawLine(indent + segmentLength / 2, rowHeight * 3 + strokeWidth * 2
                , left + indent + spacing + segmentLength + segmentLength / 2, rowHeight, paint); // 折线2

        canvas.drawLine(left + indent + spacing + segmentLength + segmentLength / 2, rowHeight - strokeWidth / 2
                , width - indent - spacing - segmentLength - segmentLength / 2, rowHeight - strokeWidth / 2, paint); // 折线3

        canvas.drawLine(width - indent - spacing - segmentLength - segmentLength / 2, rowHeight - strokeWidth / 2
                , width - indent - segmentLength / 2, rowHeight * 3 + strokeWidth * 2, paint); // 折线4
        canvas.drawLine(width - indent - segmentLength / 2, rowHeight * 3 + strokeWidth * 2
                , right, rowHeight * 3 + strokeWidth * 2, paint); // 折线5
    }

    /**
     * Flat on boundary 5 until a quarter column past the indent, x 75 in the example, then drops
     * to height - rowHeight + strokeWidth, which is 371, at the second column centre. It stays
     * level to the fourth centre and climbs back to boundary 5 at the mirrored point, x 933.
     */
    private void drawIndigoStep(Canvas canvas) {
        paint.setColor(Color.parseColor("#3C27FF"));

        canvas.drawLine(left, rowHeight * 5 + strokeWidth * 4
                , left + segmentLength / 4 + indent, rowHeight * 5 + strokeWidth * 4, paint); //线1

        canvas.drawLine(left + segmentLength / 4 + indent, rowHeight * 5 + strokeWidth * 4
                , left + indent + spacing + segmentLength + segmentLength / 2, height - rowHeight + strokeWidth, paint); //线2

        canvas.drawLine(left + indent + spacing + segmentLength + segmentLength / 2, height - rowHeight + strokeWidth
                , width - indent - spacing - segmentLength - segmentLength / 2, height - rowHeight + strokeWidth, paint); //线3

        canvas.drawLine(width - indent - spacing - segmentLength - segmentLength / 2, height - rowHeight + strokeWidth
                , width - indent - segmentLength / 4, rowHeight * 5 + strokeWidth * 4, paint); //线4

        canvas.drawLine(width - indent - segmentLength / 4, rowHeight * 5 + strokeWidth * 4
                , right, rowHeight * 5 + strokeWidth * 4, paint); //线5
    }

    /**
     * Falls diagonally from boundary 2 to boundary 6 between x = indent + segmentLength + spacing
     * + segmentLength / 4, which is 267 in the example, and its mirror point 741. The line is flat
     * on either side of the diagonal.
     */
    private void drawGreySlope(Canvas canvas) {
        paint.setColor(Color.parseColor("#908F8D"));

        canvas.drawLine(left, rowHeight * 2 + strokeWidth
                , left + indent + segmentLength + spacing + segmentLength / 4, rowHeight * 2 + strokeWidth, paint); //线1

        canvas.drawLine(left + indent + segmentLength + spacing + segmentLength / 4, rowHeight * 2 + strokeWidth
                , width - indent - spacing - segmentLength - segmentLength / 4, rowHeight * 6 + strokeWidth * 5, paint); //线2

        canvas.drawLine(width - indent - spacing - segmentLength - segmentLength / 4, rowHeight * 6 + strokeWidth * 5
                , right, rowHeight * 6 + strokeWidth * 5, paint); //线3
    }

    /**
     * Uses the same break points as the grey line with the two levels swapped, so it rises from
     * boundary 6 to boundary 2.
     */
    private void drawPurpleSlope(Canvas canvas) {
        paint.setColor(Color.parseColor("#9F5BBE"));
        canvas.drawLine(left, rowHeight * 6 + strokeWidth * 5
                , left + indent + spacing + segmentLength + segmentLength / 4, rowHeight * 6 + strokeWidth * 5, paint); //线1

        canvas.drawLine(left + indent + spacing + segmentLength + segmentLength / 4, rowHeight * 6 + strokeWidth * 5
                , width - indent - spacing - segmentLength - segmentLength / 4, rowHeight * 2 + strokeWidth, paint); //线2

        canvas.drawLine(width - indent - spacing - segmentLength - segmentLength / 4, rowHeight * 2 + strokeWidth
                , right, rowHeight * 2 + strokeWidth, paint); //线3
    }
    /**
     * Null or empty input is ignored and the current lines stay. Otherwise the given list itself
     * becomes the draw list rather than a copy, so later changes the caller makes to it show on
     * the next redraw.
     */
    public void setNewLines(List<Integer> list){
        if (list == null || list.size() == 0) {
            return;
        }
        lineNumbers.clear();
        this.lineNumbers = list;
        invalidate();
    }
}
