/*
 * Unlike the other tasks, it takes a full URL from its caller instead of building one with
 * bookingUrl, and it answers a ViewCallback.
 */
package app.base.core.network.booking;

import android.content.Context;

import com.android.volley.Request;

import app.net.callback.view.ViewCallback;

/** Fetches the cases grouped by category from url. */
public class FetchCategoriesTask extends BookingRequest {
    public FetchCategoriesTask(Context context, String url, ViewCallback callback) {
        super(context, Request.Method.GET, url, callback, null);
    }
}
