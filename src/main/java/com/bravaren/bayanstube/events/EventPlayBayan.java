package com.bravaren.bayanstube.events;

/**
 * Request to play the given bayan
 */
public class EventPlayBayan {
    /**
     * Id of the video to play; set once at construction.
     */
    private final String bayanId;

    public EventPlayBayan(String bayanId) {
        this.bayanId = bayanId;
    }

    public String getBayanId() {
        return bayanId;
    }
}
