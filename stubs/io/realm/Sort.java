package io.realm;

/**
 * Stand-in for Realm's io.realm.Sort (Realm 4 API): the order of a sorted query.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
