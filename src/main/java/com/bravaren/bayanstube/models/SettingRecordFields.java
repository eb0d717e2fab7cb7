/*
 * Field names for Realm queries on settings: the key, the int value and the string value.
 */
package com.bravaren.bayanstube.models;

public final class SettingRecordFields {
    public static final String NAME = "name";
    public static final String INT_VALUE = "intValue";
    public static final String STRING_VALUE = "stringValue";
}
