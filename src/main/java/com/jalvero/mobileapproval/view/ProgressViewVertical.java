/*
 * Vertical bar that grows up from the bottom, with a text label above its top. It reuses the
 * parent's target clamping and frame-by-frame animation through setProgressValue, and replaces
 * only measuring and drawing, reading the inherited progress field. Its own paint and
 * progressColor fields hide the parent's, and its onDraw replaces the parent's horizontal drawing.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.UtilsDensity;

/**
 * 竖向进度柱，从底部长到目标高度（逐帧前进同ProgressView），柱顶显示标签
 */
public class ProgressViewVertical extends ProgressView {

    private Paint paint;
    private Paint textPaint;
    private String label = "";
    private int progressColor;
    private int barWidth;
    private int padding;

    public ProgressViewVertical(Context context) {
        super(context);
        init(context, null);
    }

    public ProgressViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The bar colour can come from the progressColor XML attribute and falls back to the
        // colour resource when it is absent; attrs is null for the code-only constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressViewVertical);
        progressColor = ta.getColor(R.styleable.ProgressViewVertical_progressColor,
                getResources().getColor(R.color.jalvero_official_green));
        ta.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(progressColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(UtilsDensity.dip2px(context, 10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        barWidth = UtilsDensity.dip2px(context, 12);
        padding = UtilsDensity.dip2px(context, 2);
    }

    /**
     * @param value 目标进度 0-100
     * @param step  每帧前进的进度
     * @param text  柱顶标签
     */
    public void setProgressValue(float value, int step, String text) {
        // A null label becomes an empty string so drawText always has a string to draw.
        this.label = text == null ? "" : text;
        setProgressValue(value, step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the layout gives, unlike the parent's fixed 6 dp default height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Space is reserved at the top for the label, so a full bar still leaves room for it.
        float textHeight = textPaint.getTextSize() + padding;
        float barMax = getHeight() - textHeight;
        // With height 200 and a 30 px text band, the bar area is 170, so at 50% the top is 30 + 85
        // = 115.
        float top = textHeight + barMax * (1 - progress / 100f);
        float cx = getWidth() / 2f;
        // The bar is 12 dp wide, or narrower if the view itself is narrower.
        float half = Math.min(barWidth, getWidth()) / 2f;
        canvas.drawRect(cx - half, top, cx + half, getHeight(), paint);
        canvas.drawText(label, cx, top - padding, textPaint);
    }
}
