/*
 * Application subclass that exposes itself through a static getter once onCreate runs, records
 * Activities passed to addActivity, and lazily builds one Volley RequestQueue whose HTTP stack
 * rewrites each request URL's origin to Config.Http.URL. addToRequestQueue tags requests so that
 * cancelPendingRequests can drop them by the same tag.
 */
package com.welrelio.android.sdk;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 功能：Application基类，保存打开的Activity，持有唯一的Volley请求队列<br>
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    protected List<Activity> activityList = new ArrayList<Activity>();//打开过的Activity

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 功能：取得Application实例
     */
    public static BaseApplication getInstance() {
        // Returns null until the Application's onCreate has run.
        return instance;
    }

    /**
     * 功能：记录Activity
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 功能：取得请求队列，请求地址的scheme://host[:port]/换成Config.Http.URL
     */
    public RequestQueue getRequestQueue() {
        // Created on first use; later calls return the same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return originalUrl.replaceFirst("^[A-Za-z]+://[^/]+/", Matcher.quoteReplacement(Config.Http.URL));
                }
            }));
        }
        return mRequestQueue;
    }

    /**
     * 功能：加入请求队列，tag:取消请求时用的标签
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * 功能：取消标签为tag的请求
     */
    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued there is no queue, and so nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

}
