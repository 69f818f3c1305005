/*
 * Relies on ArrayAdapter's default getView, which puts each string into the platform one-line row,
 * whose root is a TextView.
 */
package app.base.core.adapter.booking;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** One row per free time slot label. */
public class TimeSlotAdapter extends ArrayAdapter<String> {

    public TimeSlotAdapter(Context context, ArrayList<String> slots) {
        super(context, android.R.layout.simple_list_item_1, slots);
    }
}
