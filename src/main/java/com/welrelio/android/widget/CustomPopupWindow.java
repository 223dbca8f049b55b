/*
 * PopupWindow that clears the selected state of the view it was given whenever it is dismissed; a
 * null view is skipped.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {
	
	private View view = null;

	public CustomPopupWindow(Context context, View view) {
		super(context);
		this.view = view;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if( view != null )
			view.setSelected(false);	
	}
	
}
