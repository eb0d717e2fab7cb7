/*
 * Name of the wrapped text field, for Realm queries on RealmString.
 */
package com.bravaren.bayanstube.models;

public final class RealmStringFields {
    public static final String VALUE = "value";
}
