/*
 * Opens the settings and about screens from the main menu and checks what settings change: saved
 * preferences, summaries, stored lecture counts, the main screen's speaker lists and the alarms
 * set with AlarmManager. open selects a menu item, pauses the main screen and launches the
 * EmptyActivity that item started. It keeps main so a test can resume it later. alarm turns the
 * shadow's scheduled alarm for one action into a short time string, so each reminder can be
 * compared as text. Time picks are made by calling onTimeSet on the fragment after the preference
 * click.
 */
package com.bravaren.bayanstube;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.fragments.SettingsFragment;
import com.bravaren.bayanstube.models.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsAndAboutTest extends ScreenSteps {

    /**
     * Set by open and used afterwards for the shared preferences and for resuming the main screen;
     * null until open runs.
     */
    private MainActivity main;

    private EmptyActivity open(int menuItemId) {
        main = launchMain();
        main.onOptionsItemSelected(new RoboMenuItem(menuItemId));
        // The main screen is paused here so the languages test can resume it later and see its
        // lists follow the new setting.
        controllerOf(main).pause();
        return launch(EmptyActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private SettingsFragment settings() {
        // Settings and about both run in EmptyActivity; the settings fragment is found under the
        // tag "fragmentTag".
        return (SettingsFragment) open(R.id.action_settings).getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    /** The reminder's next time as "hour:minute", weekly ones with their day, or null when it is not scheduled. */
    private static String alarm(String action) {
        for (ScheduledAlarm alarm : alarms()) {
            // Alarms are told apart by the action of the intent saved in their PendingIntent, and
            // only the first match is read.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                long ahead = alarm.triggerAtTime - System.currentTimeMillis();
                // The trigger must lie in the future and at most one repeat interval ahead, that
                // is, it must be the next occurrence.
                assertTrue("first run ahead, within one interval", ahead > 0 && ahead <= alarm.interval);
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                // Hour and minute are not zero-padded, so 06:05 reads "6:5". An interval longer
                // than a day marks the weekly alarm, which gets the numeric day of week first:
                // Sunday is Calendar.SUNDAY, 1, so Sunday at 10:00 reads "1 10:0".
                return (alarm.interval > AlarmManager.INTERVAL_DAY ? at.get(Calendar.DAY_OF_WEEK) + " " : "")
                        + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
            }
        }
        return null;
    }

    /** Settings: a picked time is saved, summarised and rescheduled; its switch cancels it, keeps it off through a new pick, sets it; favourite speaker. */
    @Test
    public void settingsRescheduleSwitchAndPickAFavourite() {
        SettingsFragment settings = settings();
        assertEquals("Settings", settings.getActivity().getTitle().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        Preference morning = settings.findPreference("pref_key_morning_time");
        morning.performClick();
        idle();
        // The click opens the time picker; calling onTimeSet directly stands for choosing 06:05 in
        // it.
        settings.onTimeSet(null, 6, 5, 0);
        // The summary is zero-padded while alarm() is not, so the same time reads "at 06:05" here
        // and "6:5" below.
        assertEquals("at 06:05", morning.getSummary().toString());
        assertEquals(6, prefs.getInt("morning_hour", -1));
        assertEquals(5, prefs.getInt("morning_minute", -1));
        assertEquals("6:5", alarm(AlarmReceiver.MORNING_ACTION));
        // Three alarms are set (morning, evening and weekend), so the new morning time replaced
        // the old alarm instead of adding one.
        assertEquals(3, alarms().size());

        Preference reminder = settings.findPreference("pref_key_notif_morning");
        System.gc(); // the runtime may reclaim memory at any time while the screen is open
        // Switching the morning reminder off cancels only the morning alarm; the evening one stays
        // at 19:00.
        reminder.performClick();
        assertNull(alarm(AlarmReceiver.MORNING_ACTION));
        assertEquals("19:0", alarm(AlarmReceiver.EVENING_ACTION));
        morning.performClick();
        idle();
        // Picking midnight while the reminder is off saves and summarises the time but sets no
        // alarm, until the switch is turned back on and schedules 0:0.
        settings.onTimeSet(null, 0, 0, 0);
        assertEquals("at 00:00", morning.getSummary().toString());
        assertNull(alarm(AlarmReceiver.MORNING_ACTION));
        reminder.performClick();
        assertEquals("0:0", alarm(AlarmReceiver.MORNING_ACTION));

        Preference favourite = settings.findPreference("pref_key_favorite_speaker");
        favourite.performClick();
        MaterialDialog speakers = dialog();
        // Speakers are chosen by their shown name; this choice saves id 2 and names that speaker
        // in the summary.
        pick(speakers, speakers.getItems().indexOf("Mufti Menk"));
        press(speakers, DialogAction.POSITIVE);
        assertEquals(2, prefs.getInt("pref_key_favorite_speaker", -1));
        assertEquals("Random daily and weekly bayans from Mufti Menk", favourite.getSummary().toString());
        favourite.performClick();
        speakers = dialog();
        pick(speakers, speakers.getItems().indexOf("All"));
        press(speakers, DialogAction.POSITIVE);
        // All is saved as -1; a default of 0 is passed so that a missing key could not pass as -1.
        assertEquals(-1, prefs.getInt("pref_key_favorite_speaker", 0));
        assertEquals("Random daily and weekly bayans from all speakers", favourite.getSummary().toString());
    }

    /** Settings, languages: unchecking the last one is refused; the rest are saved, recounted, summarised, and the main screen's speakers follow. */
    @Test
    public void languagesKeepOneAndRecount() {
        Preference languages = settings().findPreference("pref_key_languages");
        languages.performClick();
        MaterialDialog dialog = dialog();
        for (CharSequence name : dialog.getItems()) {
            // Every language except the Urdu one is toggled off in turn, leaving it the only one
            // checked.
            if (!"اردو".equals(name.toString())) pick(dialog, dialog.getItems().indexOf(name));
        }
        pick(dialog, dialog.getItems().indexOf("اردو"));
        // Toggling off the last checked language is refused with a toast, so Urdu stays checked
        // when the dialog is confirmed.
        assertEquals("Select at least one language", ShadowToast.getTextOfLatestToast());
        press(dialog, DialogAction.POSITIVE);

        assertEquals("اردو", languages.getSummary().toString());
        Realm realm = Realm.getDefaultInstance();
        // Lecture counts are recomputed for the remaining language: speaker 2 counts 0, speaker 1
        // counts 3 and category 2 counts 1.
        assertEquals(0, SpeakerStorage.getById(2, realm).getLectureCount());
        assertEquals(3, SpeakerStorage.getById(1, realm).getLectureCount());
        assertEquals(1, realm.where(Category.class).equalTo("id", 2).findFirst().getLectureCount());

        // After resuming, the main screen's speaker row lists All and three speakers, without
        // speaker 2, and the speaker tab shows three rows.
        controllerOf(main).resume();
        idle();
        LinearLayout row = main.mSectionsPagerAdapter.getCategoryFragment().getView().findViewById(R.id.linearLayoutSpeakersHorizontalList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) labels.add(text(row.getChildAt(i), R.id.circleImageLabel));
        assertEquals(Arrays.asList("All", "Tariq Jameel", "Zakir Naik", "Tahir ul Qadri"), labels);
        assertEquals(3, CatalogueJobsTest.recycler(main.mSectionsPagerAdapter.getSpeakerFragment().getView()).getAdapter().getItemCount());
    }

    /** Reminders start at the times their summaries show; a new weekly time replaces it, its switch cancels it. */
    @Test
    public void remindersFollowTheirSummariesAndTheWeeklyOneIsReplacedAndCancelled() {
        SettingsFragment settings = settings();
        assertEquals("at 07:00", settings.findPreference("pref_key_morning_time").getSummary().toString());
        // By default the morning reminder is at 7:00 and the weekly one on Sunday at 10:00, and
        // each alarm matches its summary.
        assertEquals("7:0", alarm(AlarmReceiver.MORNING_ACTION));
        assertEquals("at 10:00", settings.findPreference("pref_key_weekly_time").getSummary().toString());
        assertEquals(Calendar.SUNDAY + " 10:0", alarm(AlarmReceiver.WEEKEND_ACTION));

        Preference weekly = settings.findPreference("pref_key_weekly_time");
        weekly.performClick();
        idle();
        // The new weekly time keeps Sunday and replaces the alarm, so the count stays at three.
        settings.onTimeSet(null, 9, 30, 0);
        assertEquals("Sunday,at 09:30", weekly.getSummary().toString());
        assertEquals(Calendar.SUNDAY + " 9:30", alarm(AlarmReceiver.WEEKEND_ACTION));
        assertEquals(3, alarms().size());
        // Switching the weekly reminder off cancels just that alarm, leaving two.
        settings.findPreference("pref_key_notif_weekend").performClick();
        assertNull(alarm(AlarmReceiver.WEEKEND_ACTION));
        assertEquals(2, alarms().size());
    }

    /** About us: the about screen opens with its title and text. */
    @Test
    public void aboutUsOpens() {
        EmptyActivity about = open(R.id.action_aboutus);
        assertEquals("About Us", about.getTitle().toString());
        // The text view must show the about_text string resource.
        assertEquals(about.getString(R.string.about_text), text(about.getWindow().getDecorView(), R.id.txtAbout));
    }
}
