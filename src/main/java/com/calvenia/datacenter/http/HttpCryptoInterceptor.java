/*
 * Encrypts request bodies and decrypts response bodies with Secure, but only for requests carrying
 * a Crypto tag whose enabled flag is true. The request body is copied into a buffer, encrypted,
 * and swapped back into the request with the same method. The response then goes through
 * decryptResponse, which decrypts only HTTP 200 bodies; when decryption fails, it logs the raw
 * response and throws DecryptException.
 */
package com.calvenia.datacenter.http;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Secure;
import com.calvenia.datacenter.http.exceptions.DecryptException;
import com.calvenia.datacenter.http.exceptions.EncryptException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HttpCryptoInterceptor implements Interceptor {
    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 获取是否需要加密
        Crypto crypto = request.tag(Crypto.class);
        // A missing tag and a tag holding false behave the same: the request and the response pass
        // through untouched.
        if (crypto == null || !crypto.enabled) {
            return chain.proceed(request);
        }
        // 加密请求体
        RequestBody body = request.body();
        // A contentLength of -1 (unknown) still enters this branch; only a known-empty body is
        // skipped. A null body, as on GET, goes straight to decrypting the response.
        if (body != null && body.contentLength() != 0) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                byte[] source = buffer.readByteArray(buffer.size());
                if (source.length != 0) {
                    // The replacement body carries no media type of its own.
                    body = RequestBody.create(Secure.encryptBytes(source),
                            null);
                }
            } catch (Exception e) {
                // Any failure while reading or encrypting, not just a crypto error, becomes an
                // EncryptException, and the request is never sent.
                throw new EncryptException(e);
            }
            Request.Builder builder = request.newBuilder();
            builder.method(request.method(), body);
            request = builder.build();
        }
        // 解密响应体
        return decryptResponse(chain.proceed(request));
    }

    /**
     * Replaces the body of an HTTP 200 response with its decrypted bytes. Any other status, a null
     * body or a declared length of 0 returns the response unchanged, while an unknown length (-1)
     * is read. The whole body is read into memory, and an empty read passes through as an empty
     * body without decryption.
     */
    public static Response decryptResponse(Response response) throws DecryptException, IOException {
        if (response.code() != HttpURLConnection.HTTP_OK) return response;
        ResponseBody body = response.body();
        if (body == null || body.contentLength() == 0) return response;
        byte[] data = null;
        try {
            data = body.bytes();
            byte[] decryptData = data;
            if (data.length != 0) {
                decryptData = Secure.decryptBytes(data);
            }
            body = ResponseBody.create(decryptData, null);
            // The original response is closed once its bytes are held; its status and headers are
            // reused with the new body below.
            response.close();
        } catch (Secure.CryptoException e) {
            // 解密失败时打印原始响应内容
            StringBuilder logBuilder = new StringBuilder("Response decrypt failed");
            logBuilder.append('\n');
            logBuilder.append("---> RESPONSE").append('\n').append(response).append('\n');
            logBuilder.append("---> HEADERS").append('\n').append(response.headers());
            logBuilder.append("---> BODY").append('\n');
            logBuilder.append(new String(data, StandardCharsets.UTF_8));
            logBuilder.append('\n');
            CentralHub.get(ILogger.class).error(HttpCryptoInterceptor.class.getName(),
                    HttpLogInterceptor.formatMessage(logBuilder.toString()), e);
            throw new DecryptException(e);
        }
        Response.Builder builder = response.newBuilder();
        builder.body(body);
        return builder.build();
    }

    /**
     * The request tag that intercept reads; a Crypto whose enabled flag is false has the same
     * effect as no tag.
     */
    public static class Crypto {
        public final boolean enabled;

        public Crypto(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
