package com.welrelio.android.sdk.entity;

/**
 * 功能：用户对象<br>
 */
public class User {

}
