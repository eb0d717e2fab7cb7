/*
 * Declares get and set accessor pairs for a sync record's type string and its date-time.
 */
package io.realm;

import java.util.Date;

public interface SyncRecordRealmProxyInterface {
    public String realmGet$syncType();
    public void realmSet$syncType(String value);
    public Date realmGet$syncDateTime();
    public void realmSet$syncDateTime(Date value);
}
