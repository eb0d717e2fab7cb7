/*
 * Shared contract for dashboard entries, each reporting an id, a display name and a kind.
 */
package com.bravaren.bayanstube.models;

import io.realm.RealmModel;

public interface RealmDashboardItem extends RealmModel {

    int getId();

    String getName();

    DashboardItemType getType();

    enum DashboardItemType {
        Category,
        Speaker
    }
}
