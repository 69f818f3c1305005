package app.hanson.college.fragments.booking;

import app.net.callback.view.ViewCallback;

/**
 * On failure both lists are emptied. On success the employee list is filled from the response.
 */
class ScheduleCallback implements ViewCallback {

    final DateChangeListener view;

    ScheduleCallback(DateChangeListener view) {
        this.view = view;
    }

    @Override
    public void onError(Exception e) {
        this.view.appointmentDialog.resetAdapters(this.view.view);
    }

    @Override
    public void onSuccess(String result) {
        this.view.appointmentDialog.showEmployees(this.view.appointmentDialog.context, this.view.view, result);
    }
}
