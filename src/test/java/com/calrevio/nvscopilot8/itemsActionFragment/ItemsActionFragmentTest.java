package com.calrevio.nvscopilot8.itemsActionFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevio.nvscopilot8.AppTest;
import com.calrevio.nvscopilot8.MainActivity;
import com.calrevio.nvscopilot8.details.DetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemsActionFragmentTest extends AppTest {

    private static RecyclerView menu(MainActivity activity) throws InterruptedException {
        // The card list is the second child of the fragment's root. The wait is for the two root
        // cards, which arrive asynchronously.
        RecyclerView menu = (RecyclerView) ((ViewGroup) shown(activity).getView()).getChildAt(1);
        Launcher.waitFor(() -> menu.getChildCount() == 2);
        return menu;
    }

    /** Opens the file card "Entrance" (row 2: Gate and Door, buttons Open with confirmation, Close without). */
    private static RecyclerView openEntrance(MainActivity activity) throws InterruptedException {
        open(activity, 2);
        menu(activity).getChildAt(1).performClick();
        return objects(activity);
    }

    /** The object list, once it shows two cards. */
    private static RecyclerView objects(MainActivity activity) throws InterruptedException {
        // Both checks are needed because the screen changes before its object list has filled.
        Launcher.waitFor(() -> shown(activity) instanceof ItemsActionFragment
                && ((ItemsActionFragment) shown(activity)).recyclerView.getChildCount() == 2);
        return ((ItemsActionFragment) shown(activity)).recyclerView;
    }

    private static ViewGroup card(RecyclerView list, int position) {
        // A list item's first child is the card content: child 0 holds the caption and child 1
        // holds the button row.
        return (ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    private static Button button(RecyclerView list, int position, int index) {
        return (Button) ((ViewGroup) card(list, position).getChildAt(1)).getChildAt(index);
    }

    private static String details(MainActivity activity) {
        // DetailsFragment's view is the WebView itself, so the shadow returns the HTML passed to
        // loadDataWithBaseURL.
        return shadowOf((WebView) shown(activity).getView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void fileCardListsObjectsWithButtons() throws Exception {
        RecyclerView list = openEntrance(start());
        List<String> captions = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            captions.add(((TextView) ((ViewGroup) card(list, i).getChildAt(0)).getChildAt(1)).getText().toString());
            assertEquals("Open", button(list, i, 0).getText().toString());
            assertEquals("Close", button(list, i, 1).getText().toString());
        }
        assertEquals(Arrays.asList("Gate", "Door"), captions);
    }

    @Test
    public void confirmedCommandShowsDetailsAndBackReturns() throws Exception {
        MainActivity activity = start();
        RecyclerView list = openEntrance(activity);

        // Open on Gate needs confirmation, so the click only shows the dialog.
        button(list, 0, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirmation", shadowOf(dialog).getTitle().toString());
        assertEquals("Open Gate ?", shadowOf(dialog).getMessage().toString());
        // The negative button cancels. The pause and the looper run give a wrongly sent command
        // time to open the details, which the next checks would catch.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Thread.sleep(500);
        Launcher.waitFor(() -> true);
        assertFalse(dialog.isShowing());
        assertTrue(shown(activity) instanceof ItemsActionFragment);

        button(list, 0, 0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.waitFor(() -> shown(activity) instanceof DetailsFragment);
        // The arrow in the answer arrives escaped in the HTML as -&gt;.
        assertTrue(details(activity), details(activity).contains("<h3>Gate</h3><p>open: closed -&gt; open</p>"));

        // Back removes the details and shows the object list again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Launcher.waitFor(() -> true);
        assertTrue(shown(activity) instanceof ItemsActionFragment);
    }

    @Test
    public void unconfirmedCommandIsSentAtOnce() throws Exception {
        MainActivity activity = start();
        // Position 1 is Door and index 1 is Close, which needs no confirmation, so it is sent at
        // once.
        button(openEntrance(activity), 1, 1).performClick();
        Launcher.waitFor(() -> shown(activity) instanceof DetailsFragment);
        assertTrue(details(activity), details(activity).contains("<h3>Door</h3><p>close: closed -&gt; close</p>"));
    }

    @Test
    public void objectWithFewerButtonsThanTheFirstSendsItsOwnCommand() throws Exception {
        MainActivity activity = start();
        open(activity, 2);
        // The first click opens the first root folder. After the looper runs, the same position
        // holds that folder's first child, whose objects are then opened.
        menu(activity).getChildAt(0).performClick();
        Launcher.waitFor(() -> true);
        menu(activity).getChildAt(0).performClick();
        RecyclerView list = objects(activity);
        // The first object has two buttons and the second has one, so the second object's button
        // must carry its own command instead of the first object's.
        assertEquals(2, ((ViewGroup) card(list, 0).getChildAt(1)).getChildCount());
        assertEquals(1, ((ViewGroup) card(list, 1).getChildAt(1)).getChildCount());

        button(list, 1, 0).performClick();
        Launcher.waitFor(() -> shown(activity) instanceof DetailsFragment);
        assertTrue(details(activity), details(activity).contains("<h3>Fan & vent</h3><p>on: off -&gt; on</p>"));
    }

    @Test
    public void answerOrFailureAfterLeavingTheObjectsCrashesNothing() throws Exception {
        MainActivity activity = start();
        open(activity, 2);
        for (boolean drop : new boolean[] {false, true}) {
            // The card list is looked up again each round because going back rebuilds it.
            RecyclerView menu = menu(activity);
            // Clicking Entrance starts the object request, and back leaves before the held answer
            // comes.
            assertEquals(List.of(), answerAfterLeaving(drop, () -> menu.getChildAt(1).performClick(),
                    () -> activity.getOnBackPressedDispatcher().onBackPressed()));
        }
    }

    @Test
    public void commandWithoutAnswerShowsConnectionError() throws Exception {
        MainActivity activity = start();
        RecyclerView list = openEntrance(activity);
        server.stop();
        button(list, 1, 1).performClick();
        Launcher.waitFor(() -> "ERROR connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof ItemsActionFragment);
    }
}
