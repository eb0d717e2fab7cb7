/*
 * Models a stored lecture record: fromFirebase fills one from a database snapshot, and the
 * formatting methods turn its raw numbers and date into display text. formattedDescription joins
 * getLocation, getViews and createdDateFormatted. Each of the outer pieces carries its own bullet
 * separator and returns an empty string when its value is missing, so the joined text never starts
 * or ends with a stray bullet. The static format method shortens large counts and reads nothing
 * but the static suffix table.
 */
package com.bravaren.bayanstube.models;

import com.google.firebase.database.DataSnapshot;
import com.ocpsoft.pretty.time.PrettyTime;
import com.bravaren.bayanstube.db.LanguageStorage;

import io.realm.BayanRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Bayan extends RealmObject implements BayanRealmProxyInterface {

    /**
     * Thresholds for format. floorEntry picks the largest key not above the value, so 5_000_000
     * maps to 1_000_000 and the suffix M.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    private static char[] suffixLetters = {'k', 'm', 'b', 't'};

    static {
        suffixes.put(1000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
    }

    /**
     * Primary key. Playlist queries match on it, and getImageUrl builds its fallback thumbnail
     * address from it.
     */
    @PrimaryKey
    public String id;
    public String title;
    public String link;
    public String location;
    public int categoryId;
    public int speakerId;
    public int languageId;
    public long duration;
    public long views;
    public int order;
    public String imageUrl;
    public Date createdDate;

    public Bayan() {
    }

    /**
     * Builds an unmanaged Bayan from one snapshot. Optional children are copied only when present,
     * so absent ones keep Java defaults (0 or null), except languageId, which falls back to the
     * English id.
     */
    public static Bayan fromFirebase(DataSnapshot messageSnapshot) {
        Bayan bayan = new Bayan();

        try {
            // Title and id are read without an exists check, so a missing child leaves them null;
            // a non-text value fails the String cast.
            bayan.realmSet$title((String) messageSnapshot.child(BayanFields.TITLE).getValue());
            bayan.realmSet$id((String) messageSnapshot.child(BayanFields.ID).getValue());

            // Appending "" turns the stored value, whether number or text, into a string for
            // parsing. Text that is not a whole number throws NumberFormatException, which is not
            // among the exceptions caught below, so it leaves fromFirebase.
            if (messageSnapshot.child(BayanFields.DURATION).exists())
                bayan.realmSet$duration(Long.parseLong(messageSnapshot.child(BayanFields.DURATION).getValue() + ""));

            if (messageSnapshot.child(BayanFields.VIEWS).exists())
                bayan.realmSet$views(Long.parseLong(messageSnapshot.child(BayanFields.VIEWS).getValue() + ""));

            if (messageSnapshot.child(BayanFields.LOCATION).exists())
                bayan.realmSet$location((String) messageSnapshot.child(BayanFields.LOCATION).getValue());

            if (messageSnapshot.child(BayanFields.ORDER).exists())
                bayan.realmSet$order(Integer.parseInt(messageSnapshot.child(BayanFields.ORDER).getValue() + ""));

            if (messageSnapshot.child(BayanFields.CATEGORY_ID).exists())
                bayan.realmSet$categoryId(Integer.parseInt(messageSnapshot.child(BayanFields.CATEGORY_ID).getValue() + ""));

            if (messageSnapshot.child(BayanFields.IMAGE_URL).exists())
                bayan.realmSet$imageUrl((String) messageSnapshot.child(BayanFields.IMAGE_URL).getValue());

            if (messageSnapshot.child(BayanFields.CREATED_DATE).exists()) {
                // Parsed in Locale.US with the pattern yyyy-MM-dd; text in any other shape throws
                // ParseException.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                bayan.realmSet$createdDate(inputFormat.parse((String) messageSnapshot.child(BayanFields.CREATED_DATE).getValue()));
            }

            if (messageSnapshot.child(BayanFields.SPEAKER_ID).exists())
                bayan.realmSet$speakerId(Integer.parseInt(messageSnapshot.child(BayanFields.SPEAKER_ID).getValue() + ""));

            // A missing language child is stored as LanguageStorage.EnglishID rather than left at
            // 0.
            if (messageSnapshot.child(BayanFields.LANGUAGE_ID).exists())
                bayan.realmSet$languageId(Integer.parseInt(messageSnapshot.child(BayanFields.LANGUAGE_ID).getValue() + ""));
            else
                bayan.realmSet$languageId(LanguageStorage.EnglishID);
        } catch (ParseException e) {
            // A bad date is only logged. The object built so far is still returned, with
            // createdDate, speakerId and languageId left at their defaults, because the steps
            // after the date are skipped.
            e.printStackTrace();
        }

        return bayan;
    }

    public String getLocation() {
        // Adds the separator only when there is a location: "Hall A" gives "Hall A • ", and null
        // or empty gives "".
        return (realmGet$location() != null && !realmGet$location().isEmpty()) ? (realmGet$location() + " • ") : "";
    }

    public String createdDateFormatted() {
        // The separator comes first so that this text follows the views text; a null date yields
        // "" with no separator. PrettyTime measures the relative phrase against the current time.
        return (realmGet$createdDate() != null) ? (" • " + new PrettyTime().format(realmGet$createdDate())) : "";
    }

    public String formattedDescription() {
        // Location "Hall A", 1234 views and a date give "Hall A • 1.2k views • " followed by the
        // relative time.
        return getLocation() + getViews() + createdDateFormatted();
    }

    public String formattedDurationTime() {
        // Narrows to int before splitting. For example, 3725 seconds has hours 1 and gives
        // "01:02:05", while 125 has hours 0 and gives "02:05".
        int totalSeconds = (int) realmGet$duration();
        int hours = totalSeconds / 3600;

        return (hours == 0) ?
                String.format(Locale.US, "%02d:%02d", (totalSeconds % 3600) / 60, (totalSeconds % 60)) :// minutes, seconds
                String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds % 3600) / 60, (totalSeconds % 60));// hours, minutes, seconds
    }

    public String getViews() {
        // Examples: 999 gives "999 views", and 1500 gives "1.5k views".
        return Bayan.format(realmGet$views()) + " views";
    }

    @SuppressWarnings({"SameParameterValue"})
    private static String coolFormat(double n, int iteration) {

        double d = ((long) n / 100) / 10.0;
        boolean isRound = (d * 10) % 10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
        return (d < 1000 ? //this determines the class, i.e. 'k', 'm' etc
                ((d > 99.9 || isRound || (!isRound && d > 9.99) ?
                        (int) d * 10 / 10 : d + "" // <-- this determines the composition of postfix like k, m, b etc
                ) + "" + suffixLetters[iteration])
                : coolFormat(d, iteration + 1));

    }

    /**
     * Formats a value with a k/M/G suffix and at most one decimal digit.
     */
    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        // Negatives reuse the positive path with a leading minus, so -1500 gives "-1.5k".
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Values of 1000 or more always find an entry. Anything from one billion up uses G, so
        // 5_000_000_000_000 gives "5000G".
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Example: 12_345 / (1000 / 10) = 123.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal appears only below ten units and only when it is nonzero. For example, 1234
        // gives 12, shown as "1.2k"; 2000 gives 20, shown as "2k"; 12_345 gives 123, shown as
        // "12k".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public String getImageUrl() {
        // With no stored image URL, the fallback is a thumbnail address built from the id, so the
        // result is never empty.
        return (realmGet$imageUrl() != null && !realmGet$imageUrl().isEmpty()) ? (realmGet$imageUrl()) : ("http://www.dailymotion.com/thumbnail/video/" + realmGet$id());
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public void setCategoryId(int categoryId) {
        this.realmSet$categoryId(categoryId);
    }

    /**
     * Duration in seconds, as formattedDurationTime reads it.
     */
    public void setDuration(long duration) {
        this.realmSet$duration(duration);
    }

    public void setViews(long views) {
        this.realmSet$views(views);
    }

    public void setLocation(String location) {
        this.realmSet$location(location);
    }

    public void setOrder(int order) {
        this.realmSet$order(order);
    }

    public void setImageUrl(String imageUrl) {
        this.realmSet$imageUrl(imageUrl);
    }

    public void setCreatedDate(Date createdDate) {
        this.realmSet$createdDate(createdDate);
    }

    public void setSpeakerId(int speakerId) {
        this.realmSet$speakerId(speakerId);
    }

    public void setLanguageId(int languageId) {
        this.realmSet$languageId(languageId);
    }

    /**
     * Plain field accessors that the other methods here read and write through; the public setters
     * above forward to the realmSet$ half.
     */
    public int realmGet$categoryId() {
        return categoryId;
    }

    public Date realmGet$createdDate() {
        return createdDate;
    }

    public long realmGet$duration() {
        return duration;
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public int realmGet$languageId() {
        return languageId;
    }

    public String realmGet$link() {
        return link;
    }

    public String realmGet$location() {
        return location;
    }

    public int realmGet$order() {
        return order;
    }

    public int realmGet$speakerId() {
        return speakerId;
    }

    public String realmGet$title() {
        return title;
    }

    public long realmGet$views() {
        return views;
    }

    public void realmSet$categoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void realmSet$createdDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void realmSet$duration(long duration) {
        this.duration = duration;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void realmSet$languageId(int languageId) {
        this.languageId = languageId;
    }

    public void realmSet$link(String link) {
        this.link = link;
    }

    public void realmSet$location(String location) {
        this.location = location;
    }

    public void realmSet$order(int order) {
        this.order = order;
    }

    public void realmSet$speakerId(int speakerId) {
        this.speakerId = speakerId;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$views(long views) {
        this.views = views;
    }
}
