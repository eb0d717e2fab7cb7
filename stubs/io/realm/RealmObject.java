package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmObject (Realm 4 API): base class of model classes. The
 * in-memory Realm reads and writes a model's public fields, so nothing is needed here.
 */
public abstract class RealmObject implements RealmModel {
}
