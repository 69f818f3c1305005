/*
 * Reacts to a new calendar date in the booking dialog by clearing the dialog's lists and
 * selection, formatting the date, and fetching that day's schedules for the presenter's capacity.
 * The result goes to ScheduleCallback.
 */
package app.hanson.college.fragments.booking;

import android.view.View;
import android.widget.CalendarView;

import app.base.core.network.booking.FetchSchedulesTask;

class DateChangeListener implements CalendarView.OnDateChangeListener {
    final AppointmentDialog appointmentDialog;
    final View view;


    DateChangeListener(AppointmentDialog appointmentDialog, View view) {
        this.appointmentDialog = appointmentDialog;
        this.view = view;
    }

    @Override
    public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
        // Clears the lists and the selection first, so choices from the previous date cannot be
        // booked while the fetch runs.
        appointmentDialog.resetAdapters(this.view);
        // CalendarView gives a zero-based month, and formatDate adds one.
        String date = appointmentDialog.formatDate(year, month, dayOfMonth);

        new FetchSchedulesTask(appointmentDialog.context, appointmentDialog.presenter.getCapacity(), date,
                new ScheduleCallback(this)).start();
    }
}
