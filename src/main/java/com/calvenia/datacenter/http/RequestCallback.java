package com.calvenia.datacenter.http;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.datacenter.services.download.DownloadTaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

/**
 * Kind 4 runs a request once the install check has run; kinds 6 and 7 parse a body as an
 * HttpResponseBean whose data has the converter's type; kind 15 saves a downloaded body to its
 * file and checks it against the key (the expected MD5, if any), emitting its lower-case MD5;
 * kind 16 passes download progress on until the download ends. By kind, target and argument hold
 * the install helper and the request (4), the converter and the body (6, 7), the file's path and
 * the key (15), and the download's lock and its progress handler (16).
 */
public final class RequestCallback implements SingleOnSubscribe, HttpConverter.GsonConverter, Function, DownloadResponseBody.Listener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public RequestCallback(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        ((InstallHelperImpl) target).runWhenChecked((SingleSubscribeOn) argument, emitter);
    }

    @Override
    public Object parse() {
        Class type = kind == 6 ? ((HttpConverter) target).type : ((HttpConverterOptional) target).type;
        return new Gson().fromJson((String) argument, TypeToken.getParameterized(HttpResponseBean.class, type).getType());
    }

    @Override
    public Object apply(Object t) throws Exception {
        String fullPath = (String) target;
        String key = (String) argument;
        File file = new File(fullPath);
        FileUtils.createOrExistsFile(file);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try (ResponseBody body = (ResponseBody) t;
             InputStream in = new DigestInputStream(body.byteStream(), md5);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        String hex = ConvertUtils.bytes2HexString(md5.digest(), false);
        if (key != null && !key.equalsIgnoreCase(hex)) {
            FileUtils.delete(file);
            throw new IOException("MD5 of " + fullPath + " is " + hex + ", not " + key);
        }
        return hex;
    }

    @Override
    public void onProgress(long curr, long total) {
        if (!((AtomicBoolean) target).get()) {
            ((DownloadTaskHandler) argument).onProgress(curr, total);
        }
    }
}
