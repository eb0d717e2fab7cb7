/*
 * Declares get and set accessor pairs for a playlist's int id and name.
 */
package io.realm;

import com.bravaren.bayanstube.models.RealmString;

public interface PlaylistRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * Ids are held as RealmString objects in a RealmList, not as plain Strings.
     */
    public RealmList<RealmString> realmGet$bayanIds();
    public void realmSet$bayanIds(RealmList<RealmString> value);
}
