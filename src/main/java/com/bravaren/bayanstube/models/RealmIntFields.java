/*
 * Name of the wrapped value field, for Realm queries on RealmInt.
 */
package com.bravaren.bayanstube.models;

public final class RealmIntFields {
    public static final String VALUE = "value";
}
