package com.bravaren.bayanstube.events;

/**
 * Posted when a menu item of one of the visible videos has been selected
 */
public class EventBayanMenuItemSelected {

    public final String bayanId;
    public final int menuItemId;
    public final int playListId;

    public EventBayanMenuItemSelected(String bayanId, int menuItemId, int playListId) {
        this.bayanId = bayanId;
        this.menuItemId = menuItemId;
        this.playListId = playListId;
    }
}
