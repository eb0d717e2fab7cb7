/*
 * Seeds Realm with Watch Later holding tj1, and with list 2, Fajr, holding tj1 and mm1. It then
 * follows them through the fourth tab: their names and counts, a row-menu add that must raise the
 * Watch Later count, a tap that opens Fajr in PlaylistActivity where one entry is removed, and a
 * long press whose negative answer deletes Fajr from the page and the store.
 */
package com.bravaren.bayanstube;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.models.Playlist;

import org.junit.Test;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserListsTest extends ScreenSteps {

    /** The user's lists: lists with current counts; a tap opens one, its row menu removes a bayan, a long press the list. */
    @Test
    public void userListsOpenShrinkAndGo() {
        // Every Realm instance shares one in-memory store, so these writes are what the screens
        // launched below read.
        Realm realm = Realm.getDefaultInstance();
        PlaylistStorage.createWatchLater(realm);
        PlaylistStorage.addBayanToWatchlater("tj1", realm);
        // createObject needs an open transaction and throws if key 2 is already taken. That key is
        // the playlist_id the row tap sends later.
        realm.executeTransaction(r -> r.createObject(Playlist.class, 2).realmSet$name("Fajr"));
        PlaylistStorage.addBayanToPlaylist("tj1", 2, realm);
        PlaylistStorage.addBayanToPlaylist("mm1", 2, realm);

        MainActivity main = launchMain();
        View page = main.mSectionsPagerAdapter.getItem(3).getView();
        View watchLater = page.findViewById(R.id.watchLaterTextImg);
        assertEquals("Watch Later", text(watchLater, R.id.txtPlaylistName));
        assertEquals("1 videos", text(watchLater, R.id.txtPlaylistVidCount));
        RecyclerView lists = ((co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView)
                page.findViewById(R.id.playListRealmListView)).getRecycleView();
        View fajr = lists.getChildAt(0);
        assertEquals("Fajr", text(fajr, R.id.txtPlaylistName));
        assertEquals("2 videos", text(fajr, R.id.txtPlaylistVidCount));
        rowMenu(rows(main.mSectionsPagerAdapter.getItem(1)).getChildAt(0), "Watch later");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // Realm commit listeners run from a post to the main looper, so the count text changes
        // only after idling.
        idle();
        assertEquals("2 videos", text(watchLater, R.id.txtPlaylistVidCount));

        fajr.performClick();
        // Robolectric records started intents instead of running them, so PlaylistActivity is
        // built from this intent by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("playlist_id", -1));
        PlaylistActivity playlist = launch(PlaylistActivity.class, open);
        assertEquals("Fajr", text(playlist.getWindow().getDecorView(), R.id.txtPlaylistName));
        RecyclerView entries = rows(playlist.getSupportFragmentManager().findFragmentByTag("fragmentTag"));
        assertEquals(2, entries.getChildCount());
        assertEquals("Patience in Prayer", text(entries.getChildAt(0), R.id.txtVidTitle));
        rowMenu(entries.getChildAt(0), "Remove from list");
        // Remove from list drops Patience in Prayer, so the former second row moves to index 0.
        assertEquals(1, entries.getChildCount());
        assertEquals("Namaz Ki Ahmiyat", text(entries.getChildAt(0), R.id.txtVidTitle));

        fajr.performLongClick();
        press(dialog(), DialogAction.NEGATIVE);
        assertEquals(0, lists.getChildCount());
        assertNull(PlaylistStorage.getById(2, realm));
    }
}
