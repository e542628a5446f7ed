/*
 * Stand-in for the object storage client (com.aliyun.dpa:oss-android-sdk, not served by the
 * registry), done over HttpURLConnection: putObject PUTs the content to <endpoint>/<bucket>/<key>
 * (path style; an endpoint without a scheme gets https://), signed the storage service's way: the
 * string to sign is "PUT\n<Content-MD5>\n<Content-Type>\n<Date>\n<x-oss- headers, sorted>/<bucket>/<key>",
 * and the provider's answer goes as the Authorization header. A status other than 2xx throws.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class OSSClient {
    private final Context context;
    private final String endpoint;
    private final OSSCustomSignerCredentialProvider credentialProvider;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSCustomSignerCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.context = context;
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws Exception {
        byte[] body = readContent(request);
        ObjectMetadata metadata = request.getMetadata() != null ? request.getMetadata() : new ObjectMetadata();
        String contentType = metadata.getContentType() != null ? metadata.getContentType() : "application/octet-stream";
        String contentMd5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(body), Base64.NO_WRAP);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());

        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, Object> e : metadata.getRawMetadata().entrySet()) {
            String key = e.getKey().toLowerCase(Locale.US);
            if (key.startsWith("x-oss-")) ossHeaders.put(key, String.valueOf(e.getValue()).trim());
        }
        for (Map.Entry<String, String> e : metadata.getUserMetadata().entrySet()) {
            ossHeaders.put("x-oss-meta-" + e.getKey().toLowerCase(Locale.US), e.getValue().trim());
        }
        StringBuilder toSign = new StringBuilder("PUT\n").append(contentMd5).append('\n')
                .append(contentType).append('\n').append(date).append('\n');
        for (Map.Entry<String, String> e : ossHeaders.entrySet()) {
            toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        String resource = "/" + request.getBucketName() + "/" + request.getObjectKey();
        toSign.append(resource);
        String authorization = credentialProvider.signContent(toSign.toString());

        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + resource).openConnection();
        connection.setConnectTimeout(conf.getConnectionTimeout());
        connection.setReadTimeout(conf.getSocketTimeout());
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Content-MD5", contentMd5);
        connection.setRequestProperty("Date", date);
        connection.setRequestProperty("Authorization", authorization);
        for (Map.Entry<String, String> e : ossHeaders.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) headers.put(e.getKey(), e.getValue().get(0));
        }
        connection.disconnect();
        if (status / 100 != 2) {
            throw new IOException("object storage answered " + status + " for " + resource);
        }
        return new PutObjectResult(status, headers);
    }

    private byte[] readContent(PutObjectRequest request) throws IOException {
        try (InputStream in = request.getUploadUri() != null
                ? context.getContentResolver().openInputStream(request.getUploadUri())
                : new FileInputStream(request.getUploadFilePath())) {
            return in.readAllBytes();
        }
    }
}
