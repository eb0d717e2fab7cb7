/*
 * Names of the stored language fields, for snapshot keys and Realm queries.
 */
package com.bravaren.bayanstube.models;

public final class LanguageFields {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IS_ON = "isOn";
    public static final String IS_DEFAULT_FOR_BAYANS = "isDefaultForBayans";
}
