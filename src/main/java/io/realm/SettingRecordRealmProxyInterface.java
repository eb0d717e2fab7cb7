/*
 * Declares get and set accessor pairs for a named setting carrying both a string and an int value.
 */
package io.realm;

public interface SettingRecordRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$stringValue();
    public void realmSet$stringValue(String value);
    public int realmGet$intValue();
    public void realmSet$intValue(int value);
}
