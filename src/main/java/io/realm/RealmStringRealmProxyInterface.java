package io.realm;

/**
 * The single wrapped string, which may hold null.
 */
public interface RealmStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}
