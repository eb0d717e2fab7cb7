/*
 * Carries no data; receiving this type is the whole message.
 */
package com.bravaren.bayanstube.events;

public class EventRedrawDashboard {
}
