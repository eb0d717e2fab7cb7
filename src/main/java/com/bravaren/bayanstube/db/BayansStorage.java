/*
 * Static helpers that read and write lecture records ("bayans") in a Realm database. Writes go
 * through addBayans, which upserts the records and then recomputes the speaker and category
 * lecture counts in the same transaction, so the stored counts are committed together with the
 * data. Both notification parsers build a Bayan from string fields and hand it to addBayan. Read
 * helpers return live RealmResults or a single object, and the random pickers return null when
 * nothing matches.
 */
package com.bravaren.bayanstube.db;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.models.Speaker;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BayansStorage {
    public static Bayan getById(String bayanId, @NonNull Realm realm) {
        return realm.where(Bayan.class).equalTo("id", bayanId).findFirst();
    }

    /**
     * The result is the first "limit" bayans in the order findAll yields them, queried again by id
     * so callers get RealmResults rather than a List; if none are stored, the fallback findAll is
     * also empty.
     */
    public static RealmResults<Bayan> getRandomBayans(int limit, @NonNull Realm realm) {
        RealmResults<Bayan> bayans = realm.where(Bayan.class).findAll();

        //collect the ids of the first "limit" bayans
        List<String> bayanIds = Stream.of(bayans)
                .limit(limit)
                .map(Bayan::getId)
                .collect(Collectors.toList());
        if (bayanIds.size() < 1) return realm.where(Bayan.class).findAll();

        //query the collected ids back as realm results
        return realm.where(Bayan.class).in("id", bayanIds.toArray(new String[0])).findAll();
    }

    /**
     * Draws a uniformly random bayan among those with this speakerId, or null when the speaker has
     * none.
     */
    public static Bayan getRandomBayansBySpeaker(int speakerId, @NonNull Realm realm) {
        RealmResults<Bayan> bayans = getBySpeakerId(speakerId, realm).findAll();
        return bayans.size() < 1 ? null : bayans.get(new Random().nextInt(bayans.size()));
    }

    /**
     * deleteAllFromRealm needs an open write transaction, which the caller must supply; the counts
     * are recomputed afterwards so speakers and categories stop counting the deleted rows.
     */
    public static void delete(String id, @NonNull Realm realm) {
        realm.where(Bayan.class).equalTo("id", id).findAll().deleteAllFromRealm();

        SpeakerStorage.updateSpeakerLectureCount(realm);
        int selectedDashboardSpeakerId = SpeakerStorage.getDashboardSpeakerId(realm);
        CategoryStorage.updateCategoryLectureCount(realm, selectedDashboardSpeakerId);
    }

    /**
     * A missing or non-numeric field makes parseInt or parseLong throw, and since addBayan runs
     * last, a failed parse stores nothing and is only printed.
     */
    public static void addFromNotificationBundle(Bundle data, Realm realm) {
        try {
            Bayan bayan = new Bayan();
            bayan.setId(data.getString("dmId"));
            bayan.setCategoryId(Integer.parseInt(data.getString("categoryId")));
            bayan.setTitle(data.getString("title"));
            bayan.setDuration(Long.parseLong(data.getString("duration")));
            bayan.setViews(Long.parseLong(data.getString("views")));
            bayan.setLocation(data.getString("location"));
            bayan.setOrder(Integer.parseInt(data.getString("order")));
            bayan.setImageUrl(data.getString("imageUrl"));

            int createdSeconds = Integer.parseInt(data.getString("createdSeconds"));
            // Seconds are widened to long before scaling; 2,000,000,000 * 1000 would overflow int,
            // while the long product of 2,000,000,000,000 ms is correct.
            Date mydate = new Date(createdSeconds * (long) 1000);
            bayan.setCreatedDate(mydate);
            bayan.setSpeakerId(Integer.parseInt(data.getString("speakerId")));
            bayan.setLanguageId(Integer.parseInt(data.getString("languageId")));

            BayansStorage.addBayan(bayan, realm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as the Bundle variant, but it returns the stored Bayan, or null if any field
     * failed to parse.
     */
    public static Bayan addFromNotificationFData(Map<String, String> data, Realm realm) {
        Bayan bayan = null;
        try {
            bayan = new Bayan();
            bayan.setId(data.get("dmId"));
            bayan.setCategoryId(Integer.parseInt(data.get("categoryId")));
            bayan.setTitle(data.get("title"));
            bayan.setDuration(Long.parseLong(data.get("duration")));
            bayan.setViews(Long.parseLong(data.get("views")));
            bayan.setLocation(data.get("location"));
            bayan.setOrder(Integer.parseInt(data.get("order")));
            bayan.setImageUrl(data.get("imageUrl"));

            int createdSeconds = Integer.parseInt(data.get("createdSeconds"));
            Date mydate = new Date(createdSeconds * (long) 1000);
            bayan.setCreatedDate(mydate);
            bayan.setSpeakerId(Integer.parseInt(data.get("speakerId")));
            bayan.setLanguageId(Integer.parseInt(data.get("languageId")));

            BayansStorage.addBayan(bayan, realm);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Firebase-Bayan Parse", e.getMessage());
            bayan = null;
        }
        return bayan;
    }

    public static RealmResults<Bayan> getTrending(Realm realm) {
        // The trending category is found by its English name, and id 1 is used when no such
        // category exists.
        Category c = CategoryStorage.Trending(realm);
        int trendingCatId = 1;//Trending category id
        if (c != null) trendingCatId = c.getId();

        return realm.where(Bayan.class)
                .equalTo("categoryId", trendingCatId)
                .findAllSorted("order", Sort.DESCENDING, "views", Sort.DESCENDING);
    }

    public static RealmResults<Bayan> getAll(Realm realm) {
        return realm.where(Bayan.class).findAll();
    }

    public static void addBayan(Bayan bayan, Realm realm) {
        addBayans(Collections.singletonList(bayan), realm);
    }

    /**
     * Starts its own transaction, so it must not be called while one is already open;
     * copyToRealmOrUpdate replaces records with the same primary key.
     */
    public static void addBayans(List<Bayan> bayans, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(bayans);

        SpeakerStorage.updateSpeakerLectureCount(realm);
        int selectedDashboardSpeakerId = SpeakerStorage.getDashboardSpeakerId(realm);
        CategoryStorage.updateCategoryLectureCount(realm, selectedDashboardSpeakerId);
        realm.commitTransaction();
    }

    /**
     * Needs a caller-held write transaction, and unlike delete it leaves the lecture counts
     * unchanged.
     */
    public static void deleteBySpeaker(Speaker speaker, Realm realm) {
        realm.where(Bayan.class).equalTo("speakerId", speaker.getId()).findAll().deleteAllFromRealm();
    }

    /**
     * Returns the unexecuted query so callers can add filters or sorting before running it.
     */
    public static RealmQuery getBySpeakerId(int speakerId, Realm realm) {
        return realm.where(Bayan.class).equalTo("speakerId", speakerId);
    }

    public static Bayan getRandomBayan(Realm realm) {
        RealmResults<Bayan> bayans = getAll(realm);

        // nextInt(size) yields an index from 0 to size-1; the size check avoids nextInt(0), which
        // throws.
        return bayans.size() < 1 ? null :
                bayans.get(new Random().nextInt(bayans.size()));
    }
}
