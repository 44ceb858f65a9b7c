/*
 * Draws a tilted text watermark by stamping the same string many times across the view.
 * setLeanValue stores the text and angle and invalidates the view. onDraw then rotates the canvas
 * about (Utils.deviceWidth, Utils.deviceHeight), and drawText places each copy at fixed fractions
 * of those dimensions. Each position is shifted by getPX/getPY, which estimate half the text's
 * rotated horizontal and vertical extent from the angle and character count. The angle can also
 * come from the degree XML attribute, and every copy is painted with a fresh Paint from initPaint.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.utils.GTConstants;
import com.jalvero.mobileapproval.utils.Utils;
import com.jalvero.mobileapproval.utils.UtilsLog;

public class WaterMarkView extends View implements GTConstants {
    private String mText;
    private Context mContext;
    private int mDegrees;
    private Paint mPaint;
    private int startColor = Color.green(R.color.jalvero_green);
    private int endColor = Color.green(R.color.jalvero_official_green);
    private int centerColor = R.color.jalvero_official_green;
    /**
     * Estimated pixel width per character used by getPX/getPY; it matches the text size 70 that
     * initPaint sets.
     */
    private float txtSize = 70f;

    public int getmDegrees() {
        return mDegrees;
    }

    public WaterMarkView(Context context) {
        this(context, null);
        mContext = context;
        initLeanView(context, null, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initLeanView(context, attrs, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initLeanView(context, attrs, defStyle);
        mPaint = new Paint();
    }

    private void initLeanView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeanTextView);
        // degree is read as a pixel dimension into mDegrees; 0 when the attribute is absent.
        mDegrees = typedArray.getDimensionPixelSize(R.styleable.LeanTextView_degree, 0);
        typedArray.recycle();
    }

    /**
     * Text must be non-null before the first draw, because getPX and getPY call mText.length();
     * invalidate schedules onDraw with the new angle and text.
     */
    public void setLeanValue(int degree, String text) {
        this.mText = text;
        this.mDegrees = degree;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore keeps the rotation confined to this draw pass, so later drawing on the
        // canvas is not tilted.
        canvas.save();
        canvas.rotate(mDegrees, Utils.deviceWidth, Utils.deviceHeight);
        super.onDraw(canvas);
        drawText(canvas);
        canvas.restore();
    }

    private void drawText(Canvas canvas) {
        int mWidth = Utils.deviceWidth;
        int mHeight = Utils.deviceHeight;

        UtilsLog.d("DDD====","getPX()"+  getPX());
        UtilsLog.d("DDD====","DDD===="+"getPY()"+  getPY());
        UtilsLog.d("DDD====","DDD===="+"mWidth()"+  mWidth);
        UtilsLog.d("DDD====","DDD===="+"mHeight()"+  mHeight);

        // d4x and d4y are only logged; integer division runs before the multiply, so with mHeight
        // 1920, mHeight/5*3 is 384*3 = 1152.
        float d4x = mWidth/2;
        float d4y = mHeight/5*3 + getPY()*2;

        UtilsLog.d("DDD====","DDD===="+"mWidth()"+  d4x);
        UtilsLog.d("DDD====","DDD===="+"mHeight()"+  d4y);

        // Eleven copies go into columns at x = w/2, w/2 + 2·PX, w/4 + PX and w + 2·PX, and rows at
        // quarter fractions of h, each shifted down by 2·PY. Example: w 1080, h 1920, 0 degrees
        // and 4 characters give PX 140 and PY 0, so this copy lands at (540, 960) and the next at
        // (820, 960).
        canvas.drawText(""+mText, mWidth / 2, mHeight / 2+ getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth / 2+ getPX()*2, mHeight / 2+ getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth / 2 + getPX()*2, mHeight/4*3+ getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth / 2 + getPX()*2, mHeight/4*1+ getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth / 2 + getPX()*2, mHeight + getPY()*2, initPaint());

        canvas.drawText(""+mText, mWidth / 4  + getPX(), mHeight / 4 * 3 + getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth / 4  + getPX(), mHeight + getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth + getPX()*2, mHeight / 2 + getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth + getPX()*2, mHeight / 4 * 3 + getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth + getPX()*2, mHeight + getPY()*2, initPaint());
        canvas.drawText(""+mText, mWidth + getPX()*2, mHeight / 4 * 1 + getPY()*2, initPaint());

    }

    private Paint initPaint() {
        // Copies mPaint so per-call settings never alter the shared field; setAlpha after setColor
        // replaces the colour's alpha with 180 of 255.
        Paint tmpPaint = new Paint(mPaint);
        tmpPaint.setTextSize(70);
        tmpPaint.setStyle(Paint.Style.FILL);
        tmpPaint.setColor(ContextCompat.getColor(mContext,R.color.watermark_color));
        tmpPaint.setAlpha(180);
        return tmpPaint;
    }

    private float AngleToRadian(float angle) {
        // 0.017453292 is pi/180, the degree-to-radian factor.
        return 0.017453292F * angle;
    }

    private float getPX() {
        float mAngle = AngleToRadian(mDegrees);

        // cos(angle) × 70 px per character × half the length; for 60 degrees and 4 characters this
        // gives 0.5 × 70 × 2 = 70.
        return (float) Math.cos(mAngle) * txtSize * mText.length() / 2;
    }

    private float getPY() {
        float mAngle = AngleToRadian(mDegrees);

        return (float) Math.sin(mAngle) * txtSize * mText.length() / 2;
    }


}
