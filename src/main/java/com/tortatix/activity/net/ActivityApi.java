/*
 * Builds Retrofit calls for path rules, asset registration, multipart upload and generic activity
 * GET/POST, all on one shared OkHttpClient. COS endpoints are formed from DomainManager's COS host
 * plus a fixed path. Callers enqueue the returned Call themselves, and cancelAll stops every call
 * in flight on that client.
 */
package com.tortatix.activity.net;

import android.content.Context;

import com.tortatix.activity.bean.BaseHttpResponse;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.bean.open.DebugLogUploadPathRule;
import com.tortatix.activity.manager.DomainManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * SDK 的网络接口. 每个请求带完整地址; 地址不合法 (如域名未设置) 时请求通过回调的 onFailure 失败.
 */
public class ActivityApi {

    /** SDK 的全部请求都经过这个 OkHttpClient. */
    static OkHttpClient client = new OkHttpClient();

    interface Service {

        @GET
        Call<BaseHttpResponse<DebugLogUploadPathRule>> getPathRule(@Url HttpUrl url,
                @Query("businessType") String businessType, @Query("token") String token);

        @FormUrlEncoded
        @POST
        Call<BaseHttpResponse<Object>> putAsset(@Url HttpUrl url, @FieldMap Map<String, String> fields);

        @POST
        Call<BaseHttpResponse<Map<String, String>>> upload(@Url HttpUrl url, @Body RequestBody body);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url HttpUrl url, @FieldMap Map<String, String> fields);

        @GET
        Call<ResponseBody> get(@Url HttpUrl url, @QueryMap Map<String, String> query);
    }

    /**
     * A new Retrofit and service proxy are built on every call, but all of them share the same
     * client and dispatcher.
     */
    private static Service service() {
        // baseUrl 只是 Retrofit 的要求, 每个请求都用 @Url 给出完整地址.
        return new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Service.class);
    }

    private static HttpUrl cosUrl(String path) {
        // HttpUrl.parse returns null when the host plus path is not a valid http(s) URL.
        return HttpUrl.parse(DomainManager.getInstance().getCosHost() + path);
    }

    public static Call<BaseHttpResponse<DebugLogUploadPathRule>> getPathRule(String businessType, String token) {
        return service().getPathRule(cosUrl("/api/app/pathRule"), businessType, token);
    }

    public static Call<BaseHttpResponse<Object>> putAsset(Context context, String uuid, String url,
                                                          String businessType, String token, String extend) {
        Map<String, String> fields = new HashMap<>();
        fields.put("uuid", uuid);
        fields.put("url", url);
        fields.put("businessType", businessType);
        // A null token is sent as "" here, while the other fields go to @FieldMap as given.
        fields.put("token", token == null ? "" : token);
        fields.put("extend", extend);
        return service().putAsset(cosUrl("/api/asset/putAnCheck"), fields);
    }

    /**
     * 以 multipart 上传文件到 COS.
     */
    public static Call<BaseHttpResponse<Map<String, String>>> upload(CosUploadBean bean, File file) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Null values are skipped, so a bean with only a file path sends just the file part.
        String[][] parts = {{"businessType", bean.businessType}, {"uuid", bean.uuid},
                {"customFileName", bean.customFileName}};
        for (String[] part : parts) {
            if (part[1] != null) {
                body.addFormDataPart(part[0], part[1]);
            }
        }
        // The file part is named "file", carries the file's own name, and is sent as
        // application/octet-stream.
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return service().upload(cosUrl("/api/asset/upload"), body.build());
    }

    /**
     * 表单 POST, 或 isPost 为 false 时的 GET 请求.
     */
    public static Call<ResponseBody> request(String url, Map<String, String> params, boolean isPost) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // GET sends params as query parameters, and POST sends them as a URL-encoded form body.
        return isPost ? service().post(httpUrl, params) : service().get(httpUrl, params);
    }

    /**
     * 取消还在进行的请求.
     */
    public static void cancelAll() {
        // This affects every queued and running call on the shared client, uploads as well as
        // activity requests.
        client.dispatcher().cancelAll();
    }
}
