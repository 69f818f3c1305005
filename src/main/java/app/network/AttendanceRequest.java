/*
 * Records attendance by sending a POST that carries the host id and token in the query string,
 * then passes the raw reply or the Volley error to the callback. Each call to send owns a fresh
 * request queue, which is stopped as soon as its single response or error arrives.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.net.callback.AttendanceCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AttendanceRequest {

    private String hostId, token;
    private AttendanceCallback callback;
    private Context context;

    public AttendanceRequest(String hostId, String token, Context context, AttendanceCallback callback) {
        this.hostId = hostId;
        this.token = token;
        this.context = context;
        this.callback = callback;
    }

    public void send() {
        final RequestQueue queue = Volley.newRequestQueue(this.context);

        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder encodes both query values, so a token containing reserved characters still
        // arrives as a single parameter.
        String url = builder.scheme("https")
                .authority("campus-portal.example")
                .appendPath("api").appendPath("v1").appendPath("attendance")
                .appendQueryParameter("hid", this.hostId)
                .appendQueryParameter("token", this.token)
                .build().toString();

        // log the endpoint only, the query holds the token
        Log.e("AttendanceRequest", Uri.parse(url).buildUpon().clearQuery().build().toString());

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping the queue ends its threads; the callback is optional and skipped when
                // null.
                queue.stop();
                if (callback != null) callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (callback != null) callback.onError(error);
            }
        });
        // Replaces the default policy with a zero initial timeout and keeps the library's default
        // retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Added only after the retry policy is set, so the request is dispatched with that policy.
        queue.add(stringRequest);
    }
}
