/*
 * Shows the details of one event passed in the launching intent and adds venue and ticket data
 * fetched from the Eventbrite API. onCreate reads the intent extras, fills the header and text
 * views, and starts a VenueFetchTask. When that task finishes it starts its own TicketFetchTask,
 * so the two requests run one after the other. Both tasks pass their JSON through parseJson into
 * the shared parsedValues map. The ticket task's onPostExecute then reads that map to set the
 * price, the tickets left, the ticket button and the location block, whose preview image is taken
 * from a search page loaded in a WebView and shown with Picasso.
 */
package app.hanson.college.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.hanson.college.R;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventbriteDetailsActivity extends AppCompatActivity {
    /**
     * Prefix for every log tag in this class; each call appends a slash and its method name.
     */
    private final String logTag = EventbriteDetailsActivity.class.getSimpleName();

    private TextView ticketsLeftView;
    private TextView priceView;
    private TextView dateView;
    private TextView attendanceView;
    private TextView descriptionView;
    private TextView locationView;
    private TextView locationIconView;
    private ImageView imageView;
    /**
     * Built in onCreate from the bitmap extra and used only as the collapsing toolbar background.
     */
    private Drawable imageDrawable;
    private Button ticketButton;
    /**
     * An AsyncTask can be executed only once, so any repeat fetch would need a new VenueFetchTask.
     */
    private VenueFetchTask venueTask;
    private String title;
    private String url;
    private String description;
    private String venueId;
    private String eventId;
    private String startDate;
    private String endDate;
    /**
     * Runs in the map WebView after each page load and returns the src of the first img inside the
     * element with id "rso", which is the value loadImageFromScript waits for.
     */
    private String imageScript = "(function() { return document.getElementById(\"rso\").getElementsByTagName(\"img\")[0].src;})();\n";

    /**
     * Shared between both tasks. Ticket keys are on_sale_status, quantity_total, quantity_sold and
     * display_price; venue keys are latitude, longitude and localized_address_display. It is
     * written on background threads, but the ticket task starts only after the venue task has
     * finished, so the writes never overlap.
     */
    private Map parsedValues = new HashMap();

    /**
     * Rebuilds the body line by line and re-adds "\n" after each line, so "a\nb" comes back as
     * "a\nb\n". On a read error it returns the text read so far, and the stream is closed in every
     * case.
     */
    private String readStream(InputStream stream){
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null){
                builder.append(line + "\n");
            }
        } catch (IOException e){
            Log.e(logTag + "/readStream", "IOException", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(logTag + "/readStream", "IOException", e);
            }
        }
        return builder.toString();
    }

    /**
     * Returns null for a malformed string; fetchJson then throws on the null URL, and the
     * catch-all in the calling task skips that URL.
     */
    private URL toUrl(String url) {
        URL connectionUrl = null;
        try {
            connectionUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return connectionUrl;
    }

    /**
     * Sends a GET with 15-second connect and read timeouts and parses the body only on HTTP 200.
     * Any other status, an I/O error, or a body that is not a JSON object yields null, which
     * parseJson logs as an empty object.
     */
    private JSONObject fetchJson(URL url) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000 /* milliseconds */);
            connection.setReadTimeout(15000 /* milliseconds */);
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(readStream(connection.getInputStream()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonObject;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Second request in the chain, started only from VenueFetchTask.onPostExecute, so the venue
     * keys are already in parsedValues when this onPostExecute runs.
     */
    private class TicketFetchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // A failed URL is skipped silently, which leaves its keys absent from parsedValues.
            for (String url : params){
                try {
                    parseJson(fetchJson(toUrl(url)));
                }catch (Exception ignored){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Shows the whole amount without its currency and cents. For example, "CA$25.00"
            // becomes "25" and "CA$125.00" becomes "125".
            if(parsedValues.get("display_price") != null){
                String price = String.valueOf(parsedValues.get("display_price"));
                priceView.setText(price.replaceAll("^\\D*|\\.\\d*$", ""));
            }
            boolean soldOut = false;
            // Both keys are missing when the ticket request failed or returned no ticket classes,
            // and then the tickets-left view is hidden. For example, a total of 150 with 120 sold
            // shows 30.
            if(parsedValues.get("quantity_total") != null && parsedValues.get("quantity_sold") != null){
                int total = Integer.parseInt(String.valueOf(parsedValues.get("quantity_total")));
                int sold = Integer.parseInt(String.valueOf(parsedValues.get("quantity_sold")));
                int left = total - sold;
                // A negative count is treated like zero: a total of 100 with 100 sold gives 0,
                // which marks the event as sold out and disables the button.
                if(left <= 0){
                    soldOut = true;
                    ticketButton.setText("SOLD OUT");
                    ticketButton.setTextColor(Color.GRAY);
                    ticketButton.setClickable(false);
                }
                ticketsLeftView.setText(String.valueOf(left));
            }
            else {
                ticketsLeftView.setVisibility(View.GONE);
            }
            ticketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the event page at its tickets anchor, i.e. the intent's url with
                    // "#tickets" appended.
                    Intent eventIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "#tickets"));
                    startActivity(eventIntent);
                }
            });
            // setOnClickListener makes the button clickable again
            if(soldOut){
                ticketButton.setClickable(false);
            }

            // All three location values must be present; otherwise the location text and its icon
            // are hidden.
            if(parsedValues.get("latitude") != null & parsedValues.get("longitude") != null & parsedValues.get("localized_address_display") != null){
                WebView webView = (WebView)findViewById(R.id.google_map);
                final String latitude = String.valueOf(parsedValues.get("latitude"));
                final String longitude = String.valueOf(parsedValues.get("longitude"));
                final String address = String.valueOf(parsedValues.get("localized_address_display"));
                locationView.setText(address);
                // JavaScript must be enabled here so that evaluateJavascript in
                // loadImageFromScript can run its script.
                webView.getSettings().setJavaScriptEnabled(true);
                // The query is the raw coordinate pair, for example q=43.65,-79.38.
                webView.loadUrl("https://www.google.ca/search?q=" + latitude + "," + longitude);
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Runs each time a page in this WebView finishes loading, so the image
                        // script starts only once the results page exists.
                        loadImageFromScript(view, imageScript);
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a URI such as geo:43.65,-79.38?q= followed by the encoded
                        // address. setPackage limits the intent to the maps app, and the
                        // resolveActivity check ignores the tap when that app is missing instead
                        // of throwing ActivityNotFoundException.
                        Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode(address));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if(mapIntent.resolveActivity(getPackageManager()) != null){
                            startActivity(mapIntent);
                        }
                    }
                });
            }
            else{
                locationView.setVisibility(View.GONE);
                locationIconView.setVisibility(View.GONE);
            }
        }
    }

    // Re-runs the script until it yields an image URL, then shows that image instead of the page
    private void loadImageFromScript(final WebView webView, final String script){
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // evaluateJavascript delivers its result JSON-encoded, and a script that finds
                // nothing yields "null" (4 characters). Any result shorter than 17 characters runs
                // the script again at once on the same WebView.
                if(s.length() < 17){
                    loadImageFromScript(webView, imageScript);
                }
                else {
                    String url = s.substring(1, s.length() - 1);
                    webView.setVisibility(View.GONE);
                    Picasso.get().load(url).into(imageView);
                }
            }
        });
    }

    /**
     * First request in the chain. The constructor creates the single ticket task that this task's
     * onPostExecute starts.
     */
    private class VenueFetchTask extends AsyncTask<String, Void, Void> {
        private TicketFetchTask ticketTask;

        VenueFetchTask(){
            ticketTask = new TicketFetchTask();
        }

        @Override
        protected Void doInBackground(String... params) {
            for (String url : params){
                try {
                    parseJson(fetchJson(toUrl(url)));
                }catch (Exception ignored){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Uri.Builder urlBuilder = new Uri.Builder();
            urlBuilder.scheme("https").authority("www.eventbriteapi.com").appendPath("v3").appendPath("events").appendPath(eventId)
                    .appendPath("ticket_classes").appendQueryParameter("token", "YOUR_EVENTBRITE_TOKEN");
            // onPostExecute runs on the main thread, where AsyncTask.execute has to be called.
            ticketTask.execute(urlBuilder.build().toString());
        }
    }

    /**
     * Chooses the parse path by shape. An object with a ticket_classes array is read as a ticket
     * response; otherwise one with an address object is read as a venue response. An object with
     * neither adds nothing.
     */
    private void parseJson(JSONObject jsonObject){
        if(jsonObject != null) {
            try {
                if (jsonObject.has("ticket_classes")) {
                    JSONArray array = jsonObject.getJSONArray("ticket_classes");
                    // Every ticket class overwrites the same four keys, so only the last class in
                    // the array determines what is displayed.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String onSale = object.optString("on_sale_status");
                        Log.e(logTag + "/parseJSON/on_sale_status", "" + onSale);
                        // optInt gives 0 for a missing field, so a class without quantities reads
                        // as 0 total and 0 sold, which shows as sold out.
                        int qTotal = object.optInt("quantity_total");
                        Log.e(logTag + "/parseJSON/quantity_total", "" + qTotal);
                        int qSold = object.optInt("quantity_sold");
                        Log.e(logTag + "/parseJSON/quantity_sold", "" + qSold);
                        // Without a cost object the price shows as 0.
                        String dPrice = "0";
                        if (object.has("cost")) {
                            dPrice = object.getJSONObject("cost").optString("display");
                        }
                        Log.e(logTag + "/parseJSON/display_price", dPrice);
                        parsedValues.put("on_sale_status", onSale);
                        parsedValues.put("quantity_total", qTotal);
                        parsedValues.put("quantity_sold", qSold);
                        parsedValues.put("display_price", dPrice);
                    }
                }
                else if(jsonObject.has("address")){
                    JSONObject addressObject = jsonObject.getJSONObject("address");
                    String localizedDisplay = addressObject.optString("localized_address_display");
                    Log.e(logTag + "/parseJSON/localized_address_display", "" + localizedDisplay);
                    // optString gives "" rather than null for a missing field, so once any address
                    // object is parsed, all three location keys exist and pass the null checks in
                    // TicketFetchTask.
                    String lat = addressObject.optString("latitude");
                    Log.e(logTag + "/parseJSON/latitude", "" + lat);
                    String longi = addressObject.optString("longitude");
                    Log.e(logTag + "/parseJSON/longitude", "" + longi);
                    parsedValues.put("localized_address_display", localizedDisplay);
                    parsedValues.put("latitude", lat);
                    parsedValues.put("longitude", longi);
                }
                Log.e(logTag + "/parseJSON", "JSON object(s) successfully parsed");
            } catch (JSONException e) {
                Log.e(logTag + "/parseJSON", "Error while parsing JSON->" + e);
                e.printStackTrace();
            }
        }
        else {
            Log.e(logTag + "/parseJSON", "Empty object");
        }
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back handling: it opens MainActivity and asks, through the
        // neededFragment extra, for the events screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("neededFragment", "events");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventbrite_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The task's onPostExecute, and the ticket task it starts, run on the main thread only
        // after onCreate returns, so the view fields assigned below are set by then.
        venueTask = new VenueFetchTask();
        Intent intent = getIntent();
        eventId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        description = intent.getStringExtra("description");
        startDate = intent.getStringExtra("start");
        endDate = intent.getStringExtra("end");
        url = intent.getStringExtra("url");

        venueId = intent.getStringExtra("venue_id");

        // Bitmap passed as a parcelable extra by the launching screen, then wrapped as a drawable
        // for the header.
        Bitmap image = this.getIntent().getParcelableExtra("image");
        imageDrawable = new BitmapDrawable(image);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(title);
        collapsingToolbarLayout.setBackground(imageDrawable);
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https").authority("www.eventbriteapi.com").appendPath("v3").appendPath("venues").appendPath(venueId)
                .appendQueryParameter("token", "YOUR_EVENTBRITE_TOKEN");
        venueTask.execute(urlBuilder.build().toString());

        imageView = (ImageView)findViewById(R.id.eventbrite_details_img);
        descriptionView = (TextView)findViewById(R.id.eventbrite_deteils_description);
        priceView = (TextView)findViewById(R.id.eventbrite_price_text);
        ticketsLeftView = (TextView)findViewById(R.id.eventbrite_ticket_text);
        attendanceView = (TextView) findViewById(R.id.eventbrite_attendance_text);
        locationView = (TextView) findViewById(R.id.eventbrite_details_location_text);
        locationIconView = (TextView)findViewById(R.id.eventbrite_details_location_icon);
        ticketButton = (Button)findViewById(R.id.eventbrite_details_get_ticket);
        dateView = (TextView)findViewById(R.id.eventbrite_date_text);

        if(description != null) {
            descriptionView.setText(description);
        }
        // setJustificationMode exists only from API 26 (Android O), so older devices keep the
        // default alignment.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            descriptionView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        // Shows the start alone, or "start – end" when both are present; an end without a start
        // shows nothing.
        if (startDate != null) {
            dateView.setText(startDate);
            if (endDate != null){
                dateView.setText(startDate + " – " + endDate);
            }
        }

        LinearLayout attendance = (LinearLayout) findViewById(R.id.eventbrite_details_attendance);
        // Each row's toast reads its view's text at tap time, so values filled in later by the
        // tasks appear.
        attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(EventbriteDetailsActivity.this, "Minimum level of attendance has to be " + attendanceView.getText(), Toast.LENGTH_SHORT).show();
            }
        });
        LinearLayout tickets = (LinearLayout) findViewById(R.id.eventbrite_tickets_left_layout);
        tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(EventbriteDetailsActivity.this, "Tickets left : " + ticketsLeftView.getText(), Toast.LENGTH_SHORT).show();
            }
        });
        LinearLayout ticket_price = (LinearLayout) findViewById(R.id.eventbrite_ticket_price_layout);
        ticket_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(EventbriteDetailsActivity.this, "Ticket price : " + priceView.getText(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like back and returns to the events screen.
        if(id == android.R.id.home){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("neededFragment", "events");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
