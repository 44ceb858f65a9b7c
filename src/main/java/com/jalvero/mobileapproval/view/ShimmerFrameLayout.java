/*
 * Makes its content pulse by animating the layout's own alpha between 1 and 0.3 without end,
 * reversing direction each time. startShimmerAnimation builds and starts the animator, and
 * detaching from the window cancels it and restores full opacity.
 */
package com.jalvero.mobileapproval.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 内容明暗闪动的FrameLayout
 */
public class ShimmerFrameLayout extends FrameLayout {

    private int duration = 1000;// 一次闪动的时长 ms
    private ObjectAnimator animator;

    public ShimmerFrameLayout(Context context) {
        super(context);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDuration(int duration) {
        // Takes effect at the next start; a running animation keeps its old timing.
        this.duration = duration;
    }

    /**
     * 开始闪动，已在闪动时不重复开始
     */
    public void startShimmerAnimation() {
        if (animator != null && animator.isStarted()) {
            return;
        }
        animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
        // One full pulse is a fade out plus a fade back in, so each half gets half the duration.
        animator.setDuration(duration / 2);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停止，下次显示再开始
        if (animator != null) {
            animator.cancel();
            // Cancelling leaves alpha mid-fade, so it is reset to fully opaque.
            setAlpha(1f);
        }
        super.onDetachedFromWindow();
    }
}
