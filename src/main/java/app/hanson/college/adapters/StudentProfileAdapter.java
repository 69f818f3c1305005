/*
 * Fills the shared template_profile layout with one Announcement's values, shown as a student
 * profile card. The adapter passes the value of getDate() to Glide as the avatar source. It fills
 * three rows: campus with an id icon, category with a programme icon, and author with an icon
 * chosen by getLink(). Each bind also casts the context to MainActivity and hands it the item's
 * id, so the adapter only works when created with a MainActivity.
 */
package app.hanson.college.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.model.Announcement;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StudentProfileAdapter extends ArrayAdapter <Announcement>{
    public StudentProfileAdapter(Context context, ArrayList<Announcement> announcements) {
        super(context, 0, announcements);
    }

    /**
     * Every bind sets visibility, icons and text explicitly, so a recycled view never keeps values
     * from an earlier item.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final Announcement student = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_profile, parent, false);
        }

        // Lookup view for data population
        ((MainActivity)getContext()).setProfileId(student.getId());
        // Glide loads whatever getDate() returns into the avatar view.
        ImageView imageView = convertView.findViewById(R.id.profile_avatar);
        Glide.with(getContext()).load(student.getDate()).into(imageView);
        // Only the student card is made visible here; the team-member card in the same layout is
        // left as the layout defines it.
        convertView.findViewById(R.id.profile_cardView_for_student).setVisibility(View.VISIBLE);

        // Visibility is set on every bind so each row shows whatever state it had in the layout or
        // a previous bind.
        convertView.findViewById(R.id.row1).setVisibility(View.VISIBLE);
        ((ImageView)convertView.findViewById(R.id.row1_img)).setImageDrawable(getContext().
                getResources().
                getDrawable(R.drawable.ic_hanson_id));
        ((TextView)convertView.findViewById(R.id.row1_text)).setText(student.getCampus());


        convertView.findViewById(R.id.row2).setVisibility(View.VISIBLE);
        ((ImageView)convertView.findViewById(R.id.row2_img)).setImageDrawable(getContext().
                getResources().
                getDrawable(R.drawable.ic_programme));
        ((TextView)convertView.findViewById(R.id.row2_text)).setText(student.getCategory());

        convertView.findViewById(R.id.row3).setVisibility(View.VISIBLE);
        ImageView icon = convertView.findViewById(R.id.row3_img);
        // A switch on a null String throws NullPointerException, so the null case is handled first
        // and gets the male icon.
        if (student.getLink()!=null){
            switch(student.getLink()) {
                // Only the exact string "F" selects the female icon; "f" or any other value falls
                // to the male icon.
                case"F":
                        icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_group_female));
                        break;
                default:
                    icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_group_male));
                    break;
            }
        }else{
            icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_group_male));
        }
        ((TextView)convertView.findViewById(R.id.row3_text)).setText(student.getAuthor());

        return convertView;
        // Return the completed view to render on screen
    }
}
