/*
 * ListView whose rows slide left to reveal a strip of menu buttons. setAdapter wraps the caller's
 * adapter in SwipeAdapter, which puts each item view inside a SwipeRow together with buttons built
 * by the SwipeMenuCreator. For each gesture, onTouchEvent decides between a vertical scroll and a
 * horizontal swipe, moves the touched row by its offset, and on lift either snaps the row open or
 * closes it. mOpenRow tracks the single open row; a touch that lands while a row is open only
 * closes that row, and the rest of the gesture is swallowed.
 */
package com.jalvero.mobileapproval.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可左滑出菜单的ListView：每行由内容和右侧菜单组成，菜单按钮由 SwipeMenuCreator 生成。
 * 一次只打开一行，点击其他地方先收起已打开的行。
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	/**
	 * Kept unwrapped so canSwipe can check it for per-row swipe rules.
	 */
	private ListAdapter mAdapter;// 调用方给的适配器
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private SwipeRow mTouchRow;// 按下时所在的行
	/**
	 * At most one row is open at a time; the field is cleared when that row closes, when a menu
	 * click closes it, or when its view is reused for another position.
	 */
	private SwipeRow mOpenRow;// 已打开菜单的行
	private boolean mSwiping = false;
	/**
	 * Set by a down that closed the open row; the list then ignores the rest of that gesture until
	 * up or cancel.
	 */
	private boolean mIgnore = false;// 本次触摸只用来收起菜单

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public interface OnMenuItemClickListener {
		/**
		 * @return false 收起菜单，true 保持打开
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// The list itself works with the wrapper, while mAdapter keeps the original.
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mSwiping = false;
				// Returning true here keeps the list from starting a press or scroll for this
				// touch.
				if (mOpenRow != null) {
					// 先收起已打开的行，这次触摸不再做别的
					mOpenRow.smoothTo(0);
					mOpenRow = null;
					mIgnore = true;
					return true;
				}
				mIgnore = false;
				mTouchRow = null;
				int position = pointToPosition((int) x, (int) y);
				// Off any row, pointToPosition gives -1, so the index is out of range, getChildAt
				// returns null, and mTouchRow stays null.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SwipeRow && canSwipe(((SwipeRow) child).position)) {
					mTouchRow = (SwipeRow) child;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIgnore) {
					return true;
				}
				float dx = x - mDownX;
				float dy = y - mDownY;
				if (!mSwiping && mTouchRow != null) {
					// Whichever axis passes the touch slop first wins: vertical movement gives up
					// the swipe for this gesture, and horizontal movement starts it.
					if (Math.abs(dy) > mTouchSlop) {
						// 竖向滚动，不再侧滑
						mTouchRow = null;
					} else if (Math.abs(dx) > mTouchSlop) {
						mSwiping = true;
						// Stops parents such as a ViewPager or scroll view from taking over the
						// horizontal drag.
						getParent().requestDisallowInterceptTouchEvent(true);
						// 取消列表自己的按下状态
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
				}
				if (mSwiping) {
					// Dragging left gives a negative dx, so its negation is the offset; setOffset
					// clamps it to 0..menuWidth, so dx -150 with a 120 px menu gives 120.
					mTouchRow.setOffset((int) -dx);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIgnore) {
					mIgnore = false;
					return true;
				}
				if (mSwiping) {
					mSwiping = false;
					// 滑过一半菜单宽度就打开
					if (mTouchRow.offset > mTouchRow.menuWidth / 2) {
						mTouchRow.smoothTo(mTouchRow.menuWidth);
						mOpenRow = mTouchRow;
					} else {
						mTouchRow.smoothTo(0);
					}
					return true;
				}
				break;
		}
		// Anything not claimed as a swipe goes to normal ListView handling, such as scrolling and
		// item clicks.
		return super.onTouchEvent(ev);
	}

	// BaseSwipListAdapter 可按行关闭侧滑，其他适配器每行都可侧滑
	private boolean canSwipe(int position) {
		return !(mAdapter instanceof BaseSwipListAdapter)
				|| ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
	}

	/**
	 * 包一层适配器，把每行放进 SwipeRow
	 */
	private class SwipeAdapter implements WrapperListAdapter {

		private ListAdapter wrapped;

		SwipeAdapter(ListAdapter adapter) {
			wrapped = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				// A reused row may be the open one, still showing an old item, so it stops
				// counting as open and is reset to closed.
				if (row == mOpenRow) {
					mOpenRow = null;
				}
				row.setOffset(0);
				// Passing the old content as convertView lets the wrapped adapter recycle it;
				// setContent swaps views only when the adapter returns a different one.
				View content = wrapped.getView(position, row.content, parent);
				row.setContent(content);
			} else {
				// Menu buttons are built once per new row; reused rows keep the buttons they were
				// made with.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), wrapped.getView(position, null, parent), menu);
			}
			// The position is refreshed on every bind, so canSwipe and menu clicks use the row's
			// current item.
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrapped;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return wrapped.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return wrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered with the wrapped adapter, so its data-change notices reach
			// the list directly.
			wrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			wrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return wrapped.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return wrapped.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return wrapped.isEmpty();
		}
	}

	/**
	 * 一行：内容铺满整行，菜单在内容右边，offset 是内容向左移出的距离
	 */
	private class SwipeRow extends ViewGroup {

		View content;
		LinearLayout menuLayout;
		/**
		 * Sum of the button widths, fixed when the row is built.
		 */
		int menuWidth = 0;
		/**
		 * Kept within 0..menuWidth by setOffset: 0 is closed and menuWidth is fully open.
		 */
		int offset = 0;
		int position;
		private ValueAnimator animator;

		SwipeRow(Context context, View content, final SwipeMenu menu) {
			super(context);
			menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView tv = new TextView(menu.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				tv.setBackground(item.getBackground());
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener set, a click always closes the menu.
						boolean keep = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keep) {
							smoothTo(0);
							// mOpenRow is cleared only when it points at this row.
							if (mOpenRow == SwipeRow.this) {
								mOpenRow = null;
							}
						}
					}
				});
				menuLayout.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			setContent(content);
			addView(menuLayout);
		}

		void setContent(View view) {
			if (view == content) {
				return;
			}
			if (content != null) {
				removeView(content);
			}
			content = view;
			// Content is inserted at index 0 so it stays before the menu in child order.
			addView(content, 0);
		}

		void setOffset(int value) {
			// A drag cancels any running snap animation so the two do not fight over offset.
			if (animator != null) {
				animator.cancel();
			}
			offset = Math.max(0, Math.min(menuWidth, value));
			layoutRow();
		}

		void smoothTo(int target) {
			if (animator != null) {
				animator.cancel();
			}
			// The animation starts from the current offset, so a snap continues from wherever the
			// drag left the row, and it lasts 200 ms whatever the distance.
			animator = ValueAnimator.ofInt(offset, target);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					offset = (Integer) animation.getAnimatedValue();
					layoutRow();
				}
			});
			animator.start();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content gets the full row width and chooses its own height; the menu is then
			// given exactly menuWidth across and that same height.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
			int height = content.getMeasuredHeight();
			menuLayout.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Layout always goes through layoutRow, so normal layout passes and animation frames
			// place the children the same way.
			layoutRow();
		}

		private void layoutRow() {
			int w = getWidth();
			int h = getHeight();
			// The content shifts left by offset and the menu follows flush on its right; with
			// width 400 and offset 120, the content spans -120..280 and the menu 280..400.
			content.layout(-offset, 0, w - offset, h);
			menuLayout.layout(w - offset, 0, w - offset + menuWidth, h);
		}
	}
}
