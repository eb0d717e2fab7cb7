/*
 * Declares get and set accessor pairs for a speaker record: int id, name, int language id, image
 * URL and an int lecture count.
 */
package io.realm;

public interface SpeakerRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$languageId();
    public void realmSet$languageId(int value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public int realmGet$lectureCount();
    public void realmSet$lectureCount(int value);
}
