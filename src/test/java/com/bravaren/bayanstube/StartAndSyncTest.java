/*
 * Checks what a start of the main screen leaves behind and how the local Realm store follows the
 * Firebase tree. The first test counts the tabs, the seeded languages, speakers and categories,
 * the Watch Later playlist and the reminder alarms. It then launches a second time to show nothing
 * is seeded or scheduled twice. The second test lets the sync run and checks the stored bayans,
 * speakers, categories and lecture counts. It then writes one deletion and one addition to the
 * tree and checks that the store applies both.
 */
package com.bravaren.bayanstube;

import android.app.AlarmManager;
import android.content.Context;
import android.support.design.widget.TabLayout;

import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.models.Language;
import com.bravaren.bayanstube.models.Playlist;
import com.bravaren.bayanstube.models.Speaker;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartAndSyncTest extends JobFixture {

    /** Start: four tabs; a first start seeds and schedules, a second seeds nothing twice. */
    @Test
    public void startShowsFourTabsAndSeedsOnce() {
        // With this property cleared the store holds the seeded six speakers and nine categories;
        // the sync test keeps it and finds speaker 6 gone and speaker 7 present instead.
        System.clearProperty("firebase.database.file");
        MainActivity activity = launchMain();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Categories", tabs.getTabAt(0).getText());
        assertEquals("My lists", tabs.getTabAt(3).getText());

        Realm realm = Realm.getDefaultInstance();
        assertEquals(5, realm.where(Language.class).count());
        assertEquals(6, realm.where(Speaker.class).count());
        assertEquals(9, realm.where(Category.class).count());
        assertEquals("Trending", realm.where(Category.class).equalTo("id", 1).findFirst().getName());
        assertEquals("Watch Later", PlaylistStorage.getWatchLater(realm).getName());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // A second launch must leave the counts, the single playlist and the three alarms
        // unchanged.
        launchMain();
        assertEquals(6, realm.where(Speaker.class).count());
        assertEquals(9, realm.where(Category.class).count());
        assertEquals(1, realm.where(Playlist.class).count());
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Sync: the tree is stored with counts, deletions remove, later changes reach the store. */
    @Test
    public void syncStoresTheTreeAndFollowsItsChanges() {
        launchMain();
        // Idling lets the sync's pending callbacks write the tree into Realm before anything is
        // checked.
        idle();
        Realm realm = Realm.getDefaultInstance();

        Speaker omar = SpeakerStorage.getById(7, realm);
        assertEquals("Omar Suleiman", omar.getName());
        // The synced tree adds speaker 7 with two lectures and category 10, and removes speaker 6
        // and category 9.
        assertEquals(2, omar.getLectureCount());
        assertNull(SpeakerStorage.getById(6, realm));
        assertEquals("Family", realm.where(Category.class).equalTo("id", 10).findFirst().getName());
        assertNull(realm.where(Category.class).equalTo("id", 9).findFirst());
        assertEquals(3, realm.where(Category.class).equalTo("id", 2).findFirst().getLectureCount());
        assertEquals(3, BayansStorage.getTrending(realm).size());
        assertNotNull(BayansStorage.getById("tj1", realm));

        Map<String, Object> deleted = new HashMap<>();
        deleted.put("id", "mm2");
        deleted.put("deleted", true);
        deleted.put("importedSeconds", 13);
        // A record marked deleted under an existing key removes bayan mm2 from the store.
        FirebaseDatabase.getInstance().getReference("bayans-store/Mufti Menk/m2").setValue(deleted);
        Map<String, Object> added = new HashMap<>();
        added.put("id", "mm3");
        added.put("title", "Gratitude");
        added.put("categoryId", 3);
        added.put("speakerId", 2);
        added.put("languageId", 2);
        added.put("importedSeconds", 14);
        // A new record under the same speaker's node adds mm3 for speaker 2, which raises that
        // speaker's lecture count to 3.
        FirebaseDatabase.getInstance().getReference("bayans-store/Mufti Menk/m3").setValue(added);
        idle();

        assertNull(BayansStorage.getById("mm2", realm));
        Bayan gratitude = BayansStorage.getById("mm3", realm);
        assertEquals("Gratitude", gratitude.realmGet$title());
        assertEquals(3, SpeakerStorage.getById(2, realm).getLectureCount());
    }
}
