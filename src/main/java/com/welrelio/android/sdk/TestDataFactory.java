/*
 * Loads assets/testdata.properties on the first lookup and returns the string stored under a key,
 * or null when the key or the file is missing.
 */
package com.welrelio.android.sdk;

import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 功能：测试数据，从assets/testdata.properties中按方法名取出测试json<br>
 */
public class TestDataFactory {

    private static Properties properties;

    /**
     * 功能：取得方法key对应的测试json，没有则返回null
     */
    public static synchronized String getValue(String key) {
        if (properties == null) {
            properties = new Properties();
            try {
                // Needs BaseApplication to exist already; a failed read leaves the Properties
                // empty, and the read is not retried on later calls.
                InputStreamReader reader = new InputStreamReader(
                        BaseApplication.getInstance().getAssets().open("testdata.properties"), "UTF-8");
                properties.load(reader);
                reader.close();
            } catch (Exception e) {
                // 没有testdata.properties
            }
        }
        return properties.getProperty(key);
    }

}
