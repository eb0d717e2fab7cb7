/*
 * Makes BayansFragment rebuild its base query for its current view type.
 */
package com.bravaren.bayanstube.events;

public class EventUpdateRealmResults {
}
