/*
 * Wraps one string in its own Realm object; Playlist keeps its lecture ids in a RealmList of
 * these. equals and hashCode use only the wrapped text, so two wrappers holding the same id
 * compare equal and hash alike. Two wrappers with null values are also equal.
 */
package com.bravaren.bayanstube.models;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;

public class RealmString extends RealmObject implements RealmStringRealmProxyInterface {
    public String value;

    public RealmString() {
    }

    public RealmString(String val) {
        this.realmSet$value(val);
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RealmString)) return false;

        RealmString that = (RealmString) o;

        return realmGet$value() != null ? realmGet$value().equals(that.realmGet$value()) : that.realmGet$value() == null;

    }

    @Override
    public int hashCode() {
        return realmGet$value() != null ? realmGet$value().hashCode() : 0;
    }

    public String realmGet$value() {
        return value;
    }

    public void realmSet$value(String value) {
        this.value = value;
    }
}
