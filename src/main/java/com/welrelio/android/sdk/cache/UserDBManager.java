/*
 * Keeps the Context passed to its constructor and has no other members.
 */
package com.welrelio.android.sdk.cache;

import android.content.Context;

/**
 * 功能：用户数据库操作类<br>
 */
public class UserDBManager {

    private Context context;

    public UserDBManager(Context context) {
        this.context = context;
    }

}
