/*
 * A list view whose rows come from the string-array resource named by the itemValues attribute,
 * each drawn with the listview_item_indicator layout. It measures itself tall enough for every
 * row, and setItem replaces the text of one row in place.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrelio.android.sdk.R;

/**
 * description：索引列表 <br>
 * 示例：&lt;com.welrelio.android.widget.IndicatorListView
 *         app:itemValues="@array/array343" <br>
 * 对应文件：listview_item_indicator.xml<br/>
 * 
 */
public class IndicatorListView extends ListView {

	private String[] srcData = null;
	private Adapter adapter = null;

	public IndicatorListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获取属性
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorListView);
		int valueArrayResId = ta.getResourceId(R.styleable.IndicatorListView_itemValues, 0);
		ta.recycle();

		// 实例源数据
		srcData = getResources().getStringArray(valueArrayResId);

		// 设置adapter
		adapter = new Adapter(context, R.layout.listview_item_indicator, android.R.id.text1, srcData);

		// 设置数据
		setAdapter(adapter);
	}

	public void setItem(int index, String value) {

		// An index outside 0 to length - 1 is silently ignored.
		if (index < srcData.length && index >= 0) {
			// srcData is the same array handed to the adapter, so writing into it and notifying
			// refreshes that row.
			srcData[index] = value;

			// 更新数据
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * description：列表使用的字符串adapter <br>
	 * 
	 */
	private class Adapter extends ArrayAdapter<String> {

		public Adapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
	}

	/**
	 * 重写onMeasure方法，使listview全部显示
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the list measure every row. The shift by 2 keeps the
		// size clear of the two top bits that MeasureSpec uses for the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
