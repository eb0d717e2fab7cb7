/*
 * Carries one token string to whoever handles saving user info.
 */
package com.bravaren.bayanstube.events;

public class EventSaveUserInfo {
    public EventSaveUserInfo(String token) {
        this.token = token;
    }

    public String token;
}
