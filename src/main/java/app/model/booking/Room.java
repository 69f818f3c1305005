/*
 * Holds a room name and its capacity, both fixed once the room is constructed.
 */
package app.model.booking;

public class Room {
    private String name;
    private int capacity;


    public Room(String name, int capacity, String category, String area) {
        this.name = name;
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getName() {
        return name;
    }
}
