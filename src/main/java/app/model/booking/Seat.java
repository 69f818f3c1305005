/*
 * Fixed pair of a seat's display label and its number, set at construction.
 */
package app.model.booking;

public class Seat {

    private String label;
    private int number;

    public Seat(String label, int number) {
        this.label = label;
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }
}
