/*
 * Volley request that sends string fields and files as a multipart/form-data body and delivers the
 * reply as a UTF-8 string. Fields must be added through the MultiPartRequest methods before Volley
 * calls getBody, which builds the body from both maps at that moment. The boundary fixed at
 * construction appears both in the content type and between the parts, and a closing delimiter
 * ends the body.
 */
package com.welrelio.android.sdk;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：multipart/form-data请求，返回字符串<br>
 * 先写字符串字段，再写文件字段（文件字段带filename）
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

    private final Response.Listener<String> mListener;
    /**
     * HashMap storage, so the order of parts within each group is not fixed, and a repeated key
     * replaces the earlier value.
     */
    private final Map<String, String> mStringUploads = new HashMap<String, String>();
    private final Map<String, File> mFileUploads = new HashMap<String, File>();
    /**
     * Fixed per request from the construction time in milliseconds; the header and the body must
     * use this same value.
     */
    private final String boundary = "----MultiPartBoundary" + System.currentTimeMillis();

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    public void addStringUpload(String key, String value) {
        mStringUploads.put(key, value);
    }

    @Override
    public Map<String, String> getStringUploads() {
        return mStringUploads;
    }

    @Override
    public void addFileUpload(String key, File file) {
        mFileUploads.put(key, file);
    }

    @Override
    public Map<String, File> getFileUploads() {
        return mFileUploads;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Each part is --boundary, a Content-Disposition line, a blank line, the content and CRLF;
        // with no fields at all the body is just the closing --boundary--.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : getStringUploads().entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
            for (Map.Entry<String, File> entry : getFileUploads().entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + entry.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // Copied in 8 KB chunks into the in-memory stream, so the whole file is held in
                // memory before sending.
                FileInputStream in = new FileInputStream(entry.getValue());
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                write(out, "\r\n");
            }
            // The trailing -- marks the end of the multipart body.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // An IOException, such as a missing file, surfaces as an unchecked exception from
            // getBody.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is always decoded as UTF-8, whatever charset the response headers name.
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

}
