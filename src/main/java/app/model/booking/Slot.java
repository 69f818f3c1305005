/*
 * Time slot with a display label and an integer time, both fixed at construction.
 */
package app.model.booking;

public class Slot {
    private String label;
    private int time;

    public Slot(String label, int time, int id) {
        this.label = label;
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }
}
