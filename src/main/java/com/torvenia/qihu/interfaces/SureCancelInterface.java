/*
 * Callback pair for a confirm/cancel choice: sure carries a string, cancel carries nothing.
 */
package com.torvenia.qihu.interfaces;

public interface SureCancelInterface {
	public void sure(String str);
    public void cancel();
}
