/*
 * Binds each Booking in the shared list to a recycled or newly inflated two-line platform row.
 * getView runs for every visible position: it fills text1 from the name and text2 from three
 * further fields, one per line, then attaches a fresh click listener. That listener captures the
 * bound item, so a tap always acts on the appointment the row shows at that moment.
 */
package app.base.core.adapter.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.hanson.college.fragments.booking.AppointmentDialog;
import app.model.booking.Booking;

/**
 * One row per appointment: the case, then employee, start and place. AppointmentListFragment's
 * Booking holds the case as name, the employee as email, the start as note and the place as date.
 * Tapping a row opens the booking dialog for that appointment, with no new time picked yet.
 */
public class AppointmentAdapter extends ArrayAdapter<Booking> {

    public AppointmentAdapter(Context context, ArrayList<Booking> appointments) {
        // getView below inflates its own layout, so the resource id 0 passed here is not used for
        // the rows it returns.
        super(context, 0, appointments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Booking appointment = getItem(position);
        if (convertView == null) {
            // A layout is inflated only when no recycled row is offered; a reused row keeps its
            // old texts and listener until the next lines overwrite both.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(appointment.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                appointment.getEmail() + "\n" + appointment.getNote() + "\n" + appointment.getDate());
        // The listener is set on every bind and replaces the one a recycled row carried, so a tap
        // never opens the appointment that row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy keeps id, capacity, name, email, location and date in that argument
                // order, passes null as the fifth argument and sets the status to BOOKED whatever
                // the item's status was.
                new AppointmentDialog(getContext(), new Booking(appointment.getId(), appointment.getCapacity(),
                        appointment.getName(), appointment.getEmail(), null, appointment.getLocation(),
                        appointment.getDate(), Booking.BookingStatus.BOOKED)).show();
            }
        });
        return convertView;
    }
}
