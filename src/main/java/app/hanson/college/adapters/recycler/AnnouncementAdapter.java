/*
 * Feeds a vertical list of EventGroup cards. Each card shows getId() as the title, getTitle() as
 * the description, and a nested horizontal RecyclerView of images taken from getEvents(). On every
 * bind the nested list gets a fresh ImageListAdapter and LinearLayoutManager. Any old dot
 * decorations are cleared before a DotsDecoration page indicator is added for multi-image groups.
 * A PagerSnapHelper is attached once per nested list so swipes settle on one image at a time.
 */
package app.hanson.college.adapters.recycler;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.hanson.college.R;
import app.model.EventGroup;

import java.util.ArrayList;

public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementViewHolder> {
    /**
     * Held by reference and may be null, in which case getItemCount reports 0 and no binds happen.
     */
    private ArrayList<EventGroup> announcements;
    private Context context;

    public AnnouncementAdapter(ArrayList<EventGroup> announcements, Context context) {
        this.announcements = announcements;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return announcements==null? 0 : announcements.size();
    }

    /**
     * Maps null and the literal text "null" to ""; the match is case-sensitive, so "Null" is shown
     * unchanged.
     */
    private String nullToEmpty(String val){
        return val==null||val.equals("null")?"":val;
    }

    @Override
    public void onBindViewHolder(final AnnouncementViewHolder holder, final int position) {
        final EventGroup currentAnnouncement = announcements.get(position);
        // Raw list whose elements ImageListAdapter appends to its storage URL.
        ArrayList imagesArray = currentAnnouncement.getEvents();

        holder.titleView.setText(nullToEmpty(currentAnnouncement.getId()));

        // Only a real null hides the description; a "null" string keeps it visible but shows empty
        // text.
        if (currentAnnouncement.getTitle()!=null){
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(nullToEmpty(currentAnnouncement.getTitle()));
        }else{
            holder.descriptionView.setVisibility(View.GONE);
        }

        // A non-null but empty list still leaves the image list visible, with zero items and no
        // dots.
        if (imagesArray != null){
            holder.imageList.setVisibility(View.VISIBLE);
            //set adapter for imageList
            ImageListAdapter imageListAdapter = new ImageListAdapter(context, imagesArray);
            holder.imageList.setAdapter(imageListAdapter);
            holder.imageList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            holder.imageList.setNestedScrollingEnabled(false);
            holder.imageList.setHasFixedSize(true);
            // Page dots appear only for two or more images. Dot spacing is twice the radius, and
            // the same color is passed for both states. Dots of an earlier binding are removed first.
            while (holder.imageList.getItemDecorationCount() > 0) {
                holder.imageList.removeItemDecorationAt(0);
            }
            // A group of three images gets three dots; a single image gets none, since the
            // decorations were already cleared above.
            if (imagesArray.size()>1) {
                int dotRadius = context.getResources().getDimensionPixelSize(R.dimen.radius);
                int bottomSpacing = context.getResources().getDimensionPixelSize(R.dimen.dots_height);
                int dotColor = ContextCompat.getColor(context, R.color.grey_background);
                holder.imageList.addItemDecoration(new DotsDecoration(dotRadius, dotRadius * 2, bottomSpacing, dotColor, dotColor));
            }
        } else {
            holder.imageList.setVisibility(View.GONE);
        }
        // SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener is
        // already set, so a recycled holder whose list already has one is skipped.
        if(holder.imageList.getOnFlingListener() == null)
            new PagerSnapHelper().attachToRecyclerView(holder.imageList);
    }


    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.template_announcement, parent, false);

        return new AnnouncementViewHolder(v);
    }

    /**
     * Looks up the three views once per inflated card, so binds do not search the hierarchy again.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        RecyclerView imageList;
        TextView titleView;
        TextView descriptionView;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            imageList = itemView.findViewById(R.id.image_list);


            titleView = itemView.findViewById(R.id.announcement_title);

            descriptionView = itemView.findViewById(R.id.announcement_description);
        }
    }
}
