package io.realm;

/**
 * Stand-in for Realm's io.realm.Case (Realm 4 API): whether string conditions of a query respect
 * letter case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
