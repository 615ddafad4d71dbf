/*
 * Checks the Settings tab. Save trims the fields, writes server, user and workset to the plain
 * preferences, and keeps the password out of them. A new MainActivity reads all three settings
 * back. The workset spinner lists the names the server returned, and Save keeps the chosen one.
 */
package com.calrevio.nvscopilot8.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.calrevio.nvscopilot8.AppTest;
import com.calrevio.nvscopilot8.GlobalData;
import com.calrevio.nvscopilot8.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingsFragmentTest extends AppTest {

    private static SettingsFragment settings(MainActivity activity) throws InterruptedException {
        open(activity, 3);
        return (SettingsFragment) shown(activity);
    }

    private static Spinner worksets(SettingsFragment settings) {
        // The spinner is the ninth child of the root's first child, so changing the layout order
        // breaks this lookup.
        return (Spinner) ((ViewGroup) ((ViewGroup) settings.getView()).getChildAt(0)).getChildAt(8);
    }

    @Test
    public void saveKeepsSettingsAndTheNextStartLoadsThem() throws Exception {
        // Without a server, only "0.Default" is in the workset list, and Save stores that name.
        MainActivity activity = startUnreachable();
        GlobalData gData = (GlobalData) activity.getApplication();
        SettingsFragment settings = settings(activity);
        assertEquals(1, worksets(settings).getCount());
        // Spaces around each value check that Save trims them.
        settings.editTextServerPort.setText(" " + Launcher.SERVER_PORT + " ");
        settings.editTextUserName.setText(" someone ");
        settings.editTextPassword.setText(" new secret ");
        settings.btnSave.performClick();
        assertEquals("Settings are saved", ShadowToast.getTextOfLatestToast());

        SharedPreferences prefs = gData.getSharedPreferences(GlobalData.PREFS_NAME, Context.MODE_PRIVATE);
        assertEquals(Launcher.SERVER_PORT, prefs.getString("serverPort", null));
        assertEquals("someone", prefs.getString("userName", null));
        assertEquals("0.Default", prefs.getString("currentWorkSet", null));
        // The password never reaches the plain preferences, even in part.
        assertFalse(prefs.getAll().toString().contains("new secret"));

        // The fields are cleared so that the values seen after the next start can only come from
        // storage.
        gData.serverPort = gData.userName = gData.password = "";
        // The new activity reloads the settings into the same application object.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Launcher.SERVER_PORT, gData.serverPort);
        assertEquals("someone", gData.userName);
        assertEquals("new secret", gData.password);
    }

    @Test
    public void spinnerListsTheServersWorksetsAndSaveKeepsTheChoice() throws Exception {
        MainActivity activity = start();
        GlobalData gData = (GlobalData) activity.getApplication();
        // The two worksets come from the server after start-up, so the test waits for them before
        // opening Settings.
        Launcher.waitFor(() -> gData.worksetList.size() == 2);
        Spinner spinner = worksets(settings(activity));
        assertEquals("0.Default", spinner.getItemAtPosition(0));
        assertEquals("1.Sales", spinner.getItemAtPosition(1));
        spinner.setSelection(1);
        // Lets the spinner's selection handling run before Save.
        Launcher.waitFor(() -> true);
        ((SettingsFragment) shown(activity)).btnSave.performClick();
        assertEquals("1.Sales", gData.getSharedPreferences(GlobalData.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("currentWorkSet", null));
    }
}
