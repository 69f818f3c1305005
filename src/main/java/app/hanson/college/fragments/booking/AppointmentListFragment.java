/*
 * Shows the student's appointments in a list. onCreateView shows a spinner and starts a fetch for
 * ApiConfig.studentId. On success, the JSON is turned into Booking objects that are all marked
 * BOOKED, and the list is filled, or its empty view is set when there are none. The spinner is
 * hidden on success and on error. A swipe refresh replaces this fragment with a new instance,
 * which fetches again.
 */
package app.hanson.college.fragments.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.hanson.college.R;
import app.base.core.adapter.booking.AppointmentAdapter;
import app.model.booking.Booking;
import app.net.callback.TextCallback;
import app.base.core.config.ApiConfig;
import app.base.core.network.booking.FetchAppointmentsTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentListFragment extends Fragment {

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private View rootView;

    public AppointmentListFragment() {
        // Required empty public constructor
    }

    /**
     * Reads an array of objects with the keys appointment, case_id, case, employee, start_at,
     * end_at and place. case_id arrives as a string and is parsed to int. A JSONException keeps
     * the entries parsed before it, and every entry gets the BOOKED status.
     */
    private ArrayList<Booking> parseAppointments(String response) {

        ArrayList<Booking> appointments = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                appointments.add(
                        new Booking(
                                jsonObject.getInt("appointment"),
                                Integer.parseInt(jsonObject.getString("case_id")),
                                jsonObject.getString("case"),
                                jsonObject.getString("employee"),
                                jsonObject.getString("start_at"),
                                jsonObject.getString("end_at"),
                                jsonObject.getString("place"),
                                Booking.BookingStatus.BOOKED)
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appointments;
    }

    /**
     * Swaps in a fresh instance in the container that holds this fragment's view, and records the
     * swap on the back stack so Back returns to the old list.
     */
    private void reloadFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(((ViewGroup) getView().getParent()).getId(), new AppointmentListFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Needs rootView and progressBar, so it must run after onCreateView has assigned them.
     */
    private void loadAppointments() {

        final ListView list = (ListView) rootView.findViewById(R.id.appointment_list);

        new FetchAppointmentsTask(ApiConfig.studentId, getContext(), new TextCallback() {

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {

                // The response is parsed again for the adapter, so both parses see the same
                // entries.
                if (parseAppointments(result).size() > 0) {

                    // the list's context: the fragment has none once it has been left
                    list.setAdapter(new AppointmentAdapter(list.getContext(), parseAppointments(result)));
                } else {
                    TextView emptyView = (TextView) rootView.findViewById(R.id.booking_empty);
                    // With no appointments, the list shows the booking_empty view instead of rows.
                    list.setEmptyView(emptyView);
                }

                progressBar.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_student_appointments, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.accent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFragment();
                // The spinner stops at once, because the replacement fragment shows its own
                // progress bar.
                refreshLayout.setRefreshing(false);
            }
        });

        // Runs after the views and the refresh listener are set up, because the callback touches
        // progressBar and rootView.
        loadAppointments();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
