/*
 * Shows the message list. onCreateView inflates the layout and wires the header avatar to
 * PersonalCenterActivity. onActivityCreated then sets up the list, binds content, time and a
 * read-dependent text color, and starts the load. Tapping a message posts it as read, and on
 * success the whole list reloads so its color reflects the new state.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseFragment;
import com.ixrivia.easycomponent.listview.ECAdapter;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.ixrivia.easycomponent.listview.ECViewHolder;
import com.ixrivia.easycomponent.listview.IECListView;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：消息界面
 */

public class NoticeFragment extends BaseFragment implements View.OnClickListener {
    private ECListViewLayout ecListViewLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is not looked up here; onActivityCreated finds it through getView().
        View view = inflater.inflate(R.layout.fragment_notice, container, false);

        view.findViewById(R.id.iv_left).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /*******************************
     * 数据显示
     *******************************/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setHeaderFields(0, R.string.tab_title_notice, 0, R.drawable.ic_user_white_avatar, 0, 0);
        super.onActivityCreated(savedInstanceState);
        ecListViewLayout = (ECListViewLayout) getView().findViewById(R.id.eclayout);
        ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {

            @Override
            public void bind(ECViewHolder holder, JSONObject json) throws JSONException {
                TextView noticeContentView = (TextView) holder.getView(R.id.tv_notice_content);
                TextView noticeTimeView = (TextView) holder.getView(R.id.tv_notice_time);
                noticeContentView.setText(json.getString("content"));// 消息内容
                // createAt is read as a string here, and the format shows time down to seconds.
                noticeTimeView.setText(StringUtil.longToFormatTimeUtcStr(json.getString("createAt"), "yyyy-MM-dd :HH:mm:ss"));// 插入时间
                boolean hasRead = json.getBoolean("hasRead");// 是否已阅读
                // Read messages use ContentColor; unread ones use ProductNameFontColor.
                if (hasRead) {
                    noticeContentView.setTextColor(noticeContentView.getResources().getColor(R.color.ContentColor));
                } else {
                    noticeContentView.setTextColor(noticeContentView.getResources().getColor(R.color.ProductNameFontColor));
                }
            }
        });
        // The URL goes through getUrl, and no token parameter is added here.
        ecListViewLayout.setUrl(getUrl("http://www.app-server.example/api/message/get_message_list"));// 消息列表
        ecListViewLayout.refresh();
        ecListViewLayout.setOnItemClickListener(new IECListView.OnECItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, JSONObject json) throws JSONException {
                // Only the messageId is sent; the list is refreshed only on a response, and errors
                // are ignored.
                updateNoticeReadStatus(json.getInt("messageId"));// 设置消息阅读状态
            }
        });
    }

    /**
     * 设置消息状态为已经阅读
     *
     * @param messageId
     */
    private void updateNoticeReadStatus(int messageId) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("messageId", messageId);
            request(getUrl("http://www.app-server.example/api/message/read_message"), paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Reloads the whole list so hasRead and the row colors come from the server's
                    // updated state.
                    ecListViewLayout.refresh();
                }

                @Override
                public void onErrorResponse(String s) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
