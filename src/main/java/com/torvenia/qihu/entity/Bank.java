/*
 * Read-only bank card record: only getters are exposed, so values arrive only through filling by
 * field name, and renaming a field breaks that mapping. BankAdapter shows the name, branch,
 * holder, number and default flag.
 */
package com.torvenia.qihu.entity;

/**
 * 银行卡（get_bank_list的data项，由JsonUtil按字段名填充）
 */
public class Bank {

	private int bankId;
	private String bankName;        // 银行名称
	private String address;         // 开户地
	private String branchName;      // 开户支行
	private String bankNo;          // 卡号
	private String userName;        // 开户人
	private boolean isDefault;      // 是否默认

	public int getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getUserName() {
		return userName;
	}

	public boolean getIsDefault() {
		return isDefault;
	}
}
