/*
 * Base class for fragments that mirrors the activity helpers. It differs in where each call gets
 * its context: mUserDb is created only in onActivityCreated and stays null before then. The
 * preference, toast, network and error helpers go through getActivity(), so they need the fragment
 * to be attached. setHeaderFields searches getView(), so it works only after onCreateView has
 * returned a view. The preferences file "user" is the same application-wide file the activity
 * helpers use, so the two share keys.
 */
package com.welrelio.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelio.android.sdk.cache.UserDBManager;
import com.welrelio.android.sdk.entity.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 功能：所有Fragment的父类，提供通用方法<br>
 * Fragment基类，此类一般用于存放所有Fragment的共有方法、字段
 */
@SuppressWarnings("ALL")
public class BaseFragment extends Fragment {


    protected UserDBManager mUserDb;//数据库操作类
    /**
     * Uses the runtime subclass name, just as the activity tag does.
     */
    protected final String TAG = "########" + getClass().getSimpleName() + "########";


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than at construction because getActivity() is only available once
        // the fragment is attached.
        mUserDb = new UserDBManager(getActivity());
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
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 初始化头部信息
     * 参数说明:int ...headFieldIds：依次传入左、中、右文字资源ID及左、中、右图片资源ID,若某个控件不需要，则传0
     */
    protected void setHeaderFields(int ...headFieldIds) {
        // Same slot order as in the activity: three text resources, then three image resources,
        // with 0 meaning skip that slot and at most six values.
        int[] fieldIds = {R.id.tv_left, R.id.tv_center, R.id.tv_right,
                R.id.iv_left, R.id.iv_center, R.id.iv_right};

        View obj = null;
        for (int i = 0; i < headFieldIds.length; i++) {
            if (headFieldIds[i] != 0) {
                if (i <= 2) {
                    // Looks only inside this fragment's own view tree, so a header that belongs to
                    // the host activity is not found and its slot is skipped.
                    obj = getView().findViewById(fieldIds[i]);
                    if (obj instanceof TextView) {
                        TextView btn = (TextView) obj;
                            btn.setVisibility(View.VISIBLE);
                            btn.setText(getString(headFieldIds[i]));
                    }
                } else {
                    obj = getView().findViewById(fieldIds[i]);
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
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null without an active network, which yields false.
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
            // The resource is named "error_" followed by the code, e.g. 500 resolves error_500; an
            // id of 0 selects the fallback message.
            int id = getResources().getIdentifier("error_" + errorCode, "string", getActivity().getPackageName());
            info = (id != 0 ? getString(id) : "no resource of error code:" + errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * 功能：保存数据到本地<br>
     * saveDataToLocal():保存数据，key:键，value:值<br>
     */
    protected void saveDataToLocal(String key, String value) {
        // Writes to the same "user" preferences file as the activity helpers, with a synchronous
        // commit.
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }


    /**
     * 功能：从本地取得数据<br>
     * getStringLocalData():key:属性，根据指定属性取出对应的值<br>
     */
    public String getStringLocalData(String key) {
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields "", the same default as the activity version.
        return sp.getString(key, "");
    }


    /**
     * 功能：保存数据到本地<br>
     * saveDataToLocal():保存数据，key:键，value:值<br>
     */
    protected void saveDataToLocal(String key, boolean value) {
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).commit();
    }


    /**
     * 功能：从本地取得数据<br>
     * getBooleanLocalData():key:属性，根据指定属性取出对应的值<br>
     */
    protected boolean getBooleanLocalData(String key) {
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields false.
        return sp.getBoolean(key, false);
    }


    /**
     * 功能：保存数据到本地<br>
     * saveDataToLocal():保存数据，key:键，value:值<br>
     */
    protected void saveDataToLocal(String key, int value) {
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }


    /**
     * 功能：从本地取得数据<br>
     * getIntLocalData():key:属性，根据指定属性取出对应的值<br>
     */
    protected int getIntLocalData(String key) {
        SharedPreferences sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing key yields 0.
        return sp.getInt(key, 0);
    }


    /**
     * 功能：处理无网络的情况<br>
     * processNoneNetwork():处理没有网络的情况<br>
     */
    protected void processNoneNetwork() {
        Toast.makeText(getActivity(), getString(R.string.info_no_network), Toast.LENGTH_SHORT).show();
    }





    /**************************************** 用户相关 ****************************************/



    /**
     * 功能：构建用户对象
     */
    public User getUser() {
        // Returns a fresh default User on each call.
        User user = new User();
        return user;
    }



    /**
     * 功能：打开本地文件
     */
    protected String getFromAssets(String fileName) {
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                // Line breaks are dropped, so multi-line assets come back as one line.
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any read failure; an empty asset gives "".
        return null;
    }


}
