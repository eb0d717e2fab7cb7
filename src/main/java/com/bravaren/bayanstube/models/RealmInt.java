/*
 * Wraps one int in its own Realm object, for example as an element of a RealmList.
 */
package com.bravaren.bayanstube.models;

import io.realm.RealmIntRealmProxyInterface;
import io.realm.RealmObject;

public class RealmInt extends RealmObject implements RealmIntRealmProxyInterface {
    public int value;

    public RealmInt() {
    }
    /**
     * The no-argument constructor leaves value at 0.
     */
    public RealmInt(int val) {
        this.realmSet$value(val);
    }

    public int realmGet$value() {
        return this.value;
    }

    public void realmSet$value(int value) {
        this.value = value;
    }
}
