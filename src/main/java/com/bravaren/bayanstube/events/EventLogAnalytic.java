package com.bravaren.bayanstube.events;

/**
 * Posted to have an analytics event logged, e.g. a failed lecture recount: code "LC", subject
 * "Category" or "Speaker", and the exception's message.
 */
public class EventLogAnalytic {

    /**
     * Short event code, e.g. "LC" for a lecture count failure.
     */
    public final String code;
    /**
     * What the event is about, e.g. "Category" or "Speaker".
     */
    public final String subject;
    /**
     * Free text, e.g. the exception message; may be null.
     */
    public final String message;

    public EventLogAnalytic(String code, String subject, String message) {
        this.code = code;
        this.subject = subject;
        this.message = message;
    }
}
