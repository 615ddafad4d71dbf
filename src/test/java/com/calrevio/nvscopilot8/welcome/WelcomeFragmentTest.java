/*
 * Checks the Home tab. The welcome page names the user that Launcher saves, and answers or
 * failures arriving after Home is left crash nothing. An unreachable server shows an Error dialog
 * that names the host.
 */
package com.calrevio.nvscopilot8.welcome;

import android.app.AlertDialog;

import com.calrevio.nvscopilot8.AppTest;
import com.calrevio.nvscopilot8.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeFragmentTest extends AppTest {

    @Test
    public void homeShowsTheWelcomePage() throws Exception {
        assertTrue(Launcher.homePage(start()).contains("Welcome, sampleaccount"));
    }

    @Test
    public void answerOrFailureAfterLeavingHomeCrashesNothing() throws Exception {
        MainActivity activity = start();
        for (boolean drop : new boolean[] {false, true}) {
            // Home is already selected after start, and selecting a selected tab counts as a
            // reselection, so Settings is opened first to make tab 1 a real change.
            open(activity, 3);
            assertEquals(List.of(), answerAfterLeaving(drop, () -> Launcher.navigation(activity).setSelectedItemId(1),
                    () -> Launcher.navigation(activity).setSelectedItemId(3)));
        }
    }

    @Test
    public void failedConnectionShowsErrorDialog() throws Exception {
        startUnreachable();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The message names the host from AppTest's unreachable address.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("localhost"));
    }
}
