/*
 * Names a titled list of events; the list is stored by reference, not copied, so later changes the
 * caller makes to it show through getEvents.
 */
package app.model;

import java.util.ArrayList;

public class EventGroup {
    private String id, title;
    private ArrayList events;

    public EventGroup(String id, String title, ArrayList events, String venueId, String startTime){
        this.id = id;
        this.title = title;
        this.events = events;
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList getEvents() {
        return this.events;
    }

    public String getId() {
        return this.id;
    }
}
