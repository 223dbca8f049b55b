/*
 * Adapts a list of JSONObject rows to a ListView. Each row is inflated once from a layout resource
 * and given an ECViewHolder as its tag, then filled by a caller-supplied ValueBindCallBack. The
 * backing list is handed out by getData, so callers change it directly and must call
 * notifyDataSetChanged afterwards.
 */
package com.ixrivia.easycomponent.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：以JSONObject为数据的列表适配器，行内容由ValueBindCallBack绑定
 */
public class ECAdapter extends BaseAdapter {

	/**
	 * 功能：把一条json绑定到一行
	 */
	public interface ValueBindCallBack {
		/**
		 * A JSONException thrown here is caught and printed by getView, and the row is still
		 * returned as far as it was bound.
		 */
		public void bind(ECViewHolder holder, JSONObject json) throws JSONException;
	}

	/**
	 * 功能：从服务器返回的json中取出列表数据
	 */
	public interface JSONDecodeListener {
		/**
		 * Returning null is allowed; ECListViewLayout treats it as a page with zero items.
		 */
		public JSONArray decode(JSONObject response);
	}

	private final Context context;
	private final int itemLayout;
	/**
	 * Owned by the adapter but exposed through getData; ECListViewLayout clears and appends to it
	 * before notifying.
	 */
	private final List<JSONObject> data = new ArrayList<JSONObject>();
	private ValueBindCallBack bindCallBack;

	public ECAdapter(Context context, int itemLayout) {
		this.context = context;
		this.itemLayout = itemLayout;
	}

	public void setBindCallBack(ValueBindCallBack bindCallBack) {
		this.bindCallBack = bindCallBack;
	}

	public List<JSONObject> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the holder set here, so the cast below relies on every row of this
		// adapter having been created by this branch.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
			convertView.setTag(new ECViewHolder(convertView));
		}
		// Without a bind callback the row is returned as inflated, or as it was last bound.
		if (bindCallBack != null) {
			try {
				bindCallBack.bind((ECViewHolder) convertView.getTag(), data.get(position));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

}
