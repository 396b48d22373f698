/*
 * Draws a vertical wheel of adapter items, optionally cyclic, and turns drags and flings into a
 * fractional scroll position measured in items. A GestureDetector feeds drags straight into
 * scrollByPixels and starts Scroller flings, whose frames flingStep replays through
 * postOnAnimation. When a touch ends without a fling, or a fling runs out, settle rounds the
 * position to a whole index, wraps or clamps it, and tells the listener only if the index changed.
 * onDraw renders the rows around the position, the centre label and two divider lines, all from
 * this same state.
 */
package com.draratra.xfqc.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.draratra.xfqc.wheelview.adapter.WheelAdapter;
import com.draratra.xfqc.wheelview.listener.OnWheelSelectListener;

/**
 * A vertical wheel of adapter items. It is dragged or flung, then settles on the item nearest the
 * centre line and reports that index to its listener when it changed.
 */
public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP
    }

    /**
     * Rows shown around the centre. onMeasure also asks for itemHeight() times this as the view's
     * height.
     */
    private static final int VISIBLE_ITEMS = 7;//可见条目数

    /**
     * Shared by all drawing and kept centre-aligned between draws; onDraw switches it to LEFT only
     * while drawing the centre label.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private WheelAdapter<?> adapter;
    private OnWheelSelectListener listener;
    /**
     * In pixels, converted from sp by setTextSize. Multiplied by lineSpacingMultiplier it gives
     * the row height.
     */
    private float textSize;
    private int textColorOut = 0xffa8a8a8;//外围文字颜色
    private int textColorCenter = 0xff2a2a2a;//居中文字颜色
    private int dividerColor = 0xffd5d5d5;//分割线颜色
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;//条目高度与字号之比
    private boolean cyclic = true;
    private boolean isOptions;
    private boolean centerLabel = true;
    private String label;
    private int textXOffset;
    /**
     * Last index settled on or set. settle compares against it, so the listener hears only about
     * changes.
     */
    private int currentItem;
    /**
     * At 0, item 0 sits on the centre line; at 2.5 the wheel is halfway between items 2 and 3. A
     * cyclic wheel may run past either end here, and only settle and onDraw wrap it.
     */
    private float position;//滚动位置，以条目为单位
    /**
     * Scroller Y already applied. flingStep scrolls by the difference to the next Y, so each fling
     * resets this to 0.
     */
    private int lastScrollY;
    /**
     * Set while a fling animates, so the ACTION_UP that started the fling does not settle the
     * wheel at once.
     */
    private boolean flinging;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch catches a running fling and leaves the wheel where it stopped.
                stopFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up. That raises position and brings
                // later items to the centre.
                scrollByPixels(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                flinging = true;
                // Flings from 0 with the velocity inverted, so a downward fling returns to earlier
                // items. The ±100000 pixel bounds leave room for long flings; scrollByPixels still
                // stops a non-cyclic wheel at its ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -100000, 100000);
                postOnAnimation(flingStep);
                return true;
            }
        });
    }

    private float itemHeight() {
        // With 18 sp at density 2 (36 px) and 1.6, a row is 57.6 px tall.
        return textSize * lineSpacingMultiplier;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void scrollByPixels(float dy) {
        // Example: a 28.8 px drag with 57.6 px rows moves the wheel by half an item.
        position += dy / itemHeight();
        if (!cyclic) {
            // A non-cyclic wheel stops at its first and last item. With no items, min gives -1 and
            // max lifts it back to 0.
            position = Math.max(0, Math.min(position, itemCount() - 1));
        }
        invalidate();
    }

    /**
     * 停在离中线最近的条目上
     */
    private void settle() {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        // Example, cyclic with 5 items: 8.6 rounds to 9 and wraps to (9 % 5 + 5) % 5 = 4. -1.4
        // rounds to -1 and wraps to 4, because the added count makes Java's negative remainder
        // positive.
        int index = Math.round(position);
        index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        // Snapping to the wrapped index also brings a cyclic wheel's drift back into 0..count-1.
        position = index;
        invalidate();
        if (index != currentItem) {
            currentItem = index;
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so an ACTION_UP that ends in a fling has already set flinging
        // before the check below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            settle();
        }
        return true;
    }

    /**
     * 惯性滚动的一帧，滚完后停到最近的条目上
     */
    private Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset moves the scroller to the current time. It returns false once
            // the fling has ended or been forced to finish.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                scrollByPixels(y - lastScrollY);
                lastScrollY = y;
                // Reposts itself for the next frame until the scroller stops.
                postOnAnimation(this);
            } else {
                flinging = false;
                settle();
            }
        }
    };

    private void stopFling() {
        scroller.forceFinished(true);
        // Drops a frame already posted, which would otherwise keep scrolling after the new touch.
        removeCallbacks(flingStep);
        flinging = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent or the minimum width. For height it wants seven rows;
        // resolveSize caps that under an AT_MOST spec and replaces it under an EXACTLY spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    /**
     * With isOptions and centerLabel the label is drawn once beside the centre item; otherwise it
     * follows every item.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f + textXOffset;
        // ascent is negative, so this offset puts the middle of the glyphs, rather than their
        // baseline, on the row's centre line.
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        boolean labelAtCenter = isOptions && centerLabel;
        float maxWidth = 0;
        // Example: position 2.3 gives first = 2 - 3 - 1 = -2, and the loop draws i = -2..7. That
        // is one extra row beyond each edge, so rows scrolled partly into view still get drawn.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            // A cyclic wheel maps any row number onto an item. Otherwise rows outside 0..count-1
            // are skipped below; with no items every row is skipped, so the adapter is never read.
            int index = cyclic && count > 0 ? (i % count + count) % count : i;
            if (index < 0 || index >= count) {
                continue;
            }
            Object item = adapter.getItem(index);
            String text = item == null ? "" : item.toString();
            if (label != null && !labelAtCenter) {
                text += label;
            }
            // Only the row within half an item of the centre gets the centre colour; at position
            // 2.5 neither neighbour does.
            paint.setColor(Math.abs(i - position) < 0.5f ? textColorCenter : textColorOut);
            canvas.drawText(text, centerX, centerY + (i - position) * itemHeight + baseline, paint);
            // Widest drawn text, including the label when it is appended. It places the centre
            // label and sizes WRAP dividers.
            maxWidth = Math.max(maxWidth, paint.measureText(text));
        }
        if (label != null && labelAtCenter) {
            paint.setColor(textColorCenter);
            paint.setTextAlign(Paint.Align.LEFT);
            // Left-aligned, a quarter of the text size to the right of the widest visible text.
            canvas.drawText(label, centerX + maxWidth / 2 + textSize / 4, centerY + baseline, paint);
            // Restores the alignment every other drawText here relies on.
            paint.setTextAlign(Paint.Align.CENTER);
        }
        // 中间选中区的上下分割线
        float left = dividerType == DividerType.WRAP ? centerX - maxWidth / 2 - textSize / 2 : 0;
        // WRAP spans the widest text plus half the text size on each side; FILL spans the whole
        // width.
        float right = dividerType == DividerType.WRAP ? centerX + maxWidth / 2 + textSize / 2 : getWidth();
        paint.setColor(dividerColor);
        // The two lines bound the centre row, half a row above and half a row below centreY.
        canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, paint);
        canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, paint);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    /**
     * Not clamped: a position past the end shows blank until the wheel is moved.
     */
    public void setCurrentItem(int currentItem) {
        // Does not call the listener; settle later compares against this value.
        this.currentItem = currentItem;
        position = currentItem;
        // Stops a running fling, whose remaining frames would otherwise move the wheel away from
        // the new item.
        stopFling();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setIsOptions(boolean options) {
        isOptions = options;
        invalidate();
    }

    public void setOnItemSelectedListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置文字大小，单位 sp
     */
    public void setTextSize(float size) {
        // Converts sp to pixels with the display metrics. requestLayout is needed because the row
        // height, and with it the wanted view height, follows from this size.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        // Changes the row height and therefore the measured height.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
        invalidate();
    }

    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setTypeface(Typeface font) {
        paint.setTypeface(font);
        invalidate();
    }
}
