/*
 * Holds the buttons for one row's swipe menu, in the order they were added, along with the context
 * used to build the button views.
 */
package com.jalvero.mobileapproval.view.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由 SwipeMenuCreator 填入按钮
 */
public class SwipeMenu {

	private Context mContext;
	/**
	 * The list is returned directly by getMenuItems, not as a copy.
	 */
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
