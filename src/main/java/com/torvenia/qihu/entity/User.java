/*
 * Read-only user profile whose fields are filled from JSON by name, so renaming a field breaks
 * that mapping.
 */
package com.torvenia.qihu.entity;

/**
 * 用户信息（get_user_info的data.user，由JsonUtil按字段名填充）
 */
public class User {

	private String name;            // 姓名
	private String nickName;        // 昵称
	private String avatarUri;       // 头像地址
	private String weixin;          // 微信
	private String signature;       // 签名
	private int score;              // 积分
	private int reportSum;          // 报单数
	private int appointSum;         // 预约数
	private String spreadCode;      // 邀请码
	/**
	 * An int rather than a boolean because it carries four states, so callers must compare it with
	 * the listed values and not just test for non-zero.
	 */
	private int hasCertificated;    // 认证状态 0未认证 1已认证 2认证失败 3审核中

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatarUri() {
		return avatarUri;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getSignature() {
		return signature;
	}

	public int getScore() {
		return score;
	}

	public int getReportSum() {
		return reportSum;
	}

	public int getAppointSum() {
		return appointSum;
	}

	public String getSpreadCode() {
		return spreadCode;
	}

	public int getHasCertificated() {
		return hasCertificated;
	}
}
