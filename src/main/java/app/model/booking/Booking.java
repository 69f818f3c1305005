/*
 * Mutable booking record whose status is NEW or BOOKED; only capacity, reserved, note and status
 * can change after construction.
 */
package app.model.booking;

public class Booking {

    public enum BookingStatus {
        NEW,
        BOOKED
    }

    private int id;
    private int capacity;
    /**
     * Neither constructor sets it, so it stays 0 until setReserved is called; nothing here
     * compares it with capacity.
     */
    private int reserved;
    private String name;
    private String email;
    private String location;
    private String date;
    private String note;
    private BookingStatus status;

    /**
     * Leaves every field at its default: null for the strings and the status, 0 for the numbers.
     */
    public Booking() {
    }

    /**
     * Sets every field except reserved and checks none of them, so a negative capacity or a null
     * status is kept as given.
     */
    public Booking(int id, int capacity, String name, String email, String note, String location, String date, BookingStatus status) {
        this.id = id;
        this.capacity = capacity;
        this.name = name;
        this.email = email;
        this.note = note;
        this.location = location;
        this.date = date;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setStatus(BookingStatus status) {
        this.status = status;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public String getName() {
        return name;
    }

    public int getReserved() {
        return reserved;
    }

    public String getEmail() {
        return email;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }

    public BookingStatus getStatus() {
        return status;
    }
}
