package host;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrevio.nvscopilot8.GlobalData;
import com.calrevio.nvscopilot8.MainActivity;
import com.calrevio.nvscopilot8.settings.SecurePrefsHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import tapapi.TapApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, in place of an Android device: Robolectric starts the app from MainActivity,
 * pointed at the TapApi stand-in on this machine, and the first screen's content is printed.
 * The README's start command runs it; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static final int PORT = 8000;
    public static final String SERVER_PORT = "localhost:" + PORT;
    public static final String USER = "sampleaccount";
    public static final String PASSWORD = "open sesame@1";

    @Test
    public void start() throws Exception {
        TapApiServer server = new TapApiServer(PORT);
        try {
            MainActivity activity = start(SERVER_PORT, PASSWORD);
            BottomNavigationView navigation = navigation(activity);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < navigation.getMenu().size(); i++) tabs.append(" [").append(navigation.getMenu().getItem(i).getTitle()).append(']');
            System.out.println("Bottom navigation:" + tabs);
            System.out.println("Home screen: " + homePage(activity));
        } finally {
            server.stop();
        }
    }

    /** Starts MainActivity with these settings saved, as the Settings screen keeps them. */
    public static MainActivity start(String serverPort, String password) {
        saveSettings(serverPort, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void saveSettings(String serverPort, String password) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(GlobalData.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("serverPort", serverPort)
                .putString("userName", USER)
                .commit();
        new SecurePrefsHelper(app).savePassword(password);
    }

    /** The bottom navigation, the first child of the activity's root layout (id 1000). */
    public static BottomNavigationView navigation(MainActivity activity) {
        return (BottomNavigationView) ((ViewGroup) activity.findViewById(1000)).getChildAt(0);
    }

    /** The HTML that the Home screen's WebView loaded, once it has loaded one. */
    public static String homePage(MainActivity activity) throws InterruptedException {
        WebView page = (WebView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentById(1000).getView()).getChildAt(0);
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
