/*
 * Holds one event's text fields, an already decoded image and its start and end times; only the
 * two times can be replaced after construction.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class Event {

    private String id;
    private String title;
    private String description;
    /**
     * May be null, because EventLoader passes null when the image download or decoding fails.
     */
    private Drawable image;
    private String url;
    private String venueId;
    /**
     * Kept as the raw string it was given, such as the feed's local time value, with no parsing or
     * format check.
     */
    private String startTime;
    private String endTime;

    public Event(String id, String title, String description, Drawable image, String url, String venueId, String startTime, String endTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.url = url;
        this.image = image;
        this.venueId = venueId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Stores the string as given; nothing compares it with the start time.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setStartTime(String time) {
        this.startTime = time;
    }

    public String getId() {
        return this.id;
    }

    public Drawable getImage() {
        return this.image;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVenueId() {
        return this.venueId;
    }
}
