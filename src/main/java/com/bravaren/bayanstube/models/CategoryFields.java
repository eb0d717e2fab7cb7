/*
 * Names of the stored category fields, used as snapshot child keys in Category.fromFirebase and as
 * Realm field names.
 */
package com.bravaren.bayanstube.models;

public final class CategoryFields {
    public static final String ID = "id";
    public static final String LECTURE_COUNT = "lectureCount";
    public static final String NAME_ENGLISH = "nameEnglish";
    public static final String NAME_URDU = "nameUrdu";
    public static final String NAME_ARABIC = "nameArabic";
    public static final String IMAGE_URL = "imageUrl";
    public static final String ORDER = "order";
}
