/*
 * Sends a username and password as query parameters of a GET to the login endpoint and hands the
 * raw response text, or the Volley error, to the callback. Each call to send creates its own
 * request queue and stops it after the single reply, so separate logins share nothing.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.net.callback.AuthCallback;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class LoginRequest {

    private String username, password;
    private AuthCallback callback;
    private Context context;

    private String tag = LoginRequest.class.getName();

    public LoginRequest(String username, String password, Context context, AuthCallback callback) {
        this.username = username;
        this.password = password;
        this.context = context;
        this.callback = callback;
    }

    public void send() {
        final RequestQueue queue = Volley.newRequestQueue(this.context);

        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder encodes both values, so a password containing & or = stays one parameter
        // instead of splitting the query.
        String url = builder.scheme("https")
                .authority("campus-portal.example")
                .appendPath("api").appendPath("v1").appendPath("authentication")
                .appendPath("login")
                .appendQueryParameter("username", this.username)
                .appendQueryParameter("password", this.password)
                .build().toString();

        // log the endpoint only, the query holds the credentials
        Log.e(tag, Uri.parse(url).buildUpon().clearQuery().build().toString());

        queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The queue is stopped before the callback runs, so it is already shut down even
                // if the callback throws.
                queue.stop();
                if (callback != null) callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors take the same path: stop the queue, then report to the callback only if
                // one was given.
                queue.stop();
                if (callback != null) callback.onError(error);
            }
        }));
    }
}
