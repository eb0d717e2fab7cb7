/*
 * Provides the settings screen for three reminder alarms (morning, evening, weekly), their times,
 * the languages the user knows and a favorite speaker. Times are stored in SharedPreferences as
 * separate hour and minute ints. Alarms are scheduled with AlarmManager as broadcasts to
 * AlarmReceiver: the two daily alarms share request code 0 and differ only by action, and the
 * weekly alarm uses request code 1. A time-preference click records which picker is open in
 * dialog_type, and onTimeSet then saves the time and reschedules that alarm. The static scheduling
 * methods and setAlarmsFromPrefs also run without the fragment, which lets alarms be restored from
 * stored preferences.
 */
package com.bravaren.bayanstube.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.bravaren.bayanstube.AlarmReceiver;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.CategoryStorage;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.events.EventUpdatedLanguages;
import com.bravaren.bayanstube.models.Language;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.MainThreadBus;

import difflib.StringUtills;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnTimeSetListener so that all three time pickers report to the same onTimeSet, which
 * tells them apart by dialog_type.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements TimePickerDialog.OnTimeSetListener {

    /**
     * Assigned in onCreatePreferences; onTimeSet and askFavoriteSpeaker rely on it having been set
     * first.
     */
    SharedPreferences sp;

    /**
     * Holds "morning", "evening" or "weekly" as set by the click handler that opened the picker,
     * and stays null until a picker has been opened.
     */
    String dialog_type;
    Preference morning_time, evening_time, weekly_time;
    Preference pref_languages, pref_favSpeaker;
    // SharedPreferences holds its listeners only weakly, so this field keeps the switch listener.
    SharedPreferences.OnSharedPreferenceChangeListener switchListener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Must run before the findPreference calls below, which return the preferences this
        // resource defines.
        addPreferencesFromResource(R.xml.preferences);
        sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The defaults are 7:00 morning, 19:00 evening and 10:00 weekly until the user picks a
        // time. These values are read once here, and the pickers below use these copies.
        final int morningHour = sp.getInt("morning_hour", 7);
        final int morningMinute = sp.getInt("morning_minute", 0);

        final int eveningHour = sp.getInt("evening_hour", 19);
        final int eveningMinute = sp.getInt("evening_minute", 0);

        final int weeklyHour = sp.getInt("weekly_hour", 10);
        final int weeklyMinute = sp.getInt("weekly_minute", 0);

        // Reacts only to the three switch keys, matched ignoring case: turning a switch on
        // schedules its alarm from the stored time with the same defaults as above, and turning it
        // off cancels it. Writes of the hour and minute keys from onTimeSet also reach this
        // listener but match no branch. getContext() can be null once the fragment is detached;
        // the schedule and cancel methods return early in that case.
        sp.registerOnSharedPreferenceChangeListener(switchListener = (sharedPreferences, key) -> {
            if (key.equalsIgnoreCase("pref_key_notif_morning")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    setDailyNotification(sharedPreferences.getInt("morning_hour", 7), sharedPreferences.getInt("morning_minute", 0), AlarmReceiver.MORNING_ACTION, getContext());
                } else {
                    cancelDailyNotification(getContext(), AlarmReceiver.MORNING_ACTION);
                }
            } else if (key.equalsIgnoreCase("pref_key_notif_evening")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    setDailyNotification(sharedPreferences.getInt("evening_hour", 19), sharedPreferences.getInt("evening_minute", 0), AlarmReceiver.EVENING_ACTION, getContext());
                } else {
                    cancelDailyNotification(getContext(), AlarmReceiver.EVENING_ACTION);
                }
            } else if (key.equalsIgnoreCase("pref_key_notif_weekend")) {
                if (sharedPreferences.getBoolean(key, false)) {
                    setWeeklyNotification(sharedPreferences.getInt("weekly_hour", 10), sharedPreferences.getInt("weekly_minute", 0), getContext());
                } else {
                    cancelWeeklyNotification(getContext());
                }
            }
            Log.d("Key", key);
        });

        morning_time = findPreference("pref_key_morning_time");
        morning_time.setOnPreferenceClickListener(preference -> {
            TimePickerDialog dpd = TimePickerDialog.newInstance(
                    SettingsFragment.this,
                    morningHour,
                    morningMinute,
                    false
            );
            // dialog_type is assigned after show(), but onTimeSet only runs once the user
            // confirms, so it sees this value.
            dpd.show(getActivity().getFragmentManager(), "TimepickerMorning");
            dialog_type = "morning";
            return true;
        });

        evening_time = findPreference("pref_key_evening_time");
        evening_time.setOnPreferenceClickListener(preference -> {
            TimePickerDialog dpd = TimePickerDialog.newInstance(
                    SettingsFragment.this,
                    eveningHour,
                    eveningMinute,
                    false
            );
            dpd.show(getActivity().getFragmentManager(), "TimepickerEvening");
            dialog_type = "evening";
            return true;
        });

        weekly_time = findPreference("pref_key_weekly_time");
        weekly_time.setOnPreferenceClickListener(preference -> {
            TimePickerDialog dpd = TimePickerDialog.newInstance(
                    SettingsFragment.this,
                    weeklyHour,
                    weeklyMinute,
                    false
            );
            dpd.show(getActivity().getFragmentManager(), "TimepickerWeekly");
            dialog_type = "weekly";
            return true;
        });

        pref_languages = findPreference("pref_key_languages");
        pref_languages.setOnPreferenceClickListener(preference -> {
            askLanguages(getContext());
            return true;
        });

        pref_favSpeaker = findPreference("pref_key_favorite_speaker");
        pref_favSpeaker.setOnPreferenceClickListener(preference -> {
            askFavoriteSpeaker(getContext());
            return true;
        });

        // For example, the defaults give "at 07:00", "at 19:00" and "at 10:00".
        morning_time.setSummary(summaryTime(morningHour,morningMinute));
        evening_time.setSummary(summaryTime(eveningHour,eveningMinute));
        weekly_time.setSummary(summaryTime(weeklyHour,weeklyMinute));

        // This Realm is opened and closed within this method, so the speaker name and language
        // names are read from it before close().
        Realm realm = Realm.getDefaultInstance();
        Speaker selectedSpeaker = SpeakerStorage.getFavorite(getContext(), realm);
        // The summary is set only when a favorite speaker is found; otherwise the summary from the
        // XML stays.
        if (selectedSpeaker != null) {
            pref_favSpeaker.setSummary("Random daily and weekly bayans from " + selectedSpeaker.realmGet$name());
        }

        RealmResults<Language> selectedLanguages = LanguageStorage.getAllOn(realm);
        List<String> languagesNames = Stream.of(selectedLanguages).map(Language::realmGet$name).collect(Collectors.toList());
        // Names are joined with a bare comma, so "A" and "B" give "A,B".
        pref_languages.setSummary(StringUtills.join(languagesNames, ","));
        realm.close();
    }

    /**
     * Opens a Realm that stays open while the dialog is showing and is closed in onAny. Each
     * enabled language is preselected by its position in the full list, which is the index form
     * the multi-choice dialog expects.
     */
    public void askLanguages(Context context) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Language> languageList = LanguageStorage.getAll(realm);
        List<Integer> selectedInts = new ArrayList<>();

        Stream.of(languageList.where().equalTo("isOn", true).findAll())
                .filter(Language::realmGet$isOn)
                .forEach(language -> selectedInts.add(languageList.indexOf(language)));

        new MaterialDialog.Builder(context)
                .items(languageList)
                .title("Select languages you know")
                .itemsCallbackMultiChoice(selectedInts.toArray(new Integer[selectedInts.size()]), (dialog, which, text) -> {
                    boolean ok = false;
                    if (which.length < 1) {
                        Toast.makeText(getContext(), "Select at least one language", Toast.LENGTH_SHORT).show();
                    } else {
                        // Every language is first turned off and then each checked index is turned
                        // on, so with three languages and which = [0, 2], languages 0 and 2 end on
                        // and 1 ends off. Lecture counts for the dashboard speaker's categories,
                        // for the speakers, and the subscriptions are then recomputed inside the
                        // same transaction.
                        realm.beginTransaction();

                        Stream.of(languageList).forEach(language -> language.realmSet$isOn(false));
                        Stream.of(which).forEach(index -> languageList.get(index).realmSet$isOn(true));

                        int selectedDashboardSpeakerId = SpeakerStorage.getDashboardSpeakerId(realm);
                        CategoryStorage.updateCategoryLectureCount(realm, selectedDashboardSpeakerId);
                        SpeakerStorage.updateSpeakerLectureCount(realm);
                        SpeakerStorage.updateSubscriptionByLanguagesOn(realm);

                        MainThreadBus.getInstance().post(new EventUpdatedLanguages());
                        realm.commitTransaction();
                        ok = true;
                    }
                    return ok;
                }).onAny((dialog, action) -> {
            RealmResults<Language> selectedLanguages = LanguageStorage.getAllOn(realm);
            List<String> languagesNames = Stream.of(selectedLanguages).map(Language::realmGet$name).collect(Collectors.toList());
            pref_languages.setSummary(StringUtills.join(languagesNames, ","));
            realm.close();
        })
                .positiveText("Save")
                .alwaysCallMultiChoiceCallback()
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Lists the speakers' names in Realm order, followed by one extra "All" entry. A stored
     * preference value of -1 means no favorite.
     */
    public void askFavoriteSpeaker(Context context) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Speaker> speakersList = SpeakerStorage.getAll(realm);
        List<String> speakerNames = Stream.of(speakersList)
                .map(Speaker::realmGet$name)
                .collect(Collectors.toList());

        // Last entry means no favorite speaker
        speakerNames.add("All");

        // With three speakers, speakerNames has four entries and "All" sits at index 3. The "All"
        // index is preselected when the stored id is -1 or matches no speaker.
        int selected_speaker_id = sp.getInt("pref_key_favorite_speaker", -1);
        int selected_index;
        if (selected_speaker_id == -1) {
            selected_index = speakerNames.size() - 1;
        } else {
            Optional<Speaker> selectedOptional = Stream.of(speakersList)
                    .filter(speaker -> speaker.realmGet$id() == selected_speaker_id)
                    .findFirst();

            Speaker selectedSpeaker = null;
            if (selectedOptional.isPresent()) {
                selectedSpeaker = selectedOptional.get();
            }

            if (selectedSpeaker != null) {
                // Indexes in speakersList line up with speakerNames because the names were built
                // from this list in the same order.
                selected_index = speakersList.indexOf(selectedSpeaker);
            } else {
                selected_index = speakerNames.size() - 1;
            }
        }


        new MaterialDialog.Builder(context)
                .items(speakerNames)
                .title("Select your favorite speaker!")
                .itemsCallbackSingleChoice(selected_index, (dialog, itemView, which, text) -> {
                    // Choosing the trailing "All" entry stores -1. Any other index maps straight
                    // into speakersList, and the speaker's id is stored under the same key the
                    // preference uses.
                    if (which == speakerNames.size() - 1) {
                        sp.edit().putInt("pref_key_favorite_speaker", -1).apply();
                        pref_favSpeaker.setSummary("Random daily and weekly bayans from all speakers");
                    } else {
                        if (speakersList.size() > 0) {
                            Speaker selected = speakersList.get(which);
                            sp.edit().putInt("pref_key_favorite_speaker", selected.realmGet$id()).apply();
                            pref_favSpeaker.setSummary("Random daily and weekly bayans from " + selected.realmGet$name());
                        }
                    }
                    return true;
                })
                .onAny((dialog, action) -> realm.close())
                .positiveText("Save")
                .alwaysCallMultiChoiceCallback()
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Rebuilds a PendingIntent that matches the one from setDailyNotification (request code 0,
     * AlarmReceiver component, same action), which AlarmManager needs in order to find and cancel
     * the alarm. Morning and evening share code 0 but differ by action, so cancelling one leaves
     * the other scheduled.
     */
    public static void cancelDailyNotification(Context context, String intentAction) {
        if (context == null) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmReceiver.class).setAction(intentAction), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Matches the weekly PendingIntent from setWeeklyNotification, which uses request code 1 and
     * WEEKEND_ACTION.
     */
    public void cancelWeeklyNotification(Context context) {
        if (context == null) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1,
                new Intent(context, AlarmReceiver.class).setAction(AlarmReceiver.WEEKEND_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules a daily repeating broadcast for the given action. Setting an alarm with a
     * PendingIntent equal to an existing one replaces it, so repeated calls do not stack.
     */
    public static void setDailyNotification(int hourOfDay, int minute, String intentAction, Context context) {
        if (context == null) return;

        cancellAlarms(intentAction, context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(intentAction);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The next given time with zero seconds; for example, (19, 0) gives today 19:00:00.000,
        // or tomorrow once that has passed. RTC_WAKEUP wakes the device, and the inexact repeat
        // lets the system batch deliveries.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // For example, at 20:30 a request for (19, 0) yields today 19:00, which is already past,
        // so it moves to tomorrow 19:00.
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        Log.d("Alarm..", "set at " + calendar.toString());
    }

    /**
     * Works like setDailyNotification but uses request code 1 and the weekend action, and repeats
     * weekly.
     */
    public static void setWeeklyNotification(int hourOfDay, int minute, Context context) {
        if (context == null) return;
        cancellAlarms(AlarmReceiver.WEEKEND_ACTION, context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.WEEKEND_ACTION);

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Calendar moves to the Sunday of the current week as defined by the default locale, or
        // of the next week once that has passed.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // For example, at Sunday 11:00 a request for (10, 0) yields today 10:00, which is already
        // past, so it moves one week ahead.
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.WEEK_OF_YEAR, 1);

        // The interval is 7 × 86,400,000 = 604,800,000 ms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        Log.d("Alarm..", "set at " + calendar.toString());
    }


    /**
     * Builds a broadcast PendingIntent with request code 0 from an Intent that carries only the
     * given action, and cancels whatever alarm is registered with an equal PendingIntent. context
     * must not be null, since there is no guard here.
     */
    public static void cancellAlarms(String type, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntentDaily = PendingIntent.getBroadcast(context, 0, new Intent(type),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntentDaily);

        Log.i("Alarm..", "Cancelled All ");
    }

    /**
     * Static, so it can restore alarms without this fragment. A switch key that is absent is
     * treated as on: its alarm is scheduled and true is stored, so on first run the alarms are set
     * for 07:00 and 19:00 daily and 10:00 weekly. A stored switch schedules its alarm only when
     * true. Because each set method cancels or replaces first, calling this again does not create
     * duplicates.
     */
    public static void setAlarmsFromPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        int morningHour = sp.getInt("morning_hour", 7);
        int morningMinute = sp.getInt("morning_minute", 0);

        int eveningHour = sp.getInt("evening_hour", 19);
        int eveningMinute = sp.getInt("evening_minute", 0);

        int weeklyHour = sp.getInt("weekly_hour", 10);
        int weeklyMinute = sp.getInt("weekly_minute", 0);

        if (!sp.contains("pref_key_notif_morning")) {
            setDailyNotification(morningHour, morningMinute, AlarmReceiver.MORNING_ACTION, context);
            sp.edit().putBoolean("pref_key_notif_morning", true).apply();
        } else {
            if (sp.getBoolean("pref_key_notif_morning", true)) {
                setDailyNotification(morningHour, morningMinute, AlarmReceiver.MORNING_ACTION, context);
            }
        }

        if (!sp.contains("pref_key_notif_evening")) {
            setDailyNotification(eveningHour, eveningMinute, AlarmReceiver.EVENING_ACTION, context);
            sp.edit().putBoolean("pref_key_notif_evening", true).apply();
        } else {
            if (sp.getBoolean("pref_key_notif_evening", true)) {
                setDailyNotification(eveningHour, eveningMinute, AlarmReceiver.EVENING_ACTION, context);
            }
        }

        if (!sp.contains("pref_key_notif_weekend")) {
            setWeeklyNotification(weeklyHour, weeklyMinute, context);
            sp.edit().putBoolean("pref_key_notif_weekend", true).apply();
        } else {
            if (sp.getBoolean("pref_key_notif_weekend", true)) {
                setWeeklyNotification(weeklyHour, weeklyMinute, context);
            }
        }
    }

    /**
     * Saves the picked time under the keys of the picker in dialog_type, updates that summary and
     * reschedules the matching alarm while its switch is on.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // The seconds value from the picker is ignored; only the hour and minute are stored and
        // used.
        String summaryTime = summaryTime(hourOfDay, minute);
        // The switch read in each branch defaults to true when absent, as in setAlarmsFromPrefs.
        if (dialog_type.equalsIgnoreCase("morning")) {
            sp.edit().putInt("morning_hour", hourOfDay).apply();
            sp.edit().putInt("morning_minute", minute).apply();
            morning_time.setSummary(summaryTime);
            cancellAlarms(AlarmReceiver.MORNING_ACTION, getContext());
            if (sp.getBoolean(AlarmReceiver.Pref_Morning, true))
                setDailyNotification(hourOfDay, minute, AlarmReceiver.MORNING_ACTION, getContext());
        } else if (dialog_type.equalsIgnoreCase("evening")) {
            sp.edit().putInt("evening_hour", hourOfDay).apply();
            sp.edit().putInt("evening_minute", minute).apply();
            evening_time.setSummary(summaryTime);
            cancellAlarms(AlarmReceiver.EVENING_ACTION, getContext());
            if (sp.getBoolean(AlarmReceiver.Pref_Evening, true))
                setDailyNotification(hourOfDay, minute, AlarmReceiver.EVENING_ACTION, getContext());
        } else if (dialog_type.equalsIgnoreCase("weekly")) {
            sp.edit().putInt("weekly_hour", hourOfDay).apply();
            sp.edit().putInt("weekly_minute", minute).apply();
            // Only the weekly summary carries the day, giving for example "Sunday,at 10:00".
            weekly_time.setSummary("Sunday," + summaryTime);
            cancellAlarms(AlarmReceiver.WEEKEND_ACTION, getContext());
            if (sp.getBoolean(AlarmReceiver.Pref_Weekend, true))
                setWeeklyNotification(hourOfDay, minute, getContext());
        }
    }

    /**
     * Both parts are zero-padded in 24-hour form, so (9, 5) gives "at 09:05" and (19, 30) gives
     * "at 19:30".
     */
    private String summaryTime(int hour, int minute) {
        return "at " + (hour < 10 ? "0" + hour : hour) + ":"
                + (minute < 10 ? "0" + minute : minute);
    }
}
