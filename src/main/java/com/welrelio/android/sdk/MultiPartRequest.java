package com.welrelio.android.sdk;

import java.io.File;
import java.util.Map;

/**
 * 功能：multi part请求，可携带字符串字段和文件字段，比如用来传送照片等多媒体文件给服务器<br>
 */
public interface MultiPartRequest {


    /**
     * 功能：增加字符串上传项,<br>
     * key:属性,value:对应的值<br>
     */
    public void addStringUpload(String key, String value);


    /**
     * 功能：取得Map<String,String>对象,<br>
     * key:属性,value:对应的值<br>
     */
    public Map<String, String> getStringUploads();


    /**
     * 功能：增加文件上传项,<br>
     * key:属性,file:对应的文件<br>
     */
    public void addFileUpload(String key, File file);


    /**
     * 功能：取得Map<String,File>对象,<br>
     * key:属性,value:对应的文件<br>
     */
    public Map<String, File> getFileUploads();


}
