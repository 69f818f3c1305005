/*
 * Hosts the booking screen. At view creation it picks between the booking layout and a
 * no-connection layout, based on ConnectionChecker. The booking layout loads CaseListFragment into
 * booking_container, and the bottom navigation swaps that child between the case list and the
 * appointment list. While its view exists, the fragment is registered with AccountRegistry as a
 * ScreenListener; it registers in onActivityCreated and is removed in onDestroyView. Refreshing
 * replaces the whole fragment with a new instance, which checks the connection again.
 */
package app.hanson.college.fragments.booking;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.net.callback.ScreenListener;
import app.base.core.connection.ConnectionChecker;
import app.base.core.connection.account.AccountRegistry;

public class BookingFragment extends Fragment implements ScreenListener {

    private BottomNavigationView bottomNavigation;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The connection is checked only here; a view that was created offline stays offline until
        // refreshFragment runs.
        if (ConnectionChecker.isConnected(getContext())) {
            return createBookingView(inflater, container);
        } else {
            return createNoInternetView(inflater, container);
        }

    }

    private View createNoInternetView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_internet_connection_status, container, false);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_no_internet);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.accent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe rebuilds the fragment only when a connection is present; otherwise it
                // just stops the spinner.
                if (ConnectionChecker.isConnected(getContext())) {
                    refreshFragment();
                }
                refreshLayout.setRefreshing(false);
            }
        });

        Button refreshButton = (Button) view.findViewById(R.id.angry_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the swipe, the button rebuilds the fragment without checking the
                // connection first, so an offline retry shows this view again.
                refreshFragment();
            }
        });
        return view;
    }

    private View createBookingView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_booking, container, false);

        // Puts the case list into the container every time the booking view is created, with a
        // back-stack entry.
        FragmentTransaction t = getFragmentManager().beginTransaction();
        t.replace(R.id.booking_container, CaseListFragment.newInstance());
        t.addToBackStack(null);
        t.commit();

        bottomNavigation = (BottomNavigationView) view.findViewById(R.id.booking_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                FragmentTransaction t = getFragmentManager().beginTransaction();
                // The item is checked by hand here, and the listener returns false in every case.
                item.setChecked(true);

                switch (item.getItemId()) {
                    case R.id.cases: {
                        t.replace(R.id.booking_container, CaseListFragment.newInstance());
                        break;
                    }
                    case R.id.booked: {
                        // The tag "STUDENT_APPOINTMENTS" allows the appointment list to be found
                        // again through the fragment manager.
                        t.replace(R.id.booking_container, new AppointmentListFragment(), "STUDENT_APPOINTMENTS");

                        break;
                    }

                    default:
                        // An unknown item returns before commit, so the transaction is never
                        // committed and nothing changes.
                        return false;
                }

                t.addToBackStack(null);
                t.commit();
                return false;
            }
        });

        return view;
    }

    public static BookingFragment newInstance() {
        return new BookingFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The cast requires this fragment to be hosted by MainActivity.
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle("Booking");
        // Registration here is paired with removal in onDestroyView, so the listener is held only
        // while the view exists.
        AccountRegistry.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountRegistry.getInstance().removeListener(this);
    }

    /**
     * This replacement adds no back-stack entry, unlike the child swaps in the bottom navigation.
     */
    private void refreshFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Uses the id of the parent of getView(), so that parent must be a ViewGroup.
        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), new BookingFragment());
        fragmentTransaction.commit();
    }
}
