/*
 * Stand-in for the object storage SDK's upload answer (com.aliyun.dpa:oss-android-sdk, not
 * served): the HTTP status, the response headers, the request id, the ETag and the server's
 * CRC-64 of the stored object.
 */
package com.alibaba.sdk.android.oss.model;

import java.util.Map;

public class PutObjectResult {
    private final int statusCode;
    private final Map<String, String> responseHeader;

    public PutObjectResult(int statusCode, Map<String, String> responseHeader) {
        this.statusCode = statusCode;
        this.responseHeader = responseHeader;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public String getRequestId() {
        return responseHeader.get("x-oss-request-id");
    }

    public String getETag() {
        String tag = responseHeader.get("ETag");
        return tag == null ? null : tag.replace("\"", "");
    }

    public Long getServerCRC() {
        String crc = responseHeader.get("x-oss-hash-crc64ecma");
        return crc == null ? null : Long.parseUnsignedLong(crc);
    }
}
