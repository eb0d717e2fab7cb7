/*
 * Declares paired realmGet$ and realmSet$ accessors for each stored Bayan field: string id, title,
 * link and image URL, int language, category and speaker ids, long duration and view counts, a
 * location, a creation date and an int order.
 */
package io.realm;

import java.util.Date;

public interface BayanRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public int realmGet$languageId();
    public void realmSet$languageId(int value);
    public int realmGet$categoryId();
    public void realmSet$categoryId(int value);
    public int realmGet$speakerId();
    public void realmSet$speakerId(int value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public long realmGet$duration();
    public void realmSet$duration(long value);
    public long realmGet$views();
    public void realmSet$views(long value);
    public String realmGet$location();
    public void realmSet$location(String value);
    /**
     * The only java.util.Date field here, and the reason for the Date import.
     */
    public Date realmGet$createdDate();
    public void realmSet$createdDate(Date value);
    public int realmGet$order();
    public void realmSet$order(int value);
}
