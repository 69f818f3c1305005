/*
 * GETs the schedules path with case and date as query parameters and answers a ViewCallback; the
 * date is sent as given, so its yyyy-MM-dd form is the caller's job.
 */
package app.base.core.network.booking;

import android.content.Context;

import com.android.volley.Request;

import app.net.callback.view.ViewCallback;

/** Fetches, for one case, each employee's free slots on date (yyyy-MM-dd). */
public class FetchSchedulesTask extends BookingRequest {
    public FetchSchedulesTask(Context context, int caseCode, String date, ViewCallback callback) {
        super(context, Request.Method.GET, bookingUrl("schedules")
                .appendQueryParameter("case", String.valueOf(caseCode))
                .appendQueryParameter("date", date)
                .build().toString(), callback, null);
    }
}
