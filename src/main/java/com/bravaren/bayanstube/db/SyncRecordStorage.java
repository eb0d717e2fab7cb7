package com.bravaren.bayanstube.db;

import com.bravaren.bayanstube.models.SyncRecord;

import io.realm.Realm;

import java.util.Date;

/**
 * Sync records are keyed by the model's simple class name followed by the suffix.
 */
public class SyncRecordStorage {
    /**
     * Get last sync's time returned in seconds
     *
     * @param classType  Model that needs to be synchronized
     * @param realm      Realm database instance
     * @param syncSuffix Suffix appended to the model name to form the sync type
     * @return seconds of the last sync, or 0 if there is no sync record
     */
    public static int getLastSyncSeconds(Class classType, Realm realm, String syncSuffix) {
        String syncType = classType.getSimpleName();
        // With Speaker.class and suffix "Urdu", the key is "SpeakerUrdu".
        SyncRecord syncRecord = realm.where(SyncRecord.class).equalTo("syncType",
                syncType + syncSuffix).findFirst();

        // 0 tells callers the model was never synced.
        return (syncRecord == null) ? 0 : syncRecord.getSyncSeconds();
    }

    /**
     * Sets a new sync record to database
     *
     * @param classType   Model that needs to be synchronized
     * @param newSyncTime Sync date/time
     * @param realm       Realm database instance
     * @param syncSuffix  Suffix appended to the model name to form the sync type
     */
    public static void setLastSyncRecord(Class classType, Date newSyncTime, Realm realm, String syncSuffix) {
        String syncType = classType.getSimpleName();

        SyncRecord syncRecord = new SyncRecord();
        syncRecord.setSyncType(syncType + syncSuffix);
        syncRecord.setSyncDateTime(newSyncTime);

        // Opens its own transaction, so this must not be called while the realm is already in one.
        realm.beginTransaction();
        // Overwrites a stored record with the same primary key instead of adding a second one.
        realm.copyToRealmOrUpdate(syncRecord);
        realm.commitTransaction();
    }

    /**
     * Resets all lastsyncs in the database
     */
    public static void resetLastSyncs() {
        // Uses the default Realm, not the caller's, and afterwards every getLastSyncSeconds call
        // returns 0.
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        realm.where(SyncRecord.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }


    /**
     * Sets Current Date/Time as the new sync record to database
     *
     * @param classType  Model that needs to be synchronized
     * @param realm      Realm database instance
     * @param syncSuffix Suffix appended to the model name to form the sync type
     */
    public static void setLastSyncRecordToNow(Class classType, Realm realm, String syncSuffix) {
        setLastSyncRecord(classType, new java.util.Date(), realm, syncSuffix);
    }
}
