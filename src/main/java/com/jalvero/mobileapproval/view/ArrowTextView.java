/*
 * Draws a speech-bubble background behind a TextView: a rounded rectangle filling the view except
 * a strip of arrowHeight at the bottom, plus a triangle in that strip pointing down from the
 * horizontal centre. Attributes read at inflation, or the setters, supply the sizes and colour,
 * and the text itself is drawn last on top.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;

/**
 * 带箭头的气泡样式tv
 */

public class ArrowTextView extends TextView {

    private float arrowWidth;//箭头
    private float arrowHeight;
    private float radius;
    private int color;

    /**
     * Both constructors that take attributes call ini; the plain-context constructor does not, so
     * its sizes start at zero and onDraw fills in defaults.
     */
    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini(context, attrs);
    }

    private void ini(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);
        radius = arr.getDimension(R.styleable.ArrowTextView_radius, 0);
        arrowWidth = arr.getDimension(R.styleable.ArrowTextView_arrowWidth, 0);
        arrowHeight = arr.getDimension(R.styleable.ArrowTextView_arrowHeight, 0);
        color = arr.getColor(R.styleable.ArrowTextView_bgColor,Color.RED);
        arr.recycle();
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ini(context, attrs);

    }

    public ArrowTextView(Context context) {
        super(context);
    }

    public void setArrowWidth(float arrowWidth) {
        this.arrowWidth = arrowWidth;
        invalidate();
    }

    public void setArrowHeight(float arrowHeight) {
        this.arrowHeight = arrowHeight;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBgColor(int color){
        this.color=color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // A colour of 0 is treated as unset and drawn red, which also covers the plain-context
        // constructor where color is never assigned.
        paint.setColor( color==0?Color.RED:color);
        paint.setAntiAlias(true);//抗锯齿
        //默认值
        if (radius == 0) {
            radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 5, getResources().getDisplayMetrics());
        }
        if (arrowWidth == 0) {
            arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20, getResources().getDisplayMetrics());
        }
        if (arrowHeight == 0) {
            arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 15, getResources().getDisplayMetrics());
        }

        int width = this.getWidth();
        float height = getHeight() - arrowHeight; //用于画圆角矩形长方体的高

        RectF rectF = new RectF(0, 0, getWidth(), height);
        canvas.drawRoundRect(rectF, radius, radius, paint);//画出矩形
        Path path = new Path();//画笔路径线
        path.setFillType(Path.FillType.EVEN_ODD);
        // width is an int, so width / 2 is integer division; for width 200 and arrowWidth 20 the
        // base runs from 90 to 110 and the tip sits at (100, bottom of view).
        float mLeft = width / 2 - arrowWidth / 2;
        float mRight = width / 2 + arrowWidth / 2;
        float mMiddle = height + arrowHeight;
        //根据箭头的宽度，长长度画三角形箭头
        path.moveTo(width / 2, mMiddle);// 此点为多边形的起点
        // The base is drawn at height - 1 so the triangle overlaps the rectangle by one pixel and
        // no seam shows between them; with a view height of 100 and arrowHeight 15 the base lies
        // at y 84.
        path.lineTo(mLeft, height - 1);
        path.lineTo(mRight, height - 1);
        path.lineTo(width / 2, mMiddle);
        path.close(); // 使这些点构成封闭的多边形

        canvas.drawPath(path, paint);//将路径小三角箭头画出
        // The parent draws the text after the bubble so the text stays on top of the background.
        super.onDraw(canvas);
    }
}
