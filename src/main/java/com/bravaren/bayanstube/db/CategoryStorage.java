/*
 * Static helpers that manage lecture categories in Realm and keep each category's lectureCount in
 * step with the stored bayans. A category with id 1, found by its English name "Trending", gets
 * its own creator. A fixed set of default categories with ids 2 to 9 is seeded only into an empty
 * table. updateCategoryLectureCount counts the bayans per category, filtered by language and
 * optionally by speaker, and writes the counts back; it expects an open write transaction. Because
 * seeding checks for an empty table, createDefaults has to run before createTrending, or the
 * defaults are never inserted.
 */
package com.bravaren.bayanstube.db;

import android.support.annotation.NonNull;

import com.annimon.stream.Stream;
import com.bravaren.bayanstube.events.EventLogAnalytic;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class CategoryStorage {
    public static Category getById(int categoryId, @NonNull Realm realm) {
        return realm.where(Category.class).equalTo("id", categoryId).findFirst();
    }

    public static RealmResults<Bayan> getBayans(int categoryId, @NonNull Realm realm) {
        return realm.where(Bayan.class).equalTo("categoryId", categoryId).findAll();
    }

    public static long countBayans(int categoryId, @NonNull Realm realm) {
        return realm.where(Bayan.class).equalTo("categoryId", categoryId).count();
    }

    /**
     * Both conditions are ANDed, so only bayans matching the category and the language are
     * counted.
     */
    public static long countBayansbyLang(int categoryId, int langId, @NonNull Realm realm) {
        return realm.where(Bayan.class)
                .equalTo("languageId", langId)
                .equalTo("categoryId", categoryId).count();
    }

    /**
     * Needs a caller-held write transaction.
     */
    public static void saveCategory(Category category, @NonNull Realm realm) {
        realm.copyToRealmOrUpdate(category);
    }

    public static Category Trending(@NonNull Realm realm) {
        return realm.where(Category.class).equalTo("nameEnglish", "Trending").findFirst();
    }

    /**
     * Uses executeTransaction, so calling it inside an open transaction throws; id 1 is the id the
     * other code treats as trending.
     */
    public static void createTrending(@NonNull Realm realm) {
        //trending category is added for the very beginning
        final Category categoryTrending = new Category();
        categoryTrending.setId(1);
        categoryTrending.setNameEnglish("Trending");
        categoryTrending.setNameArabic("\u062a\u062a\u062c\u0647");
        categoryTrending.setNameUrdu("\u0631\u062c\u062d\u0627\u0646 \u0633\u0627\u0632\u06cc");
        realm.executeTransaction(realm1 -> {
            realm1.copyToRealmOrUpdate(categoryTrending);
        });
    }

    public static void createDefaults(int selectedSpeakerId, @NonNull Realm realm) {
        // Seeds only when the table holds no categories, so later calls, including after
        // createTrending has stored one row, do nothing.
        if (realm.where(Category.class).count() <= 0) {
            List<Category> categoryList = new ArrayList<>();

            categoryList.add(new Category(2, "Prayer",
                    "\u0646\u0645\u0627\u0632", "\u0627\u0635\u0644\u0627\u0629", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/namaz.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(3, "Reforms & Improvements",
                    "\u0627\u0635\u0644\u0627\u062d\u06cc \u0628\u06cc\u0627\u0646\u0627\u062a", "\u0627\u0644\u0625\u0635\u0644\u0627\u062d\u0627\u062a \u0648\u0627\u0644\u062a\u062d\u0633\u064a\u0646\u0627\u062a", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/islahi.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(4, "Good Character",
                    "\u062d\u0633\u0646\u0650 \u0627\u062e\u0644\u0627\u0642", "\u0634\u062e\u0635\u064a\u0629 \u062c\u064a\u062f\u0629", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/husne%20akhlaq.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(5, "Pilgrimage & Fasting",
                    "\u062d\u062c \u0648 \u0631\u0648\u0632\u06c1", "\u0627\u0644\u062d\u062c \u0648\u0627\u0644\u0635\u064a\u0627\u0645", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/hujroza.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(6, "Repentance",
                    "\u062a\u0648\u0628\u06c1", "\u062a\u0648\u0628\u0629", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/tuba.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(7, "Justice",
                    "\u0639\u062f\u0644 \u0648 \u0627\u0646\u0635\u0627\u0641", "\u0639\u062f\u0644 \u0648 \u0627\u0646\u0635\u0627\u0641", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/justice.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(8, "Quran & Sunnah",
                    "\u0642\u0631\u0627\u0653\u0646 \u0648 \u0633\u0646\u062a", "\u0627\u0644\u0642\u0631\u0622\u0646 \u0648\u0627\u0644\u0633\u0646\u0629", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/quran.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));
            categoryList.add(new Category(9, "Islam",
                    "\u0627\u0633\u0644\u0627\u0645", "\u0627\u0644\u0625\u0633\u0644\u0627\u0645", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/islam.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"));

            // The lecture counts for the new categories are computed inside the same transaction,
            // so the rows are committed with their counts already set.
            realm.executeTransaction(realm1 -> {
                realm1.copyToRealmOrUpdate(categoryList);
                updateCategoryLectureCount(realm1, selectedSpeakerId);
            });
        }
    }

    public static RealmResults<Category> getCategories(@NonNull Realm realm) {
        // Ascending by the "order" field.
        return realm.where(Category.class).findAllSorted("order");
    }

    /**
     * id is a speaker id, and -1 means count lectures from every speaker; it must run inside a
     * write transaction because it changes managed objects.
     */
    public static void updateCategoryLectureCount(@NonNull Realm realm, int id) {
        try {
            RealmResults<Category> categories = getCategories(realm);

            Stream.of(categories).forEach(cat -> {
                RealmQuery<Bayan> thisCatBayans =
                        realm.where(Bayan.class).equalTo("categoryId", cat.getId());

                // Narrows the query with whatever languages LanguageStorage.applyLanguagesFilter
                // applies. For example, category 3 with id 7 counts the bayans that have
                // categoryId 3, speakerId 7 and pass that filter.
                RealmQuery<Bayan> bayanRealmQuery = LanguageStorage.applyLanguagesFilter(thisCatBayans, realm);

                if (id != -1) {
                    bayanRealmQuery.equalTo("speakerId", id);
                }

                // The count is a long narrowed to int, which is large enough for any realistic
                // number of lectures.
                cat.setLectureCount((int) bayanRealmQuery.count());

                // The copy back is skipped for the trending category, id 1.
                if (cat.getId() != 1) {//except for trending
                    realm.copyToRealmOrUpdate(cat);
                }
            });
        } catch (Exception e) {
            //report the failure as an analytics event instead of crashing
            MainThreadBus.getInstance().post(
                    new EventLogAnalytic("LC", "Category", e.getMessage()));
        }
    }

    /**
     * Needs a caller-held write transaction, and it does not delete or reassign the bayans that
     * point to this category.
     */
    public static void delete(int categoryId, Realm realm) {
        realm.where(Category.class).equalTo("id", categoryId).findAll().deleteAllFromRealm();
    }

    /**
     * Opens its own transaction, so it must not be called inside one; each category is written
     * only when it is new or differs by equals from the stored copy, and then every count is
     * recomputed for selectedSpeakerId.
     */
    public static void addCategories(List<Category> categoryList, int selectedSpeakerId, Realm realm) {
        realm.beginTransaction();

        Stream.of(categoryList).forEach(category -> {
            Category oldCategory = getById(category.getId(), realm);

            //replace old one if nothing stored or some change
            if (oldCategory == null || !oldCategory.equals(category)) {
                realm.copyToRealmOrUpdate(category);
            }
        });

        updateCategoryLectureCount(realm, selectedSpeakerId);
        realm.commitTransaction();
    }
}
