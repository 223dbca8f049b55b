/*
 * Base class for the app's activities. During creation it removes the window title, opens a
 * UserDBManager and hands the activity to the application object, then calls the framework's
 * onCreate. The remaining helpers are stateless wrappers over platform services: header views,
 * connectivity, error strings looked up by code, typed values in one private preferences file
 * named "user", toasts and asset text. setHeaderFields calls findViewById, so subclasses call it
 * only after their layout is set.
 */
package com.welrelio.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelio.android.sdk.cache.UserDBManager;
import com.welrelio.android.sdk.entity.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 功能：所有Activity的父类，提供通用方法<br>
 * Activity基类，此类一般用于存放所有Activity的共有方法、字段
 */
@SuppressWarnings("ALL")
public class BaseActivity extends ActionBarActivity {

    protected UserDBManager mUserDb;//数据库操作类
    /**
     * Built from getClass(), so each subclass logs under its own name, e.g. a MainActivity
     * subclass gets "########MainActivity########".
     */
    protected final String TAG = "########" + getClass().getSimpleName() + "########";//日志标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs before
        // super.onCreate and before a subclass can call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        mUserDb = new UserDBManager(this);
        // Every subclass instance is passed to the application object's addActivity during
        // creation, before the framework's own onCreate runs.
        BaseApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


    }


    /**
     * 功能：日志信息是否输出，也可以做别的标识，不单单只是针对log<br>
     * isDebug():是否调试，返回值:true表示调试状态,false表示正常状态
     */
    protected boolean isDebug() {
        return true;
    }

    /**
     * 功能：打印日志<br>
     */
    protected void printLog(String msg) {
        Log.i(TAG, msg);
    }


    /**
     * 功能：显示错误信息，若需自定义需重写此方法<br>
     * processError(msg):处理错误信息，msg:错误信息<br>
     */
    protected void processError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 初始化头部信息
     * 参数说明:int ...headFieldIds：依次传入左、中、右文字资源ID及左、中、右图片资源ID,若某个控件不需要，则传0
     */
    protected void setHeaderFields(int ...headFieldIds) {
        // Argument positions map onto these ids: 0 to 2 are text resources, 3 to 5 are image
        // resources. For example, (0, R.string.x, 0, R.drawable.y) shows the centre text and the
        // left image and leaves the other four views alone. At most six values may be passed,
        // because a seventh would index past this array.
        int[] fieldIds = {R.id.tv_left, R.id.tv_center, R.id.tv_right,
                R.id.iv_left, R.id.iv_center, R.id.iv_right};

        View obj = null;
        for (int i = 0; i < headFieldIds.length; i++) {
            // Zero means "leave this view as it is"; views are only ever made visible here, never
            // hidden.
            if (headFieldIds[i] != 0) {
                if (i <= 2) {
                    obj = findViewById(fieldIds[i]);
                    // The instanceof test also skips a slot whose id is absent from the layout,
                    // since findViewById then returns null.
                    if (obj instanceof TextView) {
                        TextView btn = (TextView) obj;
                        btn.setVisibility(View.VISIBLE);
                        btn.setText(getString(headFieldIds[i]));
                    }
                } else {
                    obj = findViewById(fieldIds[i]);
                    if (obj instanceof ImageView) {
                        ImageView btn = (ImageView) obj;
                        btn.setVisibility(View.VISIBLE);
                        btn.setImageResource(headFieldIds[i]);
                    }
                }
            }
        }

    }


    /**
     * 功能：检查是否有网络，该方法需要加权限<br>
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active default network; the caller then gets false.
        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();

        if (netWorkInfo != null && netWorkInfo.isConnected()
                && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }


    /**
     * 功能：根据返回码得到对应的提示信息<br>
     * 参数说明: errorCode:返回码
     */
    protected String getErrorInfo(int errorCode) {
        String info = "";
        try {
            // The resource name is built from the code, e.g. 404 looks up string resource
            // error_404 in this package. getIdentifier returns 0 when no such resource exists,
            // which selects the fallback text "no resource of error code:404".
            int id = getResources().getIdentifier("error_" + errorCode, "string", getPackageName());
            info = (id != 0 ? getString(id) : "no resource of error code:" + errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays an empty string if the lookup threw.
        return info;
    }


    /**
     * 功能：保存数据到本地<br>
     * saveDataToLocal():保存数据，key:键，value:值<br>
     */
    protected void saveDataToLocal(String key, String value) {
        // All typed save and read helpers share this one preferences file, so a key used for a
        // String must not be read back as a boolean or int, or SharedPreferences throws
        // ClassCastException. commit writes synchronously, and its boolean result is ignored.
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }


    /**
     * 功能：从本地取得数据<br>
     * getStringLocalData():key:属性，根据指定属性取出对应的值<br>
     */
    public String getStringLocalData(String key) {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields "".
        return sp.getString(key, "");
    }


    /**
     * 功能：保存数据到本地<br>
     * saveDataToLocal():保存数据，key:键，value:值<br>
     */
    protected void saveDataToLocal(String key, boolean value) {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }


    /**
     * 功能：从本地取得数据<br>
     * getBooleanLocalData():key:属性，根据指定属性取出对应的值<br>
     */
    protected boolean getBooleanLocalData(String key) {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields false.
        return sp.getBoolean(key, false);
    }


    /**
     * 功能：保存数据到本地<br>
     * saveDataToLocal():保存数据，key:键，value:值<br>
     */
    protected void saveDataToLocal(String key, int value) {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }


    /**
     * 功能：从本地取得数据<br>
     * getIntLocalData():key:属性，根据指定属性取出对应的值<br>
     */
    protected int getIntLocalData(String key) {
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields 0.
        return sp.getInt(key, 0);
    }


    /**
     * 功能：处理无网络的情况<br>
     * processNoneNetwork():处理没有网络的情况<br>
     */
    protected void processNoneNetwork() {
        Toast.makeText(this, getString(R.string.info_no_network), Toast.LENGTH_SHORT).show();
    }


    /**
     * 功能：返回<br>
     * Activity关闭<br>
     */
    public void goBack(View view) {
        // The View parameter matches the signature required for an android:onClick handler
        // declared in layout XML.
        finish();
    }




    /**************************************** 用户相关 ****************************************/



    /**
     * 功能：构建用户对象
     */
    public User buildUser() {
        // Returns a new User built with its no-argument constructor on each call; no fields are
        // filled here.
        User user = new User();
        return user;
    }


    /**
     * 功能：打开本地文件
     */
    protected String getFromAssets(String fileName) {
        // try-with-resources closes both readers even when reading fails.
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                // Lines are appended without separators, so an asset containing "a", a line break
                // and then "b" comes back as "ab".
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception, such as a missing asset; an empty asset returns "" instead.
        return null;
    }


}
