// Stand-in for the Android-PullToRefresh library: the refresh label of a pull-to-refresh view.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
