/*
 * Sends DELETE to the appointments path with the appointment id as an extra segment, so
 * appointment 42 goes to /api/v1/booking/appointments/42; the answer goes to a ViewCallback.
 */
package app.base.core.network.booking;

import android.content.Context;

import com.android.volley.Request;

import app.net.callback.view.ViewCallback;

/** Cancels one appointment. */
public class CancelAppointmentTask extends BookingRequest {
    public CancelAppointmentTask(int appointmentId, Context context, ViewCallback callback) {
        super(context, Request.Method.DELETE, bookingUrl("appointments")
                .appendPath(String.valueOf(appointmentId))
                .build().toString(), callback, null);
    }
}
