/*
 * Decodes a byte payload as text and posts it as a JSON body to the report URL through OkHttp.
 * reportInfo builds the string with the platform default charset, logs it and hands it to
 * postJson. postJson makes a new client for each call and blocks on execute() until the response
 * arrives. The response body is logged only for successful status codes; network and other errors
 * are printed and swallowed, so callers get no sign of failure.
 */
package com.lansatra.simbox.reportinfo;

import android.util.Log;

import com.lansatra.simbox.http.HttpUrl;
import com.lansatra.simbox.util.Timber;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TypeOneReportInfo extends IReportInfo{
    private static final String TAG = "TypeOneReportInfo";
    private static final String URL = HttpUrl.getReportInfoUrl();

    @Override
    public void reportInfo(byte[] bb) {
        try {
            String msg = new String(bb);
            Timber.e("reportInfo:" + msg);
            postJson(URL, msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void postJson(String url, String json) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()){
                // the body can only be read once
                String result = response.body().string();
                Log.e(TAG, result);
                Timber.e(TAG, result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
