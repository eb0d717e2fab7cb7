package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmModel (Realm 4 API): the marker interface of every model
 * class the in-memory Realm stores.
 */
public interface RealmModel {
}
