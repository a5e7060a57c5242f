// Stand-in for a wheel picker widget library (not served by any registry): a small working version.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: a column of rows with the selected item in the middle row and its
 * neighbours above and below. Tapping a row selects that item; dragging up or down moves the
 * selection one item per row height. Choices made by the user are reported to the listeners;
 * choices made from code ({@link #setSelectedItemPosition}) are not, as with the original widget.
 */
public class WheelPicker extends LinearLayout {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SCROLLING = 2;

    /** Told which item the user settled on. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /** Told how the wheel moves. */
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    /**
     * The row count is fixed at five in this stub, while the library's widget lets the number of
     * visible items be set.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final float DIMMED_ALPHA = 0.4f;

    private final List<TextView> rows = new ArrayList<>();
    private final int touchSlop;
    private List data = new ArrayList();
    private int currentPosition;
    private OnItemSelectedListener onItemSelectedListener;
    private OnWheelChangeListener onWheelChangeListener;

    private float downY;
    private int positionAtDown;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        // No picker attributes are read from attrs here, so XML settings such as visible item
        // count or text size have no effect in this stub; the library's widget reads them from its
        // own styleable attributes.
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setPadding(padding, padding, padding, padding);
            final int offsetFromMiddle = i - VISIBLE_ROWS / 2;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (offsetFromMiddle != 0) {
                        selectByUser(currentPosition + offsetFromMiddle);
                    }
                }
            });
            rows.add(row);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        render();
    }

    /** Replaces the items; the selection stays where it was, or moves to the last item. */
    public void setData(List data) {
        if (data == null) {
            throw new NullPointerException("WheelPicker's data can not be null!");
        }
        this.data = data;
        if (currentPosition > data.size() - 1) {
            currentPosition = Math.max(0, data.size() - 1);
        }
        render();
    }

    public List getData() {
        return data;
    }

    /** Selects the item at the position (held within the list) without telling the listeners. */
    public void setSelectedItemPosition(int position) {
        currentPosition = clamp(position);
        render();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    float rowHeight = Math.max(1f, (float) getHeight() / VISIBLE_ROWS);
                    int steps = (int) ((downY - ev.getY()) / rowHeight);
                    int position = clamp(positionAtDown + steps);
                    if (position != currentPosition) {
                        currentPosition = position;
                        render();
                    }
                    if (onWheelChangeListener != null) {
                        onWheelChangeListener.onWheelScrolled(Math.round(downY - ev.getY()));
                    }
                }
                return true;
            // Release leaves the selection on the row the finger reached, with no fling, unlike
            // the library's widget, which keeps scrolling after a fling before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    notifySelected();
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downY = ev.getY();
        positionAtDown = currentPosition;
        dragging = false;
    }

    private boolean checkDragStart(MotionEvent ev) {
        if (!dragging && Math.abs(ev.getY() - downY) > touchSlop && !data.isEmpty()) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (onWheelChangeListener != null) {
                onWheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
        }
        return dragging;
    }

    private void selectByUser(int position) {
        if (data.isEmpty() || position < 0 || position > data.size() - 1) {
            return;
        }
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_SCROLLING);
        }
        currentPosition = position;
        render();
        notifySelected();
    }

    private void notifySelected() {
        if (data.isEmpty()) {
            return;
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(currentPosition), currentPosition);
        }
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(currentPosition);
            onWheelChangeListener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, data.size() - 1));
    }

    /** Writes the items around the selection into the rows; the middle row is the selection. */
    private void render() {
        for (int i = 0; i < rows.size(); i++) {
            TextView row = rows.get(i);
            int position = currentPosition + i - VISIBLE_ROWS / 2;
            boolean inRange = position >= 0 && position < data.size();
            row.setText(inRange ? String.valueOf(data.get(position)) : "");
            boolean selected = i == VISIBLE_ROWS / 2;
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            row.setAlpha(selected ? 1f : DIMMED_ALPHA);
            row.setClickable(inRange && !selected);
        }
        if (!data.isEmpty()) {
            setContentDescription(String.valueOf(data.get(currentPosition)));
        }
    }
}
