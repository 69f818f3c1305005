/*
 * Feeds an ExpandableListView from a list of Section objects, each Section a group and its Slots
 * the children. Counts, items and ids are all read by position straight from that list on each
 * call, so the view shows whatever the list holds when it asks. Group rows show the section name
 * and child rows the slot label. A tap on a child row builds a NEW Booking from that slot and
 * shows AppointmentDialog.
 */
package app.base.core.adapter.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.hanson.college.fragments.booking.AppointmentDialog;
import app.model.booking.Booking;
import app.model.booking.Section;
import app.model.booking.Slot;

/**
 * Categories as groups and their cases as children. Tapping a case opens the booking dialog for a
 * new appointment of that case; a Slot's time holds the case code.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The caller's list itself is kept, so after changing it the caller must call
     * notifyDataSetChanged for the view to follow.
     */
    private ArrayList<Section> sections;

    public CategoryAdapter(Context context, ArrayList<Section> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose slot list is empty expands to no rows; a position at or past
        // getGroupCount throws IndexOutOfBoundsException.
        return sections.get(groupPosition).getSlots().size();
    }

    @Override
    public Section getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Slot getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getSlots().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when the list is reordered; hasStableIds returns
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so child 0 of each group has id 0 and an id is
        // unique only together with its group position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group rows and child rows use different platform layouts, but only text1 is filled
            // in either.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The slot is made final so the click listener below captures this position's slot and not
        // one from a later bind.
        final Slot slot = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(slot.getLabel());
        // Set on every bind, replacing any listener a recycled row carried.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new booking has id 0, the slot's time as the second argument (where
                // AppointmentAdapter passes the capacity) and the label as the name; for example,
                // a slot with time 12 and label X gives Booking(0, 12, "X", null, null, null,
                // null, NEW).
                new AppointmentDialog(context, new Booking(0, slot.getTime(), slot.getLabel(), null, null,
                        null, null, Booking.BookingStatus.NEW)).show();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list treat child rows as clickable; the tap itself is handled by
        // each row's own listener.
        return true;
    }
}
