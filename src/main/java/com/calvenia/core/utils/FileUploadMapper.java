package com.calvenia.core.utils;

import com.calvenia.datacenter.http.ConvertingMapper;
import com.calvenia.datacenter.http.ErrorResumeFunction;
import com.calvenia.datacenter.http.HttpAPIV2Interceptor;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.http.HttpHeaderInterceptor;
import com.calvenia.datacenter.http.HttpWrapper;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.base.beans.UploadLogBean;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Once the API config is at hand, uploads a file to /api/base/uploadLog as a multipart form:
 * the file under "file" and its name under "name". `kind` is 3 (log upload) in the only use.
 */
public final class FileUploadMapper implements Function<ConfigBean, SingleSource> {
    public final int kind;
    public final File file;
    public final String fileName;
    public final Object extra;

    public FileUploadMapper(int kind, File file, String fileName, Object extra) {
        this.kind = kind;
        this.file = file;
        this.fileName = fileName;
        this.extra = extra;
    }

    @Override
    public SingleSource apply(ConfigBean config) {
        // Server side: /api/base/uploadLog pairs with UploadLogBean (http.modules.base.base.beans)
        // and must answer with an object as data (ret 0); no token is sent.
        HttpBuilder builder = new HttpBuilder("/api/base/uploadLog");
        builder.refreshApiV2Flag();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", fileName)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.get("application/zip")))
                .build();
        Single<Response<String>> single = builder.createApiService().postBody(null, null, null, null,
                builder.apiV2 ? new HttpAPIV2Interceptor.APIV2() : null, null,
                new HttpHeaderInterceptor.Header(), builder.url, body);
        return HttpWrapper.wrap(single
                .map(new ConvertingMapper(builder, new HttpConverter<>(UploadLogBean.class), 1))
                .onErrorResumeNext(new ErrorResumeFunction(builder, 0))
                .subscribeOn(Schedulers.io()));
    }
}
