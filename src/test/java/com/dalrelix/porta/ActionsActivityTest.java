/*
 * Robolectric tests of ActionsActivity: typed texts survive a pause and return in a new activity,
 * a first run writes the link defaults, the FOCUSABLE_EDIT_TEXT extra chooses the focused field,
 * and the settings menu item opens SettingsActivity and leaves analytics and ad log lines. Each
 * test starts from the fresh preferences Robolectric gives every test, which the first-run test
 * depends on.
 */
package com.dalrelix.porta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ActionsActivityTest {

    /**
     * FIELDS and KEYS are parallel arrays: the field at index i is saved under the key at the same
     * index, so R.id.a2_toreceive goes under A2TORECEIVE.
     */
    private static final int[] FIELDS = {R.id.a1_tosend, R.id.a1_toreceive, R.id.a2_tosend,
            R.id.a2_toreceive, R.id.a3_tosend, R.id.a3_toreceive};
    private static final String[] KEYS = {"A1TOSEND", "A1TORECEIVE", "A2TOSEND", "A2TORECEIVE",
            "A3TOSEND", "A3TORECEIVE"};

    @Test
    public void textsAreSavedOnPauseAndShownAgainByANewActivity() {
        ActivityController<ActionsActivity> first = Robolectric.buildActivity(ActionsActivity.class).setup();
        for (int i = 0; i < FIELDS.length; i++)
            ((EditText) first.get().findViewById(FIELDS[i])).setText("text " + i);
        // The texts must reach the PORTA file by the end of this lifecycle, before the second
        // activity is built and reads them back.
        first.pause().stop().destroy();

        SharedPreferences porta = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PORTA", Context.MODE_PRIVATE);
        ActionsActivity second = Robolectric.buildActivity(ActionsActivity.class).setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals("text " + i, porta.getString(KEYS[i], null));
            assertEquals("text " + i, ((EditText) second.findViewById(FIELDS[i])).getText().toString());
        }
    }

    @Test
    public void firstRunWritesTheDefaults() {
        Robolectric.buildActivity(ActionsActivity.class).setup();

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("0", defaults.getString("MAC", null));
        assertEquals("00001101-0000-1000-8000-00805f9b34fb", defaults.getString("UUID", null));
        assertEquals("\\n", defaults.getString("END_LINE", null));
        assertEquals("10", defaults.getString("TIMEOUT", null));
        assertEquals(new HashSet<>(Arrays.asList("0", "4")), defaults.getStringSet("NOTIFICATIONS", null));
    }

    @Test
    public void theFieldNamedByTheExtraTakesTheFocus() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionsActivity.class)
                .putExtra("FOCUSABLE_EDIT_TEXT", R.id.a3_toreceive);
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class, intent).setup().get();

        assertTrue(activity.findViewById(R.id.a3_toreceive).hasFocus());
    }

    @Test
    public void theSettingsItemOpensTheSettingsAndReachesTheTracker() {
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_settings);

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Looks for a log line under Analytics that names the menu item's label and the main
        // screen.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.contains("label=action_settings") && log.msg.contains("screen=Image~Main")));
        // AdView logs its view's resource entry name under Ads whenever loadAd runs, so this finds
        // the main screen's banner with id main_adview.
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.contains("main_adview")));
    }
}
