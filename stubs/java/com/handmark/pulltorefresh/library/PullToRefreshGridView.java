// Stand-in for the Android-PullToRefresh library: pull-to-refresh around a GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		// Builds the grid without the XML attributes, whereas the library's grid receives them
		// (numColumns and the like).
		return new GridView(context);
	}
}
