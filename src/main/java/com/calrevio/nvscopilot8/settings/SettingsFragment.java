/*
 * Builds a settings screen entirely in code and saves what the user enters. The server port, user
 * name and password fields and a workset spinner are filled from the shared GlobalData application
 * object when the view is created. Picking a workset updates GlobalData at once, while Save copies
 * every field back into GlobalData and then persists them. The port, user name and workset go to
 * the private SharedPreferences file, and the password goes to SecurePrefsHelper. onCreateView
 * must run before saveSettings, because it creates the views and preference helpers that
 * saveSettings reads.
 */
package com.calrevio.nvscopilot8.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calrevio.nvscopilot8.GlobalData;
import com.calrevio.nvscopilot8.R;

import java.util.List;

public class SettingsFragment extends Fragment {

    GlobalData gData;
    /**
     * Base text size. TextView.setTextSize(float) takes scaled pixels (sp), so labels and fields
     * use 15sp and the heading doubles it to 30sp.
     */
    int textSize = 15;
    SharedPreferences sharedPref;
    SecurePrefsHelper securePrefs;

    EditText editTextServerPort;
    EditText editTextUserName;
    EditText editTextPassword;
    TextView textViewWorkset;
    TextView textViewPassword;
    TextView textViewUserName;
    TextView textViewServerPort;
    Button btnSave;
    Button btnClear;
    private Spinner workSetSpinner;

    private List<String> worksetList;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // These three fields are only assigned here, once the fragment is attached and has a
        // context; saveSettings depends on all of them.
        gData = ((GlobalData) getContext().getApplicationContext());
        sharedPref = getContext().getApplicationContext().getSharedPreferences(GlobalData.PREFS_NAME, Context.MODE_PRIVATE);
        securePrefs = new SecurePrefsHelper(getContext());

        //
        // fragment's components
        //
        ScrollView webScrollView = new ScrollView(getContext());

        LinearLayout rootLayout = new LinearLayout(requireContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        Context context = getContext().getApplicationContext();

        //
        // setting the layout params for the main layout
        //
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 30 left and right, 100 above and 5 below. The Save button later
        // reuses this same object, so it also gets the 100-pixel top gap.
        layoutParams.setMargins(30, 100, 30, 5);
        rootLayout.setLayoutParams(layoutParams);
        
        //
        // setting controls params
        //
        LinearLayout.LayoutParams ctrlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // This single ctrlParams instance is shared by every label and edit field, so changing it
        // changes the layout of all of them together.
        ctrlParams.setMargins(30, 5, 30, 5);
        Typeface typefaceBold = Typeface.defaultFromStyle(Typeface.BOLD);

        // Info text -----------------------------------------------------------------------------
        TextView textViewInfo = new TextView(requireActivity());
        textViewInfo.setText("Settings:");
        textViewInfo.setTextSize(textSize * 2);
        textViewInfo.setTextColor(Color.BLACK);
        textViewInfo.setTypeface(typefaceBold);
        textViewInfo.setLayoutParams(ctrlParams);
        rootLayout.addView(textViewInfo);

        // Server port text ----------------------------------------------------------------------
        textViewServerPort = new TextView(requireActivity());
        textViewServerPort.setText(getString(R.string.server_port));
        textViewServerPort.setTextSize(textSize);
        textViewServerPort.setTextColor(Color.BLACK);
        textViewServerPort.setLayoutParams(ctrlParams);
        textViewServerPort.setTypeface(typefaceBold);
        rootLayout.addView(textViewServerPort);

        // Server port edit text field -----------------------------------------------------------
        editTextServerPort = new EditText(getContext());
        editTextServerPort.setTextSize(textSize);
        // The fields are filled from the values GlobalData holds in memory, not re-read from
        // SharedPreferences.
        editTextServerPort.setText(gData.serverPort);
        editTextServerPort.setLayoutParams(ctrlParams);
        rootLayout.addView(editTextServerPort);

        // User name text ------------------------------------------------------------------------
        textViewUserName = new TextView(requireActivity());
        textViewUserName.setText(getString(R.string.user_name));
        textViewUserName.setTextSize(textSize);
        textViewUserName.setTextColor(Color.BLACK);
        textViewUserName.setTypeface(typefaceBold);
        textViewUserName.setLayoutParams(ctrlParams);
        rootLayout.addView(textViewUserName);

        // User name edit text field -------------------------------------------------------------
        editTextUserName = new EditText(getContext());
        editTextUserName.setTextSize(textSize);
        editTextUserName.setText(gData.userName);
        editTextUserName.setLayoutParams(ctrlParams);
        rootLayout.addView(editTextUserName);

        // Password text -------------------------------------------------------------------------
        textViewPassword = new TextView(requireActivity());
        textViewPassword.setText(getString(R.string.user_pass));
        textViewPassword.setTextSize(textSize);
        textViewPassword.setTextColor(Color.BLACK);
        textViewPassword.setTypeface(typefaceBold);
        textViewPassword.setLayoutParams(ctrlParams);
        rootLayout.addView(textViewPassword);

        // Password edit text field --------------------------------------------------------------
        editTextPassword = new EditText(getContext());
        editTextPassword.setTextSize(textSize);
        editTextPassword.setText(gData.password);
        // Only the displayed characters are masked. getText still returns the plain password,
        // which saveSettings reads.
        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        editTextPassword.setLayoutParams(ctrlParams);
        rootLayout.addView(editTextPassword);

        // Workset text
        textViewWorkset = new TextView(requireActivity());
        textViewWorkset.setText("Workset");
        textViewWorkset.setTextSize(textSize);
        textViewWorkset.setTextColor(Color.BLACK);
        textViewWorkset.setTypeface(typefaceBold);
        textViewWorkset.setLayoutParams(ctrlParams);
        rootLayout.addView(textViewWorkset);

        // Spinner
        workSetSpinner = new Spinner(getContext());
        // The adapter wraps gData.worksetList itself, so the spinner shows the list as it stands
        // when the view is built.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item,
                gData.worksetList);
        workSetSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        workSetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes to GlobalData on every selection, before Save is pressed. Only
                // saveSettings makes the choice persistent.
                gData.currentWorkSet = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing here
            }
        });

        // Set default selection
        try {
            // Shows the current workset as the selected item. If the lookup throws, its message is
            // logged and the spinner stays on its default first entry.
            workSetSpinner.setSelection(gData.getWorksetIndexByName(gData.currentWorkSet));
        } catch (Exception ex) {
            Log.d("NVS", ex.getMessage());
        }

        // Add views
        rootLayout.addView(workSetSpinner);

        // Save button ---------------------------------------------------------------------------
        // setting the layout params for the button
        btnSave = new Button(getContext());
        btnSave.setText(R.string.btn_save);
        // Rounded rectangle filled with the app-wide button colour, using GlobalData's corner
        // radius.
        GradientDrawable btnBackground = new GradientDrawable();
        btnBackground.setShape(GradientDrawable.RECTANGLE);
        btnBackground.setColor(gData.buttonColor);
        btnBackground.setCornerRadius(gData.getRoundRadius());
        btnBackground.setPadding(10, 10, 10, 10);

        btnSave.setId(View.generateViewId());
        btnSave.setTextColor(Color.BLACK);
        btnSave.setBackground(btnBackground);
        btnSave.setLayoutParams(layoutParams);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveSettings returns no status, so the confirmation toast is shown after every
                // click.
                saveSettings();
                Toast.makeText(getContext(), "Settings are saved", Toast.LENGTH_LONG).show();
            }
        });
        rootLayout.addView(btnSave);

        //
        // Add empty space
        //
        View emptySpace = new View(context);
        // A 2000-pixel-tall blank view below the button lengthens the scrollable content, so the
        // Save button can be scrolled well up the screen.
        LinearLayout.LayoutParams emptySpaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                2000);
        emptySpaceParams.weight = 1;
        emptySpace.setLayoutParams(emptySpaceParams);
        rootLayout.addView(emptySpace);

        // adding elements to a scrollView
        webScrollView.addView(rootLayout);

        return webScrollView;
    }

    // Save in persistent storage
    private void saveSettings() {
        // Values are trimmed and written to GlobalData first, so the in-memory state matches what
        // is stored. For example, " 8080 " becomes "8080".
        gData.serverPort = editTextServerPort.getText().toString().trim();
        gData.userName = editTextUserName.getText().toString().trim();
        gData.password = editTextPassword.getText().toString().trim();
        gData.currentWorkSet = workSetSpinner.getSelectedItem().toString().trim();

        // apply() commits the edit asynchronously and reports no result. The password is left out
        // of these keys.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("serverPort", gData.serverPort);
        editor.putString("userName", gData.userName);
        editor.putString("currentWorkSet", gData.currentWorkSet);
        editor.apply();

        // The password is stored through SecurePrefsHelper rather than the plain SharedPreferences
        // file above.
        securePrefs.savePassword(gData.password);
    }
}
