/*
 * Horizontal bar that animates toward a target from 0 to 100. setProgressValue clamps the target
 * and posts runnable, which advances progress by step roughly every 16 ms until it reaches the
 * target, redrawing each time. onDraw paints a rounded track, then a rounded fill whose width is
 * the progress share of the view width.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.UtilsDensity;

/**
 * 横向进度条，进度0-100，逐帧走到目标值
 */
public class ProgressView extends View {

    private Paint paint;
    private RectF rect = new RectF();
    private int progressWidth = 0;// 进度条宽度 px，0时用布局给的宽度
    /**
     * Protected so that the vertical subclass can draw from it.
     */
    protected float progress = 0;// 当前显示的进度
    private float target = 0;// 目标进度
    private int step = 1;// 每帧前进的进度
    private int trackColor;
    private int progressColor;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackColor = getResources().getColor(R.color.jalvero_progress_track);
        progressColor = getResources().getColor(R.color.jalvero_official_green);
    }

    /**
     * 设置进度条宽度 px
     */
    public void setProgressWidth(int width) {
        this.progressWidth = width;
        requestLayout();
    }

    /**
     * @param value 目标进度 0-100
     * @param step  每帧前进的进度
     */
    public void setProgressValue(float value, int step) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0; a step below 1
        // becomes 1 so the animation always advances.
        target = Math.max(0, Math.min(100, value));
        this.step = Math.max(1, step);
        // Lower targets jump straight down; only rises are animated.
        if (target < progress) {
            progress = target;
        }
        // Dropping any pending frame first keeps a single animation loop running.
        removeCallbacks(runnable);
        post(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The min keeps the last frame from overshooting: with progress 95, step 10 and target
            // 100, it ends at 100 and the loop stops.
            progress = Math.min(progress + step, target);
            invalidate();
            if (progress < target) {
                postDelayed(this, 16);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = progressWidth > 0 ? progressWidth : MeasureSpec.getSize(widthMeasureSpec);
        // The default height is 6 dp unless the layout fixes or limits it.
        int height = resolveSize(UtilsDensity.dip2px(getContext(), 6), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        paint.setColor(trackColor);
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, paint);
        if (progress > 0) {
            paint.setColor(progressColor);
            // With a width of 200 and progress 40, the fill is 80 px wide.
            rect.set(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
