/*
 * These tests call storage and model methods directly instead of going through screens. Only the
 * first test launches the main screen and so loads the served tree; the one that follows begins on
 * an empty store. snapshot() writes a map to the database at one fixed path and reads it back
 * through a listener, which gives the parsers a real DataSnapshot to work on. The format test
 * builds Bayan objects in memory and checks the exact strings produced for views, durations and
 * ages.
 */
package com.bravaren.bayanstube;

import com.annimon.stream.Stream;
import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.CategoryStorage;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.events.EventLogAnalytic;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.models.Language;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.MainThreadBus;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The rules under the catalogue screens: the language filter, the first-bayans pick, the view and time formats, the tree parsers. */
public class CatalogueRulesTest extends JobFixture {

    /** With no language on, a list matches nothing; a recount fails, is reported, keeps the counts. */
    @Test
    public void noLanguageOnFiltersNothingAndReportsTheRecount() {
        launchMain();
        Realm realm = Realm.getDefaultInstance();
        List<EventLogAnalytic> reported = new ArrayList<>();
        // An anonymous subscriber collects each EventLogAnalytic posted on the bus. It is
        // registered before the recount and unregistered after it.
        Object analytics = new Object() {
            @Subscribe
            public void log(EventLogAnalytic event) {
                reported.add(event);
            }
        };
        MainThreadBus.getInstance().register(analytics);
        // Every language is switched off in a single transaction.
        realm.executeTransaction(r -> Stream.of(r.where(Language.class).findAll()).forEach(l -> l.realmSet$isOn(false)));

        // With no language on, the filter returns zero bayans, not all of them.
        assertEquals(0, LanguageStorage.applyLanguagesFilter(BayansStorage.getAll(realm), realm).size());
        // With an argument of -1 the recount fails. The failure is expected to be reported on the
        // bus, not thrown out of the transaction.
        realm.executeTransaction(r -> CategoryStorage.updateCategoryLectureCount(r, -1));
        MainThreadBus.getInstance().unregister(analytics);
        assertEquals("Category", reported.get(0).subject);
        // Category 2 still counts 3, so the failed recount left the stored count as it was.
        assertEquals(3, CategoryStorage.getById(2, realm).getLectureCount());
    }

    /** The first limit bayans in stored order; limit 0 and an empty store fall back to every bayan. */
    @Test
    public void firstBayansFallBackToAll() {
        Realm realm = Realm.getDefaultInstance();
        // On an empty store even a request for 3 returns nothing.
        assertEquals(0, BayansStorage.getRandomBayans(3, realm).size());
        BayansStorage.addBayans(Arrays.asList(bayan("b1"), bayan("b2"), bayan("b3")), realm);

        // A limit of 2 takes b1 and b2 in the order they were stored.
        assertEquals(Arrays.asList("b1", "b2"), Stream.of(BayansStorage.getRandomBayans(2, realm)).map(Bayan::getId).toList());
        // A limit of 0 falls back to all three bayans, and so does a limit of 9, which is larger
        // than the store.
        assertEquals(3, BayansStorage.getRandomBayans(0, realm).size());
        assertEquals(3, BayansStorage.getRandomBayans(9, realm).size());
    }

    @Test
    public void viewsDurationsAndAgesFormat() {
        // Values under 1000 print as they are. For 1234, one decimal gives "1.2k", but 15600 gives
        // "15k" and 2000 drops the ".0" to give "2k". Long.MIN_VALUE is expected to print as
        // "-9223372036G".
        assertEquals("999", Bayan.format(999));
        assertEquals("1k", Bayan.format(1000));
        assertEquals("1.2k", Bayan.format(1234));
        assertEquals("15k", Bayan.format(15600));
        assertEquals("2k", Bayan.format(2000));
        assertEquals("1.5M", Bayan.format(1_500_000));
        assertEquals("-1.2k", Bayan.format(-1234));
        assertEquals("-9223372036G", Bayan.format(Long.MIN_VALUE));

        // Under an hour the format is mm:ss, so 125 gives 02:05. From an hour up, hours come
        // first, so 3725 gives 01:02:05.
        assertEquals("00:00", duration(0));
        assertEquals("00:59", duration(59));
        assertEquals("02:05", duration(125));
        assertEquals("01:02:05", duration(3725));

        Bayan dated = new Bayan();
        // The bayan is dated three days and one hour ago. The text begins with a separator, " • 3
        // days ago".
        dated.setCreatedDate(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 3600 * 1000L));
        assertEquals(" • 3 days ago", dated.createdDateFormatted());
    }

    /** Absent children: defaults, English for a bayan, a failure for a category without id; a category equals no speaker. */
    @Test
    public void treeChildrenWithMissingFields() {
        // A child with only an id gets language 2, duration 0 and no date.
        Bayan bare = Bayan.fromFirebase(snapshot("id", "x1"));
        assertEquals("x1", bare.getId());
        assertEquals(2, bare.realmGet$languageId());
        assertEquals(0, bare.realmGet$duration());
        assertNull(bare.realmGet$createdDate());
        // A date in this form leaves speakerId and languageId at 0, although the child sets them
        // to 2 and 3.
        Bayan badDate = Bayan.fromFirebase(snapshot("id", "x2", "createdDate", "10/01/2019", "speakerId", 2, "languageId", 3));
        assertEquals(0, badDate.realmGet$speakerId());
        assertEquals(0, badDate.realmGet$languageId());

        Category noOrder = Category.fromFirebase(snapshot("id", 12, "nameEnglish", "Hope"));
        assertEquals(12, noOrder.getId());
        assertEquals(0, noOrder.realmGet$order());
        assertNull(noOrder.getImageUrl());
        // A category without an id throws NullPointerException, and a speaker without one throws
        // NumberFormatException.
        assertThrows(NullPointerException.class, () -> Category.fromFirebase(snapshot("nameEnglish", "Lost")));

        Speaker speaker = Speaker.fromFirebase(snapshot("id", 42, "name", "New", "languageId", 5));
        assertEquals(42, speaker.getId());
        assertEquals(5, speaker.getLanguageId());
        assertNull(speaker.getImageUrl());
        assertThrows(NumberFormatException.class, () -> Speaker.fromFirebase(snapshot("name", "Nameless", "languageId", 2)));
        // A category is never equal to a speaker, even one built from similar fields.
        assertFalse(noOrder.equals(speaker));
    }

    private static Bayan bayan(String id) {
        Bayan bayan = new Bayan();
        bayan.setId(id);
        bayan.setLanguageId(2);
        return bayan;
    }

    private static String duration(long seconds) {
        Bayan bayan = new Bayan();
        bayan.setDuration(seconds);
        return bayan.formattedDurationTime();
    }

    /** The tree's view of a child holding these key, value pairs. */
    private static DataSnapshot snapshot(Object... pairs) {
        Map<String, Object> child = new HashMap<>();
        // Keys sit at even indexes and their values at the odd index after each.
        for (int i = 0; i < pairs.length; i += 2) {
            child.put((String) pairs[i], pairs[i + 1]);
        }
        // Every call writes to the same path, so each snapshot replaces the previous child.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("rules/child");
        ref.setValue(child);
        DataSnapshot[] seen = new DataSnapshot[1];
        // The listener is added after setValue. idle() delivers the current value, and the
        // one-slot array lets the anonymous class hand it back.
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                seen[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return seen[0];
    }
}
