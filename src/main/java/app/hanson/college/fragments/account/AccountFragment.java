/*
 * Hosts the account area. When online it shows the student's profile list inside its own
 * container, with a bottom navigation bar that switches between that list and a change-password
 * screen. When offline it shows a retry screen instead. Connectivity is checked each time the view
 * is created. While its view exists, the fragment is registered with the shared AccountRegistry as
 * an AccountListener.
 */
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
import app.base.core.connection.ConnectionChecker;
import app.base.core.connection.account.AccountRegistry;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;

public class AccountFragment extends Fragment implements AccountListener {
    /**
     * Set only when the online view is built; it stays null while the offline view is shown.
     */
    private BottomNavigationView bottomNavigation;

    private View createNoInternetView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_internet_connection_status, container, false);

        // A pull swaps in the profile list only once connectivity is back; otherwise it just hides
        // the spinner.
        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh_no_internet);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources().getColor(R.color.accent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ConnectionChecker.isConnected(getContext())){
                    showProfileList();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Unlike the pull gesture, the button swaps in the profile list without checking
        // connectivity first.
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

        // Uses the manager this fragment belongs to, not its child manager. commit only schedules
        // the transaction, so it does not run inside this method.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.account_container, ProfileListFragment.newInstance(1));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        bottomNavigation = rootView.findViewById(R.id.account_bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // A transaction is begun for every selection but committed only for the two known
                // items; any other id returns false before commit.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                item.setChecked(true);
                switch (item.getItemId()) {
                    case R.id.account:
                        // The password screen goes on the back stack so Back returns to the
                        // profile, while switching to the profile adds no entry.
                        transaction.replace(R.id.account_container, new ChangePasswordFragment());
                        transaction.addToBackStack(null);
                        break;
                    case R.id.profile:
                        transaction.replace(R.id.account_container, ProfileListFragment.newInstance(1));
                        break;
                    default:
                        return false;
                }
                transaction.commit();
                // Returning false tells the view not to select the item itself, which is why
                // setChecked is called explicitly above.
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

    /**
     * Called from the offline view. It swaps out the whole container holding this fragment's view,
     * so this fragment is replaced rather than nested. getView must be non-null and attached to a
     * parent that has an id.
     */
    private void showProfileList() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Built with newInstance(1), so this shows the student's own profile (type 1), not the
        // team-member list. The target id comes from the parent ViewGroup of what getView()
        // returns.
        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), ProfileListFragment.newInstance(1));
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ConnectionChecker.isConnected(getContext())
                ? createAccountView(inflater, container)
                : createNoInternetView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be a MainActivity, or the title cast below throws.
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)getActivity()).setActionBarTitle("STUDENT NAME");
        // Adds this fragment to the shared AccountRegistry every time onActivityCreated runs;
        // onDestroyView takes it out again.
        AccountRegistry.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so the registry keeps no reference
        // once the view is gone.
        AccountRegistry.getInstance().removeListener(this);
    }
}
