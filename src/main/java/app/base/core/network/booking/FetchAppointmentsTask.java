/*
 * GETs the appointments path filtered by a student query parameter and hands the raw response text
 * to a TextCallback, without parsing it here.
 */
package app.base.core.network.booking;

import android.content.Context;

import com.android.volley.Request;

import app.net.callback.TextCallback;

/** Fetches the student's appointments. */
public class FetchAppointmentsTask extends BookingRequest {
    public FetchAppointmentsTask(String studentId, Context context, TextCallback callback) {
        super(context, Request.Method.GET, bookingUrl("appointments")
                .appendQueryParameter("student", studentId)
                .build().toString(), null, callback);
    }
}
