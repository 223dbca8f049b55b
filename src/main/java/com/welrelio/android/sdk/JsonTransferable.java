/*
 * Objects sent to the server supply a map of string keys through keyMatch.
 */
package com.welrelio.android.sdk;

import java.util.Map;

/**
 * 功能：要传给服务器的对象实现这个接口，用keyMatch()创建一个Json的关系映射对象
 */

public interface JsonTransferable {
    public Map<String,String> keyMatch();
}
