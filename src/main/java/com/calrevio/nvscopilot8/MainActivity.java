/*
 * Sets up the app's single activity: loads connection settings into GlobalData, starts the workset
 * refresh, builds a code-only layout with a bottom navigation bar over a fragment container, and
 * installs a crash reporter. The container id 1000 ties the layout to every fragment transaction,
 * and menu ids 1 to 3 tie the bar to the fragment chosen in the listener. Settings must be loaded
 * before fetchData, since that call builds its URL and header from them.
 */
package com.calrevio.nvscopilot8;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.calrevio.nvscopilot8.home.WorkFragment;
import com.calrevio.nvscopilot8.settings.SecurePrefsHelper;
import com.calrevio.nvscopilot8.settings.SettingsFragment;
import com.calrevio.nvscopilot8.welcome.WelcomeFragment;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MainActivity extends AppCompatActivity {

    public GlobalData gData;
    // The handler that was in place before this class loaded (on Android the one that ends the app).
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gData = (GlobalData) getApplication();

        SharedPreferences userPrefs = getSharedPreferences(GlobalData.PREFS_NAME,Context.MODE_PRIVATE);
        SecurePrefsHelper sp = new SecurePrefsHelper(this);
        // These defaults match GlobalData's field initializers, so a first launch behaves as if
        // nothing had been saved.
        gData.serverPort = userPrefs.getString("serverPort","server.example:8000");
        gData.apiName = userPrefs.getString("apiName","tapApi.copilot.nvs.com.TapApiDataHandler");
        gData.userName = userPrefs.getString("userName","sampleaccount");
        gData.currentWorkSet = userPrefs.getString("currentWorkSet","0.Default");

        // The password is read from SecurePrefsHelper rather than the plain preferences; a null or
        // empty value falls back to the same default as GlobalData.
        gData.password = sp.getPassword();
        if (gData.password ==null || gData.password.isEmpty()) gData.password = "YOUR_PASSWORD";
        // Returns at once; worksetList is refilled later on a background thread.
        gData.fetchData();


        // Корневой layout
        FrameLayout rootLayout = new FrameLayout(this);
        // Every replace(1000, ...) below uses this id as its container, so the view must carry it
        // and be set as content before the transactions run.
        rootLayout.setId(1000);
        rootLayout.setBackgroundColor(gData.getBkgColor());

        // BottomNavigationView
        BottomNavigationView bottomNav = new BottomNavigationView(this);
        FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        navParams.gravity = Gravity.BOTTOM;
        bottomNav.setLayoutParams(navParams);

        Menu menu = bottomNav.getMenu();
        menu.add(Menu.NONE, 1, Menu.NONE, "Home").setIcon(R.drawable.home32);
        menu.add(Menu.NONE, 2, Menu.NONE, "Work").setIcon(R.drawable.deals32);

        menu.add(Menu.NONE, 3, Menu.NONE, "Settings").setIcon(R.drawable.settings32);

        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment selected = null;
                // Ids 1, 2 and 3 match the menu.add calls above; returning false for any other id
                // leaves the bar's selection unchanged.
                if (item.getItemId() == 1) {
                    selected = new WelcomeFragment();
                } else if (item.getItemId() == 2) {
                    selected = WorkFragment.newInstance("0");
                }
                else if (item.getItemId() == 3) {
                    selected = new SettingsFragment();
                }
                if (selected != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(1000, selected)
                            .commit();
                    return true;
                }
                return false;
            }

        });

        rootLayout.addView(bottomNav);
        setContentView(rootLayout);
        // Committed on every onCreate, including recreation after a configuration change, so the
        // home fragment is shown first, matching the bar's default first item.
        Fragment selected = new WelcomeFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(1000, selected)
                .commit();

        // This handler is global to all threads and is installed again each time the activity is
        // created. Exceptions thrown before this point reach the previous handler; after the report
        // each one is handed on to systemHandler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e("NVS_CRASH", "Uncaught exception", throwable);
            // The full stack trace is written into a string so it can be sent as the report body.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            gData.sendCrashReportToServer(sw.toString());
            if (systemHandler != null) systemHandler.uncaughtException(thread, throwable);
        });

    }

}
