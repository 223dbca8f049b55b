/*
 * Shows the user's collected products in a two-column pull-to-refresh grid and loads them page by
 * page from a store API. A pull down resets to page one and a pull up asks for the next page. A
 * page-one reply replaces the list and later pages are appended; the adapter shares that list, so
 * notifying it redraws the grid. The header's left icon opens the personal center and the right
 * one opens a share dialog for the user's shop link. Handler message 200 also reloads from page
 * one.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.qihu.R;
import com.torvenia.qihu.adapter.StoreAdapter;
import com.torvenia.qihu.base.BaseFragment;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.util.ShareUtil;
import com.torvenia.qihu.widget.ShareDialog;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.sdk.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	private StoreAdapter adapter;
	private PullToRefreshGridView pullToRefreshGridView;
	private List<Product> list = new ArrayList<Product>();
	/**
	 * Page to request next, starting at 1; listJson reads it when a request is built, and the
	 * callbacks read it again to choose between clearing and appending.
	 */
	private int mPage = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_store, container, false);
		initView();
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        setHeaderFields(0, R.string.tab_title_store, 0, R.drawable.ic_user_white_avatar, 0, R.drawable.ic_share);
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	private void initView(){
		view.findViewById(R.id.iv_left).setOnClickListener(this);
		view.findViewById(R.id.iv_right).setOnClickListener(this);
		pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.gridView);
		GridView gridView = pullToRefreshGridView.getRefreshableView();
		// The adapter holds this same list instance, so later clears and adds to list are what the
		// grid shows.
		adapter = new StoreAdapter(getActivity(), list);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		gridView.setAdapter(adapter);
		// BOTH enables pull down and pull up, which are routed to the two callbacks below.
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				mPage = 1;
				getCollectProductList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				mPage++;
				getCollectProductList();
			}
		});
		// Initial load, run while the view is being created.
		getCollectProductList();
	}
	
	private void initData(){
		
	}
	
	private void getCollectProductList(){
		// The body is built now with the current mPage, while the callbacks read mPage again when
		// the reply arrives.
		request("http://www.store-app.example/api/store/get_collect_product_list", listJson(), Request.Method.POST, new IRequestCallBack() {

			@Override
			public void onErrorResponse(String error) {
				// the page that failed is asked again by the next pull up
				if(mPage > 1)
					mPage--;
				stopRefresh();
			}

			@Override
			public void onResponse(JSONObject response) {
				// For example, page 1 then page 2 with a size of 10 shows up to 20 products.
				if(mPage == 1)
					list.clear();

				try {
					JSONArray jsonData = response.getJSONArray("data");
					for (int i = 0; i < jsonData.length(); i++) {
						// Each array element is mapped to a Product by JsonUtil. A missing data
						// array throws JSONException and leaves the list unchanged, apart from the
						// clear already done for page one.
						Product product = (Product) JsonUtil.jsonToEntity(jsonData.getJSONObject(i), Product.class);
 							list.add(product);
					}
					adapter.notifyDataSetChanged();
					stopRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
					stopRefresh();
				}
			}

		});
	}

	private void stopRefresh() {
		// Stamps the loading header with the abbreviated current date and time, then ends the
		// refresh animation; each response path calls this so the indicator stops.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		pullToRefreshGridView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
		pullToRefreshGridView.onRefreshComplete();
	}
	
	private JSONObject listJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", getStringLocalData("token"));
			json.put("userId", getStringLocalData("userId"));
			json.put("page", mPage);
			json.put("size", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_left:
			Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_right:
            ShareUtil.addCustomPlatforms(getActivity(), "http://www.store-app.example/user/myshop/index?userid="+getStringLocalData("userId"));
            ShareDialog dialog = new ShareDialog(getActivity(), new ShareDialog.PositionInterface() {
                @Override
                public void positionClick(int position) {
                    // The title is the nickname followed by 的店铺, so a nickname X gives X的店铺.
                    String title = getStringLocalData("nickName") + "的店铺";
                    String signature = getStringLocalData("signature");
                    // Dialog positions 1 to 6 map to ShareUtil choices 0 to 5; any other position
                    // does nothing.
                    switch (position) {
                        case 1:
                            ShareUtil.choiceThirdParty(getActivity(), position -1, title, signature);
                            break;
                        case 2:
                            ShareUtil.choiceThirdParty(getActivity(), position -1, title, signature);
                            break;
                        case 3:
                            ShareUtil.choiceThirdParty(getActivity(), position -1, title, signature);
                            break;
                        case 4:
                            ShareUtil.choiceThirdParty(getActivity(), position -1, title, signature);
                            break;
                        case 5:
                            ShareUtil.choiceThirdParty(getActivity(), position -1, title, signature);
                            break;
                        case 6:
                            ShareUtil.choiceThirdParty(getActivity(), position -1, title, signature);
                            break;
                    }
                }
            });
            dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			// Restarts paging, so the next reply replaces the list instead of appending to it.
			mPage = 1;
			getCollectProductList();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
}
