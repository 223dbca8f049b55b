/*
 * Tab bar whose direct children act as tabs, each index backed by one Fragment in the hosting
 * FragmentActivity. onFinishInflate wires each child's click to setCurrentView. attachContent
 * either adds new fragments or, after recreation, finds the added ones by tag, and it has to run
 * before setCurrentView. setCurrentView shows one fragment, hides the rest and marks the matching
 * child as selected.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * description：底部标签栏，子控件依次为各标签，每个标签对应一个Fragment <br>
 */
public class TabGroup extends LinearLayout {

	/**
	 * Fragment tags are this prefix plus the index, e.g. TabGroup:2, which lets the no-argument
	 * attachContent find them again.
	 */
	private static final String TAG_PREFIX = "TabGroup:";

	/**
	 * Empty until attachContent runs; until then setCurrentView only updates the children's
	 * selected state.
	 */
	private Fragment[] fragments = new Fragment[0];

	private int currentIndex = 0;

	private OnTabSelectedListener mListener = null;

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentView(index);
				}
			});
		}
	}

	private FragmentManager getFragmentManager() {
		// The view's Context must be a FragmentActivity, or this cast throws.
		return ((FragmentActivity) getContext()).getSupportFragmentManager();
	}

	/**
	 * 页面恢复时按tag找回已添加的Fragment
	 */
	public void attachContent() {
		FragmentManager fm = getFragmentManager();
		fragments = new Fragment[getChildCount()];
		for (int i = 0; i < fragments.length; i++) {
			// Sized by the child count; an index whose fragment was never added gets null.
			fragments[i] = fm.findFragmentByTag(TAG_PREFIX + i);
		}
	}

	/**
	 * 一次添加所有Fragment，除当前项外都隐藏
	 */
	public void attachContent(int containerId, Class[] fragmentClasses) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		fragments = new Fragment[fragmentClasses.length];
		for (int i = 0; i < fragmentClasses.length; i++) {
			fragments[i] = Fragment.instantiate(getContext(), fragmentClasses[i].getName());
			ft.add(containerId, fragments[i], TAG_PREFIX + i);
			// currentIndex is 0 unless setCurrentView ran earlier, and that tab starts visible.
			if (i != currentIndex) {
				ft.hide(fragments[i]);
			}
		}
		// commitNow applies the transaction before returning, so the fragments exist when this
		// method ends.
		ft.commitNow();
	}

	public void setCurrentView(int index) {
		currentIndex = index;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		// Runs immediately and is allowed after the state was saved, but then this change may be
		// lost if the activity is restored.
		ft.commitNowAllowingStateLoss();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		if (mListener != null) {
			// Called on every selection, including a click on the tab that is already current.
			mListener.onTabSelect(index);
		}
	}

	public Fragment getFragment(int index) {
		return fragments[index];
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	public interface OnTabSelectedListener {
		public void onTabSelect(int index);
	}
}
