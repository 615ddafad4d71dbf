/*
 * Wraps an HTML string in a fragment. newInstance stores it in the arguments under "HTML", and
 * onCreateView reads it back into a new WebView each time the view is built, so the page is
 * rebuilt from the arguments after the fragment is recreated.
 */
package com.calrevio.nvscopilot8.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the server's answer to a command as HTML in a WebView.
 */
public class DetailsFragment extends Fragment {

    public static DetailsFragment newInstance(String htmlContent) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putString("HTML", htmlContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // The fragment must be made through newInstance, because this reads the argument that
        // newInstance sets. With a null base URL, relative links in the HTML have no server
        // address to resolve against.
        webView.loadDataWithBaseURL(null, getArguments().getString("HTML"), "text/html", "utf-8", null);
        return webView;
    }
}
