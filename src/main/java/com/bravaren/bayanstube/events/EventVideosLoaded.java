/*
 * Makes BayansFragment redraw its list without rebuilding the query.
 */
package com.bravaren.bayanstube.events;

public class EventVideosLoaded {
}
