/*
 * Mirrors four Firebase Realtime Database paths into the local Realm store: trending bayans, each
 * speaker's bayans, categories and speakers. Each sync method attaches a persistent value
 * listener, so its callback runs on the first read and again whenever data under that path
 * changes. Every callback opens its own Realm instance and deletes by id the children whose
 * "deleted" flag is true. It converts the rest through the models' fromFirebase, writes them as
 * one batch and closes Realm. The category and speaker syncs also stamp a sync record and post
 * dashboard events on the main-thread bus.
 */
package com.bravaren.bayanstube;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.CategoryStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.db.SyncRecordStorage;
import com.bravaren.bayanstube.events.EventRedrawDashboard;
import com.bravaren.bayanstube.events.EventSpeakersSyncDone;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDataService {

    /**
     * Trending bayans have no sync timestamp, so each callback processes the whole trending node.
     */
    static void syncTrending() {
        Realm realm = Realm.getDefaultInstance();
        realm.close();

        // 1 - firebase database for this app
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("bayans-store/trending/");

        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Realm realm = Realm.getDefaultInstance();
                List<Bayan> bayans = new ArrayList<>();
                // "deleted" must hold a boolean or the cast throws. A deleted child whose id is
                // missing or not a string is neither removed nor added.
                for(DataSnapshot child : dataSnapshot.getChildren()) {
                    if(child.child("deleted").exists() && (boolean) child.child("deleted").getValue()) {
                        if(child.child("id").exists() && child.child("id").getValue() instanceof String) {
                            // Each delete runs in its own short transaction, separate from the
                            // batch write after the loop.
                            realm.beginTransaction();
                            String id = (String) child.child("id").getValue();
                            BayansStorage.delete(id, realm);
                            realm.commitTransaction();
                        }
                    }
                    else {
                        Bayan bayan = Bayan.fromFirebase(child);
                        bayans.add(bayan);
                    }
                }
                // Children that are not deleted are written together after the loop. An empty list
                // still reaches addBayans.
                BayansStorage.addBayans(bayans, realm);
                realm.close();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only a warning is logged, and nothing in Realm is changed.
                Log.w("Firebase dat", "Failed to read value.", databaseError.toException());
            }
        });
    }

    /**
     * Reads this speaker's last sync time before querying, then closes that Realm because the
     * callback runs later and opens its own.
     */
    static void syncBayans(final Speaker speaker) {
        Realm realm = Realm.getDefaultInstance();
        // The sync record is keyed by the Bayan class plus the speaker name, so each speaker keeps
        // a separate timestamp.
        int lastSyncSeconds = SyncRecordStorage.getLastSyncSeconds(Bayan.class, realm, speaker.realmGet$name());
        realm.close();

        // 1 - firebase database for this app
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("bayans-store/" + speaker.getName() + "/");

        // This query fetches the newer bayans records from last sync as filtering is done on firebase cloud
        myRef.orderByChild("importedSeconds").startAt(lastSyncSeconds).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Realm realm = Realm.getDefaultInstance();
                // The timestamp is written as soon as the callback fires, before the children are
                // processed, so it marks when the data arrived.
                SyncRecordStorage.setLastSyncRecordToNow(Bayan.class, realm, speaker.realmGet$name());
                List<Bayan> bayans = new ArrayList<>();
                for(DataSnapshot child : dataSnapshot.getChildren()) {
                    if(child.child("deleted").exists() && (boolean) child.child("deleted").getValue()) {
                        if(child.child("id").exists() && child.child("id").getValue() instanceof String) {
                            realm.beginTransaction();
                            String id = (String) child.child("id").getValue();
                            BayansStorage.delete(id, realm);
                            realm.commitTransaction();
                        }
                    }
                    else {
                        Bayan bayan = Bayan.fromFirebase(child);
                        bayans.add(bayan);
                    }
                }
                BayansStorage.addBayans(bayans, realm);
                realm.close();
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("Firebase dat", "Failed to read value.", databaseError.toException());
            }
        });
    }

    /**
     * Category sync records use an empty key, unlike bayan records, which are keyed by speaker
     * name.
     */
    static void syncCategories() {

        // 1 - firebase database for this app
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("categories-store");

        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Category> categories = new ArrayList<>();
                Realm realm = Realm.getDefaultInstance();
                SyncRecordStorage.setLastSyncRecordToNow(Category.class, realm, "");
                for(DataSnapshot child : dataSnapshot.getChildren()) {
                    if(child.child("deleted").exists() && (boolean) child.child("deleted").getValue()) {
                        // Category ids are accepted only as Long and narrowed to int for
                        // CategoryStorage.delete. A value beyond int range would wrap around.
                        if(child.child("id").exists() && child.child("id").getValue() instanceof Long) {
                            realm.beginTransaction();
                            long id = (long) child.child("id").getValue();
                            CategoryStorage.delete((int) id, realm);
                            realm.commitTransaction();
                        }
                    }
                    else {
                        Category category = Category.fromFirebase(child);
                        categories.add(category);
                    }
                }

                // Get selected speaker from his storage
                int selectedSpeaker = SpeakerStorage.getDashboardSpeakerId(realm);
                // add categories to realm
                CategoryStorage.addCategories(categories, selectedSpeaker, realm);
                realm.close();
                // The redraw event is posted only after the categories have been written and Realm
                // closed.
                MainThreadBus.getInstance().post(new EventRedrawDashboard());
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("Firebase dat", "Failed to read value.", databaseError.toException());
            }
        });
    }

    public static void syncSpeakers() {

        // 1 - firebase database for this app
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("speakers-store");

        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Realm realm = Realm.getDefaultInstance();
                // The speaker sync time is stamped under an empty key, as for categories.
                SyncRecordStorage.setLastSyncRecordToNow(Speaker.class, realm, "");
                List<Speaker> speakers = new ArrayList<>();
                for(DataSnapshot child : dataSnapshot.getChildren()) {
                    if(child.child("deleted").exists() && (boolean) child.child("deleted").getValue()) {
                        if(child.child("id").exists() || child.child("id").getValue() instanceof Long) {
                            realm.beginTransaction();
                            // The id is turned into text and parsed, so a Long or a numeric string
                            // both work. Long 42 becomes "42" and then 42, while a non-numeric
                            // value throws NumberFormatException.
                            int id = Integer.parseInt("" + child.child("id").getValue());
                            SpeakerStorage.delete(id, realm);
                            realm.commitTransaction();
                        }
                    }
                    else {
                        Speaker speaker = Speaker.fromFirebase(child);
                        speakers.add(speaker);
                    }
                }

                // add speakers to realm
                SpeakerStorage.addSpeakers(speakers, realm);
                realm.close();
                // redraw the dashboard with the updated speakers
                MainThreadBus.getInstance().post(new EventRedrawDashboard());
                // Posted after the redraw event, once the speaker list has been stored, so
                // listeners can rely on the new speakers being present.
                MainThreadBus.getInstance().post(new EventSpeakersSyncDone());
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("Firebase speaker", "Failed to read value.", databaseError.toException());
            }
        });
    }
}
