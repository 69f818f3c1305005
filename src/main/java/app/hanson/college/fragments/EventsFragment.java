/*
 * Lists events fetched through EventLoader, or shows an offline screen when there is no connection
 * at view creation. createEventsView caches the list and status views, then starts a load at once
 * and again on each pull-to-refresh. The listener given to EventLoader fills an EventbriteAdapter
 * and chooses between the list, the empty view and the error view. When the connection is missing
 * at load time, reloadFragment replaces the fragment so that the check in onCreateView runs again.
 */
package app.hanson.college.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.hanson.college.adapters.EventbriteAdapter;

import app.model.Event;
import app.network.EventLoader;
import app.base.core.connection.ConnectionChecker;

import java.util.ArrayList;

public class EventsFragment extends Fragment {

    private ListView eventsList;
    private ProgressBar progressBar;
    private LinearLayout emptyEventsView;
    private View errorEventsView;

    public EventsFragment() {
    }

    /**
     * Offers only pull-to-refresh, with no retry button. The fragment is replaced only once a
     * connection is back, and the indicator is cleared either way.
     */
    private View createNoInternetView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_internet_connection_status, container, false);
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefresh_no_internet);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ConnectionChecker.isConnected(getContext())){
                    reloadFragment();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * The status views are cached before loadEvents runs because its listener writes to them.
     */
    private View createEventsView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        emptyEventsView = view.findViewById(R.id.empty_event);
        errorEventsView = view.findViewById(R.id.error_event);

        progressBar =  view.findViewById(R.id.progressBar_event);

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefresh_event);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));

        eventsList = view.findViewById(R.id.events_list);
        loadEvents();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvents();
                // The indicator stops as soon as the load starts, not when the listener is called.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * The callback handed to EventLoader; the implementation in loadEvents handles three cases: a
     * null, an empty and a non-empty list.
     */
    public interface EventsLoadedListener{
        void onEventsLoaded(ArrayList<Event> eventList);
    }

    private void loadEvents(){
        if (ConnectionChecker.isConnected(getContext())) {
            // The query string asks only for events whose status is live or started.
            String url = "https://www.eventbriteapi.com/v3/organizations/YOUR_ORGANIZATION_ID/events/" +
                    "?token=YOUR_EVENTBRITE_TOKEN" +
                    "&status=live,started";
            new EventLoader(new EventsLoadedListener() {
                @Override
                public void onEventsLoaded(ArrayList<Event> eventList) {
                    // null: the events could not be fetched
                    if (eventList == null) {
                        progressBar.setVisibility(View.GONE);
                        errorEventsView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // the list's context: the fragment has none once it has been left
                    EventbriteAdapter eventbriteAdapter =
                            new EventbriteAdapter(eventsList.getContext(),  eventList);
                    // A new adapter replaces the previous one on every load.
                    eventsList.setAdapter(eventbriteAdapter);

                    progressBar.setVisibility(View.GONE);
                    errorEventsView.setVisibility(View.GONE);

                    if (eventList.isEmpty()) {
                        eventsList.setVisibility(View.GONE);
                        emptyEventsView.setVisibility(View.VISIBLE);
                    }else{
                        eventsList.setVisibility(View.VISIBLE);
                        emptyEventsView.setVisibility(View.GONE);
                    }
                }
            }).execute(url);
        }else{
            reloadFragment();
        }
    }

    // replaces this fragment with a fresh instance, which checks the connection again
    private void reloadFragment(){
        ViewGroup parent = (ViewGroup) getView().getParent();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Built without arguments, since this fragment reads none.
        ft.replace(parent.getId(), new EventsFragment());
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls getContext() directly, which works once the fragment is attached; unlike
        // AnnouncementsFragment, it keeps no cached context.
        return ConnectionChecker.isConnected(getContext()) ?
                createEventsView(inflater, container) :
                createNoInternetView(inflater, container);
    }

    /**
     * Assumes the host activity is MainActivity; any other host makes the title cast throw
     * ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle("Events");
    }
}
