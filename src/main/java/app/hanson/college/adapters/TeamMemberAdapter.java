/*
 * Fills the shared template_profile layout with one Announcement's values, shown as a team-member
 * card. The avatar URL is a fixed host followed by getDate(). Row one shows the title with a title
 * icon, and row two shows the body with an email icon. The message button only shows a "Future
 * function" Snackbar. Like the student adapter, each bind casts the context to MainActivity and
 * passes it the item's id.
 */
package app.hanson.college.adapters;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.model.Announcement;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TeamMemberAdapter extends ArrayAdapter <Announcement>{
    public TeamMemberAdapter(Context context, ArrayList<Announcement> announcements) {
        super(context, 0, announcements);
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final Announcement teamMember = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_profile,
                    parent, false);

        }

        // Lookup view for data population
        ((MainActivity)getContext()).setProfileId(teamMember.getId());
        // Only the team-member card is shown; the student card in the same layout is not touched.
        convertView.findViewById(R.id.profile_cardView_for_teamMember).setVisibility(View.VISIBLE);


        ImageView imageView = convertView.findViewById(R.id.profile_avatar);
        Glide.with(getContext()).load("https://college.example" + teamMember.getDate()).into(imageView);

        // Rows one and two are set visible, and given icon and text, on every bind; row three is
        // left as the layout defines it.
        convertView.findViewById(R.id.row1).setVisibility(View.VISIBLE);
        ((ImageView)convertView.findViewById(R.id.row1_img)).setImageDrawable(getContext().
                getResources().
                getDrawable(R.drawable.ic_title));
        ((TextView)convertView.findViewById(R.id.row1_text)).setText(teamMember.getTitle());

        convertView.findViewById(R.id.row2).setVisibility(View.VISIBLE);
        ((ImageView)convertView.findViewById(R.id.row2_img)).setImageDrawable(getContext().
                getResources().
                getDrawable(R.drawable.ic_email));
        ((TextView)convertView.findViewById(R.id.row2_text)).setText(teamMember.getBody());

        // The listener is replaced on each bind; tapping shows a long Snackbar anchored to the
        // button.
        Button message = convertView.findViewById(R.id.profile_send_message);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Future function", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        return convertView;
        // Return the completed view to render on screen
    }
}
