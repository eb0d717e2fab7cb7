/*
 * Stores one named setting, keyed by its unique name, holding either an int or a string. Each
 * value constructor fills only its own slot, so a string setting reads 0 from intValue and an int
 * setting reads null from stringValue. Callers must know which slot a given name uses.
 */
package com.bravaren.bayanstube.models;

import io.realm.RealmObject;
import io.realm.SettingRecordRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class SettingRecord extends RealmObject implements SettingRecordRealmProxyInterface {
    @PrimaryKey
    public String name;
    public int intValue;
    public String stringValue;

    public SettingRecord() {
    }

    public SettingRecord(String name, int value) {
        this.realmSet$name(name);
        this.realmSet$intValue(value);
    }

    public SettingRecord(String name, String value) {
        this.realmSet$name(name);
        this.realmSet$stringValue(value);
    }

    public int realmGet$intValue() {
        return intValue;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$stringValue() {
        return stringValue;
    }

    public void realmSet$intValue(int intValue) {
        this.intValue = intValue;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$stringValue(String stringValue) {
        this.stringValue = stringValue;
    }
}
