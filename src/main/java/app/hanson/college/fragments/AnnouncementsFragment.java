/*
 * Shows a campus's announcements, or a no-connection screen, depending on a connectivity check
 * made when the view is created. newInstance stores the campus in the arguments, and onCreate
 * reads it back and captures the context before onCreateView builds one of the two views. The
 * announcements view sends an AnnouncementRequest at once and again on every pull-to-refresh. The
 * request's callback parses the JSON into EventGroup items and switches between the list, the
 * empty view and the error view. Whenever the connection is found missing, reloadFragment swaps in
 * a fresh instance so that the check in onCreateView runs again.
 */
package app.hanson.college.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.hanson.college.adapters.recycler.AnnouncementAdapter;

import app.model.EventGroup;
import app.net.callback.AnnouncementCallback;
import app.network.AnnouncementRequest;

import app.base.core.connection.ConnectionChecker;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementsFragment extends Fragment {
    private ProgressBar progressBar;
    private LinearLayout emptyAnnouncements;
    private View error_announcements;
    private RecyclerView announcement_list;
    private Context context;
    private String campus;

    private final String logTag = AnnouncementsFragment.class.getSimpleName();

    /**
     * Builds the offline screen. Pull-to-refresh reloads only once a connection is back, while the
     * retry button reloads unconditionally; a new instance that is still offline simply shows this
     * screen again.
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
                // The indicator is cleared in both branches, so an offline pull does not leave it
                // spinning.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        Button retryButton = view.findViewById(R.id.angry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadFragment();
            }
        });
        return view;
    }

    /**
     * Returns null when the key is absent, so campus stays null for an instance created without
     * newInstance.
     */
    private String readStringArg(Bundle bundle, String key){
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }

    /**
     * The status views are cached in fields because the request callback writes to them later. The
     * first load starts right away rather than waiting for a pull.
     */
    private View createAnnouncementsView(LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(R.layout.fragment_announcement, container, false);
        progressBar =  view.findViewById(R.id.progressBar);
        emptyAnnouncements = view.findViewById(R.id.empty_announcements);
        error_announcements = view.findViewById(R.id.error_announcements);

        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));

        announcement_list =  view.findViewById(R.id.announcements_list);

        loadAnnouncements();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAnnouncements();
                // The indicator is turned off as soon as the request is sent, not when the
                // response arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    /**
     * The campus travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so readArguments can restore it in onCreate.
     */
    public static AnnouncementsFragment newInstance(String campus) {
        Bundle args = new Bundle();
        args.putString("campus", campus);

        AnnouncementsFragment fragment = new AnnouncementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects an object whose "data" array holds items with string fields name, description,
     * expires_on and images; each item becomes an EventGroup whose author is fixed to "author".
     * Never returns null: a response that is not a JSON object yields an empty list, and a missing
     * key or wrong type stops the loop at that item while keeping the items already added.
     */
    private ArrayList<EventGroup> parseAnnouncements(String response){
        ArrayList<EventGroup> eventGroups = new ArrayList<>();

        try {
            JSONObject responseJSON = new JSONObject(response);
            try {
                JSONArray announcements = responseJSON.getJSONArray("data");
                for (int i = 0; i < announcements.length(); i++) {
                    JSONObject announcement = announcements.getJSONObject(i);
                    String announcementName = announcement.getString("name");
                    String announcementText = announcement.getString("description");
                    String expiresOn = announcement.getString("expires_on");

                    // DEAL WITH IMAGES
                    String images = announcement.getString("images");
                    // images is a comma-separated list: "a.jpg,b.jpg" gives two entries, while
                    // "null" or "" gives one entry, "null" or the empty string, which the next
                    // check turns into a null list.
                    ArrayList<String> announcementImages = new ArrayList<String>(Arrays.asList(images.split(",")));
                    // Since && binds tighter than ||, the list is also dropped whenever its first
                    // entry is empty, so ",b.jpg" gives null as well.
                    if (announcementImages.size() == 1 && announcementImages.get(0).equals("null") || announcementImages.get(0).length() == 0){
                        announcementImages = null;
                    }
                    // An empty description is passed on as null rather than "".
                    if (announcementText.length() < 1){
                        announcementText = null;
                    }
                    EventGroup event = new EventGroup(announcementName, announcementText, announcementImages, "author", expiresOn);
                    eventGroups.add(event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(logTag + "/parseJSON/JSONException", e.getLocalizedMessage());
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return eventGroups;
    }

    /**
     * Sends the request only when connected; otherwise it replaces the fragment, whose new view
     * will then be the offline screen. The callbacks use the views cached by
     * createAnnouncementsView, so this must run after those fields are set.
     */
    private void loadAnnouncements(){
        if (ConnectionChecker.isConnected(context)) {
            AnnouncementRequest announcementRequest = new AnnouncementRequest(this.campus, context, new AnnouncementCallback() {
                @Override
                public void onError(Exception e) {
                    Log.e(logTag, e.toString());
                    progressBar.setVisibility(View.GONE);
                    error_announcements.setVisibility(View.VISIBLE);
                }
                @Override
                public void onSuccess(String response) {
                    progressBar.setVisibility(View.GONE);
                    error_announcements.setVisibility(View.GONE);
                    ArrayList<EventGroup> announcements = parseAnnouncements(response);
                    AnnouncementAdapter announcementAdapter = new AnnouncementAdapter(
                            announcements,
                            getContext());
                    announcement_list.setAdapter(announcementAdapter);
                    announcement_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                    if (announcements.isEmpty()) {
                        emptyAnnouncements.setVisibility(View.VISIBLE);
                        announcement_list.setVisibility(View.GONE);
                    }else{
                        emptyAnnouncements.setVisibility(View.GONE);
                        announcement_list.setVisibility(View.VISIBLE);
                    }
                }
            });
            announcementRequest.send();
        } else {
            reloadFragment();
        }
    }

    // replaces this fragment with a fresh instance, which checks the connection again
    private void reloadFragment(){
        // The new instance goes into the container that holds this fragment's view, so getView()
        // must already be attached. It is built with the same campus.
        ViewGroup parent = (ViewGroup) getView().getParent();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(parent.getId(), newInstance(campus));
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The connection is checked once per view creation, and the view chosen here decides
        // whether a request is sent at all.
        return ConnectionChecker.isConnected(context) ?
                createAnnouncementsView(inflater, container) :
                createNoInternetView(inflater, container);
    }

    private void readArguments(Bundle b){
        if (b!= null){
            campus = readStringArg(b, "campus");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle("Announcements");
        readArguments(getArguments());
        // The context is captured here, before onCreateView, because both the connectivity check
        // there and loadAnnouncements read this field.
        context =  getContext();
    }
}
