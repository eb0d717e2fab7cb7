/*
 * Saves named settings as SettingRecord rows and reads them back by name, with a fixed fallback
 * value when no record exists.
 */
package com.bravaren.bayanstube.db;

import com.bravaren.bayanstube.models.SettingRecord;

import io.realm.Realm;

public class SettingStorage {

    public static void setSetting(String name, int value, Realm realm)
    {
        SettingRecord sr = new SettingRecord(name, value);

        // Each call builds a new record and upserts it in its own transaction.
        realm.executeTransaction(r->
            r.copyToRealmOrUpdate(sr)
        );
    }

    public static int getIntSetting(String name, Realm realm) {
        SettingRecord settingRecord = realm.where(SettingRecord.class).equalTo("name", name).findFirst();

        // -1 means no record, so a stored -1 cannot be told apart from a missing setting.
        return (settingRecord != null) ? settingRecord.realmGet$intValue() : -1;
    }

    public static String getStringSetting(String name, Realm realm) {
        SettingRecord settingRecord = realm.where(SettingRecord.class).equalTo("name", name).findFirst();

        // An empty string is returned when no record has this name.
        return (settingRecord != null) ? settingRecord.realmGet$stringValue() : "";
    }
}
