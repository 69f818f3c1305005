/*
 * Routes the schedule fetch result back into the dialog that started it, through the
 * DateChangeListener's dialog and view. An error clears the lists, and a success fills the
 * employee list.
 */
package app.hanson.college.fragments.booking;

import app.net.callback.view.ViewCallback;

class ScheduleCallback implements ViewCallback {

    final DateChangeListener dateListener;

    ScheduleCallback(DateChangeListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void onError(Exception e) {
        // Clears the selection as well, so the Book button ignores clicks after a failed fetch.
        this.dateListener.appointmentDialog.resetAdapters(this.dateListener.view);
    }

    @Override
    public void onSuccess(String result) {
        this.dateListener.appointmentDialog.showEmployees(this.dateListener.appointmentDialog.context, this.dateListener.view, result);
    }
}
