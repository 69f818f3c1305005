/*
 * Changes the password for an account id with a PATCH request whose id, new password and
 * confirmation all travel in the query string; the raw reply or the Volley error goes to the
 * callback. Each call to send uses its own queue, which is stopped once its single response
 * arrives.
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

public class PasswordRequest {
    private String id, password, confirmation;
    private AuthCallback callback;
    private Context context;

    private String tag = PasswordRequest.class.getName();

    public PasswordRequest(String id, String password, String confirmation, Context context, AuthCallback callback) {
        this.id = id;
        this.password = password;
        this.confirmation = confirmation;
        this.context = context;
        this.callback = callback;
    }

    public void send() {
        final RequestQueue queue = Volley.newRequestQueue(this.context);

        Uri.Builder builder = new Uri.Builder();
        // The confirmation is sent exactly as given, because no local check compares it with the
        // password; any mismatch shows up only in the response.
        String url = builder.scheme("https")
                .authority("campus-portal.example")
                .appendPath("api").appendPath("v1").appendPath("authentication")
                .appendPath("password")
                .appendQueryParameter("id", this.id)
                .appendQueryParameter("password", this.password)
                .appendQueryParameter("password_confirmation", this.confirmation)
                .build().toString();

        // log the endpoint only, the query holds the passwords
        Log.e(tag, Uri.parse(url).buildUpon().clearQuery().build().toString());

        // All data rides in the URL, and the request adds no body of its own.
        queue.add(new StringRequest(Request.Method.PATCH, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stopping the queue after the single response ends its threads; a null callback
                // just discards the result.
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
