// Stand-in for the Android-PullToRefresh library: a vertical LinearLayout holding a label and a list
// (or grid). A vertical drag that starts with the list at its top (down) or at its end (up) is taken
// over; on release it starts a refresh, as the mode allows: the label shows and the listener is told,
// until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2 {
		void onPullDownToRefresh(PullToRefreshBase<?> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<?> refreshView);
	}

	private final T refreshableView;
	private final TextView label;
	private CharSequence lastUpdatedLabel;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2 onRefreshListener;
	private boolean refreshing;
	private float downY;
	/** +1 pulling down at the top, -1 pulling up at the end, 0 not pulling. */
	private int pull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 16, 0, 16);
		label.setVisibility(GONE);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		onRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence text) {
				lastUpdatedLabel = text;
				showLabel();
			}
		};
	}

	public void onRefreshComplete() {
		refreshing = false;
		label.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pull = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				if (dy > 0 && (mode == Mode.BOTH || mode == Mode.PULL_FROM_START) && isAtTop()) {
					pull = 1;
				} else if (dy < 0 && (mode == Mode.BOTH || mode == Mode.PULL_FROM_END) && isAtEnd()) {
					pull = -1;
				}
			}
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP && pull != 0) {
			refreshing = true;
			showLabel();
			// The label appears only after the finger lifts, whereas the library pulls a header
			// out with the finger, showing pull and release hints before the refresh starts.
			label.setVisibility(VISIBLE);
			if (onRefreshListener != null) {
				if (pull > 0) {
					onRefreshListener.onPullDownToRefresh(this);
				} else {
					onRefreshListener.onPullUpToRefresh(this);
				}
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pull = 0;
		}
		return true;
	}

	private void showLabel() {
		label.setText(lastUpdatedLabel == null ? "正在刷新..." : "正在刷新...\n最后更新：" + lastUpdatedLabel);
	}

	private boolean isAtTop() {
		return refreshableView.getChildCount() == 0 || (refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop());
	}

	private boolean isAtEnd() {
		int count = refreshableView.getChildCount();
		if (count == 0) {
			return true;
		}
		View last = refreshableView.getChildAt(count - 1);
		return refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
