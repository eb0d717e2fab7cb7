/*
 * Carries one title string to whoever handles updating the title.
 */
package com.bravaren.bayanstube.events;

public class EventUpdateTitle {
    public String title;

    public EventUpdateTitle(String title) {
        this.title = title;
    }
}
