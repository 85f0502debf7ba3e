/*
 * Draws a 10 by 4 grid numbered 1 to 40 and marks the current day with a filled circle, green when
 * that day is complete and red otherwise. onSizeChanged splits the padded area into equal cells;
 * onDraw walks the cells row by row. For each day it picks a text paint by comparing the day with
 * the current day: black for earlier days, bold white over the circle for the current day, and
 * grey for later ones. Both setters store their value and call invalidate, so the grid redraws.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A circle progress grid to show the completion status of a Stronghold Buster
 */
public class ProgressView extends View {

    /**
     * Together with NUMBER_OF_ROWS this fixes the grid at 40 cells, so days past 40 never get a
     * cell.
     */
    private static final int CELLS_PER_ROW = 10;
    private static final int NUMBER_OF_ROWS = 4;

    /**
     * 14 dp converted to pixels with the display density, for example 28 px at density 2.0.
     */
    private float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
    private int mCellHeight;
    private int mCellWidth;
    private int mPaddingLeft;
    private int mPaddingTop;
    /**
     * Starts at day 1. A value of 0 draws no circle and all numbers grey; a value above 40 draws
     * no circle and all numbers black.
     */
    private int mCurrentDay = 1;
    private boolean mCurrentDayComplete = false;

    private Paint mCompleteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mIncompleteCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPastDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCurrentDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFutureDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        mPastDayTextPaint.setTypeface(Typeface.DEFAULT);
        mPastDayTextPaint.setTextSize(mTextSize);
        mPastDayTextPaint.setColor(Color.BLACK);

        mCurrentDayTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mCurrentDayTextPaint.setTextSize(mTextSize);
        mCurrentDayTextPaint.setColor(Color.WHITE);

        mFutureDayTextPaint.setTypeface(Typeface.DEFAULT);
        mFutureDayTextPaint.setTextSize(mTextSize);
        mFutureDayTextPaint.setColor(Color.rgb(0xaa, 0xaa, 0xaa));

        mCompleteCirclePaint.setStyle(Paint.Style.FILL);
        mCompleteCirclePaint.setColor(Color.rgb(40, 202, 117));

        mIncompleteCirclePaint.setStyle(Paint.Style.FILL);
        mIncompleteCirclePaint.setColor(Color.RED);
    }

    public void setCurrentDay(int currentDay) {
        mCurrentDay = currentDay;
        invalidate();
    }

    public void setCurrentDayComplete(boolean currentDayComplete) {
        mCurrentDayComplete = currentDayComplete;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division drops the remainder: a 305 px wide view with no padding gets 30 px
        // cells and leaves 5 px unused on the right.
        mCellWidth = (w - getPaddingLeft() - getPaddingRight()) / CELLS_PER_ROW;
        mCellHeight = (h - getPaddingTop() - getPaddingBottom()) / NUMBER_OF_ROWS;

        // Cached alongside the cell size, so onDraw offsets cells by the same padding they were
        // sized from.
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Days advance left to right, then top to bottom, so row r, column c shows r*10+c+1; row
        // 2, column 3 is day 24.
        int dayNumber = 1;
        for (int row = 0; row < NUMBER_OF_ROWS; row++) {
            for (int column = 0; column < CELLS_PER_ROW; column++) {

                int cellLeft = mPaddingLeft + (column * mCellWidth);
                int cellTop = mPaddingTop + (row * mCellHeight);

                if (dayNumber == mCurrentDay) {
                    // The circle fits the smaller cell side: a 30 by 50 cell gets radius 15,
                    // centred 15 px right and 25 px down from the cell corner.
                    int diameter = Math.min(mCellWidth, mCellHeight);
                    // The circle is drawn before the number, so the current day's white text sits
                    // on top of it.
                    Paint circlePaint = mCurrentDayComplete ? mCompleteCirclePaint : mIncompleteCirclePaint;
                    canvas.drawCircle(cellLeft + (mCellWidth / 2), cellTop + (mCellHeight / 2),
                            diameter / 2, circlePaint);
                }

                String dayNumberText = Integer.toString(dayNumber);
                Paint dayTextPaint;
                if (dayNumber < mCurrentDay) {
                    dayTextPaint = mPastDayTextPaint;
                } else if (dayNumber == mCurrentDay) {
                    dayTextPaint = mCurrentDayTextPaint;
                } else {
                    dayTextPaint = mFutureDayTextPaint;
                }
                // Bounds are measured per cell because digit count and typeface change the text
                // size, for example bold for the current day.
                Rect bounds = new Rect();
                dayTextPaint.getTextBounds(dayNumberText, 0, dayNumberText.length(), bounds);
                // drawText takes a baseline y, and dividing the spare height by 1.2 rather than 2
                // places it lower in the cell. A 50 px cell with 10 px tall text gets a baseline
                // 33 px down (40 / 1.2 = 33.3, rounded).
                int textTop = cellTop + Math.round(((mCellHeight - bounds.height()) / 1.2f));
                // Horizontal centring: in a 30 px cell, text 8 px wide starts 11 px in.
                int textLeft = cellLeft + Math.round(((mCellWidth - bounds.width()) / 2f));
                canvas.drawText(dayNumberText, textLeft, textTop, dayTextPaint);

                dayNumber++;
            }
        }

    }

}
