/*
 * Shows a list of Room items as one-line rows holding each item's name, inflating a platform row
 * only when no recycled view is offered.
 */
package app.base.core.adapter.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.booking.Room;

/** One row per employee, by name. */
public class EmployeeAdapter extends ArrayAdapter<Room> {

    public EmployeeAdapter(Context context, ArrayList<Room> employees) {
        // getView below inflates its own layout, so resource 0 is not used for these rows.
        super(context, 0, employees);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
