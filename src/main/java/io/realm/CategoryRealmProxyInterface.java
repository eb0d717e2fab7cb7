package io.realm;

/**
 * Each getter and setter pair matches one Category field by name; lectureCount is a stored count,
 * not read from Firebase.
 */
public interface CategoryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$nameEnglish();
    public void realmSet$nameEnglish(String value);
    public String realmGet$nameUrdu();
    public void realmSet$nameUrdu(String value);
    public String realmGet$nameArabic();
    public void realmSet$nameArabic(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public int realmGet$lectureCount();
    public void realmSet$lectureCount(int value);
}
