/*
 * Adds a bayan to a playlist from its menu choice. Id 1 goes straight to Watch Later; any other id
 * opens a picker of the stored playlists, headed by a "Create new playlist" entry that leads to a
 * name prompt. Each step opens its own default Realm and closes it when done, and each success
 * ends in a long snackbar on the activity's content view.
 */
package com.bravaren.bayanstube.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.text.InputType;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.models.Playlist;

import io.realm.Case;
import io.realm.Realm;

import java.util.List;

/**
 * The Watch Later, "Select playlist" and "Create new playlist" steps of a bayan's menu, shared by
 * the main screen and the video screen.
 */
public class PlaylistDialogs {

    public static void addBayanToPlayList(Activity activity, String bayanId, int playListId) {
        Realm realm = Realm.getDefaultInstance();

        // Playlist id 1 is Watch Later, which skips the picker.
        if (playListId == 1) {
            PlaylistStorage.addBayanToWatchlater(bayanId, realm);
            makeSnackbar(activity, "Added to Watch Later");
        }
        else {
            List<Playlist> playlistList = PlaylistStorage.getAll(realm);
            List<String> items = Stream.of(playlistList).map(item -> item.realmGet$name()).collect(Collectors.toList());
            items.add(0, "Create new playlist");
            new MaterialDialog.Builder(activity)
                    .title("Select playlist")
                    .items(items)
                    .itemsCallback((dialog, view, which, text) -> {
                        if (which == 0){
                            addBayanToNewPlayList(activity, bayanId);
                        }
                        else{
                            // The callback runs after the method has returned and closed the outer
                            // realm, so it opens its own instance.
                            Realm realm1 = Realm.getDefaultInstance();
                            // Row 0 is the create entry, so each row is one past its playlist's
                            // index; e.g. tapping row 2 picks playlistList.get(1).
                            Playlist selectedPlayList = playlistList.get(which - 1);
                            PlaylistStorage.addBayanToPlaylist(bayanId, selectedPlayList.realmGet$id(), realm1);
                            realm1.close();

                            makeSnackbar(activity, "Added to " + selectedPlayList.realmGet$name() );
                        }
                    })
                    .show();
        }
        realm.close();
    }

    private static void addBayanToNewPlayList(Activity activity, String bayanID) {
        new MaterialDialog.Builder(activity)
                .title("Create new playlist")
                .content("Enter playlist name")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Playlist name", "", (dialog, input) -> {
                    Realm realm = Realm.getDefaultInstance();
                    // Names are compared case-insensitively, so "Lectures" blocks "lectures"; on a
                    // match the prompt opens again for another name.
                    if (realm.where(Playlist.class).equalTo("name",
                            input.toString(), Case.INSENSITIVE).count() > 0) {
                        Toast.makeText(activity, "Already exist, give new name", Toast.LENGTH_SHORT).show();
                        addBayanToNewPlayList(activity, bayanID);
                        realm.close();
                    }
                    else {
                        realm.beginTransaction();
                        // With a primary key, createObject must get the key value up front, here
                        // the next Playlist id, and must run inside the transaction.
                        Playlist pl = realm.createObject(Playlist.class, RealmUtils.getNextId(Playlist.class, realm));
                        pl.realmSet$name(input.toString());
                        realm.commitTransaction();
                        PlaylistStorage.addBayanToPlaylist(bayanID, pl.realmGet$id(), realm);
                        realm.close();
                        makeSnackbar(activity, "Added to " + pl.realmGet$name());
                    }
                })
                .show();
    }

    private static void makeSnackbar(Activity activity, String text) {
        // Anchored on android.R.id.content, so it needs no view from the activity's own layout.
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
}
