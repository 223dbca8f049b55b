// Stand-in for the SwipeMenuListView library: a ListView whose rows show a menu when swiped left.
// Each adapter row is wrapped in a horizontal LinearLayout holding the row (child 0) and its menu
// (child 1, hidden until the row is swiped left; a rightward swipe or a touch on another row hides it).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private float downX;
	private float downY;
	private boolean swiping;
	private View touchRow;
	private View openRow;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			touchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			if (openRow != null && openRow != touchRow) {
				closeMenu();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && touchRow != null && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (dx < 0) {
					// The menu just turns visible here, whereas in the library the row follows the
					// finger and the menu slides into view.
					openMenu(touchRow);
				} else {
					closeMenu();
				}
				// the list must not take this gesture as a tap or a scroll
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		return swiping || super.onTouchEvent(ev);
	}

	private void openMenu(View row) {
		closeMenu();
		((ViewGroup) row).getChildAt(1).setVisibility(VISIBLE);
		openRow = row;
	}

	private void closeMenu() {
		if (openRow != null) {
			((ViewGroup) openRow).getChildAt(1).setVisibility(GONE);
			openRow = null;
		}
	}

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private class MenuAdapter extends BaseAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0,
					lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height, 1);
			if (row == null) {
				row = new LinearLayout(getContext());
				row.addView(content, contentParams);
				row.addView(createMenuView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				if (row == openRow) {
					closeMenu();
				}
				if (row.getChildAt(0) != content) {
					row.removeViewAt(0);
					row.addView(content, 0, contentParams);
				}
			}
			return row;
		}

		private View createMenuView() {
			final SwipeMenu menu = new SwipeMenu();
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			LinearLayout menuView = new LinearLayout(getContext());
			menuView.setVisibility(GONE);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setBackground(item.background);
				if (item.icon != 0) {
					itemView.setImageResource(item.icon);
				}
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getPositionForView(v);
						closeMenu();
						if (onMenuItemClickListener != null && position != INVALID_POSITION) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			return menuView;
		}
	}
}
