/*
 * Field names for playlist queries; BAYAN_IDS.VALUE reaches the text inside each linked
 * RealmString.
 */
package com.bravaren.bayanstube.models;

public final class PlaylistFields {
    public static final String ID = "id";
    public static final String NAME = "name";

    public static final class BAYAN_IDS {
        public static final String $ = "bayanIds";
        public static final String VALUE = "bayanIds.value";
    }
}
