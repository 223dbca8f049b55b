/*
 * Searches products by name. The list layout loads the search endpoint at start and reloads on
 * every text change, with the current text as the productName parameter. Each row is bound from
 * its JSON through Product and shows up to two tags, the yield, the period, the direction, a
 * rebate ratio gated on a locally stored flag, and an animated progress bar. Tapping a row opens
 * that product's detail screen and closes the search.
 */
package com.torvenia.qihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.widget.ProgressBarAnimation;
import com.ixrivia.easycomponent.listview.ECAdapter;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.ixrivia.easycomponent.listview.ECViewHolder;
import com.ixrivia.easycomponent.listview.IECListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSearchActivity extends BaseActivity {
	
	/**
	 * Assigned in onPostCreate before the text watcher is attached, so requestSearchResult finds
	 * it set.
	 */
	private ECListViewLayout ecListViewLayout=null;

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every change, deletions included, so clearing the field reloads the list
			// with an empty productName.
			requestSearchResult(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ecListViewLayout = (ECListViewLayout) findViewById(R.id.eclayout);
		ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {

			@Override
			public void bind(ECViewHolder holder, JSONObject json)
					throws JSONException {
				TextView productTitleView = (TextView) holder
						.getView(R.id.tv_product_name);
				TextView expectYieldView = (TextView) holder
						.getView(R.id.tv_expect_yield);
				TextView investPeriodView = (TextView) holder
						.getView(R.id.tv_invest_period);
				TextView investAspectView = (TextView) holder
						.getView(R.id.tv_invest_aspect);
				TextView rebateRatioView = (TextView) holder
						.getView(R.id.tv_rebate_ratio);
				TextView markView1 = (TextView) holder
						.getView(R.id.tv_product_mark1);
				TextView markView2 = (TextView) holder
						.getView(R.id.tv_product_mark2);

				Product product = Product.from(json);
				try {
					// At most the first two tags are shown; a product with five tags still shows
					// only two.
					List<String> tags = product.getTags();
					if (tags.size() == 1) {
						markView1.setVisibility(View.VISIBLE);
						markView1.setText(tags.get(0));
						markView2.setVisibility(View.GONE);
					} else if (tags.size() >= 2) {
						markView1.setVisibility(View.VISIBLE);
						markView1.setText(tags.get(0));
						markView2.setVisibility(View.VISIBLE);
						markView2.setText(tags.get(1));
					} else {
						// a recycled row must not keep the tags of an earlier product
						markView1.setVisibility(View.GONE);
						markView2.setVisibility(View.GONE);
					}
					productTitleView.setText(product.getProductName());
					expectYieldView.setText(product.getExpectYield());
					investPeriodView.setText(product.getInvestPeriodStr());
					investAspectView.setText(product.getInvestAspectStr());
					// Users without the hasCertificated flag see a fixed notice in place of the
					// rebate ratio.
					rebateRatioView.setText(getBooleanLocalData("hasCertificated") ? 
							product.getRebateRatioStr() : getString(R.string.certificate_only));
					TextRoundCornerProgressBar progressBar = (TextRoundCornerProgressBar) holder
							.getView(R.id.progressbar);
					// The cast truncates: a pay ratio of 67.9 gives progress 67 and the label 67%,
					// and the animation then runs the bar from 0 up to 67.
					int progress = (int) product.getPayRatio();
					progressBar.setProgress(progress);
					progressBar.setProgressText(progress + "%");
					ProgressBarAnimation anim = new ProgressBarAnimation(
							progressBar, 0, progress);
					anim.setDuration(PROGRESS_INTERVAL);
					progressBar.startAnimation(anim);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		ecListViewLayout
				.setOnItemClickListener(new IECListView.OnECItemClickListener() {

					@Override
					public void OnItemClick(AdapterView<?> parent,
							View convertView, int position,
							JSONObject itemJson) throws JSONException {
						Intent intent = new Intent(ProductSearchActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("productId",
								itemJson.getInt("productId"));
						startActivity(intent);
						// The search screen is finished after the detail screen opens, so going
						// back skips it.
						finish();
					}
				});
		ecListViewLayout.setUrl(getUrl("http://www.app-server.example/api/product/get_product_search_list"));
		// This first load runs before any productName parameter has been added.
		ecListViewLayout.refresh();
		
		TextView searchEditText = (TextView) findViewById(R.id.et_search);
		searchEditText.addTextChangedListener(watcher);
		
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void requestSearchResult(String keyword) {
		// The keyword is set on the layout's request parameters before each reload.
		ecListViewLayout.addRequestParams("productName", keyword);
		ecListViewLayout.refresh();
	}

	/**
	 * Duration given to setDuration for every row's progress animation.
	 */
	private static final int PROGRESS_INTERVAL = 480;

}
