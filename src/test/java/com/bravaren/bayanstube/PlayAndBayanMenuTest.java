/*
 * Drives the video screen and the bayan menu through Robolectric, then checks the Realm store and
 * the intents they leave behind. Each screen test starts with launchMain and the ScreenSteps
 * helpers: it taps rows, menu items and dialog buttons, then reads results back through
 * PlaylistStorage, BayansStorage and the shadows. ids flattens a playlist into its ordered list of
 * bayan ids so whole lists can be compared at once. play builds the intent that opens
 * VideoActivity for one id. The last test calls PlaylistStorage directly without launching a
 * screen, so its playlist table starts empty.
 */
package com.bravaren.bayanstube;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Playlist;
import com.bravaren.bayanstube.models.RealmString;
import com.bravaren.bayanstube.utils.RealmUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayAndBayanMenuTest extends ScreenSteps {

    /**
     * Unwraps each RealmString in stored order, so an assertion checks both which ids are present
     * and the order they were appended in.
     */
    static List<String> ids(Playlist playlist) {
        List<String> ids = new ArrayList<>();
        for (RealmString id : playlist.getBayanIds()) ids.add(id.realmGet$value());
        return ids;
    }

    static Intent play(String bayanId) {
        // The id travels as the "bayan_id" extra, which the missing-id test leaves out, sets empty
        // or sets to an id the store lacks.
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("bayan_id", bayanId);
    }

    /** Play: a thumbnail opens the video screen, titled, loading the player page, ten related. */
    @Test
    public void tappingAThumbnailPlaysTheBayan() {
        MainActivity main = launchMain();
        // Five extra bayans lift the pool of candidates past ten. With only the fixture's bayans
        // the offline test sees just eight related rows, so the count of ten below depends on
        // these.
        List<Bayan> more = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Bayan bayan = new Bayan();
            bayan.setId("more" + i);
            bayan.setTitle("More " + i);
            bayan.setLanguageId(2);
            more.add(bayan);
        }
        BayansStorage.addBayans(more, Realm.getDefaultInstance());
        // The first row of the list on tab index 1; its thumbnail click records the VideoActivity
        // intent, which is then launched by hand.
        View row = rows(main.mSectionsPagerAdapter.getItem(1)).getChildAt(0);
        row.findViewById(R.id.imgVidThumb).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());

        VideoActivity video = launch(VideoActivity.class, started);
        // The screen title must equal the tapped row's title, which ties the started intent to
        // that row.
        assertEquals(text(row, R.id.txtVidTitle), video.getTitle().toString());
        assertEquals("https://www.dailymotion.com/embed/video/" + started.getStringExtra("bayan_id") + "?autoplay=1",
                shadowOf(video.mDMWebView).getLastLoadedUrl());
        RecyclerView related = rows(video.getSupportFragmentManager().findFragmentByTag("fragmentTag"));
        assertEquals(10, related.getAdapter().getItemCount());
        // Putting the titles into a set checks that the ten related rows carry no duplicate
        // titles.
        assertEquals(10, new HashSet<>(CatalogueJobsTest.titles(related)).size());
    }

    /** Play offline: Retry asks again, Watch Later stores and closes, Cancel only closes; fewer than ten bayans, all related. */
    @Test
    public void offlineOffersRetryWatchLaterAndCancel() {
        launchMain();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow report no connection, which is what brings up the
        // offline dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Realm realm = Realm.getDefaultInstance();

        VideoActivity video = launch(VideoActivity.class, play("tj1"));
        List<String> related = CatalogueJobsTest.titles(rows(video.getSupportFragmentManager().findFragmentByTag("fragmentTag")));
        // Eight related rows: with fewer than ten bayans, all of them are listed.
        assertEquals(8, related.size());
        MaterialDialog offline = dialog();
        assertEquals("No Internet", offline.getTitleView().getText().toString());
        press(offline, DialogAction.POSITIVE);
        // The positive button retries; the network is still absent, so a new offline dialog
        // appears and must be a different instance from the first.
        MaterialDialog again = dialog();
        assertNotSame(offline, again);
        // The negative button is Watch Later: it appends tj1 and finishes the screen.
        press(again, DialogAction.NEGATIVE);
        assertTrue(video.isFinishing());
        assertEquals(Arrays.asList("tj1"), ids(PlaylistStorage.getWatchLater(realm)));

        VideoActivity other = launch(VideoActivity.class, play("mm1"));
        // The neutral button only cancels, so Watch Later still holds just tj1 afterwards.
        press(dialog(), DialogAction.NEUTRAL);
        assertTrue(other.isFinishing());
        assertEquals(Arrays.asList("tj1"), ids(PlaylistStorage.getWatchLater(realm)));
    }

    /** Play: a missing, empty or unknown bayan_id closes the video screen at once. */
    @Test
    public void missingOrUnknownIdClosesTheVideoScreen() {
        launchMain();
        // Three cases: no extra at all, an empty id, and an id the store does not hold.
        for (Intent intent : new Intent[]{new Intent(), play(""), play("nope")}) {
            // Only create() runs, so the screen must already be finishing from onCreate;
            // destroying the controller ends each case before the next one.
            ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).create();
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
    }

    /** Bayan menu: Watch later, Add to list, Create new playlist (unique in any case) and Share. */
    @Test
    public void bayanMenuAddsToListsAndShares() {
        MainActivity main = launchMain();
        Realm realm = Realm.getDefaultInstance();
        View row = rows(main.mSectionsPagerAdapter.getItem(1)).getChildAt(0);
        // Watch Later starts empty here, so after one tap it holds exactly the row's id, which is
        // captured below instead of assuming which bayan sorts first.
        rowMenu(row, "Watch later");
        List<String> watchLater = ids(PlaylistStorage.getWatchLater(realm));
        assertEquals(1, watchLater.size());
        String rowId = watchLater.get(0);

        rowMenu(row, "Add to list");
        // Position 0 of the add-to-list dialog leads to a name prompt, which creates a playlist
        // under that name holding the row's bayan.
        pick(dialog(), 0);
        name(dialog(), "Fajr");
        rowMenu(row, "Add to list");
        pick(dialog(), 0);
        MaterialDialog refused = dialog();
        // fAJR differs from Fajr only in case and is still refused, so names are compared ignoring
        // case; a toast is shown and a fresh prompt replaces the refused one.
        name(refused, "fAJR");
        assertEquals("Already exist, give new name", ShadowToast.getTextOfLatestToast());
        MaterialDialog askedAgain = dialog();
        assertNotSame(refused, askedAgain);
        name(askedAgain, "Asr");
        Playlist fajr = realm.where(Playlist.class).equalTo("name", "Fajr").findFirst();
        assertEquals(Arrays.asList(rowId), ids(fajr));
        assertEquals(Arrays.asList(rowId), ids(realm.where(Playlist.class).equalTo("name", "Asr").findFirst()));
        // Three playlists exist: Watch Later, Fajr and Asr; the refused name created nothing.
        assertEquals(3, realm.where(Playlist.class).count());

        VideoActivity video = launch(VideoActivity.class, play("tj1"));
        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch_later));
        // Adding tj1 twice leaves a single entry, appended after the row's id.
        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_watch_later));
        assertEquals(Arrays.asList(rowId, "tj1"), ids(PlaylistStorage.getWatchLater(realm)));
        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_to_list));
        // Position 2 selects Fajr, as the check below shows; fajr is a managed Realm object, so
        // reading it again sees the new entry.
        pick(dialog(), 2);
        assertEquals(Arrays.asList(rowId, "tj1"), ids(fajr));

        video.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Share starts a chooser that wraps a SEND intent whose text is the page address of tj1.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.dailymotion.com/video/tj1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Ids start at 1 on an empty table; playlist entries match ids in any case; removing an absent id changes nothing. */
    @Test
    public void playlistEntriesMatchIdsInAnyCase() {
        Realm realm = Realm.getDefaultInstance();
        // Nothing was launched in this test, so the table is empty and the next id is 1; the Watch
        // Later list created next is the playlist id 1 refers to below.
        assertEquals(1, RealmUtils.getNextId(Playlist.class, realm));
        PlaylistStorage.createWatchLater(realm);
        PlaylistStorage.addBayanToWatchlater("tj1", realm);
        // TJ1 matches the stored tj1 when case is ignored, so no second entry is added.
        PlaylistStorage.addBayanToWatchlater("TJ1", realm);
        assertEquals(Arrays.asList("tj1"), ids(PlaylistStorage.getWatchLater(realm)));
        // Removing an id the list does not hold leaves it unchanged and does not throw.
        PlaylistStorage.removeBayanFromPlaylist(1, "nope", realm);
        assertEquals(Arrays.asList("tj1"), ids(PlaylistStorage.getWatchLater(realm)));
        PlaylistStorage.removeBayanFromPlaylist(1, "Tj1", realm);
        assertEquals(Arrays.asList(), ids(PlaylistStorage.getWatchLater(realm)));
    }
}
