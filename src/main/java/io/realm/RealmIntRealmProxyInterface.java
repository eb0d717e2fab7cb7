package io.realm;

/**
 * The single wrapped int, a primitive and never null.
 */
public interface RealmIntRealmProxyInterface {
    public int realmGet$value();
    public void realmSet$value(int value);
}
