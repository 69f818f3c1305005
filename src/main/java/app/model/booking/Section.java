/*
 * Named group of time slots; the slot list is stored as given, so changes the caller makes show
 * through getSlots.
 */
package app.model.booking;

import java.util.ArrayList;

public class Section {
    private String name;
    private ArrayList<Slot> slots;

    public Section(String name, ArrayList<Slot> slots) {
        this.name = name;
        this.slots = slots;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    public String getName() {
        return name;
    }
}
