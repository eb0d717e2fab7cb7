/*
 * Makes BayansFragment reread the "viewToggle" preference and rebuild its list.
 */
package com.bravaren.bayanstube.events;

public class EventViewToggleChanged {
}
