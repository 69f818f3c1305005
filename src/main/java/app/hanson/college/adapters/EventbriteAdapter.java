/*
 * Binds each Event into a template_eventbrite row and opens EventbriteDetailsActivity when the row
 * is tapped. For each row, getView shows the image and the title with its campus prefix removed.
 * It shows a description preview cut to 100 characters and the end time in a short date form. It
 * parses the ISO start and end strings once per bind, and the click listener captures the longer
 * reformatted strings. The listener sends them on as intent extras together with the id, title,
 * bitmap, url and venue id.
 */
package app.hanson.college.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.hanson.college.R;
import app.hanson.college.activities.EventbriteDetailsActivity;
import app.model.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventbriteAdapter extends ArrayAdapter<Event> {

    /**
     * Shared across rows but fully rewritten at the start of each title step, so it only carries
     * the current row's title within one getView call.
     */
    private String displayTitle;
    /**
     * Field initializers run after the ArrayAdapter constructor has stored the context, so
     * getContext() is already usable here; the hosting class name becomes the prefix of the
     * date-parsing log tag.
     */
    private String tag = getContext().getClass().getSimpleName();
    private String northYorkPrefix = "North York Campus - ";
    private String bramptonPrefix = "Brampton Campus - ";
    private String vancouverPrefix = "Vancouver Campus - ";

    public EventbriteAdapter(Context context, List<Event> events) {
        super(context, 0, events);
    }

    /**
     * Reuses the recycled convertView when one is given, so every visible field and the click
     * listener are set again on each call to overwrite the previous item's values.
     */
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final Event event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_eventbrite, parent, false);
        }

        final String eventTitle = event.getTitle();
        final Drawable image = event.getImage();
        final String description = event.getDescription();
        final String startTime = event.getStartTime();
        final String endTime = event.getEndTime();
        final String url = event.getUrl();
        final String venueId = event.getVenueId();

        ImageView eventImg = convertView.findViewById(R.id.eventbrite_img);
        eventImg.setImageDrawable(image);
        TextView title = convertView.findViewById(R.id.eventbrite_title);

        // Strip the campus prefix from the displayed title
        displayTitle = eventTitle;
        // Each replace starts from eventTitle rather than displayTitle, so only the last matching
        // prefix is removed; for example "Brampton Campus - Open House" becomes "Open House".
        if (eventTitle.contains(northYorkPrefix)) {
            displayTitle = eventTitle.replace(northYorkPrefix, "");
        }
        if (eventTitle.contains(bramptonPrefix)) {
            displayTitle = eventTitle.replace(bramptonPrefix, "");
        }
        if (eventTitle.contains(vancouverPrefix)) {
            displayTitle = eventTitle.replace(vancouverPrefix, "");
        }

        title.setText(displayTitle);

        TextView descriptionText = convertView.findViewById(R.id.eventbrite_description);
        if (description != null) {
            descriptionText.setVisibility(View.VISIBLE);
            StringBuilder previewDescription = new StringBuilder();

            // A 250-character description shows its first 100 characters plus "...>>>" (106
            // characters); one of exactly 100 characters is shown whole.
            if (description.length() > 100) {
                previewDescription.append(description.substring(0, 100)).append("...>>>");
                descriptionText.setText(previewDescription.toString());
            }

            else{

                descriptionText.setText(description);
            }

        }else {
            descriptionText.setVisibility(View.GONE);
        }

        TextView dateTime = convertView.findViewById(R.id.eventbrite_date_text);
        Date endDate = new Date();
        // Start and end arrive as yyyy-MM-ddTHH:mm:ss. They are rewritten in the long
        // "MMMM dd, yyyy h:mm a" form that the tap handler sends on, not on the event, so a row
        // bound again still parses them.
        SimpleDateFormat isoDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy h:mm a");
        // The trailing space in this pattern ends up in the displayed date text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd h:mm a ");

        // Seeded with the raw strings so that, if a parse fails, the raw value is what gets sent
        // as the extra.
        final String[] times = {startTime, endTime};
        try {
            times[0] = format.format(isoDate.parse(startTime));
        } catch (ParseException e) {
            Log.e(tag.concat("DateTime setting"),e.getLocalizedMessage());
        }
        try {
            endDate = isoDate.parse(endTime);
            times[1] = format.format(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The row shows the end time in the short form. endDate starts as the current time and keeps it
        // if endTime does not parse.
        dateTime.setText(dateFormat.format(endDate));

        // The image must be a non-null BitmapDrawable for this cast; the bitmap is taken once per
        // bind and captured by the listener.
        final Bitmap imageBitmap = ((BitmapDrawable) image).getBitmap();

        // A new listener replaces the one left on a recycled view, so a tap always uses the values
        // captured for this position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent detailIntent = new Intent(getContext(), EventbriteDetailsActivity.class);
                Log.e("AFTER INTENT", event.getId());
                detailIntent.putExtra("id", event.getId());
                detailIntent.putExtra("title", eventTitle);
                // Bitmap is Parcelable, so it travels inside the intent itself.
                detailIntent.putExtra("image", imageBitmap);
                detailIntent.putExtra("description", description);
                // Start and end carry the reformatted values.
                detailIntent.putExtra("start", times[0]);
                detailIntent.putExtra("end", times[1]);
                detailIntent.putExtra("url", url);
                detailIntent.putExtra("venue_id", venueId);

                getContext().startActivity(detailIntent);

            }
        });

        return convertView;
    }

}
