package com.calrevio.nvscopilot8;

import android.view.Menu;

import com.calrevio.nvscopilot8.welcome.WelcomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void startLoadsSettingsShowsNavigationAndHome() throws Exception {
        // An empty password is saved here on purpose.
        MainActivity activity = start(Launcher.SERVER_PORT, "");

        GlobalData gData = (GlobalData) RuntimeEnvironment.getApplication();
        assertEquals(gData, activity.getApplication());
        assertEquals(Launcher.SERVER_PORT, gData.serverPort);
        assertEquals(Launcher.USER, gData.userName);
        // An empty saved password turns into "YOUR_PASSWORD" at start-up.
        assertEquals("YOUR_PASSWORD", gData.password);

        Menu menu = Launcher.navigation(activity).getMenu();
        assertEquals(3, menu.size());
        String[] titles = {"Home", "Work", "Settings"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            assertNotNull(menu.getItem(i).getIcon());
        }
        assertTrue(shown(activity) instanceof WelcomeFragment);
    }

    @Test
    public void uncaughtExceptionReachesServerAsCrashReport() throws Exception {
        start();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        thread.start();
        thread.join();
        Launcher.waitFor(() -> !server.crashReports().isEmpty());
        String report = server.crashReports().get(0);
        assertTrue(report, report.startsWith("java.lang.IllegalStateException: crash for the report"));
        // The report holds the stack trace, and the throwing lambda's frame belongs to this class.
        assertTrue(report, report.contains("StartTest"));
    }
}
