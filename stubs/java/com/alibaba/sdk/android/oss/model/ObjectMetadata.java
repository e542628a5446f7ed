/*
 * Stand-in for the object storage SDK's object metadata (com.aliyun.dpa:oss-android-sdk, not
 * served): the content type, raw headers and the user metadata (sent as x-oss-meta-<name>).
 */
package com.alibaba.sdk.android.oss.model;

import java.util.Map;
import java.util.TreeMap;

public class ObjectMetadata {
    private final Map<String, Object> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Map<String, String> userMetadata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void setContentType(String contentType) {
        headers.put("Content-Type", contentType);
    }

    public String getContentType() {
        return (String) headers.get("Content-Type");
    }

    public void setHeader(String key, Object value) {
        headers.put(key, value);
    }

    public Map<String, Object> getRawMetadata() {
        return headers;
    }

    public Map<String, String> getUserMetadata() {
        return userMetadata;
    }

    public void setUserMetadata(Map<String, String> userMetadata) {
        this.userMetadata = userMetadata;
    }
}
