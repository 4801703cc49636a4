/*
 * Draws a per-row bar chart with a connected curve on top: counts * 6 rows, each tinted by five
 * stacked level segments, with a dot per row placed by its head position. The constructors fix the
 * row spacing and the total chart height ralHeight. onDraw then draws the frame, the time labels
 * and the row bars. drawHeadBG also stores one dot position per row in pointsData. drawClu reads
 * that list afterwards to stroke lines or curves between dots and draw the circles, so it must run
 * after drawHeadBG.
 */
package com.norlanor.nitetronic.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.norlanor.nitetronic.bean.SnoringAll;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing reads snoringAlls.get(i) for every i below counts * 6 and timeSet[i] for every i below
 * counts, so both must be at least that long.
 */
public class CustomChart extends View {

    Paint paint = new Paint();
    ArrayList<PostionClass> postionClass;
    List<Float> points = new ArrayList<Float>();
    private List<Integer> snotePostData = new ArrayList<Integer>();
    private int xYSpace = 0;
    private int xEnteySpace = 0;
    int ralHeight = 0;
    Canvas canvas = new Canvas();
    private int cricleRadius = 8;
    private float cluWieith = 4f;
    private List<SnoringAll> snoringAlls;
    private int counts;
    private String[] timeSet;
    /**
     * Filled by drawHeadBG only while it holds fewer than counts * 6 entries, so the positions
     * computed on the first draw are kept for every later draw.
     */
    List<PostionClass> pointsData = new ArrayList<>();
    private boolean isDraw = true;
    private int height;

    public CustomChart(Context context, int counts, String[] timeSet, List<SnoringAll> snoringAlls) {
        super(context);
        this.counts = counts;
        Log.i("mtag", counts + " : ");
        this.timeSet = timeSet;
        this.snoringAlls = snoringAlls;
        // Without a given height, the spacings follow the screen height.
        this.height = context.getResources().getDisplayMetrics().heightPixels;
        // Example: heightPixels 1920 gives xEnteySpace 48 and xYSpace 14. With counts 2, ralHeight
        // = (48 + 14) * 12 + 14 = 758.
        xEnteySpace = this.height / 40;
        xYSpace = this.height / 130;
        this.ralHeight = (xEnteySpace + xYSpace) * counts * 6 + xYSpace;
    }

    public CustomChart(Context context, int counts, String[] timeSet, List<SnoringAll> snoringAlls, int height) {
        super(context);
        this.counts = counts;
        Log.i("mtag", counts + " : ");
        this.timeSet = timeSet;
        this.snoringAlls = snoringAlls;
        this.height = height;
        // Halves the per-pixel divisors of the screen-height constructor, so a given height yields
        // half the row spacing it would as a screen height.
        xEnteySpace = this.height / 80;
        xYSpace = this.height / 260;
        this.ralHeight = (xEnteySpace + xYSpace) * counts * 6 + xYSpace;
    }

    /**
     * Used for inflation from layout XML; counts, timeSet and snoringAlls are left unset here.
     */
    public CustomChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        Log.i("mtag", counts + " :ralHeight ");

        Log.i("mtag", counts + " " + timeSet.length + " " + snoringAlls.size() + " ");

        // The vertical axis sits at aXpostion = 2 * aX. On a 1080-pixel-wide screen, aX is 72 and
        // the axis is at x = 144.
        int aX = widthPixels / 15;//设定纵坐标距离
        int aXpostion = aX * 2;
        //画笔
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        //设置线宽
        paint.setStrokeWidth(6.0f);
        // Frame lines are drawn first, so the bars, labels and curve paint over them.
        drawTopLine(canvas, widthPixels, ralHeight, aX, paint);
        //画文字
        drawTexts(canvas, aXpostion, paint);

        //绘制块
        drawHeadBG(canvas, widthPixels - aX, ralHeight, aXpostion, paint);
        // Must follow drawHeadBG, which fills pointsData on the first draw; before that, drawClu
        // finds an empty list and draws nothing.
        drawClu(canvas, aXpostion);

        Log.i("nnn", "pointsData" + pointsData.size());
        super.onDraw(canvas);
    }

    private void drawClu(Canvas canvas, int aXpostion) {
        Log.i("nhh", this.getHeight() + "    ");
        DisplayMetrics dm = new DisplayMetrics();
        int heightPixels = dm.heightPixels;
          /*构建Path*/
        android.graphics.Path path = new android.graphics.Path();
        Paint paintR = new Paint();
        Paint pai = new Paint();
        // Circle radius and curve stroke are smaller before Lollipop. The value is reassigned on
        // every draw, which overrides the field's initial 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cricleRadius = 8;
            pai.setStrokeWidth(4f);
        } else {
            cricleRadius = 6;
            pai.setStrokeWidth(3f);
        }
        paintR.setColor(Color.WHITE);
        paintR.setStyle(Paint.Style.FILL);

        pai.setAntiAlias(true);
        pai.setStyle(Paint.Style.STROKE);
        pai.setColor(Color.WHITE);

        // The path is never reset inside the loop, so each drawPath call strokes every segment
        // added so far, not only the newest one.
        path.reset();
        int i = 0;
        // Each iteration normally consumes two points: the branch's i++ plus the loop's own
        // increment. When point i lies on the axis, it consumes only one. The loop stops with two
        // or fewer points left, and those are handled after it.
        for (i = 0; i < pointsData.size() - 2; i++) {
            Log.i("mmm", points.size() + "   ");
            // A dot exactly on the axis means headPostion 0. Such points get no circle and no
            // line; the loop simply moves one point ahead.
            if (pointsData.get(i).getxData() == aXpostion) {

            } else if (pointsData.get(i + 1).getxData() == aXpostion) {

                // The next point is on the axis, so only point i is circled. The loop then skips
                // past the axis point.
                canvas.drawCircle(pointsData.get(i).getxData(), pointsData.get(i).getyData(), cricleRadius, paintR);

                i++;
            } else if (pointsData.get(i + 2).getxData() == aXpostion) {
                // Point i + 2 is on the axis, so a curve through it is impossible. A straight
                // segment joins i and i + 1 instead.
                path.moveTo(pointsData.get(i).getxData(), pointsData.get(i).getyData());
                path.lineTo(pointsData.get(i + 1).getxData(), pointsData.get(i + 1).getyData());
                canvas.drawPath(path, pai);
                canvas.drawCircle(pointsData.get(i).getxData(), pointsData.get(i).getyData(), cricleRadius, paintR);
                canvas.drawCircle(pointsData.get(i + 1).getxData(), pointsData.get(i + 1).getyData(), cricleRadius, paintR);
                i++;
            } else {
                // With three usable points, i + 1 serves as the quadratic control point. The curve
                // bends toward it without passing through it, and only the two end points are
                // circled. Point i + 2 becomes the next iteration's start.
                path.moveTo(pointsData.get(i).getxData(), pointsData.get(i).getyData());
                path.quadTo(pointsData.get(i + 1).getxData(), pointsData.get(i + 1).getyData(),
                        pointsData.get(i + 2).getxData(), pointsData.get(i + 2).getyData());
                canvas.drawPath(path, pai);
                canvas.drawCircle(pointsData.get(i).getxData(), pointsData.get(i).getyData(), cricleRadius, paintR);
                canvas.drawCircle(pointsData.get(i + 2).getxData(), pointsData.get(i + 2).getyData(), cricleRadius, paintR);
                i++;
            }
        }
        Log.i("nnn", "in  " + i);
        // Runs only when exactly two points remain. If one of them is on the axis, only the other
        // is circled; otherwise the two are joined by a straight line.
        if (i == pointsData.size() - 2) {
            Log.i("nnn", "in x " + i);
            if (pointsData.get(i).getxData() == aXpostion || pointsData.get(i + 1).getxData() == aXpostion) {
                if (pointsData.get(i).getxData() != aXpostion) {
                    canvas.drawCircle(pointsData.get(i).getxData(), pointsData.get(i).getyData(), cricleRadius, paintR);
                } else if (pointsData.get(i + 1).getxData() != aXpostion) {
                    canvas.drawCircle(pointsData.get(i + 1).getxData(), pointsData.get(i + 1).getyData(), cricleRadius, paintR);

                }
            } else {
                path.moveTo(pointsData.get(i).getxData(), pointsData.get(i).getyData());
                path.lineTo(pointsData.get(i + 1).getxData(), pointsData.get(i + 1).getyData());
                canvas.drawPath(path, pai);
                canvas.drawCircle(pointsData.get(i).getxData(), pointsData.get(i).getyData(), cricleRadius, paintR);
                canvas.drawCircle(pointsData.get(i + 1).getxData(), pointsData.get(i + 1).getyData(), cricleRadius, paintR);
            }
        }
    }

    private void drawTexts(Canvas canvas, int aXpostion, Paint paint) {
        int startPostion = 50;
        int lineWeith = 12;
        // These two branches cover every API level: M and newer get a larger font and a start x of
        // 80, older versions a 25-pixel font and a shorter tick.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPostion = 80;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(36.0f);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(25.0f);
            lineWeith = 10;
        }
        paint.setColor(Color.WHITE);
        int i;
        for (i = 0; i < counts; i++) {
            if (i == 0) {
                // The first label is pinned at y = 30 so it sits inside the top of the view. Each
                // later label sits at the start of its band, ralHeight / counts * i, plus 10.
                canvas.drawText(timeSet[i], startPostion, 30, paint);
            } else {
                canvas.drawText(timeSet[i], startPostion, ralHeight / counts * i + 10, paint);
            }
            // Each label covers a band of six rows. The short tick, left of the axis, marks the
            // band's lower edge, shifted down by half a row gap. Example: ralHeight 758, counts 2,
            // xYSpace 14 gives ticks at y = 386 and 765.
            canvas.drawLine(aXpostion - lineWeith, ralHeight / counts * (i + 1) + xYSpace / 2, aXpostion, ralHeight / (counts) * (i + 1) + xYSpace / 2, paint);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawHeadBG(Canvas canvas, int widthPixels, int ralHeight, int aXpostion, Paint paint) {
        int rowTop = xYSpace;
        // Each of the counts * 6 rows gets an equal share of ralHeight. Rows are laid out
        // cumulatively: row i spans from rowTop to (i + 1) * yWith.
        int yWith = ralHeight / ((counts) * 6);
        // Corner radii are used only by the rounded rectangles on Lollipop and newer.
        int cricleXRidus = 20;
        int cricleYRidus = 20;
        paint.setColor(Color.rgb(59, 72, 83));
        paint.setAntiAlias(true);
        // The width the 600-unit level scale maps onto. With the right edge at 1008 and the axis
        // at 144, this is 864 pixels.
        int widthLength = widthPixels - aXpostion;
        float xCenterPotion;
        float yCenterPostion;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < ((counts) * 6); i++) {
                Log.i("cout", ((counts) * 6) + " ");
                // The grey track spans the full row, from the axis to the right edge; the colored
                // segments are painted over it from the left.
                canvas.drawRoundRect(aXpostion, rowTop, widthPixels, (i + 1) * yWith, cricleXRidus, cricleYRidus, paint);


                SnoringAll snoringAll = snoringAlls.get(i);
                int headPostion = snoringAll.getHeadPostion();
                if (headPostion == 0) {
                    xCenterPotion = aXpostion;
                } else {
                    // Splits the row into 12 equal columns and centers the dot in column
                    // headPostion. Example: with 864 pixels of width and headPostion 3, x = 144 +
                    // 864 * 5 / 24 = 324.
                    xCenterPotion = aXpostion + (widthPixels - aXpostion) * (2 * headPostion - 1) / 24;
                }
                // The vertical midpoint between this row's top and bottom. Example: the first row
                // runs from 14 to 63, so its center is 14 + 49 / 2 = 38 in integer math.
                yCenterPostion = rowTop + ((i + 1) * yWith - rowTop) / 2;
                Log.i("vvv", xCenterPotion + " " + yCenterPostion);
                // Prevents each redraw from appending the same rows again.
                if (pointsData.size() < (counts) * 6) {
                    Log.i("count", pointsData.size() + "  po " + ((counts) * 6));
                    pointsData.add(new PostionClass(xCenterPotion, yCenterPostion));
                }

                //画绿色块
                int leve1Mines = snoringAll.getLeve1Mines();
                paint.setColor(Color.rgb(202, 234, 123));
                // Each segment ends at the running total of levels times widthLength / 600, so
                // level minutes summing to 600 fill the row exactly. Example: leve1Mines 120 on
                // 864 pixels ends at 144 + 172 = 316. The multiplication happens before the
                // division to keep integer precision.
                canvas.drawRoundRect(aXpostion, rowTop, (widthLength * leve1Mines / 600 + aXpostion), (i + 1) * yWith, cricleXRidus, cricleYRidus, paint);

                //画黄色块
                int leve2Mines = snoringAll.getLeve2Mines();
                paint.setColor(Color.rgb(251, 248, 117));
                canvas.drawRoundRect(widthLength * leve1Mines / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, cricleXRidus, cricleYRidus, paint);

                //画橙色块
                paint.setColor(Color.rgb(242, 203, 49));
                int leve3Mines = snoringAll.getLeve3Mines();
                canvas.drawRoundRect((leve1Mines + leve2Mines) * widthLength / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines + leve3Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, cricleXRidus, cricleYRidus, paint);

                //画红色块
                paint.setColor(Color.rgb(255, 120, 65));
                int leve4Mines = snoringAll.getLeve4Mines();
                canvas.drawRoundRect((leve1Mines + leve2Mines + leve3Mines) * widthLength / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines + leve3Mines + leve4Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, cricleXRidus, cricleYRidus, paint);

                //画深红色块
                paint.setColor(Color.rgb(238, 35, 18));
                int leve5Mines = snoringAll.getLeve5Mines();
                canvas.drawRoundRect((leve1Mines + leve2Mines + leve3Mines + leve4Mines) * widthLength / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines + leve3Mines + leve4Mines + leve5Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, cricleXRidus, cricleYRidus, paint);

                Log.i("nvv", snoringAlls.size() + " ");

                // The next row begins one xYSpace below this row's bottom, while its bottom is
                // still the cumulative (i + 2) * yWith. Each drawn row is therefore yWith -
                // xYSpace tall, and the gaps come out of the row share.
                rowTop = (i + 1) * yWith + xYSpace;
                // Resets to the track grey, because the next row's background reuses this paint
                // after the last segment left it dark red.
                paint.setColor(Color.rgb(59, 72, 83));
            }
        } else {
            // Same layout and point capture as above, with square-cornered rectangles, since
            // drawRoundRect with coordinate arguments needs Lollipop.
            for (int i = 0; i < ((counts) * 6); i++) {
                canvas.drawRect(aXpostion, rowTop, widthPixels, (i + 1) * yWith, paint);


                SnoringAll snoringAll = snoringAlls.get(i);
                int headPostion = snoringAll.getHeadPostion();
                if (headPostion == 0) {
                    xCenterPotion = aXpostion;
                } else {
                    xCenterPotion = aXpostion + (widthPixels - aXpostion) * (2 * headPostion - 1) / 24;
                }
                yCenterPostion = rowTop + ((i + 1) * yWith - rowTop) / 2;
                if (pointsData.size() < (counts) * 6) {
                    pointsData.add(new PostionClass(xCenterPotion, yCenterPostion));
                }

                //画绿色块
                int leve1Mines = snoringAll.getLeve1Mines();
                paint.setColor(Color.rgb(202, 234, 123));
                canvas.drawRect(aXpostion, rowTop, (widthLength * leve1Mines / 600 + aXpostion), (i + 1) * yWith, paint);

                //画黄色块
                int leve2Mines = snoringAll.getLeve2Mines();
                paint.setColor(Color.rgb(251, 248, 117));
                canvas.drawRect(widthLength * leve1Mines / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, paint);

                //画橙色块
                paint.setColor(Color.rgb(242, 203, 49));
                int leve3Mines = snoringAll.getLeve3Mines();
                canvas.drawRect((leve1Mines + leve2Mines) * widthLength / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines + leve3Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, paint);

                //画红色块
                paint.setColor(Color.rgb(255, 120, 65));
                int leve4Mines = snoringAll.getLeve4Mines();
                canvas.drawRect((leve1Mines + leve2Mines + leve3Mines) * widthLength / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines + leve3Mines + leve4Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, paint);

                //画深红色块
                paint.setColor(Color.rgb(238, 35, 18));
                int leve5Mines = snoringAll.getLeve5Mines();
                canvas.drawRect((leve1Mines + leve2Mines + leve3Mines + leve4Mines) * widthLength / 600 + aXpostion, rowTop, (leve1Mines + leve2Mines + leve3Mines + leve4Mines + leve5Mines) * widthLength / 600 + aXpostion, (i + 1) * yWith, paint);

                Log.i("nvv", snoringAlls.size() + " ");

                rowTop = (i + 1) * yWith + xYSpace;
                paint.setColor(Color.rgb(59, 72, 83));
            }
        }
    }

    /**
     * Draws the top border, the bottom border at ralHeight, and the vertical axis at 2 * aX. This
     * axis matches the aXpostion used by the other drawing steps.
     */
    private void drawTopLine(Canvas canvas, int widthPixels, int ralHeight, int aX, Paint paint) {
        canvas.drawLine(0, 0, widthPixels, 0, paint);
        canvas.drawLine(0, ralHeight, widthPixels, ralHeight, paint);
        canvas.drawLine(aX * 2, 0, aX * 2, ralHeight, paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height ignores the parent's spec and always equals ralHeight plus 10 pixels, leaving
        // room below the bottom border line and the last tick.
        setMeasuredDimension(widthMeasureSpec, ralHeight + 10);
    }

}
