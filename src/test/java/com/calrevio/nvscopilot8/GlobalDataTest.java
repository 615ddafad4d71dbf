package com.calrevio.nvscopilot8;

import android.os.Looper;

import com.calrevio.nvscopilot8.home.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GlobalDataTest extends AppTest {

    /**
     * The cast holds because the application Robolectric builds for this app is a GlobalData.
     */
    private final GlobalData gData = (GlobalData) RuntimeEnvironment.getApplication();

    @Test
    public void urlsAddPort8000WhenNoPortIsGiven() {
        // The number before the dot goes into the URL, so "1.Sales" gives workset=1.
        gData.currentWorkSet = "1.Sales";
        gData.serverPort = "host.test";
        assertEquals("https://host.test:8000/api?cmd=tapApi.copilot.nvs.com.TapApiDataHandler&workset=1&os=a",
                gData.getUrlStringForApi());
        // A host without a port gets :8000, while a port that is given, 8080 or 9000, is kept as
        // it is.
        assertEquals("https://host.test:8000/img/", gData.getUrlStringForImg());
        gData.serverPort = "host.test:8080";
        assertEquals("https://host.test:8080/img/", gData.getUrlStringForImg());
        gData.serverPort = "host.test:9000";
        assertEquals("https://host.test:9000/img/", gData.getUrlStringForImg());
    }

    @Test
    public void authorizationEncodesThePasswordForUrlsFirst() {
        // The password is URL-encoded first ("@" becomes %40, a space becomes +), then
        // "user:password" is Base64-encoded and prefixed with "Basic ".
        String token = "Basic " + Base64.getEncoder().encodeToString("user:p%40ss+word".getBytes());
        assertEquals(token, gData.getAuthorizationBase64("user", "p@ss word"));
    }

    @Test
    public void complexIdPartIsTheValueAfterItsKey() {
        String complexId = "gate1:ianame:Gate:caption:Open:action:open:is_confirm:1";
        // Keys and values alternate after the leading id, so "ianame" gives "Gate" and
        // "is_confirm" gives "1".
        assertEquals("Gate", gData.getComplexIdPart(complexId, "ianame"));
        assertEquals("1", gData.getComplexIdPart(complexId, "is_confirm"));
        // A missing key, the leading id itself, or a key with nothing after it (the trailing "b:")
        // all give "".
        assertEquals("", gData.getComplexIdPart(complexId, "state"));
        assertEquals("", gData.getComplexIdPart("gate1", "gate1"));
        assertEquals("", gData.getComplexIdPart("a:1:b:", "b"));
    }

    @Test
    public void worksetIndexIsTheNumberBeforeTheOnlyDot() {
        assertEquals(3, gData.getWorksetIndexByName("3.Sales"));
        // Only the form number, one dot, then a name counts: two dots, a non-number prefix or null
        // all give 0.
        assertEquals(0, gData.getWorksetIndexByName("1.a.b"));
        assertEquals(0, gData.getWorksetIndexByName("x.Sales"));
        assertEquals(0, gData.getWorksetIndexByName(null));
    }

    @Test
    public void menuItemByIdOrAnEmptyOne() {
        MenuItem folder = new MenuItem();
        folder.id = 7;
        gData.setMenuList(new ArrayList<>(Arrays.asList(folder)));
        assertSame(folder, gData.getMenuItemById(7));
        // An unknown id gives an empty MenuItem instead of null, so callers can read its fields
        // without a null check.
        assertNull(gData.getMenuItemById(8).clazz);
    }

    @Test
    public void fetchDataAsyncAnswersOnTheMainThreadOrNull() throws Exception {
        // No activity is started here, so the settings that ApiConnect uses are set by hand.
        gData.serverPort = Launcher.SERVER_PORT;
        gData.userName = Launcher.USER;
        gData.password = Launcher.PASSWORD;
        List<String> results = new ArrayList<>();
        ApiConnect apiConnect = new ApiConnect(gData);
        apiConnect.fetchDataAsync("&func=show_workset_list", result -> {
            // The callback is posted to the main looper, which only runs when waitFor idles it.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            results.add(result);
        });
        apiConnect.fetchDataAsync("&func=no_such_func", results::add);
        Launcher.waitFor(() -> results.size() == 2);
        assertTrue(results.get(0), results.get(0).contains("\"1.Sales\""));
        assertNull(results.get(1));
    }
}
