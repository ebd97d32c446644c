/*
 * Stand-in for the outside ProgressWheel library, which no package registry serves with these
 * members: a small working view written for this project, not the library's code. It draws a rim,
 * a bar of the given degrees from the top, clockwise, a text in the middle and a footer below it.
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private String mText = "";
    private String mFooterText = "";
    private int mFooterTextSize = 20;
    private int mProgress = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setColor(Color.rgb(0xd6, 0x1e, 0x1e));
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setRimWidth(4);
        setBarWidth(4);
    }

    public void setRimWidth(int width) {
        mRimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBarWidth(int width) {
        mBarPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setText(String text) {
        // A null text becomes empty here, whereas the ProgressWheel library's setText splits the
        // text at line breaks and so throws on null.
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public void setFooterText(String text, int textSize) {
        mFooterText = text == null ? "" : text;
        mFooterTextSize = textSize;
        invalidate();
    }

    /**
     * @param degrees the bar's length, 0 to 360
     */
    public void setProgress(int degrees) {
        mProgress = degrees;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(mRimPaint.getStrokeWidth(), mBarPaint.getStrokeWidth());
        float diameter = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        mBounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mTextPaint.setTextSize(fit(mText, diameter / 4, diameter * 0.7f));
        // The text is drawn as a single line, shrunk to fit the wheel, whereas the library draws
        // each line of its split text at its set text size.
        canvas.drawText(mText, cx, cy, mTextPaint);
        mTextPaint.setTextSize(fit(mFooterText, mFooterTextSize, diameter * 0.8f));
        canvas.drawText(mFooterText, cx, cy + mTextPaint.getTextSize() * 1.5f, mTextPaint);
    }

    /** The text size, made smaller where the text would not fit the width. */
    private float fit(String text, float size, float width) {
        mTextPaint.setTextSize(size);
        float measured = mTextPaint.measureText(text);
        return measured > width ? size * width / measured : size;
    }
}
