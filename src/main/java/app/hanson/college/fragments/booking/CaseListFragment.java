/*
 * Lists the available cases, grouped by category, in an expandable list. onCreateView fetches the
 * categories from ApiConfig.casesEndpoint. On success, it keeps the raw response in cachedResponse
 * and builds a CategoryAdapter from parseCases. onSaveInstanceState stores that text under
 * "arg_text", so a recreated fragment can show it before the new fetch finishes. A failed fetch
 * adds a server error view whose swipe refresh replaces this fragment with a new instance when a
 * connection is present.
 */
package app.hanson.college.fragments.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.hanson.college.R;
import app.net.callback.view.ViewCallback;
import app.base.core.config.ApiConfig;
import app.base.core.connection.ConnectionChecker;
import app.base.core.network.booking.FetchCategoriesTask;
import app.base.core.adapter.booking.CategoryAdapter;
import app.model.booking.Section;
import app.model.booking.Slot;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseListFragment extends Fragment {

    private ExpandableListView casesList;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The raw JSON text of the last successful fetch; it is null until one arrives.
     */
    private String cachedResponse;

    public CaseListFragment() {
        // Required empty public constructor
    }

    /**
     * Adds the error layout on top of parentFrameLayout and returns the same view. The refresh
     * layout is looked up after addView, so the lookup also searches inside the newly added error
     * view.
     */
    private View showServerError(View v) {
        FrameLayout parentFrame = (FrameLayout) v.findViewById(R.id.parentFrameLayout);
        // Inflated without a parent, then attached by addView below.
        View errorView = getLayoutInflater().inflate(R.layout.fragment_server_error,null);
        parentFrame.addView(errorView);
        //Server error screen swipe refresh view
        final SwipeRefreshLayout serverErrorLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh_no_internet);

        serverErrorLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark),getResources().getColor(R.color.accent));
        serverErrorLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (ConnectionChecker.isConnected(getContext())) {
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            // Replaces the fragment with a new instance in its current container,
                            // with no back-stack entry, which restarts the fetch.
                            fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), newInstance());
                            fragmentTransaction.commit();
                        }
                        serverErrorLayout.setRefreshing(false);
                    }
                }
        );
        return v;
    }

    /**
     * Expects an array of {category, cases:[{code, title, minutes}]}, and turns each category into
     * a Section holding Slot objects built from title, code and minutes. For example, two
     * categories with 2 and 1 cases give two Sections with lists of 2 and 1. A null response
     * yields an empty list. A JSONException keeps the Sections already added and drops the
     * category being parsed.
     */
    private ArrayList<Section> parseCases(String response) {

        ArrayList<Section> sections = new ArrayList<>();
        ArrayList<Slot> cases = new ArrayList<>();

        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i) != null) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String category = jsonObject.getString("category");

                        JSONArray jsonArray1 = jsonObject.getJSONArray("cases");

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            if (jsonArray1.getJSONObject(j) != null) {

                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);

                                int caseID = jsonObject1.getInt("code");
                                String caseTitle = jsonObject1.getString("title");
                                int duration = jsonObject1.getInt("minutes");

                                cases.add(new Slot(caseTitle, caseID, duration));
                            }
                        }

                        sections.add(new Section(category, cases));
                        // A new list for the next category, so Sections never share one list.
                        cases = new ArrayList<>();
                    }
                }

            } catch(JSONException e){
                e.printStackTrace();
            }
        }

        return sections;
    }

    public static Fragment newInstance() {
        return new CaseListFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_tickets, container, false);
        Log.e("Booking Menu", "Appointments Tab");

        casesList = (ExpandableListView) view.findViewById(R.id.categoryCases_expandableListView);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(ConnectionChecker.isConnected(getContext())) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    // Only a connected swipe rebuilds the fragment; the spinner is stopped in both
                    // cases.
                    fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), newInstance());
                    fragmentTransaction.commit();
                }

                refreshLayout.setRefreshing(false);
            }
        });

        // A recreated fragment with a saved response shows it at once. The fetch below runs in
        // every case and replaces it.
        if(savedInstanceState != null) cachedResponse = savedInstanceState.getString("arg_text");
        if(savedInstanceState != null && cachedResponse != null) {
            progressBar.setVisibility(View.GONE);
            casesList.setAdapter(new CategoryAdapter(getContext(),parseCases(cachedResponse)));
        }
        new FetchCategoriesTask(getContext(), ApiConfig.casesEndpoint, new ViewCallback() {
            @Override
            public void onError(Exception e) {
                // A failure hides the spinner and overlays the error screen, while the fragment is
                // still attached.
                progressBar.setVisibility(View.GONE);
                // isAdded guards the call, because showServerError uses getLayoutInflater and
                // getResources.
                if (isAdded()) showServerError(view);
            }

            @Override
            public void onSuccess(String response) {
                // Stored even when null. In that case the spinner keeps running, and a null value
                // is what gets saved.
                cachedResponse = response;
                if(response != null) {
                    progressBar.setVisibility(View.GONE);
                    casesList.setAdapter(new CategoryAdapter(getContext(),parseCases(cachedResponse)));
                }
            }
        }).start();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // May store null, which the restore check in onCreateView treats as having no cache.
        outState.putString("arg_text", cachedResponse);
        super.onSaveInstanceState(outState);
    }
}
