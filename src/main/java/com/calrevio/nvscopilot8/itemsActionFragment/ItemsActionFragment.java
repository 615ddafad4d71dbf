/*
 * Shows the action objects for one row. It requests the list for complex id "lndscp:" plus rowId,
 * refills itemList in place, and IaAdapter draws one card per object. The request starts before
 * the views are built. Its callbacks run on an OkHttp thread and move view work to the UI thread,
 * and they skip all work when the fragment has no activity. An IAViewModel scoped to this fragment
 * keeps the layout manager's scroll state: it is saved in onPause and handed back in onResume, so
 * the state outlives each rebuilt view.
 */
package com.calrevio.nvscopilot8.itemsActionFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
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

public class ItemsActionFragment extends Fragment {

    /**
     * The application context, not the activity; the toasts use it.
     */
    Context context;
    GlobalData gData;
    public RecyclerView recyclerView;
    private IAViewModel viewModel;

    private float roundRadius = 30.0f;
    private int commonMargin = 32;

    IaAdapter adapter;
    /**
     * Read from the "rowId" argument, or 0 when there are no arguments.
     */
    int rowId;
    TextView textView;
    /**
     * The same list object IaAdapter holds, so it is changed in place and never replaced.
     */
    List<IaObject> itemList = new ArrayList<>();

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();
        gData = (GlobalData)getActivity().getApplication();

        rowId = (getArguments() != null) ?
                getArguments().getInt("rowId") :
                0;

        // The request can start before the adapter exists. The reply's UI work is posted to the
        // main thread, and that thread is busy running this method until it returns, so adapter is
        // set by then.
        fetchData();

        LinearLayout rootLayout = new LinearLayout(requireActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(rootParams);


        recyclerView = new RecyclerView(getContext());

        // Add some space around the RecyclerView item
        RecyclerView.LayoutParams recyclerParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
        // The 180-pixel bottom margin leaves space below the list.
        recyclerParams.setMargins(commonMargin, commonMargin, commonMargin, 180); // Set preferred margins for items of RecyclerView
        recyclerView.setLayoutParams(recyclerParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new IaAdapter( itemList);
        recyclerView.setAdapter(adapter);

        rootLayout.addView(recyclerView);

        return rootLayout;
    }

    /**
     * Stores the row id under "rowId", where onCreateView reads it back.
     */
    public static ItemsActionFragment newInstance(int rowId) {
        ItemsActionFragment fragment = new ItemsActionFragment();
        Bundle args = new Bundle();
        args.putInt("rowId", rowId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view model is created here, before any view exists, so onPause and onResume always
        // find it.
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so each list keeps its own saved scroll state.
        viewModel = new ViewModelProvider(this).get(IAViewModel.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView.getLayoutManager() != null) {
            // The state is kept in the view model rather than in the view, because the view is
            // rebuilt each time onCreateView runs.
            viewModel.recyclerState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView.getLayoutManager() != null) {
            // On the first resume recyclerState is still null.
            recyclerView.getLayoutManager().onRestoreInstanceState(viewModel.recyclerState);
        }
    }

    private void fetchData() {
        String urlString = gData.getUrlStringForApi();
        urlString += "&func=show_iaobject_list";
        // For rowId 5 the appended part is "&func=show_iaobject_list&complex_id=lndscp:5".
        urlString += "&complex_id=lndscp:"+ rowId;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlString)
                .addHeader("Authorization", gData.getAuthorizationBase64(gData.userName, gData.password))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call,@NonNull IOException e) {
                String text = e.getMessage();
                // Null once the user has left this screen; the error is then not shown.
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    // Shows the raw exception message, which may be null.
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String string;

                // When the body is null nothing is shown at all.
                if (response.body() != null) {
                    // Reads the whole body; the body can be read this way only once.
                    string = response.body().string();
                    // Null once the user has left this screen; the answer is then dropped.
                    Activity activity = getActivity();
                    if (activity == null) return;

                    try {
                        Type listType = new TypeToken<List<IaObject>>() {}.getType();
                        // A null result, from an empty body or a JSON null, leaves the list
                        // unchanged without any message. A parse error is caught below and shown
                        // as a toast.
                        List<IaObject> items = new Gson().fromJson(string, listType);

                        activity.runOnUiThread(() -> {
                            if (items != null) {
                                // Clearing and refilling keeps the adapter's reference to the same
                                // list valid.
                                itemList.clear();
                                itemList.addAll(items);

                                // A full refresh also recomputes the view types, so cards are
                                // rebuilt when the button counts change.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception ex) {
                        activity.runOnUiThread(() -> {
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        });
                    }
                }
            }
        });
    }

}
