/*
 * Wraps a ListView and an ECAdapter into a paged list fed by a JSON POST endpoint. refresh
 * attaches the adapter on first use, cancels this view's queued requests by tag and loads page 1.
 * Scrolling to the last row loads the next page, as long as the previous page was full. Every load
 * writes page and size into the shared params object, so parameters added by callers travel with
 * each page. Responses pass through the replaceable JSONDecodeListener, and page and hasMore
 * change only in the response callback.
 */
package com.ixrivia.easycomponent.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrivia.easycomponent.R;
import com.welrelio.android.sdk.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：自带分页加载的列表：POST请求参数及page、size，返回code为9000时显示数据，
 * 滑到底部时加载下一页；行布局由属性itemLayout指定
 */
public class ECListViewLayout extends FrameLayout implements IECListView {

	/**
	 * Used both as the size sent to the server and as the hasMore threshold: a page that returns
	 * fewer than 10 items ends paging.
	 */
	private static final int PAGE_SIZE = 10;

	private final ListView listView;
	private final ECAdapter adapter;
	private final JSONObject params = new JSONObject();
	/**
	 * Identifies this instance's requests in the shared queue, so refresh can cancel them by tag.
	 */
	private final String tag = "ECListViewLayout@" + System.identityHashCode(this);
	private String url;
	/**
	 * Last page that was applied; the next scroll load asks for page + 1.
	 */
	private int page = 1;
	/**
	 * Set when a request is queued and cleared in either callback, so onScroll cannot queue a
	 * second load while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Stays false until a response with at least PAGE_SIZE items arrives, so no scroll paging
	 * happens before the first refresh.
	 */
	private boolean hasMore = false;
	private OnECItemClickListener onItemClickListener;

	/**
	 * Handles both shapes: {"data":[...]} returns the array, and {"data":{"items":[...]}} returns
	 * items. Anything else gives null, which the loader counts as zero items.
	 */
	private ECAdapter.JSONDecodeListener jsonDecodeListener = new ECAdapter.JSONDecodeListener() {
		@Override
		public JSONArray decode(JSONObject response) {
			// data为数组时直接取，否则取data.items
			Object data = response.opt("data");
			if (data instanceof JSONArray) {
				return (JSONArray) data;
			}
			return data instanceof JSONObject ? ((JSONObject) data).optJSONArray("items") : null;
		}
	};

	public ECListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ECListViewLayout);
		// The id is copied out before recycle, because the TypedArray must not be read after that.
		int itemLayout = a.getResourceId(R.styleable.ECListViewLayout_itemLayout, 0);
		a.recycle();
		adapter = new ECAdapter(context, itemLayout);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include header views, so subtracting them gives the data
				// index. For example, with one header, position 3 becomes item 2. Clicks on
				// headers or footers give an index outside 0..count-1 and are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (onItemClickListener != null && index >= 0 && index < adapter.getCount()) {
					try {
						onItemClickListener.OnItemClick(parent, view, index, adapter.getItem(index));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires once the last row is visible: with rows 5..9 visible out of 10, 5 + 5 >=
				// 10. The loading flag stops the repeated onScroll calls during a request from
				// queueing duplicates, and totalItemCount > 0 skips the empty list.
				if (!loading && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					load(page + 1);
				}
			}
		});
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 功能：增加请求参数，value为null时去掉该参数
	 */
	public void addRequestParams(String name, Object value) {
		try {
			params.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setBindCallBack(ECAdapter.ValueBindCallBack bindCallBack) {
		adapter.setBindCallBack(bindCallBack);
	}

	public void setOnItemClickListener(OnECItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setJsonDecodeListener(ECAdapter.JSONDecodeListener jsonDecodeListener) {
		this.jsonDecodeListener = jsonDecodeListener;
	}

	/**
	 * 功能：重新加载第一页
	 */
	public void refresh() {
		// 头部视图须在setAdapter之前加入（Android 4.4以下）
		if (listView.getAdapter() == null) {
			// Attached only once; later refreshes reuse the same adapter and its data list.
			listView.setAdapter(adapter);
		}
		// Drops any page request still in flight, so its late response is not delivered over the
		// new first page.
		BaseApplication.getInstance().cancelPendingRequests(tag);
		load(1);
	}

	private void load(final int requestPage) {
		loading = true;
		try {
			// These overwrite earlier values in the shared params, so page always matches
			// requestPage; other keys stay as the caller set them.
			params.put("page", requestPage);
			params.put("size", PAGE_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Cleared before the code check, so a rejected response still lets the
						// next scroll try again.
						loading = false;
						if (response.optInt("code") != 9000) {
							return;
						}
						JSONArray items = jsonDecodeListener.decode(response);
						int count = items == null ? 0 : items.length();
						// Page 1 replaces the list and later pages append to it; array entries
						// that are not objects are skipped.
						if (requestPage == 1) {
							adapter.getData().clear();
						}
						for (int i = 0; i < count; i++) {
							JSONObject item = items.optJSONObject(i);
							if (item != null) {
								adapter.getData().add(item);
							}
						}
						page = requestPage;
						// count is the raw array length, taken before non-objects are skipped. For
						// example, 10 items returned means another page may exist, and 7 means the
						// end.
						hasMore = count >= PAGE_SIZE;
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error page and hasMore stay unchanged, so scrolling again
						// asks for the same next page.
						loading = false;
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public ECAdapter getAdaper() {
		return adapter;
	}

}
