/*
 * Home tab: a list of hot products topped by a header that holds an image carousel and a
 * vertically scrolling notice strip. onActivityCreated wires the list and header, then sends three
 * requests. The user-info reply stores profile values locally and only then refreshes the product
 * list. The carousel reply fills rollImageList and starts auto-play. The notice reply fills
 * dataList and schedules a java.util.Timer. The timer posts CODE_NOTICE_LOOP to the fragment's
 * handler every 3 s, and handleMessage advances the notice page on that thread. onDestroy stops
 * both the timer and the carousel.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseFragment;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.entity.RollImage;
import com.torvenia.qihu.entity.SystemNotice;
import com.torvenia.qihu.widget.AutoPlayManager;
import com.torvenia.qihu.widget.ImageIndicatorView;
import com.torvenia.qihu.widget.NetworkImageIndicatorView;
import com.torvenia.qihu.widget.ProgressBarAnimation;
import com.torvenia.qihu.widget.VerticalViewPager;
import com.ixrivia.easycomponent.listview.ECAdapter;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.ixrivia.easycomponent.listview.ECViewHolder;
import com.ixrivia.easycomponent.listview.IECListView;
import com.welrelio.android.sdk.IRequestCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Duration in milliseconds of each row's progress-bar animation.
     */
    private final static int PROGRESS_INTERVAL = 480;
    /**
     * Message code the notice timer sends; handled in handleMessage.
     */
    private static final int CODE_NOTICE_LOOP = 4098;
    /**
     * Static, so the notice position is shared by every instance and outlives a recreated
     * fragment.
     */
    private static int count = 0;
    
    private boolean hasCertificated = false;
    private NetworkImageIndicatorView imageIndicatorView;
    /**
     * Same order as the carousel URLs, so a clicked carousel position finds its productId here.
     */
    private List<RollImage>  rollImageList = new ArrayList<>();
    private Timer timer = new Timer();
    private AutoPlayManager autoBrocastManager;
    /**
     * Backing data for NoticeAdapter; filled once the notice request returns.
     */
    private List<SystemNotice> dataList = new ArrayList<>();
    private ECListViewLayout ecListViewLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setHeaderFields(0, R.string.title_home, 0, R.drawable.ic_user_blue_avatar, 0, 0);
        super.onActivityCreated(savedInstanceState);
        View headView = View.inflate(getActivity(), R.layout.listview_head_home, null);
        imageIndicatorView = (NetworkImageIndicatorView)headView.findViewById(R.id.network_indicate_view);
        if(imageIndicatorView != null){
        	imageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
				@Override
				public void OnItemClick(View view, int position) {
					 // The position comes from the carousel, whose URLs were added in the same
					 // loop and order as this list.
					 RollImage rollImage = rollImageList.get(position);
					  Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
					  intent.putExtra("productId", rollImage.getProductId());
					  getActivity().startActivity(intent);
				}
			});
        }
        VerticalViewPager verticalViewPager = (VerticalViewPager) headView.findViewById(R.id.vp_notice_title);
        verticalViewPager.setAdapter(new NoticeAdapter());
        
        // getView() is the view returned by onCreateView, so it is already set here.
        ecListViewLayout = (ECListViewLayout) getView().findViewById(R.id.eclayout);
        ecListViewLayout.getListView().addHeaderView(headView);
        ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {
            @Override
            public void bind(ECViewHolder holder, JSONObject json) throws JSONException {
                processHotProductList(holder, json);
            }
        });
        ecListViewLayout.setOnItemClickListener(new IECListView.OnECItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, JSONObject itemJson) throws JSONException {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("productId", itemJson.getInt("productId"));
                getActivity().startActivity(intent);
            }
        });
        // Only the URL is set here; the list is first loaded by the refresh in the user-info
        // response, so it stays empty if that request fails.
        ecListViewLayout.setUrl(getUrl("http://www.appserver.example/api/product/get_hot_product_list"));
        requestUserInfo();
        requestCarouseImage();
        requestCarouseVoice();
    }
    /**
     * 请求用户数据。
     */
    private void requestUserInfo(){
        JSONObject json = new JSONObject();
        try {
            json.put("token", getStringLocalData("token"));
            json.put("userId", getStringLocalData("userId"));
            request("http://www.appserver.example/api/user/get_user_info", json, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject userJson = response.getJSONObject("data").getJSONObject("user");
                        // Only the value 1 counts as certified.
                        hasCertificated = userJson.getInt("hasCertificated") == 1;
                        JSONObject managerJson = userJson.optJSONObject("manager");
                        // A missing manager stores an empty string; a manager without "mobile"
                        // throws and skips the refresh and the saves after it.
                        saveDataToLocal("manager_mobile", managerJson == null ? "" : managerJson.getString("mobile"));
                        // Refresh comes before the profile saves, so a later missing field still
                        // leaves the list loaded.
                        ecListViewLayout.refresh();

                        saveDataToLocal("hasCertificated", hasCertificated);
                        saveDataToLocal("nickName", userJson.getString("nickName"));
                        saveDataToLocal("avatarUri", userJson.getString("avatarUri"));
                        saveDataToLocal("signature", userJson.getString("signature"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(String errorMessage) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求轮播图数据。
     */
    private void requestCarouseImage(){
        request(getUrl("http://www.appserver.example/api/product/get_carousel_image_list"), null, Request.Method.POST, new IRequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                processCarouseImage(response);
            }

            @Override
            public void onErrorResponse(String errorMessage) {

            }
        });
    }

    /**
     * 处理轮播图数据。
     */
    private void processCarouseImage(JSONObject response){
        try {
            JSONArray items = response.getJSONArray("data");
            // An empty array skips startRolling, leaving the carousel hidden.
            if(items != null && items.length() != 0) {
            	List<String> urlList = new ArrayList<>();
            	for(int i = 0; i < items.length(); i++){
            		JSONObject data = items.getJSONObject(i);
            		String imageUri = data.getString("imageUri");
            		urlList.add(imageUri);
					// Each image records the product it links to, so a tap can open that product's
					// detail.
					RollImage ri = new RollImage();
					ri.setImageUrl(imageUri);
					ri.setProductId(data.getInt("productId"));
					rollImageList.add(ri);
            	}
                startRolling(urlList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求轮播语数据。
     */
    private void requestCarouseVoice(){
        request(getUrl("http://www.appserver.example/api/cms/get_notice_list"), null, Request.Method.POST, new IRequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                processCarouseVoice(response);
            }

            @Override
            public void onErrorResponse(String errorMessage) {

            }
        });
    }

    /**
     * 处理轮播语数据。
     */
    private void processCarouseVoice(JSONObject response){
        try {
            JSONArray data = response.getJSONObject("data").getJSONArray("items");
            // With no notices, nothing is scheduled, which also keeps handleMessage from taking a
            // modulo by zero.
            if(data.length() > 0){
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    SystemNotice systemNotice = new SystemNotice(json.getString("title"), json.getString("url"));
                    dataList.add(systemNotice);
                }
                VerticalViewPager verticalViewPager = (VerticalViewPager)getView().findViewById(R.id.vp_notice_title);
                verticalViewPager.getAdapter().notifyDataSetChanged();
                
                // The timer runs on its own thread, so it only posts a message; the page change
                // happens in handleMessage. It first fires after 1 s, then every 3 s.
                timer.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(CODE_NOTICE_LOOP);
					}
				}, 1000, 3000);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
    private void processHotProductList(ECViewHolder holder, JSONObject json) {
        TextView productTitleView = (TextView) holder.getView(R.id.tv_product_name);
        TextView expectYieldView = (TextView) holder.getView(R.id.tv_expect_yield);
        TextView investPeriodView = (TextView) holder.getView(R.id.tv_invest_period);
        TextView investAspectView = (TextView) holder.getView(R.id.tv_invest_aspect);
        TextView rebateRatioView = (TextView) holder.getView(R.id.tv_rebate_ratio);

        TextView markView1 = (TextView) holder.getView(R.id.tv_product_mark1);
        TextView markView2 = (TextView) holder.getView(R.id.tv_product_mark2);
        Product product = Product.from(json);
        try {
            List<String> tags = product.getTags();
            // One tag shows only the first mark; two or more show the first two; none hides both.
            if(tags.size() == 1) {
                markView1.setVisibility(View.VISIBLE);
                markView1.setText(tags.get(0));
                markView2.setVisibility(View.GONE);
            } else if(tags.size() >= 2) {
                markView1.setVisibility(View.VISIBLE);
                markView1.setText(tags.get(0));

                markView2.setVisibility(View.VISIBLE);
                markView2.setText(tags.get(1));
            } else {
                // a recycled row must not keep the tags of an earlier product
                markView1.setVisibility(View.GONE);
                markView2.setVisibility(View.GONE);
            }
            productTitleView.setText(product.getProductName()); // 标题
            expectYieldView.setText(product.getExpectYield());  // 年化率
            investPeriodView.setText(product.getInvestPeriodStr()); // 投资周期
            investAspectView.setText(product.getInvestAspectStr()); // 投资领域
            rebateRatioView.setText(product.getRebateRatio());// 返点

            // 进度条
            TextRoundCornerProgressBar progressBar = (TextRoundCornerProgressBar) holder.getView(R.id.progressbar);
            // The ratio is truncated to int and capped at 100, e.g. 87.6 gives 87 and 120 gives
            // 100. The bar then animates from 0 up to that value.
            int payRatio = (int)product.getPayRatio();
            if(payRatio > 100)
                payRatio = 100;
            progressBar.setProgress(payRatio);
            progressBar.setProgressText(payRatio + "%");
            ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, payRatio);
            anim.setDuration(PROGRESS_INTERVAL);
            progressBar.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 开始轮播轮播图。
     * @param urlList 图片地址。
     */
    private void startRolling(List<String> urlList){
        imageIndicatorView.setupLayoutByImageUrl(urlList);
        imageIndicatorView.show();
        // Kept in a field so onDestroy can disable auto-play.
        autoBrocastManager = new AutoPlayManager(imageIndicatorView);
        autoBrocastManager.setBroadcastEnable(true);
        // Both intervals are 2000 ms.
        autoBrocastManager.setBroadcastTimeIntevel(2000, 2000);
        autoBrocastManager.loop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                // The avatar opens the personal centre when isLgoin() is true, otherwise the login
                // screen.
                if(isLgoin()){
                    Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        // Stops further notice messages; a Timer cannot be scheduled again after cancel.
        timer.cancel();
        if (autoBrocastManager != null) {
            autoBrocastManager.setBroadcastEnable(false);
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
    	switch (msg.what) {
		case CODE_NOTICE_LOOP:
			// Skipped once the view is gone, since a message may arrive after the view is
			// destroyed.
			if(getView() != null){
				VerticalViewPager verticalViewPager = (VerticalViewPager) getView().findViewById(R.id.vp_notice_title);
                // Example with 3 notices: count 0, 1 and 2 give pages 0, 1 and 2. When count
                // reaches 3 it resets to 0, so the pages loop.
                int index = count++ % verticalViewPager.getAdapter().getCount();
                if(count == verticalViewPager.getAdapter().getCount())
                    count = 0;
                verticalViewPager.setCurrentItem(index);
			}
			break;
		default:
			break;
		}
    	// Returns false whether or not the code matched.
    	return false;
    }
    
    public class NoticeAdapter extends PagerAdapter {

        /**
         * Views by position, so destroyItem removes exactly the view that instantiateItem added.
         */
        private SparseArray<View> noticeViews = new SparseArray<>();
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	final SystemNotice notice = dataList.get(position);
            TextView view = (TextView) View.inflate(getActivity(), R.layout.viewpager_item_home_notice, null);
            view.setText(notice.getTitle());
            container.addView(view);
            noticeViews.put(position, view);
            // Each page opens its notice's url in WebViewActivity.
            view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(getActivity(), WebViewActivity.class);
		             intent.putExtra("url", notice.getUrl());
		             startActivity(intent);
				}
			});
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(noticeViews.get(position));
        }
    }
}
