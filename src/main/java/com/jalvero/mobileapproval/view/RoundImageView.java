/*
 * ImageView that clips its drawing to a rounded rectangle once a corner radius has been set with
 * setRectAdius; with radius 0 it draws like a plain ImageView.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvero.mobileapproval.utils.UtilsDensity;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {

    private float radius = 0;// 圆角半径 px
    private Path path = new Path();
    private RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置圆角，单位dp
     */
    public void setRectAdius(int dp) {
        // dp are converted to pixels here, so radius always holds px.
        radius = UtilsDensity.dip2px(getContext(), dp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // 按圆角矩形裁剪后再画图片
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip must be set before super.onDraw so the image is drawn inside it.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
