/*
 * Static helpers that read and change Language rows in a caller-supplied Realm, and narrow Bayan
 * results by language. Five fixed ids are seeded once by createDefaults, and id 1 is the "All"
 * entry that the listing methods hide. Two Language flags drive the filtering. isOn picks the
 * languages that applyLanguagesFilter keeps. isDefaultForBayans marks the language that
 * applyDefaultFilter narrows to, and setDefaultForBayans moves that flag.
 */
package com.bravaren.bayanstube.db;

import android.support.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Language;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class LanguageStorage {
    /**
     * Fixed ids for the seeded languages, matched against Language.id and Bayan.languageId.
     */
    public static int
            EnglishID = 2,
            UrduID = 3,
            ArabicID = 4,
            FrenchID = 5;

    /**
     * The pseudo-language meaning every language. getAll and getAllOn exclude it, and
     * applyDefaultFilter treats it as no narrowing.
     */
    public static int AllLanguagesID = 1;

    public static Language getById(int languageId, @NonNull Realm realm)
    {
        return  realm.where(Language.class).equalTo("id", languageId).findFirst();
    }

    public static void createDefaults(@NonNull Realm realm)
    {
        // Seeding runs only when the table is empty, so a later launch keeps the rows as they are
        // and does not reset their flags.
        if(realm.where(Language.class).count() > 0) return;

        List<Language> languageList = new ArrayList<>();
        languageList.add(new Language(AllLanguagesID, "All", true));
        languageList.add(new Language(EnglishID, "English"));
        languageList.add(new Language(UrduID, "اردو"));
        languageList.add(new Language(ArabicID, "العربی"));
        languageList.add(new Language(FrenchID, "Français"));

        // All five rows are written in one transaction.
        realm.executeTransaction(r->
            r.copyToRealmOrUpdate(languageList)
        );
    }

    public static RealmResults<Language> getAllSortedById(@NonNull Realm realm)
    {
        // Sorting by ascending id puts "All" (1) first, then English (2) through French (5).
        return realm.where(Language.class).findAllSorted("id");
    }

    public static void delete(int id, Realm realm)
    {
        // This write is not wrapped in executeTransaction, so the caller must already have a write
        // transaction open.
        realm.where(Language.class).equalTo("id", id).findAll().deleteAllFromRealm();
    }

    public static long countVideos(int languageId, @NonNull Realm realm)
    {
        // For an id no Bayan uses, the count is 0.
        return realm.where(Bayan.class).equalTo("languageId", languageId).count();
    }

    public static RealmResults<Bayan> getBayans(int languageId, @NonNull Realm realm)
    {
        return realm.where(Bayan.class).equalTo("languageId", languageId).findAll();
    }

    public static Language getByName(String languageName, @NonNull Realm realm)
    {
        return realm.where(Language.class).equalTo("name", languageName).findFirst();
    }

    public static void setDefaultForBayans(int languageId, @NonNull Realm realm)
    {
        // Every flagged language is cleared before the target is set, in the same transaction, so
        // after commit only the target carries the flag.
        realm.executeTransaction(r->{
            RealmResults<Language> others = realm.where(Language.class).equalTo("isDefaultForBayans", true).findAll();
            Stream.of(others).forEach(x-> x.realmSet$isDefaultForBayans(false));

            Language language = getById(languageId, r);
            language.realmSet$isDefaultForBayans(true);
        });
    }

    public static Language getDefault(@NonNull Realm realm)
    {
        return realm.where(Language.class).equalTo("isDefaultForBayans", true).findFirst();
    }

    public static RealmQuery applyLanguagesFilter(RealmQuery realmResults, @NonNull Realm realm)
    {
        // Collects the ids of languages whose isOn is true. For example, with English and Urdu on,
        // the array is [2, 3] and the query keeps languageId 2 or 3.
        Integer[] languageIds = Stream.of(realm.where(Language.class).equalTo("isOn", true).findAll())
                .map(x->x.realmGet$id())
                .collect(Collectors.toList())
                .toArray(new Integer[0]);

        return realmResults.in("languageId", languageIds);
    }

    public static RealmResults applyLanguagesFilter(RealmResults realmResults, @NonNull Realm realm)
    {
        Integer[] languageIds = Stream.of(realm.where(Language.class).equalTo("isOn", true).findAll())
                .map(x->x.realmGet$id())
                .collect(Collectors.toList())
                .toArray(new Integer[0]);

        // No language enabled: match nothing
        if(languageIds.length < 1)
        {
            return realmResults.where().equalTo("languageId", -1).findAll();
        }

        // Re-queries the given results and returns a new subset, leaving the input unchanged.
        return  realmResults.where().in("languageId", languageIds).findAll();
    }

    public static RealmResults applyDefaultFilter(RealmResults realmResults, @NonNull Realm realm)
    {
        // Without a default, or when the default is "All", the input comes back unchanged. A
        // default of Urdu (3) returns only Bayans with languageId 3.
        return (getDefault(realm) != null && getDefault(realm).realmGet$id() != AllLanguagesID)
                ? realmResults.where().equalTo("languageId", getDefault(realm).realmGet$id()).findAll()
                : realmResults;
    }

    public static RealmResults<Language> getAll(Realm realm)
    {
        // Returns real languages only, ordered by name rather than by id.
        return realm.where(Language.class)
                .notEqualTo("id", AllLanguagesID)
                .findAllSorted("name");
    }

    public static RealmResults<Language> getAllOn(Realm realm)
    {
        // The same list as getAll, limited to languages that are switched on.
        return realm.where(Language.class)
                .notEqualTo("id", AllLanguagesID)
                .equalTo("isOn", true)
                .findAllSorted("name");
    }
}
