package com.calrevio.nvscopilot8.home;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrevio.nvscopilot8.AppTest;
import com.calrevio.nvscopilot8.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkFragmentTest extends AppTest {

    /**
     * Reads only the children the list has laid out. The tall screen in AppTest's config lets
     * every card be laid out. In each card, the caption is the second child of its first child.
     */
    static List<String> cardTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) list.getChildAt(i);
            texts.add(((TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private static List<String> cards(MainActivity activity) {
        return cardTexts(((WorkFragment) shown(activity)).recyclerView);
    }

    @Test
    public void workListsTheRootCards() throws Exception {
        MainActivity activity = start();
        open(activity, 2);
        // The list fills only after the asynchronous answer, so it is empty at first.
        Launcher.waitFor(() -> !cards(activity).isEmpty());
        assertEquals(Arrays.asList("Building A", "Entrance"), cards(activity));
    }

    @Test
    public void folderOpensItsChildrenAndBackReturns() throws Exception {
        MainActivity activity = start();
        open(activity, 2);
        Launcher.waitFor(() -> !cards(activity).isEmpty());
        ((WorkFragment) shown(activity)).recyclerView.getChildAt(0).performClick();
        // Clicking "Building A", the first card, replaces the list with that folder's children.
        Launcher.waitFor(() -> cards(activity).contains("Hall"));
        assertEquals(Arrays.asList("Hall", "Stairs"), cards(activity));

        // Back goes up one folder level instead of leaving the Work tab.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Launcher.waitFor(() -> cards(activity).contains("Entrance"));
        assertEquals(Arrays.asList("Building A", "Entrance"), cards(activity));
    }

    @Test
    public void refusedAccountShowsWrongAnswerDialog() throws Exception {
        MainActivity activity = start(Launcher.SERVER_PORT, "wrong password");
        open(activity, 2);
        Launcher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sorry. Wrong answer from server :-(",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void answerOrFailureAfterLeavingWorkCrashesNothing() throws Exception {
        MainActivity activity = start();
        // The first round answers the held request and the second drops it. Each round leaves by
        // pressing Settings.
        for (boolean drop : new boolean[] {false, true}) {
            assertEquals(List.of(), answerAfterLeaving(drop, () -> Launcher.navigation(activity).setSelectedItemId(2),
                    () -> Launcher.navigation(activity).setSelectedItemId(3)));
        }
    }

    @Test
    public void failedConnectionShowsTheError() throws Exception {
        MainActivity activity = startUnreachable();
        open(activity, 2);
        TextView text = ((WorkFragment) shown(activity)).textView;
        // The error text arrives asynchronously once the connection has failed.
        Launcher.waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("ERROR:\nFailed to connect"));
    }
}
