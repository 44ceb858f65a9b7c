/*
 * Lays out a menu button in the bottom-right corner and fans the other children out on a quarter
 * circle up and to the left of it. onFinishInflate wires clicks once the XML children exist: the
 * button toggles all items between shown and hidden, and an item click also toggles and reports
 * the item's 0-based index. onLayout places the button first, then puts each item's centre on an
 * arc around the button's centre. The open flag is the only state, and every button or item click
 * flips it.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卫星菜单：第一个子View是菜单按钮，放在右下角；其余子View是菜单项，
 * 点按钮后沿左上方的四分之一圆弧展开或收起
 */
public class SateliteMenu extends ViewGroup {

    private boolean open = false;
    private onMenuButtonClickListener onMenuButtonClick;
    private onMenuItemClickListener onMenuItemClickListener;

    public SateliteMenu(Context context) {
        super(context);
    }

    public SateliteMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SateliteMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface onMenuButtonClickListener {
        void onButtonClick();
    }

    public interface onMenuItemClickListener {
        /**
         * @param pos 菜单项序号，从0开始
         */
        void onItemClick(View v, int pos);
    }

    public void setOnMenuButtonClick(onMenuButtonClickListener listener) {
        this.onMenuButtonClick = listener;
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Click handlers are attached only here, so children added in code after inflation get
        // none.
        if (getChildCount() == 0) {
            return;
        }
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onMenuButtonClick != null) {
                    onMenuButtonClick.onButtonClick();
                }
            }
        });
        for (int i = 1; i < getChildCount(); i++) {
            final int pos = i - 1;
            View item = getChildAt(i);
            // Items start hidden, matching open = false.
            item.setVisibility(GONE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items are visible only while open is true, so clicking one closes the menu.
                    toggle();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }
    }

    // 展开或收起菜单项
    private void toggle() {
        open = !open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The group takes the full size offered by the parent, whatever its children measure.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int w = r - l;
        int h = b - t;
        View button = getChildAt(0);
        int bw = button.getMeasuredWidth();
        int bh = button.getMeasuredHeight();
        // The button is pinned flush to the bottom-right corner.
        button.layout(w - bw, h - bh, w, h);

        int count = getChildCount() - 1;
        if (count == 0) {
            return;
        }
        // 圆心在按钮中心，菜单项中心落在圆弧上
        float cx = w - bw / 2f;
        float cy = h - bh / 2f;
        int itemSize = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            itemSize = Math.max(itemSize, Math.max(item.getMeasuredWidth(), item.getMeasuredHeight()));
        }
        // The radius keeps the largest item inside the view: it is the smaller distance from the
        // button centre to the left or top edge, minus half the item size.
        float radius = Math.min(cx, cy) - itemSize / 2f;
        for (int i = 1; i < getChildCount(); i++) {
            View item = getChildAt(i);
            // Angles run evenly from 0 (straight left) to pi/2 (straight up); three items sit at
            // 0, 45 and 90 degrees, and a single item sits at 45.
            double angle = count == 1 ? Math.PI / 4 : Math.PI / 2 * (i - 1) / (count - 1);
            // Subtracting the cosine and sine moves left and up from the button centre.
            int x = (int) (cx - radius * Math.cos(angle));
            int y = (int) (cy - radius * Math.sin(angle));
            int iw = item.getMeasuredWidth();
            int ih = item.getMeasuredHeight();
            item.layout(x - iw / 2, y - ih / 2, x - iw / 2 + iw, y - ih / 2 + ih);
        }
    }
}
