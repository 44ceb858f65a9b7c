/*
 * Keeps one floating overlay window that holds a SateliteMenu and can be dragged. getInstance
 * creates the single manager with the first context it is given. showFloatBall then inflates the
 * layout, wires the menu listeners, adds the view with right-bottom layout params and installs a
 * drag handler that writes into those same params. The touch handler, the Handler and
 * getScreenWidth all share floatBall, floatBallParams and windowManager, so showFloatBall must run
 * first.
 */
package com.jalvero.mobileapproval.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.view.SateliteMenu;
import com.jalvero.mobileapproval.view.ToastCustom;

public class FloatBallManager {
    public static FloatBallManager manager;
    /**
     * The first caller's context is kept for the manager's lifetime, and contexts passed later are
     * ignored.
     */
    public static FloatBallManager getInstance(Context context) {
        if (manager==null){
            manager = new FloatBallManager(context);
        }
        return manager;
    }
    Context context;
    private FloatBallManager(Context context){
        this.context = context;
    }
    private SateliteMenu sm_menu;
    WindowManager windowManager;
    View floatBall;
    private int width = 660;
    private WindowManager.LayoutParams floatBallParams;

    public void showFloatBall(){
        // A second call while the ball exists does nothing, so the view is not added twice.
        if (floatBall!=null) return;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        floatBall = View.inflate(context,R.layout.include_float_ball,null);
        sm_menu = (SateliteMenu) floatBall.findViewById(R.id.sm_menu);
        // 监听子菜单按钮点击
        sm_menu.setOnMenuButtonClick(new SateliteMenu.onMenuButtonClickListener() {
            @Override
            public void onButtonClick() {
            }
        });

        // 监听子菜单的选项的点击
        sm_menu.setOnMenuItemClickListener(new SateliteMenu.onMenuItemClickListener() {

            @Override
            public void onItemClick(View v, int pos) {
                // Each menu item view needs a tag, because its text is what the toast shows.
                ToastCustom.toastShow(context, v.getTag().toString(), Toast.LENGTH_SHORT);
            }
        });

        if (floatBallParams ==null) {
            initFloatBallParams();
        }


        windowManager.addView(floatBall, floatBallParams);

        floatBall.setOnTouchListener(new View.OnTouchListener() {
            // startX/startY track the last finger position for step-by-step moves, while
            // tempX/tempY hold the press position for the tap test on release.
            float startX, startY;
            float tempX,tempY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getRawX();
                        startY = event.getRawY();

                        tempX = event.getRawX();
                        tempY = event.getRawY();
                        UtilsLog.d("====", "==ACTION_UP==" + startX + "===" + startY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: the finger moves 20 px right, so moveX is 20 and x drops by 20,
                        // which brings the ball 20 px nearer the right edge.
                        float moveX = event.getRawX() - startX;
                        float moveY = event.getRawY() - startY;
                        // Deltas are taken from x/y, which count from the RIGHT|BOTTOM gravity
                        // corner set in initFloatBallParams.
                        floatBallParams.x -= moveX;
                        floatBallParams.y -= moveY;
                        windowManager.updateViewLayout(floatBall, floatBallParams);
                        // Resetting the start point makes each move event apply only the distance
                        // since the previous event.
                        startX = event.getRawX();
                        startY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getRawX();
                        float endY = event.getRawY();
                        UtilsLog.d("====","==ACTION_UP=="+endX+"==="+endY);
                        // Setting x back to 0 snaps the ball to the right edge on release, and its
                        // height stays as dragged.
                        floatBallParams.x = 0;
                        windowManager.updateViewLayout(floatBall, floatBallParams);
                        // A move of more than 6 px on either axis consumes the event; otherwise
                        // false is returned and it is handled as a tap.
                        if (Math.abs(endX - tempX) > 6 || Math.abs(endY - tempY) > 6) {//判断是点击还是滑动,小于某个值属于点击
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    public int getScreenWidth() {
        // Needs showFloatBall to have run, because windowManager is set only there.
        return windowManager.getDefaultDisplay().getWidth();
    }

    /**
     * Built without a Looper argument, so its messages run on the thread that created the manager.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 puts the ball back in the default corner by rebuilding the params and
            // re-adding the view, so the ball must already be shown.
            if (msg.what==100){
                initFloatBallParams();
                windowManager.removeView(floatBall);
                windowManager.addView(floatBall, floatBallParams);
            }
        }
    };

    private void initFloatBallParams() {
        floatBallParams = new WindowManager.LayoutParams();
        floatBallParams.height = floatBallParams.width = width;  //设置高和宽
        // x and y therefore count inward from the right and bottom edges.
        floatBallParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;//让悬浮窗位于右下角
        floatBallParams.type = WindowManager.LayoutParams.TYPE_TOAST;//设置悬浮窗的类型
        floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE//悬浮窗不能获取到焦点和不会获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatBallParams.format = PixelFormat.RGBA_8888;
    }

}
