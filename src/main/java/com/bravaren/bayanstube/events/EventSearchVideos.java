/*
 * Carries the text that BayansFragment matches against bayan titles, ignoring case.
 */
package com.bravaren.bayanstube.events;

public class EventSearchVideos {
    public String query;
    public EventSearchVideos(String query) {
        this.query = query;
    }
}
