/*
 * Names of the stored lecture fields. They serve both as snapshot child keys in Bayan.fromFirebase
 * and as field names in Realm queries such as the one in Playlist.
 */
package com.bravaren.bayanstube.models;

public final class BayanFields {
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DURATION = "duration";
    public static final String VIEWS = "views";
    public static final String CATEGORY_ID = "categoryId";
    public static final String LINK = "link";
    public static final String LANGUAGE_ID = "languageId";
    public static final String LOCATION = "location";
    public static final String ORDER = "order";
    public static final String IMAGE_URL = "imageUrl";
    public static final String CREATED_DATE = "createdDate";
    public static final String SPEAKER_ID = "speakerId";
}
