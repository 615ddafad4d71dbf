/*
 * Shows one level of a menu tree. It builds a vertical layout in code, with a text line for errors
 * above a RecyclerView, then asks the server for the children of parentId. The answer fills
 * itemList in place. That list was handed to MenuItemAdapter when the adapter was made, so new
 * rows appear only after notifyDataSetChanged. The reply arrives on an OkHttp background thread,
 * so every view change goes through runOnUiThread. A reply that arrives after the fragment has
 * lost its activity is dropped.
 */
package com.calrevio.nvscopilot8.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrevio.nvscopilot8.GlobalData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WorkFragment extends Fragment {

    GlobalData gData;
    RecyclerView recyclerView;

    MenuItemAdapter adapter;

    TextView textView;

    /**
     * Always overwritten in onCreateView, either by the "ID" argument or by an empty string when
     * there are no arguments.
     */
    private String parentId = "0";

    /**
     * The same list object the adapter holds, so it must be changed in place and never replaced.
     */
    List<MenuItem> itemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the id becomes "" rather than the field's "0", so the request then
        // sends parent_id with no value.
        parentId = (getArguments() != null) ?
                getArguments().getString("ID") :
                "";

        // The cast needs the application class to be GlobalData.
        gData = (GlobalData)getActivity().getApplication();

        // Should add view elements programmatically
        LinearLayout rootLayout = new LinearLayout(requireContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        textView = new TextView(requireActivity());
        textView.setTextSize(20); // Set desired text size
        textView.setTextColor(Color.BLACK); // Set text color
        textView.setPadding(200, 200, 50, 50); // Add some padding
        rootLayout.addView(textView);

        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter also passes this same list to GlobalData through setMenuList.
        adapter = new MenuItemAdapter(getContext(), itemList);
        recyclerView.setAdapter(adapter);

        rootLayout.addView(recyclerView);

        // Started after the adapter and textView exist, because the callbacks use both; the view
        // is returned at once and the rows arrive later.
        fetchData();

        return rootLayout;
    }

    /**
     * Stores the id under "ID" in the arguments, where onCreateView reads it back.
     */
    public static WorkFragment newInstance(String parentId) {
        WorkFragment fragment = new WorkFragment();
        Bundle args = new Bundle();
        args.putString("ID", parentId);
        fragment.setArguments(args);
        return fragment;
    }

    private void fetchData() {
        String urlString = gData.getUrlStringForApi();
        // For parentId "12" the appended part is "&func=show_next_branch&parent_id=12".
        urlString += "&func=show_next_branch";
        urlString += "&parent_id="+parentId;

        OkHttpClient client = new OkHttpClient();
        // The Authorization header is built from the user name and password held in GlobalData.
        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", gData.getAuthorizationBase64(gData.userName, gData.password))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The message may be null, which shows as "ERROR:\nnull".
                String text = e.getMessage();
                // Null once the user has left this screen; the error is then not shown.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    textView.setText("ERROR:\n"+text);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string = null;

                // When the body is null nothing is shown at all.
                if (response.body() != null) {
                    // Reads the whole body; the body can be read this way only once.
                    string = response.body().string();
                    // Null once the user has left this screen; the answer is then dropped.
                    Activity activity = getActivity();
                    if (activity == null) return;

                    try {
                        Type listType = new TypeToken<List<MenuItem>>() {}.getType();
                        // Gson returns null for an empty body or a JSON null. Malformed JSON
                        // throws, and the catch below then shows the raw response text.
                        List<MenuItem> items = new Gson().fromJson(string, listType);

                        activity.runOnUiThread(() -> {
                            if (items != null) {
                                // Clearing and refilling keeps the adapter's reference to the same
                                // list valid.
                                itemList.clear();
                                itemList.addAll(items);

                                adapter.notifyDataSetChanged();
                            } else if (isAdded()) {
                                String error_message = "Sorry. Wrong answer from server :-(";
                                gData.showInformationDialog(getContext(),"Error", error_message);
                            }
                        });
                    } catch (Exception ex) {
                        // Copied because string is assigned twice and so cannot be captured by the
                        // lambda.
                        String finalString = string;
                        activity.runOnUiThread(() -> {
                            textView.setText("ERROR:\n"+ finalString);
                        });
                    }
                }
            }
        });
    }

}
