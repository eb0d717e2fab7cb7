package com.bravaren.bayanstube.models;

import com.google.firebase.database.DataSnapshot;

import io.realm.RealmObject;
import io.realm.SpeakerRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

/**
 * Realm model for one speaker, keyed by id. Every field is read and written through the
 * realmGet$/realmSet$ accessors, including inside this class.
 */
public class Speaker extends RealmObject implements RealmDashboardItem, SpeakerRealmProxyInterface {

    @PrimaryKey
    public int id;
    public String name;
    public int languageId;
    public String imageUrl;
    /**
     * fromFirebase never reads lectureCount; SpeakerStorage recomputes it from the stored bayans.
     */
    public int lectureCount;

    public Speaker() {
    }

    public Speaker(int id, String name, int languageId, String imageUrl) {
        this.realmSet$id(id);
        this.realmSet$name(name);
        this.realmSet$languageId(languageId);
        this.realmSet$imageUrl(imageUrl);
    }

    /**
     * id, name and languageId must be present; the numbers arrive as Long and are parsed from their
     * string form, so a Long 42 becomes the int 42. imageUrl stays null when absent.
     */
    public static Speaker fromFirebase(DataSnapshot messageSnapshot) {
        Speaker speaker = new Speaker();

        speaker.realmSet$id(Integer.parseInt(messageSnapshot.child("id").getValue() + ""));
        speaker.realmSet$name((String) messageSnapshot.child("name").getValue());
        speaker.realmSet$languageId(Integer.parseInt(messageSnapshot.child("languageId").getValue() + ""));

        if (messageSnapshot.child("imageUrl").exists())
            speaker.realmSet$imageUrl((String) messageSnapshot.child("imageUrl").getValue());

        return speaker;
    }

    //Dashboard Item

    @Override
    public int getId() {
        return realmGet$id();
    }

    @Override
    public String getName() {
        return realmGet$name();
    }

    @Override
    public DashboardItemType getType() {
        return DashboardItemType.Speaker;
    }

    public int getLanguageId() {
        return realmGet$languageId();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public int getLectureCount() {
        return realmGet$lectureCount();
    }

    public void setLectureCount(int lectureCount) {
        this.realmSet$lectureCount(lectureCount);
    }

    /**
     * lectureCount is left out of both equals and hashCode: it is recomputed after every write, so
     * a speaker from Firebase equals its stored copy whenever the synced fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Speaker)) return false;

        Speaker speaker = (Speaker) o;

        if (realmGet$id() != speaker.realmGet$id()) return false;
        if (realmGet$languageId() != speaker.realmGet$languageId()) return false;
        if (realmGet$name() != null ? !realmGet$name().equals(speaker.realmGet$name()) : speaker.realmGet$name() != null)
            return false;
        return realmGet$imageUrl() != null ? realmGet$imageUrl().equals(speaker.realmGet$imageUrl()) : speaker.realmGet$imageUrl() == null;
    }

    @Override
    public int hashCode() {
        int result = realmGet$id();
        result = 31 * result + (realmGet$name() != null ? realmGet$name().hashCode() : 0);
        result = 31 * result + realmGet$languageId();
        result = 31 * result + (realmGet$imageUrl() != null ? realmGet$imageUrl().hashCode() : 0);
        return result;
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public int realmGet$languageId() {
        return languageId;
    }

    public int realmGet$lectureCount() {
        return lectureCount;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void realmSet$languageId(int languageId) {
        this.languageId = languageId;
    }

    public void realmSet$lectureCount(int lectureCount) {
        this.lectureCount = lectureCount;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }
}
