/*
 * Turns a finger drag across a 3x3 grid of dots into a gesture code and draws the trail.
 * onSizeChanged places the nine dot centres and sets the radius. onTouchEvent records each dot the
 * finger reaches into selected through checkPoint, and on lift builds the code and reports it to
 * the listener. onDraw reads the same shared state (selected, drawing, right and the finger
 * position) to paint the lines and dots. After a finish, clearRunnable wipes the trail after
 * CLEAR_DELAY unless a new touch cancels it first.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvero.mobileapproval.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码：按顺序连接的点组成手势码，例如 "1235789"（点编号1-9，从左上起按行编号）
 */
public class GestureLockView extends View {

    /**
     * A gesture with fewer selected dots than this is still reported, but with success false.
     */
    private static final int MIN_POINTS = 4;// 至少连接的点数
    private static final int CLEAR_DELAY = 800;// 结束后保留轨迹的时长 ms

    private Paint paint;
    /**
     * Dot centres are indexed 0-8 row by row and are filled in onSizeChanged, so they are all zero
     * until the view has a size.
     */
    private float[] pointX = new float[9];
    private float[] pointY = new float[9];
    private float radius;// 点的半径
    /**
     * Holds dot indexes in the order they were hit; each dot appears at most once, because
     * checkPoint skips dots already in the list.
     */
    private List<Integer> selected = new ArrayList<Integer>();
    private float moveX, moveY;// 手指当前位置
    private boolean drawing = false;// 手指在屏幕上
    /**
     * Reset to true on every new touch and when the trail is cleared, so a colour set by
     * setUpDiyColor lasts only for the current trail.
     */
    private boolean right = true;// 结果颜色：true正常，false错误
    private int normalColor, selectColor, errorColor;
    private OnGestureFinishListener onGestureFinishListener;

    public GestureLockView(Context context) {
        super(context);
        init();
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalColor = getResources().getColor(R.color.gesture_normal);
        selectColor = getResources().getColor(R.color.jalvero_official_green);
        errorColor = getResources().getColor(R.color.gesture_error);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.onGestureFinishListener = listener;
    }

    /**
     * 设置本次手势的显示颜色：true 正常色，false 错误色
     */
    public void setUpDiyColor(boolean right) {
        this.right = right;
        invalidate();
    }

    public interface OnGestureFinishListener {
        /**
         * @param success     连接的点数是否足够
         * @param gestureCode 手势码
         */
        void OnGestureFinish(boolean success, String gestureCode);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 正方形
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit (for example inside a scroll view) the width alone sets the side;
        // otherwise the smaller side wins, so 600x400 gives 400x400.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square is split into 3x3 cells; with a 300 px side each cell is 100, the radius is
        // 20, and dot 4 (i=4) sits at (150, 150).
        float cell = Math.min(w, h) / 3f;
        radius = cell / 5f;
        for (int i = 0; i < 9; i++) {
            pointX[i] = cell * (i % 3) + cell / 2;
            pointY[i] = cell * (i / 3) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels the pending clear from the last gesture so it cannot wipe
                // the new trail.
                removeCallbacks(clearRunnable);
                selected.clear();
                right = true;
                drawing = true;
                checkPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                checkPoint();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A touch that never reached a dot reports nothing and schedules no clear.
                if (!selected.isEmpty()) {
                    StringBuilder code = new StringBuilder();
                    for (int i : selected) {
                        // Indexes are stored 0-based but the code is 1-based, so selected
                        // [0,1,2,5] gives "1236".
                        code.append(i + 1);
                    }
                    if (onGestureFinishListener != null) {
                        // The listener runs before the delayed clear, so it can call setUpDiyColor
                        // and the colour shows while the trail stays on screen.
                        onGestureFinishListener.OnGestureFinish(selected.size() >= MIN_POINTS, code.toString());
                    }
                    postDelayed(clearRunnable, CLEAR_DELAY);
                }
                break;
        }
        // Redrawing on every event lets the loose end of the line follow the finger.
        invalidate();
        return true;
    }

    // 手指落在未选中的点上则选中
    private void checkPoint() {
        for (int i = 0; i < 9; i++) {
            // The hit zone is 1.5 times the dot radius, and the break adds at most one dot per
            // event. Only the current finger position is tested, so a dot passed over entirely
            // between two events is not added.
            if (!selected.contains(i)
                    && Math.hypot(moveX - pointX[i], moveY - pointY[i]) <= radius * 1.5f) {
                selected.add(i);
                break;
            }
        }
    }

    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            right = true;
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // One colour covers both the lines and the selected dots.
        int lineColor = right ? selectColor : errorColor;
        // 连线
        if (!selected.isEmpty()) {
            Path path = new Path();
            path.moveTo(pointX[selected.get(0)], pointY[selected.get(0)]);
            for (int i = 1; i < selected.size(); i++) {
                path.lineTo(pointX[selected.get(i)], pointY[selected.get(i)]);
            }
            // While the finger is down, the path ends at the finger rather than at the last dot.
            if (drawing) {
                path.lineTo(moveX, moveY);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4);
            paint.setColor(lineColor);
            canvas.drawPath(path, paint);
        }
        // 九个点
        paint.setStrokeWidth(radius / 8);
        for (int i = 0; i < 9; i++) {
            boolean isSelected = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(isSelected ? lineColor : normalColor);
            canvas.drawCircle(pointX[i], pointY[i], radius, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pointX[i], pointY[i], isSelected ? radius / 3 : radius / 6, paint);
        }
    }
}
