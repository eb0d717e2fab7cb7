/*
 * Holds a text for a snackbar; the no-argument constructor leaves the text null.
 */
package com.bravaren.bayanstube.events;

public class EventSnackbar {
    private String text;

    public EventSnackbar() {

    }

    public EventSnackbar(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
