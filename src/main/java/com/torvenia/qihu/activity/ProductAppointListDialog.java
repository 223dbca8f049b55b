/*
 * Shows a centred dialog listing a product's appointments. The list layout loads them from the
 * appointment-list endpoint, with the token in the query string and productId as a parameter.
 * Tapping a row opens either the contract screen or the report screen, depending on action, passes
 * the row's appointId and productName, and closes the dialog. productId and action are read back
 * from the fragment arguments in onCreate and onActivityCreated, so the arguments must have been
 * set by the two-argument constructor.
 */
package com.torvenia.qihu.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.widget.BaseTextView;
import com.ixrivia.easycomponent.listview.ECAdapter;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.ixrivia.easycomponent.listview.ECViewHolder;
import com.ixrivia.easycomponent.listview.IECListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAppointListDialog extends DialogFragment {
    /**
     * The action decides where a tapped row leads: this value opens the contract screen and
     * ACTION_REPORT opens the report screen.
     */
    public static final int ACTION_APPOINT_CONTRACT = 0x0001;
    public static final int ACTION_REPORT = 2;
    private Product product;

    /**
     * Defaults to the contract action, but onCreate overwrites it from the arguments.
     */
    private int action = ACTION_APPOINT_CONTRACT;

    /**
     * The framework needs this public empty constructor to recreate the fragment; the arguments
     * are then restored from saved state.
     */
    public ProductAppointListDialog() {
    }

    public ProductAppointListDialog(Product product, int action) {
        this.product = product;
        this.action = action;
        // kept in the arguments, so that the dialog is rebuilt with them after a restart
        Bundle args = new Bundle();
        args.putInt("productId", product.getProductId());
        args.putInt("action", action);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_appoint_list, container);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading action from the arguments rather than the field keeps it correct after
        // recreation through the empty constructor.
        action = getArguments().getInt("action");
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppointListDialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refresh is called only after the url, productId and bind callback are set, so the first
        // load uses all of them.
        final ECListViewLayout ecListViewLayout = (ECListViewLayout) getView().findViewById(R.id.eclayout);
        ecListViewLayout.setUrl(getUrl("http://www.finance-app.example/api/product/get_appoint_list"));
        ecListViewLayout.addRequestParams("productId", getArguments().getInt("productId"));
        ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {

            @Override
            public void bind(ECViewHolder holder, JSONObject json) throws JSONException {
                processAppointList(holder, json);
            }
        });
        ecListViewLayout.refresh();
        // 添加事件监听
        ecListViewLayout.setOnItemClickListener(new IECListView.OnECItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, JSONObject itemJson) throws JSONException {
                Intent intent = null;
                if (ACTION_APPOINT_CONTRACT == action) {
                    intent = new Intent(getActivity(), ProductContractActivity.class);
                } else if (ACTION_REPORT == action) {
                    intent = new Intent(getActivity(), ProductReportActivity.class);
                }
                // Both keys must be present in the row JSON; a missing one throws JSONException
                // out of this callback before startActivity runs.
                intent.putExtra("appointId", itemJson.getInt("appointId"));
                intent.putExtra("productName", itemJson.getString("productName"));
                startActivity(intent);
                ProductAppointListDialog.this.dismiss();
            }
        });

    }

    /**
     * Binds each row by showing its productName. If the key is missing, the exception is printed
     * and the text is left unchanged.
     */
    protected void processAppointList(ECViewHolder holder, JSONObject json) {
        try {
            BaseTextView productNameView = (BaseTextView) holder.getView(R.id.ck_product_name);
            productNameView.setText(json.getString("productName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the default dialog; the title is removed by the setStyle call in onCreate.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * The size is applied in onResume, when the dialog window exists. It comes from the
     * AppointListWidth and AppointListHeight dimensions, and the int cast drops any fractional
     * pixels.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout((int) getResources().getDimension(R.dimen.AppointListWidth), (int) getResources().getDimension(R.dimen.AppointListHeight));
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Example: a stored token "abc" gives originUrl followed by "?token=abc". A null token becomes
     * an empty value, so the parameter is always present.
     */
    protected String getUrl(String originUrl) {
        String token = getStringLocalData("token");
        return originUrl + "?token=" + (token == null ? "" : token);
    }

    /**
     * Reads from the host activity's private "user" preferences, with an empty default, so it
     * needs the fragment to be attached.
     */
    public String getStringLocalData(String key) {
        return getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString(key, "");
    }

}
