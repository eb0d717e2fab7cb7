/*
 * Tells BayansFragment to drop any title search and show its unfiltered results.
 */
package com.bravaren.bayanstube.events;

public class EventDisableSearch {
}
