/*
 * Declares get and set accessor pairs for a language record: an int id, a name and two boolean
 * flags.
 */
package io.realm;

public interface LanguageRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public boolean realmGet$isDefaultForBayans();
    public void realmSet$isDefaultForBayans(boolean value);
    public boolean realmGet$isOn();
    public void realmSet$isOn(boolean value);
}
