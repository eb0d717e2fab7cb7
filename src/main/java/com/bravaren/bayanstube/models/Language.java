/*
 * Models a content language with an on flag and a flag marking the default for lectures.
 * fromFirebase reads only the id and name, so both flags stay false on snapshot-built objects. The
 * two- and three-argument constructors switch the language on. toString returns the name, so the
 * object displays as its name wherever toString is used.
 */
package com.bravaren.bayanstube.models;

import com.google.firebase.database.DataSnapshot;

import io.realm.LanguageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Language extends RealmObject implements LanguageRealmProxyInterface {
    @PrimaryKey
    public int id;
    public String name;
    public boolean isOn;
    public boolean isDefaultForBayans;

    public Language() {
    }

    /**
     * New languages start switched on; isDefaultForBayans stays false unless the three-argument
     * constructor sets it.
     */
    public Language(int id, String name) {
        this.realmSet$id(id);
        this.realmSet$name(name);
        this.realmSet$isOn(true);
    }

    public Language(int id, String name, boolean isDefaultForBayans) {
        this(id, name);
        this.realmSet$isDefaultForBayans(isDefaultForBayans);
    }

    public static Language fromFirebase(DataSnapshot messageSnapshot) {
        Language language = new Language();

        // The id child must exist and hold a whole number, which Firebase returns as Long; null
        // fails the unboxing.
        language.realmSet$id((int) (long) messageSnapshot.child(LanguageFields.ID).getValue());
        language.realmSet$name((String) messageSnapshot.child(LanguageFields.NAME).getValue());

        return language;
    }

    @Override
    public String toString() {
        return realmGet$name();
    }

    public int getId() {
        return realmGet$id();
    }

    public String getName() {
        return realmGet$name();
    }

    public int realmGet$id() {
        return id;
    }

    public boolean realmGet$isDefaultForBayans() {
        return isDefaultForBayans;
    }

    public boolean realmGet$isOn() {
        return isOn;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$isDefaultForBayans(boolean isDefaultForBayans) {
        this.isDefaultForBayans = isDefaultForBayans;
    }

    public void realmSet$isOn(boolean isOn) {
        this.isOn = isOn;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }
}
