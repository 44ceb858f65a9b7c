/*
 * Declares an abstract callback whose onscroll receives an integer index.
 */
package com.jalvero.mobileapproval.view;

public abstract class MyOnScrollListener {
	public abstract void onscroll(int index);
}
