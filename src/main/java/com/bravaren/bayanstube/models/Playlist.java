/*
 * Models a user playlist that keeps lecture ids as a list of RealmString wrappers rather than
 * links to Bayan objects. bayansRealmResults turns those ids back into a Realm query over Bayan.
 */
package com.bravaren.bayanstube.models;

import android.support.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravaren.bayanstube.db.PlaylistStorage;

import io.realm.PlaylistRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class Playlist extends RealmObject implements PlaylistRealmProxyInterface {
    @PrimaryKey
    public int id;
    public String name;
    public RealmList<RealmString> bayanIds;

    public Playlist() {

        // Starts with an empty list, so getBayanIds on a newly constructed playlist returns a list
        // rather than null.
        this.realmSet$bayanIds(new RealmList<>());
    }

    /**
     * Looks the playlist up again through PlaylistStorage.getById with this id and reads that
     * object's ids, not this instance's. Results are ordered by views, highest first, not by
     * playlist order. An id listed twice still yields one Bayan, since ids are primary keys.
     */
    public RealmResults<Bayan> bayansRealmResults(@NonNull Realm realm) {

        List<String> playListBayanIds =
                Stream.of(PlaylistStorage.getById(this.realmGet$id(), realm).realmGet$bayanIds()).map(x -> x.realmGet$value()).collect(Collectors.toList());

        String[] bayanIdsStringArray = playListBayanIds.toArray(new String[0]);

        return realm.where(Bayan.class)
                .in(BayanFields.ID, bayanIdsStringArray)
                .findAllSorted(BayanFields.VIEWS, Sort.DESCENDING);
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    /**
     * The stored list itself, not a copy, so changes to it are changes to the playlist.
     */
    public RealmList<RealmString> getBayanIds() {
        return realmGet$bayanIds();
    }

    public RealmList<RealmString> realmGet$bayanIds() {
        return bayanIds;
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$bayanIds(RealmList bayanIds) {
        this.bayanIds = bayanIds;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }
}
