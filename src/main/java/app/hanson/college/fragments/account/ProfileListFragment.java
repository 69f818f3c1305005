/*
 * Shows a one-row list describing one profile, chosen by an int passed through newInstance. Type 0
 * gives a placeholder team-member row through TeamMemberAdapter. Type 1 gives the signed-in
 * student's details from ApiConfig through StudentProfileAdapter. The row is rebuilt from these
 * values each time the view is created.
 */
package app.hanson.college.fragments.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.hanson.college.adapters.StudentProfileAdapter;
import app.hanson.college.adapters.TeamMemberAdapter;
import app.base.core.config.ApiConfig;
import app.model.Announcement;
import app.hanson.college.R;

public class ProfileListFragment extends Fragment {
    private int profileType;
    private View rootView;

    public ProfileListFragment() {

    }

    public static ProfileListFragment newInstance(int profile) {
        Bundle args = new Bundle();
        args.putInt("profileType", profile);

        ProfileListFragment fragment = new ProfileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void restoreArguments(@Nullable Bundle savedInstanceState){
        if (savedInstanceState != null) {
            // getInt gives 0 for a missing key, and with no arguments the field keeps its default
            // 0. So an instance made with the plain constructor shows the team-member row.
            profileType = savedInstanceState.getInt("profileType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_view, container, false);
        ListView listView = rootView.findViewById(R.id.listview);

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // Pull-to-refresh in the shared list layout is turned off, because the row comes from
        // fixed values.
        swipeRefreshLayout.setEnabled(false);

        restoreArguments(getArguments());

        ArrayList<Announcement> arrayList = new ArrayList<>();
        ArrayAdapter<Announcement> adapter = null;

        if (profileType==0)
        {
            arrayList.add(new Announcement("EMPLOYEE NAME", "TITLE ", "EAMIL", "PICTURE"));
            adapter = new TeamMemberAdapter(getContext(), arrayList);
        }

        if (profileType==1)
        {
            arrayList.add(new Announcement(ApiConfig.firstName + " " + ApiConfig.lastName,
                    ApiConfig.hansonId, ApiConfig.programme, ApiConfig.group,
                    ApiConfig.avatar, ApiConfig.gender));
            adapter = new StudentProfileAdapter(getContext(), arrayList);
        }
        // Any type other than 0 or 1 leaves adapter null, so the list shows nothing.
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
