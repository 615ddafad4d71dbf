/*
 * Shows a welcome page fetched from the server in a WebView. When the view is created, fetchData
 * sends an asynchronous authorised GET request built from GlobalData's API URL and credentials.
 * The response HTML is loaded into the WebView on the UI thread. On a network failure, an error
 * dialog is shown if the fragment is still attached.
 */
package com.calrevio.nvscopilot8.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.calrevio.nvscopilot8.GlobalData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WelcomeFragment extends Fragment {
    /**
     * Assigned in onCreateView and read later by fetchData and its network callbacks.
     */
    GlobalData gData;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        gData = ((GlobalData) getActivity().getApplication());
        LinearLayout rootLayout = new LinearLayout(requireContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // webView
        webView = new WebView(getContext());
        // JavaScript and DOM storage are turned on for the served page, while every form of file
        // access is turned off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        rootLayout.addView(webView);
        // A new request is made each time the view is created, and the WebView stays blank until
        // the response arrives.
        fetchData();

        return rootLayout;
    }

    private void fetchData() {
        String urlString = gData.getUrlStringForApi();
        // The added parameter starts with '&', so the base string from getUrlStringForApi is
        // expected to already contain a query.
        urlString += "&func=show_welcome_page";

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", gData.getAuthorizationBase64(gData.userName, gData.password))
                .build();

        // enqueue returns at once, and the callbacks run on an OkHttp background thread, so view
        // work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String str = e.getMessage();
                // Null once the user has left this screen; the error is then not shown.
                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(() -> {
                    // isAdded is checked again inside the posted task, because the fragment can
                    // detach between posting and running.
                    if (isAdded()) gData.showInformationDialog(getContext(), "Error", str);
                });
                Log.e(GlobalData.LOG_NAME, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If the body is null, nothing is loaded and no error is shown.
                if (response.body() != null) {
                // string() reads the whole body into memory and closes it.
                String htmlContent = response.body().string();
                // Null once the user has left this screen; the page is then dropped.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    // With a base URL the content is not parsed as a data: URL, so '#' and '%' stay.
                    webView.loadDataWithBaseURL(null, checkIfContentIsNotNull(htmlContent), "text/html", "utf-8", null);
                });
                }
            }
        });
    }

    /**
     * Turns a null page into a small fallback page and returns any other text unchanged, logging
     * whichever result it returns.
     */
    private String checkIfContentIsNotNull(String htmlContent) {
        String resultText = "";

        if(htmlContent == null) {
            resultText += "<html><body>";
            resultText += "Sorry, can't connect to server";
            resultText += "</body></html>";
        } else {
            resultText = htmlContent;
        }
        Log.e(GlobalData.LOG_NAME, resultText);

        return resultText;
    }
}
