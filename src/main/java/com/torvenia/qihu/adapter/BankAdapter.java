/*
 * Lists Bank entities in the listitem_bank row layout using the holder pattern. A new row has its
 * five text views looked up once and stored as its tag, and a recycled row reuses them. The list
 * is held by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.torvenia.qihu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.entity.Bank;

import java.util.List;

/**
 * 银行卡列表
 */
public class BankAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Bank> list;

	public BankAdapter(Context context, List<Bank> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Bank getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// convertView is null only for rows the ListView has not created yet; every recycled row
		// of this adapter carries a HolderView tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.listitem_bank, parent, false);
			holderView.tv_bank_name = (TextView) convertView.findViewById(R.id.tv_bank_name);
			holderView.tv_bank_default = (TextView) convertView.findViewById(R.id.tv_bank_default);
			holderView.tv_bank_branch = (TextView) convertView.findViewById(R.id.tv_bank_branch);
			holderView.tv_bank_user_name = (TextView) convertView.findViewById(R.id.tv_bank_user_name);
			holderView.tv_bank_no = (TextView) convertView.findViewById(R.id.tv_bank_no);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		Bank bank = list.get(position);
		holderView.tv_bank_name.setText(bank.getBankName());
		// Visibility is set on every bind because a recycled row keeps the state from its last
		// card. GONE rather than INVISIBLE means non-default cards keep no space for the badge.
		holderView.tv_bank_default.setVisibility(bank.getIsDefault() ? View.VISIBLE : View.GONE);
		holderView.tv_bank_branch.setText(bank.getBranchName());
		holderView.tv_bank_user_name.setText(bank.getUserName());
		holderView.tv_bank_no.setText(bank.getBankNo());
		return convertView;
	}

	/**
	 * Per-row view references, kept in the row's tag.
	 */
	class HolderView {
		TextView tv_bank_name;
		TextView tv_bank_default;
		TextView tv_bank_branch;
		TextView tv_bank_user_name;
		TextView tv_bank_no;
	}
}
