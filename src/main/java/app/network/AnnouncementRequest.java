/*
 * Fetches the announcements for one campus with a single Volley GET and passes the raw response
 * text, or the Volley error, to the callback. Each call to send builds its own request queue and
 * stops it once the one reply arrives, so repeated sends never share a queue.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.net.callback.AnnouncementCallback;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AnnouncementRequest {

    private String campus;
    private Context context;
    private AnnouncementCallback callback;

    private String tag = AnnouncementRequest.class.getName();

    public AnnouncementRequest(String campus, Context context, AnnouncementCallback callback) {
        this.campus = campus;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Uri.Builder encodes the campus value, so spaces or ampersands in it cannot break the query.
     */
    public void send() {
        final RequestQueue queue = Volley.newRequestQueue(this.context);

        Uri.Builder builder = new Uri.Builder();
        String url = builder.scheme("https")
                .authority("campus-portal.example")
                .appendPath("api").appendPath("v1").appendPath("announcements")
                .appendQueryParameter("campus", this.campus)
                .build().toString();

        // Logs the full URL at error level, including the campus query.
        Log.e(tag, url);

        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This queue only ever carries this one request, so stopping it here ends its
                // worker threads; a null callback simply drops the result.
                queue.stop();
                if (callback != null) callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                if (callback != null) callback.onError(error);
            }
        }));
    }
}
