/*
 * Models a lecture category that stores its name in three languages and can be shown as a
 * dashboard item. fromFirebase fills one from a snapshot. getName(int) and setName pick the name
 * field for a language id, with English as the fallback. The RealmDashboardItem methods expose the
 * id, the English name and the type. It becomes a Realm model through @RealmClass and the
 * interface rather than by extending RealmObject, and equals and hashCode compare stored values.
 */
package com.bravaren.bayanstube.models;

import com.google.firebase.database.DataSnapshot;

import io.realm.CategoryRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Category implements RealmDashboardItem, CategoryRealmProxyInterface {

    @PrimaryKey
    public int id;
    public String nameEnglish;
    public String nameUrdu;
    public String nameArabic;
    public String imageUrl;
    public int order;
    /**
     * Not read by fromFirebase and left out of equals and hashCode; it is filled through
     * setLectureCount.
     */
    public int lectureCount;

    public Category() {
    }

    /**
     * Leaves order and lectureCount at 0.
     */
    public Category(int id, String nameEnglish, String nameUrdu, String nameArabic, String imageUrl) {
        this.realmSet$id(id);
        this.realmSet$nameEnglish(nameEnglish);
        this.realmSet$nameUrdu(nameUrdu);
        this.realmSet$nameArabic(nameArabic);
        this.realmSet$imageUrl(imageUrl);
    }

    /**
     * Language ids 2, 3 and 4 select English, Urdu and Arabic. Any other id keeps the English name
     * set before the switch, so getName(7) returns nameEnglish. The chosen field may be null if it
     * was never filled.
     */
    public String getName(int languageId) {

        String name = realmGet$nameEnglish();

        switch (languageId) {
            case 2: // English
                name = realmGet$nameEnglish();
                break;
            case 3: // Urdu
                name = realmGet$nameUrdu();
                break;
            case 4: // Arabic
                name = realmGet$nameArabic();
                break;
        }

        return name;
    }

    /**
     * Uses the same id mapping as getName, and an unknown id writes the English name. This keeps
     * setName(x, 7) and getName(7) on the same field.
     */
    public void setName(String name, int languageId) {

        switch (languageId) {
            case 2: // English
                this.realmSet$nameEnglish(name);
                break;
            case 3: // Urdu
                this.realmSet$nameUrdu(name);
                break;
            case 4: // Arabic
                this.realmSet$nameArabic(name);
                break;
            default:
                this.realmSet$nameEnglish(name);
                break;
        }
    }

    public static Category fromFirebase(DataSnapshot messageSnapshot) {
        Category category = new Category();

        // Firebase returns whole numbers as Long, so the value is unboxed and then narrowed. The
        // id child must exist, since a null value fails the unboxing.
        category.realmSet$id((int) (long) messageSnapshot.child(CategoryFields.ID).getValue());

        // Names are copied even when absent, which leaves null for a missing language.
        category.realmSet$nameEnglish((String) messageSnapshot.child(CategoryFields.NAME_ENGLISH).getValue());
        category.realmSet$nameUrdu((String) messageSnapshot.child(CategoryFields.NAME_URDU).getValue());
        category.realmSet$nameArabic((String) messageSnapshot.child(CategoryFields.NAME_ARABIC).getValue());

        if (messageSnapshot.child(CategoryFields.IMAGE_URL).exists())
            category.realmSet$imageUrl((String) messageSnapshot.child(CategoryFields.IMAGE_URL).getValue());

        // Guarded by exists, unlike id, so a missing order stays 0 instead of failing the
        // unboxing.
        if (messageSnapshot.child(CategoryFields.ORDER).exists())
            category.realmSet$order((int) (long) messageSnapshot.child(CategoryFields.ORDER).getValue());

        return category;
    }

    //Dashboard Item

    @Override
    public int getId() {
        return realmGet$id();
    }

    @Override
    public String getName() {
        // The dashboard always gets the English name, whatever language getName(int) would pick.
        return realmGet$nameEnglish();
    }

    @Override
    public DashboardItemType getType() {
        return DashboardItemType.Category;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;

        Category category = (Category) o;

        // Compares id, order, the three names and the image URL. lectureCount is ignored, so
        // copies with different counts are equal.
        if (realmGet$id() != category.realmGet$id()) return false;
        if (realmGet$order() != category.realmGet$order()) return false;
        if (realmGet$nameEnglish() != null ? !realmGet$nameEnglish().equals(category.realmGet$nameEnglish()) : category.realmGet$nameEnglish() != null)
            return false;
        if (realmGet$nameUrdu() != null ? !realmGet$nameUrdu().equals(category.realmGet$nameUrdu()) : category.realmGet$nameUrdu() != null)
            return false;
        if (realmGet$nameArabic() != null ? !realmGet$nameArabic().equals(category.realmGet$nameArabic()) : category.realmGet$nameArabic() != null)
            return false;
        return realmGet$imageUrl() != null ? realmGet$imageUrl().equals(category.realmGet$imageUrl()) : category.realmGet$imageUrl() == null;

    }

    @Override
    public int hashCode() {
        // Uses id, names and image URL but not order. Objects that are equal also share these
        // fields, so they still hash alike.
        int result = realmGet$id();
        result = 31 * result + (realmGet$nameEnglish() != null ? realmGet$nameEnglish().hashCode() : 0);
        result = 31 * result + (realmGet$nameUrdu() != null ? realmGet$nameUrdu().hashCode() : 0);
        result = 31 * result + (realmGet$nameArabic() != null ? realmGet$nameArabic().hashCode() : 0);
        result = 31 * result + (realmGet$imageUrl() != null ? realmGet$imageUrl().hashCode() : 0);
        return result;
    }

    public void setId(int id) {
        this.realmSet$id(id);
    }

    public String getNameEnglish() {
        return realmGet$nameEnglish();
    }

    public void setNameEnglish(String nameEnglish) {
        this.realmSet$nameEnglish(nameEnglish);
    }

    public void setNameUrdu(String nameUrdu) {
        this.realmSet$nameUrdu(nameUrdu);
    }

    public void setNameArabic(String nameArabic) {
        this.realmSet$nameArabic(nameArabic);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public int getLectureCount() {
        return realmGet$lectureCount();
    }

    public void setLectureCount(int lectureCount) {
        this.realmSet$lectureCount(lectureCount);
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public int realmGet$lectureCount() {
        return lectureCount;
    }

    public String realmGet$nameArabic() {
        return nameArabic;
    }

    public String realmGet$nameEnglish() {
        return nameEnglish;
    }

    public String realmGet$nameUrdu() {
        return nameUrdu;
    }

    public int realmGet$order() {
        return order;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void realmSet$lectureCount(int lectureCount) {
        this.lectureCount = lectureCount;
    }

    public void realmSet$nameArabic(String nameArabic) {
        this.nameArabic = nameArabic;
    }

    public void realmSet$nameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

    public void realmSet$nameUrdu(String nameUrdu) {
        this.nameUrdu = nameUrdu;
    }

    public void realmSet$order(int order) {
        this.order = order;
    }
}
