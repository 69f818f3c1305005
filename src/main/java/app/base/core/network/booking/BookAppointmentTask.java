/*
 * Builds a POST to the appointments path with case, employee, student and slot as query parameters
 * and no body, reporting the text answer to a TextCallback only; BookingRequest.start() sends it.
 */
package app.base.core.network.booking;

import android.content.Context;

import com.android.volley.Request;

import app.net.callback.TextCallback;

/** Books the slot ("yyyy-MM-dd HH:mm") of an employee for a case and a student. */
public class BookAppointmentTask extends BookingRequest {
    public BookAppointmentTask(int caseCode, int employeeId, String studentId, String slot, Context context, TextCallback callback) {
        // appendQueryParameter percent-encodes each value, so the space in a "yyyy-MM-dd HH:mm"
        // slot goes out as %20.
        super(context, Request.Method.POST, bookingUrl("appointments")
                .appendQueryParameter("case", String.valueOf(caseCode))
                .appendQueryParameter("employee", String.valueOf(employeeId))
                .appendQueryParameter("student", studentId)
                .appendQueryParameter("slot", slot)
                .build().toString(), null, callback);
    }
}
