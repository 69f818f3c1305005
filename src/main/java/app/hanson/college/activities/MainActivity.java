/*
 * onCreate copies the saved profile from the "login" preferences into ApiConfig's static fields
 * before the first section is built, so a section that reads ApiConfig.campus or studentId sees
 * current values. Each section is a Fragment swapped into one container with replace and no back
 * stack, so Back leaves the activity rather than stepping back through sections. Every menu item
 * maps to one section, except the survey item, which starts a separate activity. Fragments can
 * call setActionBarTitle and setProfileId on their host.
 */
package app.hanson.college.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import app.base.core.config.ApiConfig;
import app.hanson.college.R;
import app.hanson.college.fragments.AnnouncementsFragment;
import app.hanson.college.fragments.CheckInFragment;
import app.hanson.college.fragments.EventsFragment;
import app.hanson.college.fragments.PortalWebFragment;
import app.hanson.college.fragments.SurveyMonkeyFragment;
import app.hanson.college.fragments.account.AccountFragment;
import app.hanson.college.fragments.booking.BookingFragment;

/**
 * The screen after sign-in: the toolbar as action bar, one section at a time in R.id.container,
 * and the options menu to open each section.
 */
public class MainActivity extends AppCompatActivity {
    private static final String PORTAL_URL = "https://campus-portal.example/";
    /**
     * Passed unchanged as the collectorHash extra; MainScreenTest checks for the same value.
     */
    private static final String SURVEY_COLLECTOR = "K7Q2ZP9";

    private String profileId;

    public void setActionBarTitle(String title) {
        // Meant for calls after onCreate, once the toolbar has been installed as the action bar.
        getSupportActionBar().setTitle(title);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    // copies the profile saved by LoginActivity into ApiConfig
    private void readProfile() {
        // getString returns null for any key never saved, so without a stored sign-in every field
        // below becomes null.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        ApiConfig.campus = preferences.getString("campus", null);
        ApiConfig.userId = preferences.getString("account_id", null);
        // studentId and hansonId are both read from the "hanson_id" key, so they always hold the
        // same value.
        ApiConfig.studentId = preferences.getString("hanson_id", null);
        ApiConfig.firstName = preferences.getString("name", null);
        ApiConfig.lastName = preferences.getString("surname", null);
        ApiConfig.hansonId = preferences.getString("hanson_id", null);
        ApiConfig.programme = preferences.getString("programme", null);
        ApiConfig.group = preferences.getString("group", null);
        ApiConfig.gender = preferences.getString("gender", null);
        ApiConfig.avatar = preferences.getString("avatar", null);
    }

    private void show(Fragment fragment) {
        // replace drops the section shown before, and without addToBackStack Back does not return
        // to it. commit is asynchronous, so the new fragment is in place only after the main
        // looper runs; MainScreenTest idles the looper for this reason.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        readProfile();

        // Only on a fresh start: after a recreation the FragmentManager restores the shown section
        // itself, and showing one here would replace it.
        if (savedInstanceState == null) {
            // The neededFragment extra "events" opens Events first; any other value, or none,
            // opens announcements for the saved campus.
            if ("events".equals(getIntent().getStringExtra("neededFragment"))) {
                show(new EventsFragment());
            } else {
                // ApiConfig.campus was set by readProfile just above, which is why readProfile has
                // to run before this.
                show(AnnouncementsFragment.newInstance(ApiConfig.campus));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_announcements:
                show(AnnouncementsFragment.newInstance(ApiConfig.campus));
                return true;
            case R.id.nav_events:
                show(new EventsFragment());
                return true;
            case R.id.nav_portal:
                // The portal gets studentId, which is null when no profile was saved.
                show(PortalWebFragment.newInstance(PORTAL_URL, ApiConfig.studentId));
                return true;
            case R.id.nav_checkin:
                show(new CheckInFragment());
                return true;
            case R.id.nav_booking:
                show(BookingFragment.newInstance());
                return true;
            case R.id.nav_account:
                show(AccountFragment.newInstance());
                return true;
            case R.id.nav_survey:
                // Unlike the other items, this starts another activity and leaves the section in
                // the container as it was.
                startActivity(new Intent(this, SurveyMonkeyFragment.class).putExtra("collectorHash", SURVEY_COLLECTOR));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
