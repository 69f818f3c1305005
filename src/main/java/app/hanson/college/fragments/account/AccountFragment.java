package app.hanson.college.fragments.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.net.callback.AccountListener;
import app.college.core.net.ConnectionChecker;
import app.college.core.net.account.AccountRegistry;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;

/**
 * Account screen with bottom navigation switching between the student profile and the password
 * screen. If there is no connection when the view is created, it shows a retry view instead.
 */
public class AccountFragment extends Fragment implements AccountListener {
    private BottomNavigationView bottomNavigation;

    private View createNoInternetView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_internet_connection_status, container, false);

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh_no_internet);
        swipeRefreshLayout.setColorSchemeColors(w().getColor(R.color.colorPrimaryDark), w().getColor(R.color.accent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only replaces with the profile list when connected; the spinner is reset either
                // way.
                if (ConnectionChecker.isConnected(k())){
                    showProfileList();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        Button button = rootView.findViewById(R.id.angry_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfileList();
            }
        });

        return rootView;
    }

    private View createAccountView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        FragmentTransaction fragmentTransaction = p().a();
        // Profile type 1 is the student profile, the same fragment the profile tab shows.
        fragmentTransaction.b(R.id.account_container, ProfileListFragment.newInstance(1));
        fragmentTransaction.a((String) null);
        fragmentTransaction.a();

        bottomNavigation = rootView.findViewById(R.id.account_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                FragmentTransaction fragmentManager = p().a();

                // setChecked is needed because this listener returns false, which by itself leaves
                // the tapped item unselected.
                item.setChecked(true);
                switch (item.getItemId()) {
                    case R.id.account:
                        fragmentManager.b(R.id.account_container, new ChangePasswordFragment());
                        // Only the password screen gets this extra call; the profile tab does not.
                        fragmentManager.a((String) null);
                        break;
                    case R.id.profile:
                        fragmentManager.b(R.id.account_container, ProfileListFragment.newInstance(1));
                        break;
                    default:
                        // Unknown items change nothing, and the transaction is left unused.
                        return false;
                }
                fragmentManager.a();
                return false;
            }
        });

        return rootView;
    }

    public AccountFragment() {

    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    private void showProfileList() {
        FragmentTransaction fragmentTransaction = p().a();
        // Built without newInstance, so profileType stays 0 and this shows the team-member list,
        // not the student profile. The target id comes from the parent ViewGroup of what B()
        // returns.
        fragmentTransaction.b(((ViewGroup) B().getParent()).getId(), new ProfileListFragment());
        fragmentTransaction.a();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ConnectionChecker.isConnected(k())
                ? createAccountView(inflater, container)
                : createNoInternetView(inflater, container);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        ((MainActivity)d()).setActionBarTitle("STUDENT NAME");
        // Adds this fragment to the shared AccountRegistry every time c runs.
        AccountRegistry.getInstance().addListener(this);
    }
}
