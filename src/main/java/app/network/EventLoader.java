/*
 * Downloads an event feed on a background thread, keeps the events that fit the configured campus,
 * and hands the list to a listener on the UI thread. doInBackground tries the given URLs in order
 * through toUrl, fetchJson and parseEvents, and returns the first result reached without an
 * exception. Parsing also downloads each kept event's image inline, so a long feed means many
 * sequential network reads before the listener fires. AsyncTask allows one execute per instance,
 * so the shared list starts empty on each run.
 */
package app.network;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import app.base.core.config.ApiConfig;
import app.hanson.college.fragments.EventsFragment;
import app.model.Event;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLoader extends AsyncTask<String, Void, ArrayList<Event>> {

    private String tag = EventLoader.class.getSimpleName();
    /**
     * parseEvents fills this list in place and returns it, so the listener receives this same list
     * object.
     */
    private ArrayList<Event> events = new ArrayList<>();

    /**
     * Substrings searched for in event titles to drop events that belong to another campus.
     */
    private String northYorkCampus = "North York Campus";
    private String brampton = "Brampton Campus";
    private String vancouverCampus = "Vancouver Campus";

    public EventsFragment.EventsLoadedListener listener; // custom listener

    public EventLoader(EventsFragment.EventsLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Event> doInBackground(String... urls) {
        // Moves on to the next URL only when an exception escapes; a null result from a failed
        // fetch is returned at once without trying the remaining URLs.
        for (String s : urls) {
            try {
                events = parseEvents(fetchJson(toUrl(s)));
                return events;
            } catch (Exception e) {
                // A malformed URL makes toUrl return null, and the exception raised when opening
                // that URL is caught here.
                Log.e("CONNECTION ERROR", e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Event> events) {
        // Runs on UI thread; null tells the listener that the events could not be fetched
        listener.onEventsLoaded(events);
    }

    /**
     * Falls back to a fixed logo URL when the event has no image URL, and returns null on any
     * download or decode failure.
     */
    private Drawable loadDrawable(String url) {
        String urlString = "http://www.college-media.example/wp-content/uploads/2015/08/logo_final3.png";
        if (url == null || url.isEmpty()) url = urlString;

        try (InputStream is = (InputStream) new URL(url).getContent()) {
            return Drawable.createFromStream(is, "src name");
        } catch (Exception e) {
            Log.e(tag + "/getDrawableFromString", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Appends a newline after each line; on a read error it returns what was read so far, and the
     * stream is closed in every case.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            Log.e(tag + "/readStream", e.getLocalizedMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(tag + "/readStream", e.getLocalizedMessage());
            }
        }
        return builder.toString();
    }

    /**
     * Adds each kept event to the shared list; on a JSON error it returns the events parsed before
     * the bad entry instead of failing.
     */
    private ArrayList<Event> parseEvents(JSONObject object) {
        if (object != null) {
            try {
                // Get out the items array
                JSONArray items = object.getJSONArray("events");
                // Loop through the array and grab specific nuggets we want

                for (int i = 0; i < items.length(); i++) {
                    JSONObject event = items.getJSONObject(i);

                    // Optional fields use opt methods, which return empty strings or false when
                    // the field is missing; id, name, start and end use get methods, which throw
                    // and end the parse at that event.
                    String url = event.optString("url");
                    boolean online = event.optBoolean("online_event");
                    boolean free = event.optBoolean("is_free");
                    String venueId = event.optString("venue_id");
                    String id = event.getString("id");
                    String title = event.getJSONObject("name").getString("text");
                    String description = event.getJSONObject("description").optString("text");

                    String image = null;
                    // A missing or null logo leaves image null, which loadDrawable replaces with
                    // the fallback URL.
                    if (!event.isNull("logo")) {
                        image = event.optJSONObject("logo").optString("url");
                    }

                    String startTime = event.getJSONObject("start").getString("local");
                    String endTime = event.getJSONObject("end").getString("local");

                    // Filters by title: with campus "BR", a title ending in "North York Campus" is
                    // skipped while a plain "Open House" is kept; an unrecognised campus code
                    // keeps nothing.
                    if (ApiConfig.campus.equals("NY") || ApiConfig.campus.equals("HIA-NY")) {
                        if (!title.contains(brampton) && !title.contains(vancouverCampus)) {
                            events.add(new Event(id, title, description, loadDrawable(image), url, venueId, startTime, endTime));
                        }
                    } else {
                        if (ApiConfig.campus.equals("BR")) {
                            if (!title.contains(northYorkCampus) && !title.contains(vancouverCampus))
                                events.add(new Event(id, title, description, loadDrawable(image), url, venueId, startTime, endTime));
                        } else {
                            if (ApiConfig.campus.equals("VAN")) {
                                if (!title.contains(northYorkCampus) && !title.contains(brampton))
                                    events.add(new Event(id, title, description, loadDrawable(image), url, venueId, startTime, endTime));
                            }
                        }
                    }
                    Log.e(tag + "/parseJSON", "" + object);
                }
            } catch (JSONException e) {
                Log.e(tag + "/parseJSON", e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(tag + "/parseJSON", "Empty JSON object");
            return null;
        }
        return events;
    }

    private JSONObject fetchJson(URL url) {
        JSONObject jsonObject = null;

        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // The 15-second connect and read limits bound how long an unresponsive server can hold
            // the background thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Only status 200 is parsed; any other code, an unparsable body or an IOException
            // yields null, which parseEvents logs as an empty object.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String rawJSON = readStream(connection.getInputStream());
                try {
                    jsonObject = new JSONObject(rawJSON);
                } catch (JSONException e) {
                    Log.e(tag + "/makeURLconnection", e.getLocalizedMessage());
                }
            } else {
                Log.e(tag + "/makeURLconnection", "Response code other than 200");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private URL toUrl(String url) {
        URL apiURL = null;
        try {
            apiURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return apiURL;
    }
}
