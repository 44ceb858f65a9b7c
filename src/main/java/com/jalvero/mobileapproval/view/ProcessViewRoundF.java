/*
 * Draws a ring gauge whose gray track and gradient progress arc fill a square of side mWidth,
 * inset by the stroke width, rather than following mRadius. setData stores the geometry and starts
 * a one-second ObjectAnimator that drives setProgress from 0 to the target, and setColor replaces
 * the gradient colours. onDraw draws the track, the progress arc, an optional gray centre disc
 * placed from centerX, centerY and mRadius, and an empty centre label. The disc lines up with the
 * ring only when mRadius roughly matches mWidth / 2. The helpers share one Paint, which
 * drawCircleTop leaves with a shader and stroke style; the others copy it and override what they
 * need.
 */
package com.jalvero.mobileapproval.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalvero.mobileapproval.R;

public class ProcessViewRoundF extends View {

    private Paint paint;
    private Context mContext;
    private float mWidth;

    private RectF rect;
    private float centerX;
    private float centerY;
    /**
     * Field initializers run before the constructor body, so dpToPixel reads the system display
     * metrics rather than the view's context; at density 2, 50dp is 100px.
     */
    float mRadius = dpToPixel(50);//半径50dp
    /**
     * Read as a percentage of the sweep by drawCircleTop.
     */
    float mProgress = 0;//进度
    private int startColor = Color.green(R.color.jalvero_green);//这里设置startColor,startColor为渐变的起始颜色
    private int endColor = Color.green(R.color.jalvero_official_green);//这里设置endColor为渐变的结束颜色
    private int centerColor = Color.green(R.color.jalvero_official_green);//这里设置centerColor为渐变的中心颜色
    private int backgroundColor = Color.GRAY;//这里设置backgroundColor为背景色
    private int textColor = Color.GRAY;//这里设置textColor为文本颜色
    private String tvName = "";
    private float textSize = dpToPixel(10);//字体大小10dp
    private float textSizeDown = dpToPixel(18);//字体大小18dp
    private float lineWidth = dpToPixel(9);//线宽9dp
    /**
     * Canvas degrees, clockwise from the positive x axis, used by both arcs.
     */
    private float startAngle;
    private float sweetAngle;
    private float padding = dpToPixel(10);
    /**
     * padding and padding1 are the label gaps outside mRadius; getX and getY swap them depending
     * on their second argument.
     */
    private float padding1 = dpToPixel(18);
    private boolean drawPie = false;
    /**
     * Set to the target in setData; onDraw here passes an empty label instead.
     */
    private String mProgressValue ="";

    public ProcessViewRoundF(Context context) {
        super(context);
        initProgressView(context, null);//初始化进度条
    }

    public ProcessViewRoundF(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressView(context, attrs);//初始化进度条

    }

    public ProcessViewRoundF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProgressView(context, attrs);//初始化进度条
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * The animator in setData drives this setter through the property name "progress", so renaming
     * it breaks the animation.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        invalidate();
    }

    /**
     * The argument order differs from the gradient order: color2 becomes endColor and color3
     * centerColor, while the gradient reads start, centre, end. There is no invalidate here, so
     * the new colours appear at the next redraw, such as the one setData requests.
     */
    public void setColor(int color1, int color2, int color3, int color4) {
        this.startColor = color1;
        this.endColor = color2;
        this.centerColor = color3;
        this.backgroundColor = color4;
    }


    /**
     * The animator runs progress from 0 to the target over 1000 ms, and its frames override the
     * direct assignment to mProgress below.
     */
    public void setData(String _name, float _mRadius, float _mcurrentProgress,
                        float _mStartAngle, float _mSweepAngle, float w, boolean _drawPie) {
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(this, "progress", 0f,_mcurrentProgress);
        anim.setDuration(1000);
        anim.start();

        this.tvName = _name;
        this.mRadius = _mRadius;
        this.mProgress = _mcurrentProgress;
        this.startAngle = _mStartAngle;
        this.sweetAngle = _mSweepAngle;
        // mWidth sets the arc bounds in drawRect; centerX and centerY place the disc and the text.
        this.mWidth = w;
        this.centerX = w / 2;
        this.centerY = w / 2;
        this.drawPie = _drawPie;
        this.mProgressValue = _mcurrentProgress+"";

        invalidate();
    }

    //initProgressView初始化进度条，两个参数一个是上下文，例如Activity，另外是AttributeSet，既定义一个View属性集
    private void initProgressView(Context context, AttributeSet attrs) {
        mContext = context;
        paint = new Paint();//创建Paint对象
        paint.setTextSize(textSize);
        // Centred alignment makes each drawText x coordinate the middle of the text, and every
        // Paint copied from this one inherits it.
        paint.setTextAlign(Paint.Align.CENTER);

        // The array is recycled after reading.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressViewRound);
        // Each colour takes the given default when no value is found, including when attrs is
        // null.
        startColor = ta.getColor(R.styleable.ProgressViewRound_startColor, context.getResources().getColor(R.color.jalvero_green));
        endColor = ta.getColor(R.styleable.ProgressViewRound_endColor, context.getResources().getColor(R.color.jalvero_official_green));
        backgroundColor = ta.getColor(R.styleable.ProgressViewRound_backgroundColor, Color.GRAY);
        textColor = ta.getColor(R.styleable.ProgressViewRound_textColor, Color.GRAY);
        centerColor = ta.getColor(R.styleable.ProgressViewRound_centerColor, context.getResources().getColor(R.color.jalvero_official_green));
        ta.recycle();
    }

    //这里的onAttachedToWindow是来回调view的Window是否附加到当前窗口的。属于Activity窗口的View层次结构的一部分时调用，View被依附到WindowManager后会马上被调。
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();//复写onAttachedToWindow函数，然后super父类的onAttachedToWindow().
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // rect is rebuilt on every frame from mWidth and lineWidth.
        drawRect();
        drawCircleBottom(canvas);
        drawCircleTop(canvas);
        if(drawPie) drawPie(canvas);
        // The empty label draws a single space in the shared paint's 10dp size, since no helper
        // called here sets a larger text size.
        drawTextMiddle(canvas,drawPie?Color.WHITE:Color.GRAY,"");

    }

    private void drawRect() {


        rect = new RectF();
        // Inset by a full lineWidth so the stroke, which reaches half its width to each side,
        // stays inside: mWidth 300 and lineWidth 27 give bounds 27..273.
        rect.set((lineWidth), (lineWidth), (mWidth - lineWidth), (mWidth - lineWidth));
    }

    private void drawCircleBottom(Canvas canvas) {
        // Works on a copy so the track's stroke and colour stay off the shared paint.
        Paint paintBack = new Paint(paint);


        int gray = getResources().getColor(R.color.jalvero_dashboard_gray);
        // Three equal stops make the shader a uniform gray.
        final int[] colors = new int[]{gray, gray, gray};

        Shader shader = new LinearGradient(
                lineWidth, lineWidth,
                mWidth - lineWidth, mWidth - lineWidth,
                colors, null, Shader.TileMode.CLAMP);
        /*创建线性渐变LinearGradient对象
         *参数一为渐变起初点坐标x位置，
		 *参数二为y轴位置，
		 *参数三和四分辨对应渐变终点，
		 *参数五为渐变颜色数组，
		 *参数六为排布位置，没有就null，
		 *参数七为平铺方式，
		 *这里设置为边缘拉伸
         */

        paintBack.setShader(shader);//设置画笔shader为渐变
        paintBack.setStyle(Paint.Style.STROKE);//设置画笔风格为空心
        paintBack.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔触为圆形
        paintBack.setStrokeWidth(lineWidth);//设置画笔线宽
        paintBack.setARGB(50, 243, 243, 243);
        canvas.drawArc(rect, startAngle, sweetAngle, false, paintBack);
        /*绘制圆弧
         *参数一RectF,圆弧所在椭圆对象
		 *参数二，starAngle,圆弧起始角度
		 *参数三mSweepAngle,圆弧角度
		 *参数四useCenter,是否显示半径连线，true显示，
		 *如果是画扇形则需要设置为true
		 *参数五Paint对象；
         */
    }

    private void drawCircleTop(Canvas canvas) {
        // The stops are spread along the diagonal from (lineWidth, lineWidth) to the opposite
        // corner, so the colour changes with both x and y.
        final int[] colors = new int[]{startColor, centerColor, endColor};
        //设置渐变数组，依次为起始、中间、结束颜色
        Shader shader = new LinearGradient(
                lineWidth, lineWidth,
                mWidth - lineWidth, mWidth - lineWidth,
                colors, null, Shader.TileMode.CLAMP);
        /*创建线性渐变LinearGradient对象
         *参数一为渐变起初点坐标x位置，
		 *参数二为y轴位置，
		 *参数三和四分辨对应渐变终点，
		 *参数五为渐变颜色数组，
		 *参数六为排布位置，没有就null，
		 *参数七为平铺方式，
		 *这里设置为边缘拉伸
         */
        paint.setShader(shader);//设置画笔shader为渐变
        paint.setStyle(Paint.Style.STROKE);//设置画笔风格为空心
        paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔触为圆形
        paint.setStrokeWidth(lineWidth);//设置画笔线宽

        // Sweep example: progress 25 on a 360° track draws 90°. The shared paint keeps this shader
        // and stroke style until another helper resets it.
        canvas.drawArc(rect, startAngle, mProgress / 100 * sweetAngle, false, paint);//按进度绘制渐变圆弧
    }

    private void drawTextOut(Canvas canvas) {
        Paint paintTempT = new Paint(paint);

        paintTempT.setTextSize(textSize);
        paintTempT.setShader(null);
        paintTempT.setColor(Color.BLACK);//画笔颜色
        paintTempT.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        paintTempT.setStrokeWidth(4);//设置画笔线宽
        // Six labels sit at 36° steps from 0 to 180 in the upper half, with 100 at the right and 0
        // at the left.
        for (int i = 0; i < 6; i++) {
            float x = getX(i * 36, 2);
            float y = getY(i * 36, 2);
            //前三个刻度向右偏移，其余向左偏移，以适应文字长短不一致。
            canvas.drawText((100 - i * 20) + "", i < 3 ? x + 10 : x - 10, y, paintTempT);
        }
    }
    private void drawTextOut1(Canvas canvas) {
        Paint paintTempT = new Paint(paint);

        paintTempT.setTextSize(textSize);
        paintTempT.setShader(null);
        paintTempT.setColor(Color.BLACK);//画笔颜色
        paintTempT.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        paintTempT.setStrokeWidth(4);//设置画笔线宽
        // Angles step down by 48° from 210 to -30, which getY's subtraction turns into canvas
        // angles 150 to 30. This spreads 0..100 over a 240° track starting at 150°.
        float x0 = getX(210, 1);
        float y0 = getY(210, 1);
        canvas.drawText(0+ "", x0, y0, paintTempT);
        float x1 = getX(162, 1);
        float y1 = getY(162, 1);
        canvas.drawText(20+ "", x1, y1, paintTempT);
        float x2 = getX(114, 1);
        float y2 = getY(114, 1);
        canvas.drawText(40+ "", x2, y2, paintTempT);
        float x3 = getX(66, 1);
        float y3 = getY(66, 1);
        canvas.drawText(60+ "", x3, y3, paintTempT);
        float x4 = getX(18, 1);
        float y4 = getY(18, 1);
        canvas.drawText(80+ "", x4, y4, paintTempT);
        float x5 = getX(-30, 1);
        float y5 = getY(-30, 1);
        canvas.drawText(100+ "", x5, y5, paintTempT);
    }

    private void drawTextDown(Canvas canvas){

        // Unlike the other helpers, this one changes the shared paint, leaving gray fill and 18dp
        // text for every later copy.
        paint.setShader(null);
        paint.setColor(Color.GRAY);//画笔颜色
        paint.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        paint.setTextSize(textSizeDown);//设置字体大小
        canvas.drawText(tvName, centerX, centerY + mRadius +padding, paint);//绘制名称

    }

    private void drawPie(Canvas canvas){
        Paint paintPie = new Paint(paint);
        paintPie.setShader(null);
        paintPie.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        paintPie.setStrokeWidth(4);//设置画笔线宽
        paintPie.setColor(Color.GRAY);//画笔颜色
        // Leaves a gap of 2 × padding inside mRadius: a 50dp radius gives a 30dp disc.
        canvas.drawCircle(centerX, centerY, mRadius - padding * 2, paintPie);//绘制中心圆
    }

    private void drawTextMiddle(Canvas canvas,int _color,String _textValue){
        Paint paintTempM = new Paint(paint);
        paintTempM.setShader(null);
        paintTempM.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        paintTempM.setColor(_color);
        // With the disc, the baseline drops by padding/2; without it, the text sits above the
        // centre line.
        canvas.drawText(_textValue + " ", centerX, drawPie?centerY + padding / 2:centerY, paintTempM);//绘制中间文字

    }

    /**
     * Draws at the same spot as drawTextMiddle with a caller-chosen size in pixels, set on a copy
     * so the shared paint keeps its own size.
     */
    private void drawTextTop(Canvas canvas,int _color,String _textValue,int _textSize){
        Paint paintTempM = new Paint(paint);
        paintTempM.setShader(null);
        paintTempM.setTextSize(_textSize);
        paintTempM.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        paintTempM.setColor(_color);
        canvas.drawText(_textValue + " ", centerX, drawPie?centerY + padding / 2:centerY, paintTempM);//绘制文字

    }

    /**
     * 转换dp到pixel
     */
    private float dpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Multiplies by the system density, so 9dp at density 3 becomes 27px.
        return dp * (metrics.density);
    }

    //因为绘制文本时数字是一个一个放的，所以需要求出每个文本的坐标，同时由于是圆弧的角度，我们需要将角度转换为弧度
    private float AngleToRadian(float Angle) {
        // Multiplies degrees by about π/180, so 90 becomes roughly 1.5708.
        return 0.017453292F * Angle;
    }

    private float getX(float Angle, int i) {
        float ang = AngleToRadian(Angle);
        // A second argument of 1 adds padding1 horizontally and any other value adds padding; getY
        // swaps them, so the label ring is an ellipse.
        return (float) (centerX + (mRadius + (i == 1 ? padding1 : padding)) * Math.cos(ang));
    }

    private float getY(float Angle, int i) {
        float ang = AngleToRadian(Angle);
        // Subtracted because screen y grows downward, so positive angles run counterclockwise on
        // screen.
        return (float) (centerY - (mRadius + (i == 1 ? padding : padding1)) * Math.sin(ang));
    }

    /**
     * Draws a 270° arc from 135° with sweep mProgress × 2.7, centred on mWidth / 2, plus a
     * whole-number percent label at the circle's bottom. It leaves the shared paint in white fill
     * mode.
     */
    private void drawOld(Canvas canvas) {
        rect = new RectF();

        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;//圆弧中心点为view的中心点
        final float centerX1 = mWidth / 2;
        final float centerY1 = mWidth / 2;
        final int[] colors = new int[]{startColor, centerColor, endColor};
        //设置渐变数组，依次为起始、中间、结束颜色
        Shader shader = new LinearGradient(centerX1 - mRadius, centerY1, centerX1 + mRadius, centerY1, colors, null, Shader.TileMode.CLAMP);
        /*创建线性渐变LinearGradient对象
         *参数一为渐变起初点坐标x位置，
		 *参数二为y轴位置，
		 *参数三和四分辨对应渐变终点，
		 *参数五为渐变颜色数组，
		 *参数六为排布位置，没有就null，
		 *参数七为平铺方式，
		 *这里设置为边缘拉伸
         */
        paint.setShader(shader);//设置画笔shader为渐变
        paint.setStyle(Paint.Style.STROKE);//设置画笔风格为空心
        paint.setStrokeCap(Paint.Cap.ROUND);//设置画笔笔触为圆形
        paint.setStrokeWidth(lineWidth);//设置画笔线宽

        rect.set((centerX1 - mRadius), (centerY1 - mRadius), (centerX1 + mRadius), (centerY1 + mRadius));
        canvas.drawArc(rect, 135, mProgress * 2.7f, false, paint);//按进度绘制渐变圆弧

        paint.setShader(null);
        paint.setColor(Color.WHITE);//画笔颜色
        paint.setStyle(Paint.Style.FILL);//设置画笔风格为实心
        canvas.drawText((int) mProgress + "%", centerX1, centerY1 + mRadius, paint);//绘制进度百分比
    }
    //当有进度传入时，即setProgress()被调用时，不仅要更新进度条，同时还要更新圆弧内进度值手动调用invalidate()即可。
}
