/*
 * Runs authenticated GET requests against the API URL held in GlobalData on one background thread
 * and hands each response body back on the main thread. fetchDataAsync builds the URL on the
 * caller's thread, the executor runs the blocking OkHttp call, and the main-looper Handler
 * delivers both error toasts and the callback. Requests from one instance run one at a time, in
 * the order they were submitted.
 */
package com.calrevio.nvscopilot8;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiConnect {
    OkHttpClient client = new OkHttpClient();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private GlobalData gData;
    private Context context;

    /**
     * The application context must be the GlobalData subclass, or this cast throws
     * ClassCastException.
     */
    public ApiConnect(Context context) {
        this.context = context;
        gData = (GlobalData) context.getApplicationContext();
    }

    public interface HttpCallback {
        void onResult(String response);
    }

    public void fetchDataAsync(String params, HttpCallback callback) {
        // params is appended as is to a URL that already has a query string, so it should begin
        // with "&", as in "&func=x".
        String url = gData.getUrlStringForApi() + params;
        executor.execute(() -> {
            String result = null;

            try {
                // Формируем запрос с Basic-аутентификацией
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", gData.getAuthorizationBase64(gData.userName,gData.password))
                        .build();

                Response response = client.newCall(request).execute();

                // On a non-2xx status or a missing body, result stays null and the callback still
                // runs with null.
                if (response.isSuccessful() && response.body() != null) {
                    result = response.body().string();
                }

                response.close();


            } catch (IOException e) {
                String error = e.getLocalizedMessage();
                // After the toast the callback still runs with null, so callers see any failure
                // only as a null result.
                mainHandler.post(() -> Toast.makeText(context, error, Toast.LENGTH_LONG).show());
            }

            String finalResult = result; // для передачи в UI-поток
            mainHandler.post(() -> callback.onResult(finalResult));
        });
    }
}
