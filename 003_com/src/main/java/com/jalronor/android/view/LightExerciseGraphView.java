/*
 * Draws a chart of one value per day. The data map is keyed by timestamps that fall exactly on day
 * boundaries from startTime, and the chart is centred on a selected day with visibleDays on each
 * side. setData finds the first day, counts days through today's local midnight and selects the
 * last day. updateLabels then rebuilds the date labels for the window and moves an external time
 * label above the selected point. onDraw maps each window slot to x in equal gaps and each value
 * to y scaled against maxValue. D-pad left and right slide the view by one gap and then move the
 * selection.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class LightExerciseGraphView extends RelativeLayout
{
    private Path linePath, fillPath;
    private Paint linePaint, fillPaint, dotPaint, focusPaint, labelPaint, selectedLabelPaint;
    /**
     * Value that reaches the top of the plot area; larger values are clamped to the top.
     */
    private int maxValue = 900;
    /**
     * Days shown on each side of the selection. The window has 2 * visibleDays + 1 slots, but the
     * width is split into only 2 * visibleDays gaps.
     */
    private int visibleDays = 5;
    /**
     * Day offset from startTime of the selected day; -1 when setData received null.
     */
    private int currentIndex = 0;
    private boolean animating = false;
    /**
     * Values are found by exact match of startTime plus whole days, so keys must sit on those day
     * boundaries.
     */
    private HashMap<Long, Integer> dataMap = null;
    private long startTime = 0;
    private long endTime = 0;
    private int dayCount = 0;
    /**
     * Screen points of the plotted days, rebuilt on every draw and used to place the dots.
     */
    private ArrayList<Integer> xPositions = new ArrayList<Integer>();
    private ArrayList<Integer> yPositions = new ArrayList<Integer>();
    /**
     * One label per window slot, indexed by slot position (i - start).
     */
    private ArrayList<String> dayLabels = new ArrayList<String>();
    private int bottomMargin = 0, labelBaseline = 0;
    private float focusRadius = 0, selectedDotRadius = 0, dotRadius = 0;
    private TextView timeLabel = null;
    
    public LightExerciseGraphView(Context context)
    {
        this(context, null);
    }
    
    public LightExerciseGraphView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public LightExerciseGraphView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // A layout draws itself only when told to, and onDraw paints the graph.
        setWillNotDraw(false);
        // Focus, and with it the D-pad sliding, is enabled only on TV.
        if (Utility.isTV())
            setFocusable(true);
        linePath = new Path();
        fillPath = new Path();
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(78, 181, 180));
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        
        fillPaint = new Paint();
        fillPaint.setColor(Color.argb(25, 78, 181, 180));
        fillPaint.setStrokeWidth(4);
        fillPaint.setAntiAlias(true);
        
        dotPaint = new Paint();
        dotPaint.setColor(Color.WHITE);
        dotPaint.setAntiAlias(true);
        
        focusPaint = new Paint();
        focusPaint.setColor(Color.WHITE);
        focusPaint.setAlpha(50);
        focusPaint.setAntiAlias(true);
        
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(0);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAlpha(76);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
        // The baseline offset is taken from the default text size, before the label size below is
        // applied.
        labelBaseline = (-fm.bottom-fm.top) / 2;
        labelPaint.setTextSize(context.getResources().getDimension(R.dimen.dp_20));
        
        selectedLabelPaint = new Paint();
        selectedLabelPaint.setAntiAlias(true);
        selectedLabelPaint.setStrokeWidth(0);
        selectedLabelPaint.setColor(Color.WHITE);
        selectedLabelPaint.setTextAlign(Paint.Align.CENTER);
        selectedLabelPaint.setTextSize(context.getResources().getDimension(R.dimen.dp_20));
        
        bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_60);
        focusRadius = context.getResources().getDimension(R.dimen.dp_15);
        selectedDotRadius = context.getResources().getDimension(R.dimen.dp_8);
        dotRadius = context.getResources().getDimension(R.dimen.dp_3);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        timeLabel = null;
        super.onDetachedFromWindow();
    }
    
    public final void setTimeLabel(TextView label)
    {
        timeLabel = label;
    }
    
    /**
     * startTime becomes the smallest key. The count runs through today's local midnight, e.g. a
     * first day three days before today gives (3 * 86400000) / 86400000 + 1 = 4 days and selects
     * index 3. With a null or empty map startTime stays 0, and onDraw then draws nothing.
     */
    public final void setData(HashMap<Long, Integer> dataMap)
    {
        this.dataMap = dataMap;
        startTime = 0;
        if (this.dataMap != null)
        {
            Iterator<Long> iterator = this.dataMap.keySet().iterator();
            while (iterator.hasNext())
            {
                long time = iterator.next();
                if (startTime <= 0)
                    startTime = time;
                else
                    startTime = Math.min(startTime, time);
            }
            Date now = new Date();
            Date nowEnd = new Date(now.getYear(), now.getMonth(), now.getDate());
            dayCount = (int)((nowEnd.getTime() - startTime) / (24 * 60 * 60 * 1000) + 1);
            
            currentIndex = dayCount - 1;
        }
        else
        {
            currentIndex = -1;
        }
        updateLabels();
        if (timeLabel != null)
            timeLabel.setVisibility(isFocused() ? VISIBLE : INVISIBLE);
    }
    
    private int getValueAt(int index)
    {
        // Days with no entry count as 0.
        long time = startTime + index * 24 * 60 * 60 * 1000L;
        return (dataMap != null && dataMap.containsKey(time)) ? dataMap.get(time) : 0;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        height -= bottomMargin;
        if (width > 0 && height > 0 && startTime > 0)
        {
            // Example: width 1000 and visibleDays 5 give dayGap 100; with currentIndex 7 the
            // window is days 2 to 12 and the selected day sits at x 500, the centre.
            int start = currentIndex - visibleDays;
            int end = currentIndex + visibleDays;
            int drawSize = visibleDays * 2;
            int dayGap = width / drawSize;
            if (end >= start)
            {
                linePath.reset();
                fillPath.reset();
                xPositions.clear();
                yPositions.clear();
                boolean first = true;
                int prevX = 0;
                int curX = 0;
                int curY = 0;
                for (int i = start; i <= end; i++)
                {
                    int x = (i - start) * dayGap;
                    
                    // Labels are drawn only from start+2 to end-2, so the two outer slots on each
                    // side stay unlabelled; each label is centred on its x, halfway into the
                    // bottom margin.
                    if (i > start + 1 && i < end - 1)
                    {
                        canvas.drawText(dayLabels.get(i - start), (float)x, (float)(bottomMargin / 2 + height), i == currentIndex ? selectedLabelPaint : labelPaint);
                    }
                    // Only slots inside the data range are plotted; slots before the first day or
                    // after today are skipped.
                    if (i >= 0 && i < dayCount)
                    {
                        
                        // The fill outline starts on the baseline under the first plotted point,
                        // follows the points, and closes back down under the last one (prevX).
                        if (first)
                            fillPath.moveTo((float)((i - start) * dayGap), (float)height);
                        // Example: height 300 and value 450 give y = 300 - 450 * 300 / 900 = 150;
                        // any value above maxValue gives a negative y, which is clamped to 0.
                        int y = height - getValueAt(i) * height / maxValue;
                        if (y < 0)
                            y = 0;
                        fillPath.lineTo((float)x, (float)y);
                        if (first)
                            linePath.moveTo((float)x, (float)y);
                        else
                            linePath.lineTo((float)x, (float)y);
                        xPositions.add(x);
                        yPositions.add(y);
                        if (i == currentIndex)
                        {
                            curX = x;
                            curY = y;
                        }
                        prevX = (i - start) * dayGap;
                        first = false;
                    }
                }
                fillPath.lineTo((float)prevX, (float)height);
                fillPath.close();
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(linePath, linePaint);
                //focus
                if (isFocused())
                {
                    canvas.drawCircle((float)curX, (float)curY, (float)focusRadius, focusPaint);
                }
                // The selected dot is the one whose x equals the selected day's x; all others use
                // the small radius.
                for (int i = 0; i < xPositions.size(); i++)
                {
                    if (xPositions.get(i) == curX)
                    {
                        canvas.drawCircle((float)xPositions.get(i), (float)yPositions.get(i), (float)selectedDotRadius, dotPaint);
                    }
                    else
                    {
                        canvas.drawCircle((float)xPositions.get(i), (float)yPositions.get(i), (float)dotRadius, dotPaint);
                    }
                }
            }
        }
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Left and right are always consumed, even when slideTo refuses to move.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            slideTo(true);
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            slideTo(false);
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The time label follows focus only once data has been set.
        if (timeLabel != null && startTime != 0)
            timeLabel.setVisibility(gainFocus ? VISIBLE : INVISIBLE);
    }
    
    /**
     * Builds labels for every window slot, including slots outside the data range, using the
     * "M/dd" pattern in the default locale and time zone. It then sets the time label's text from
     * the selected day's value and places the label above that point. Example: dayGap 100, dayX
     * 500 and label width 80 give leftMargin 500 - 40 - 100 = 360. The width and height used are
     * the current ones, so before layout they are 0.
     */
    private void updateLabels()
    {
        dayLabels.clear();
        int start = currentIndex - visibleDays;
        int end = currentIndex + visibleDays;
        for (int i = start; i <= end; i++)
        {
            long time = startTime + i * 24 * 60 * 60 * 1000L;
            SimpleDateFormat sdFmt = new SimpleDateFormat("M/dd");
            String label = sdFmt.format(new Date(time));
            dayLabels.add(label);
        }
        if (timeLabel != null)
        {
            int seconds = getValueAt(currentIndex);
            timeLabel.setText(Utility.getTimeString(seconds));
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)timeLabel.getLayoutParams();
            if (rlp != null)
            {
                int width = getWidth();
                int height = getHeight() - bottomMargin;
                int drawSize = visibleDays * 2;
                int dayGap = width / drawSize;
                
                int dayX = (currentIndex - start) * dayGap;
                
                int value = seconds;
                int y = height - height * value / maxValue;
                if (y < 0)
                    y = 0;
                rlp.leftMargin = dayX - timeLabel.getWidth() / 2 - dayGap;
                rlp.topMargin = (int)(y - timeLabel.getHeight() - focusRadius - getContext().getResources().getDimension(R.dimen.dp_8));
            }
        }
        invalidate();
    }
    
    /**
     * Refused while a slide is running, at either end of the data, or before the view has a width.
     * The whole view is animated one dayGap for 100 ms, moving right for the left key; fillAfter
     * holds it in place until the end callback clears the animation, commits the new index,
     * rebuilds the labels and releases the flag.
     */
    private void slideTo(boolean left)
    {
        if (animating)
            return;
        final int target = currentIndex + (left ? -1 : 1);
        if (target < 0 || target >= dayCount)
            return;
        int width = getWidth();
        if (width <= 0)
            return;
        animating = true;
        clearAnimation();
        int drawSize = visibleDays * 2;
        int dayGap = width / drawSize;
        TranslateAnimation anim = new TranslateAnimation(0, left ? (float)dayGap : (float)-dayGap, 0, 0);
        anim.setDuration(100);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }
            
            public void onAnimationRepeat(Animation animation)
            {
            }
            
            public void onAnimationEnd(Animation arg0)
            {
                LightExerciseGraphView.this.clearAnimation();
                LightExerciseGraphView.this.currentIndex = target;
                updateLabels();
                animating = false;
            }
        });
        LightExerciseGraphView.this.startAnimation(anim);
    }
}
