package com.welrelio.android.widget;

/**
 * Views that validate their own state.
 */
public interface Checkable {

	/**
	 * check the status of view,return true if ok
	 */
	public boolean check();
}
