/*
 * Stand-in for the object storage SDK's signer hook (com.aliyun.dpa:oss-android-sdk, not served):
 * the app signs each request's string to sign (usually through its server); the answer is sent as
 * the request's Authorization header.
 */
package com.alibaba.sdk.android.oss.common.auth;

public abstract class OSSCustomSignerCredentialProvider {
    public abstract String signContent(String content);
}
