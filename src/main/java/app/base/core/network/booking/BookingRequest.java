/*
 * Base of the booking tasks: each subclass fixes the HTTP method and URL in its constructor and
 * passes one callback, leaving the other null. start() then sends a single StringRequest through a
 * Volley queue made for this call. Whichever listener runs stops that queue before handing the
 * body or the VolleyError to the callbacks that are set.
 */
package app.base.core.network.booking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.net.callback.TextCallback;
import app.net.callback.view.ViewCallback;

/**
 * One request to the portal's booking API; start() sends it and the answer comes back on the main
 * thread to the task's callback, a ViewCallback or a TextCallback.
 */
class BookingRequest {
    private int method;
    private String url;
    private Context context;
    private ViewCallback viewCallback;
    private TextCallback textCallback;

    /**
     * Either callback may be null, and the listeners skip a null one; if both are null the answer
     * is dropped.
     */
    BookingRequest(Context context, int method, String url, ViewCallback viewCallback, TextCallback textCallback) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.viewCallback = viewCallback;
        this.textCallback = textCallback;
    }

    /**
     * Gives https, the portal host and /api/v1/booking/<path>; callers append further segments or
     * parameters and call build(). For example, path "schedules" with case 3 ends in
     * /api/v1/booking/schedules?case=3.
     */
    static Uri.Builder bookingUrl(String path) {
        return new Uri.Builder().scheme("https")
                .authority("campus-portal.example")
                .appendPath("api").appendPath("v1").appendPath("booking")
                .appendPath(path);
    }

    public void start() {
        // A new queue with its own worker threads is made for every request, and whichever
        // listener runs stops it, so it lives only as long as this one request.
        final RequestQueue queue = Volley.newRequestQueue(this.context);

        // log the endpoint only, the query names the student
        Log.e(getClass().getSimpleName(), Uri.parse(url).buildUpon().clearQuery().build().toString());

        queue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue is stopped before the callbacks run, so its threads end even if a
                // callback throws.
                queue.stop();
                // When both callbacks are set, the view callback runs first.
                if (viewCallback != null) viewCallback.onSuccess(response);
                if (textCallback != null) textCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (viewCallback != null) viewCallback.onError(error);
                if (textCallback != null) textCallback.onError(error);
            }
        }));
    }
}
