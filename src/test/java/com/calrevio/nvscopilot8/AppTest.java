/*
 * Base class for the Robolectric screen tests. Before each test it starts a new TapApiServer on
 * Launcher.PORT, and after the test it stops it. Subclasses get helpers that start MainActivity
 * through Launcher, press bottom-navigation tabs, find the fragment in container 1000, and drive
 * the main looper with Launcher.waitFor until a condition holds.
 */
package com.calrevio.nvscopilot8;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import host.Launcher;
import tapapi.TapApiServer;

/**
 * Each test runs against a fresh TapApi stand-in on Launcher.PORT and starts the app as Launcher does,
 * on a screen tall enough to show every card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class AppTest {

    private static final String UNREACHABLE = "localhost:8099";

    /**
     * Protected so that subclasses can stop it mid-test or read its crash reports. It is replaced
     * before every test.
     */
    protected TapApiServer server;

    @Before
    public void startStandIn() throws Exception {
        server = new TapApiServer(Launcher.PORT);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    protected static MainActivity start(String serverPort, String password) {
        return Launcher.start(serverPort, password);
    }

    protected static MainActivity start() {
        return Launcher.start(Launcher.SERVER_PORT, Launcher.PASSWORD);
    }

    /** Starts with a server where nothing listens, once Home has shown its error. */
    protected static MainActivity startUnreachable() throws InterruptedException {
        MainActivity activity = start(UNREACHABLE, Launcher.PASSWORD);
        // Home reports a failed connection with an alert dialog, so the test waits until one
        // exists.
        Launcher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /** Presses a tab of the bottom navigation: 1 Home, 2 Work, 3 Settings. */
    protected static void open(MainActivity activity, int tab) throws InterruptedException {
        Launcher.navigation(activity).setSelectedItemId(tab);
        // A condition that is already true makes waitFor idle the main looper once and return,
        // which lets the tab's fragment transaction run.
        Launcher.waitFor(() -> true);
    }

    protected static Fragment shown(MainActivity activity) {
        // 1000 is the container id that Launcher also uses to reach the activity's root layout.
        return activity.getSupportFragmentManager().findFragmentById(1000);
    }

    /**
     * Opens a screen, leaves it before the stand-in answers its request, then lets the stand-in answer
     * (or, with drop, close the connection unanswered). Returns the crash reports that reached it.
     */
    protected List<String> answerAfterLeaving(boolean drop, Runnable open, Runnable leave) throws InterruptedException {
        server.hold(drop);
        open.run();
        Launcher.waitFor(() -> server.held() > 0);
        leave.run();
        Launcher.waitFor(() -> true);
        server.release();
        // Gives the background request time to get its answer or its dropped connection before the
        // looper runs any callback it posted.
        Thread.sleep(1000);
        Launcher.waitFor(() -> true);
        return server.crashReports();
    }
}
