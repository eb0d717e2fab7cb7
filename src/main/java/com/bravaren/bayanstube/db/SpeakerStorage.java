/*
 * Static helpers that read and write Speaker rows in a Realm database and keep derived speaker
 * data in step with lectures and languages. createDefaults seeds a fixed set of speakers when the
 * table is empty, and addSpeakers merges incoming speakers. Both then recompute every speaker's
 * lecture count inside their own write transaction, because updateSpeakerLectureCount writes
 * without opening one. Push topic subscriptions follow which languages are switched on, and the
 * dashboard choice is stored in settings under the "DashboardSpeakerId" key.
 */
package com.bravaren.bayanstube.db;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Stream;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravaren.bayanstube.events.EventLogAnalytic;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Language;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SpeakerStorage {
    @Nullable
    public static Speaker getById(int speakerId, @NonNull Realm realm) {
        // findFirst yields null when no speaker has this id, hence the @Nullable.
        return realm.where(Speaker.class).equalTo("id", speakerId).findFirst();
    }

    public static void createDefaults(@NonNull Realm realm) {
        // Seeds only when no speakers exist, so calling this on every start leaves existing or
        // synced speakers untouched.
        if (realm.where(Speaker.class).count() <= 0) {
            List<Speaker> speakerList = new ArrayList<>();
            speakerList.add(new Speaker(1, "Tariq Jameel", LanguageStorage.UrduID, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/tariq%20jameel.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            speakerList.add(new Speaker(2, "Mufti Menk", LanguageStorage.EnglishID, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/menk.jpeg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            speakerList.add(new Speaker(3, "Zakir Naik", LanguageStorage.UrduID, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/zakir%20naik.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            speakerList.add(new Speaker(4, "Tahir ul Qadri", LanguageStorage.UrduID, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/qadri.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            speakerList.add(new Speaker(5, "Nouman Ali Khan", LanguageStorage.EnglishID, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/naoman.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            speakerList.add(new Speaker(6, "Yasmin Mogahed", LanguageStorage.EnglishID, "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/yasmin.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));

            // The copy and the count refresh share one transaction, so the new rows are committed
            // together with their lecture counts.
            realm.executeTransaction(
                    (Realm txRealm) -> {
                        txRealm.copyToRealmOrUpdate(speakerList);
                        updateSpeakerLectureCount(txRealm);
                    });
        }
    }

    public static RealmResults<Speaker> getAll(@NonNull Realm realm) {
        // The results are live and ordered by ascending id.
        return realm.where(Speaker.class).findAllSorted("id");
    }

    public static void updateSpeakerLectureCount(@NonNull Realm realm) {
        // Any exception while counting is caught and posted as an analytic event. Counts already
        // written for earlier speakers stay in the caller's open transaction.
        try {
            Stream.of(getAll(realm))
                    .forEach(speaker -> {
                        // Counts this speaker's bayans after LanguageStorage's languages filter,
                        // so the stored count can be smaller than countVideos, which ignores
                        // language settings.
                        RealmQuery thisSpeakerBayans = LanguageStorage.applyLanguagesFilter(
                                BayansStorage.getBySpeakerId(speaker.getId(), realm), realm);

                        speaker.setLectureCount((int) thisSpeakerBayans.count());
                        // This write needs an open write transaction; both callers in this class
                        // begin one first.
                        realm.copyToRealmOrUpdate(speaker);
                    });
        } catch (Exception e) {
            MainThreadBus.getInstance().post(new EventLogAnalytic("LC", "Speaker", e.getMessage()));
        }
    }

    public static void delete(int id, Realm realm) {
        // Deletes every row with this id, and does nothing when none match. The caller must hold a
        // write transaction, since this method opens none.
        realm.where(Speaker.class).equalTo("id", id).findAll().deleteAllFromRealm();
    }

    public static long countVideos(int speakerId, Realm realm) {
        // Counts all bayans for the speaker regardless of which languages are on.
        return realm.where(Bayan.class).equalTo("speakerId", speakerId).count();
    }

    public static RealmResults<Bayan> getBayans(int speakerId, Realm realm) {
        return realm.where(Bayan.class).equalTo("speakerId", speakerId).findAll();
    }

    public static Speaker getFavorite(Context context, @NonNull Realm realm) {
        // Falls back to -1 when no favorite is stored; the lookup below then returns null unless a
        // speaker has that id.
        int favSpeakerId = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_key_favorite_speaker", -1);
        return realm.where(Speaker.class).equalTo("id", favSpeakerId).findFirst();
    }

    public static void addSpeakers(List<Speaker> speakersList, Realm realm) {
        realm.beginTransaction();
        Stream.of(speakersList)
                .forEach(speaker -> {
                    // Skips writing a speaker whose stored copy is equal to the incoming one, as
                    // decided by Speaker.equals.
                    Speaker speakerOld = SpeakerStorage.getById(speaker.getId(), realm);

                    if (speakerOld == null || !speakerOld.equals(speaker))
                        realm.copyToRealmOrUpdate(speaker);
                });

        // Recomputes counts for all speakers, not only the changed ones, before the single commit.
        updateSpeakerLectureCount(realm);
        realm.commitTransaction();
    }

    public static void updateSubscriptionByLanguagesOn(Realm realm) {
        RealmResults<Language> languagesOn = LanguageStorage.getAllOn(realm);

        Stream.of(getAll(realm))
                .forEach(s -> {
                    // Subscribes when the speaker's language id matches any language that is on,
                    // otherwise unsubscribes. The topic is the name with spaces replaced, so "A B
                    // C" becomes "A_B_C".
                    if(Stream.of(languagesOn).anyMatch(l -> l.getId() == s.getLanguageId()))
                        FirebaseMessaging.getInstance().subscribeToTopic(s.getName().replace(" ", "_"));
                    else
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(s.getName().replace(" ", "_"));
                });
    }

    public static int getDashboardSpeakerId(Realm realm) {
        // Returns the stored value without checking that such a speaker exists.
        return SettingStorage.getIntSetting("DashboardSpeakerId", realm);
    }

    public static Speaker getDashboardSpeaker(Realm realm) {
        int speakerIdDashboard = SettingStorage.getIntSetting("DashboardSpeakerId", realm);
        // -1 means no dashboard speaker is set; any other id that matches no row also gives null.
        return (speakerIdDashboard == -1) ? null : SpeakerStorage.getById(speakerIdDashboard, realm);
    }

    public static void setDashboardSpeakerId(int speakerId, Realm realm) {
        SettingStorage.setSetting("DashboardSpeakerId", speakerId, realm);
    }
}
