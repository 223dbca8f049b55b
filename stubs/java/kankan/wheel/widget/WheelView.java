// Stand-in for the kankan Android Wheel library: a vertical LinearLayout showing visibleItems item views
// centred on the current item (the others dimmed; blank rows past either end). A vertical drag moves
// the current item one row per item height, a fling a few more; every change of the current item
// (kept within [0, count-1]) reaches the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;
	private VelocityTracker velocityTracker;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		fill();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		fill();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves at once; there is no animation. */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		fill();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void fill() {
		removeAllViews();
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			boolean inRange = i >= 0 && i < adapter.getItemsCount();
			View item = adapter.getItem(inRange ? i : 0, null, this);
			item.setVisibility(inRange ? VISIBLE : INVISIBLE);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item);
		}
	}

	private int itemHeight() {
		int h = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		return h > 0 ? h : 1 + getHeight() / Math.max(1, visibleItems);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int h = itemHeight();
			int steps = (int) ((ev.getY() - lastY) / h);
			if (steps != 0) {
				lastY += steps * h;
				setCurrentItem(currentItem - steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			// a fling goes on for about a fifth of a second at the release speed
			setCurrentItem(currentItem - Math.round(velocityTracker.getYVelocity() * 0.2f / itemHeight()));
			// fall through
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
