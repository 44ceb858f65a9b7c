/*
 * Adapter base letting subclasses disable swiping per row; the default allows every row.
 */
package com.jalvero.mobileapproval.view.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

	public boolean getSwipEnableByPosition(int position) {
		return true;
	}

}
