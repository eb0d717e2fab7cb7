package com.bravaren.bayanstube.events;

import com.bravaren.bayanstube.models.RealmDashboardItem;

/**
 * Posted when one of the dashboard items was clicked
 */

public class EventRealmDashboardClicked {
    /**
     * The dashboard entry that was clicked, passed as posted.
     */
    public RealmDashboardItem realmDashboardItem;

    public EventRealmDashboardClicked(RealmDashboardItem realmDashboardItem) {
        this.realmDashboardItem = realmDashboardItem;
    }
}
