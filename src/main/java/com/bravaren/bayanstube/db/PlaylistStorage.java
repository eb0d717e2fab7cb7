/*
 * Keeps playlists as lists of Bayan id strings wrapped in RealmString. Id 1 is the "Watch Later"
 * playlist, made by createWatchLater, and getAll leaves it out. Adding skips an id already
 * present, compared ignoring case. Removing deletes the first entry that matches the same way.
 */
package com.bravaren.bayanstube.db;

import android.support.annotation.NonNull;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bravaren.bayanstube.models.Playlist;
import com.bravaren.bayanstube.models.RealmString;

import io.realm.Realm;
import io.realm.RealmResults;

public class PlaylistStorage {

    public static Playlist getById(int playlistId, @NonNull Realm realm)
    {
        return  realm.where(Playlist.class).equalTo("id", playlistId).findFirst();
    }



    public static void createWatchLater(@NonNull Realm realm)
    {
        Playlist pl = new Playlist();

        pl.realmSet$name("Watch Later");
        pl.realmSet$id(1);

        // The existing check looks up the name, not id 1, so any playlist already called "Watch
        // Later" stops creation.
        if(realm.where(Playlist.class).equalTo("name", pl.realmGet$name()).count() < 1)
        {
            realm.executeTransaction(r->{
                // The playlist is built unmanaged above, then copied into the Realm inside the
                // write transaction.
                realm.copyToRealmOrUpdate(pl);

            });

        }
    }

    public static void addBayanToWatchlater(String bayanId, @NonNull Realm realm)
    {
        addBayanToPlaylist(bayanId, 1, realm);
    }

    public static void addBayanToPlaylist(String bayanId, int playListId, @NonNull Realm realm)
    {

        // The playlist with this id must already exist. Its list is scanned before any write.
        Playlist pl  =  realm.where(Playlist.class).equalTo("id", playListId).findFirst();

        // The duplicate test runs outside the transaction; only the append itself is a write.
        if(!Stream.of(pl.realmGet$bayanIds()).filter(x -> x.realmGet$value().equalsIgnoreCase(bayanId)).findFirst().isPresent())
        {
            realm.executeTransaction(r -> {
                    pl.realmGet$bayanIds().add(new RealmString(bayanId));
            });
        }
    }

    public static RealmResults<Playlist> getAll(@NonNull Realm realm)
    {
        // Excludes Watch Later (id 1) and orders the rest by name.
        return realm.where(Playlist.class).notEqualTo("id", 1).findAllSorted("name");
    }


    public static Playlist getWatchLater(Realm realm) {
        return realm.where(Playlist.class).equalTo("id", 1).findFirst();
    }

    public static void removeBayanFromPlaylist(int playListId, String bayanId, Realm realm)
    {
        Playlist playlist = getById(playListId, realm);

        realm.executeTransaction(r->{
            Optional<RealmString> bayanIdToDel = Stream.of(playlist.realmGet$bayanIds()).filter(x-> x.realmGet$value().equalsIgnoreCase(bayanId)).findFirst();

            if(bayanIdToDel.isPresent()) {
                // Only the first case-insensitive match is removed, found by its position in the
                // managed list.
                playlist.realmGet$bayanIds().remove(playlist.realmGet$bayanIds().indexOf(bayanIdToDel.get()));
            }
            Log.i("De","Deleted");
        });
    }

    public static void removePlaylist(int id, @NonNull Realm realm)
    {
        // Deletes every playlist with this id inside a transaction; an unknown id deletes nothing.
        realm.executeTransaction(r->
                r.where(Playlist.class).equalTo("id", id).findAll().deleteAllFromRealm());
    }

}
