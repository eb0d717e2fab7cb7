package com.bravaren.bayanstube.models;

import io.realm.RealmObject;
import io.realm.SyncRecordRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Time of the last sync of one kind of data, keyed by syncType (a model name plus a suffix, as
 * SyncRecordStorage builds it).
 */
public class SyncRecord extends RealmObject implements SyncRecordRealmProxyInterface {
    @PrimaryKey
    public String syncType;
    public Date syncDateTime;

    public SyncRecord() {
    }

    public void setSyncType(String syncType) {
        this.realmSet$syncType(syncType);
    }

    public void setSyncDateTime(Date syncDateTime) {
        this.realmSet$syncDateTime(syncDateTime);
    }

    /**
     * The sync time in whole seconds since the epoch, narrowed to int; 0 when no date is stored.
     */
    public int getSyncSeconds() {
        return (realmGet$syncDateTime() == null) ? 0 : (int) (realmGet$syncDateTime().getTime() / 1000);
    }

    public Date realmGet$syncDateTime() {
        return syncDateTime;
    }

    public String realmGet$syncType() {
        return syncType;
    }

    public void realmSet$syncDateTime(Date syncDateTime) {
        this.syncDateTime = syncDateTime;
    }

    public void realmSet$syncType(String syncType) {
        this.syncType = syncType;
    }
}
