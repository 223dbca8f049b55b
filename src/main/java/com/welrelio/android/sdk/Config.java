package com.welrelio.android.sdk;

/**
 * 功能：配置文件
 */
@SuppressWarnings("ALL")
public class Config {


    //服务器配置
    public static class Http {

        /**
         * The base address ends with a slash, so paths joined to it should not start with one.
         * The system property "qihu.server.url" points it at another server.
         */
        public static final String URL = System.getProperty("qihu.server.url", "http://203.0.113.12:8085/");//服务器访问接口
        public static final int RESULT_VALUE = 0;

    }


}
