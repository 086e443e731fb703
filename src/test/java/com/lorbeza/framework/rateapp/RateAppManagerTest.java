/*
 * Checks RateAppManager's rating prompt: when tryToShowPopup shows a dialog, what each button
 * stores under rateState in the apprater preferences, and how long each answer holds the next
 * prompt back. Tests fake the passage of time by moving the stored lastPrompt back instead of
 * changing the clock. They detect a new dialog by comparing Robolectric's latest dialog before and
 * after a prompt.
 */
package com.lorbeza.framework.rateapp;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.nativeengine.Engine;
import com.lorbeza.nativeengine.GameTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(GameTestRunner.class)
public class RateAppManagerTest {
    private GameActivity activity;
    private SharedPreferences prefs;
    private final RateAppManager rate = new RateAppManager();

    @Before
    public void setUp() throws Exception {
        Engine.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        prefs = activity.getSharedPreferences("apprater", 0);
        // With 2 and 5, the waits seen below are 48 h after Later and 120 h after the negative
        // button, that is 2 and 5 days.
        rate.init(2, 5);
    }

    private AlertDialog prompt(String neutral, String negative) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        rate.tryToShowPopup("Enjoying the game?", "Rate", neutral, negative);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ShadowAlertDialog keeps the latest dialog across calls, so an unchanged one means no
        // dialog was shown.
        return dialog == before ? null : dialog;
    }

    /** Time passes: the last prompt moves back. */
    private void age(long hours) {
        // 3600_000 ms is one hour, and a missing lastPrompt is read as 0.
        prefs.edit().putLong("lastPrompt", prefs.getLong("lastPrompt", 0) - hours * 3600_000).commit();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs anything the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstPromptShowsTheDialogAndRatingOpensTheStorePage() {
        AlertDialog dialog = prompt("Later", "No");
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game?", shadowOf(dialog).getMessage());
        // The dialog cannot be cancelled, so one of its buttons must close it.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Rating stores state 1.
        assertEquals(1, prefs.getInt("rateState", -1));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The store page uses the market scheme, with the package name as id and the NEW_TASK
        // flag.
        assertEquals("market://details?id=com.lorbeza", page.getDataString());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void laterAndCancelWaitTheirDelaysAndEmptyLabelsLeaveButtonsOut() {
        // An empty negative label leaves that button hidden.
        AlertDialog dialog = prompt("Later", "");
        assertEquals(View.VISIBLE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        click(dialog, BUTTON_NEUTRAL);
        // Later stores state 0.
        assertEquals(0, prefs.getInt("rateState", -1));
        // 47 h is still inside the 48 h wait, and one more hour ends it.
        age(47);
        assertNull(prompt("Later", "No"));
        age(1);
        dialog = prompt("", "No");
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
        click(dialog, BUTTON_NEGATIVE);
        // The negative button stores state 2 and starts the 120 h wait, checked at 119 h and then
        // 120 h.
        assertEquals(2, prefs.getInt("rateState", -1));
        age(119);
        assertNull(prompt("Later", "No"));
        age(1);
        assertNotNull(prompt("Later", "No"));
    }

    @Test
    public void aRatingHoldsUntilANewerVersionCode() {
        click(prompt("Later", "No"), BUTTON_POSITIVE);
        // Even 100 h after rating, no prompt shows.
        age(100);
        assertNull(prompt("Later", "No"));
        // Once the package's version code is set to 2, the prompt shows again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).setLongVersionCode(2);
        assertNotNull(prompt("Later", "No"));
    }
}
