/*
 * Callback that fills a SwipeMenu with its items when the menu is built.
 */
package com.jalvero.mobileapproval.view.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
