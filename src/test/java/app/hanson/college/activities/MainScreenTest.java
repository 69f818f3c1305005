/*
 * Signs in for real, then drives MainActivity through its options menu. For each item it checks
 * which fragment lands in the container and the action bar title that fragment sets, and, where
 * the section loads a list, that the list gets its adapter. It also checks that the survey item
 * starts an activity with its extra, and that the neededFragment extra picks the first section.
 */
package app.hanson.college.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.fragments.*;
import app.hanson.college.fragments.account.AccountFragment;
import app.hanson.college.fragments.booking.BookingFragment;

/**
 * Robolectric runs the Android framework on the JVM, so the activities and views are real, but the
 * looper advances only when the test drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /** Waits until the list with this id has its adapter, so that no answer arrives after leaving. */
    private static void awaitList(MainActivity main, int list) throws Exception {
        await("section's list", () -> {
            View v = main.findViewById(list);
            // A section's list is either a RecyclerView or an AdapterView such as the expandable
            // list; a missing view counts as not ready, and a view of neither type makes the cast
            // throw ClassCastException.
            return v instanceof RecyclerView ? ((RecyclerView) v).getAdapter() != null
                    : v != null && ((AdapterView<?>) v).getAdapter() != null;
        });
    }

    private static void open(MainActivity main, int item, Class<?> section, String title, int list) throws Exception {
        // clickMenuItem goes through onOptionsItemSelected; the fragment commit it triggers is
        // asynchronous, hence the idle on the next line.
        shadowOf(main).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(section, shown.getClass());
        // A null title skips the title check for that section.
        if (title != null) assertEquals(title, main.getSupportActionBar().getTitle());
        // A list id of 0 means the section has no list to wait for.
        if (list != 0) awaitList(main, list);
    }

    @Test
    public void menuOpensEachSectionAndTitleFollows() throws Exception {
        MainActivity main = signIn("H10000001", "maple2024");
        // Announcements is the section MainActivity opens first, so its list is awaited before any
        // menu click.
        awaitList(main, R.id.announcements_list);
        open(main, R.id.nav_events, EventsFragment.class, "Events", R.id.events_list);
        open(main, R.id.nav_portal, PortalWebFragment.class, "Northfield", 0);
        open(main, R.id.nav_checkin, CheckInFragment.class, null, 0);
        open(main, R.id.nav_booking, BookingFragment.class, "Booking", R.id.categoryCases_expandableListView);
        open(main, R.id.nav_account, AccountFragment.class, "STUDENT NAME", 0);
        open(main, R.id.nav_announcements, AnnouncementsFragment.class, "Announcements", R.id.announcements_list);

        // The survey item starts an activity instead of replacing the fragment, so the test checks
        // the next started intent.
        shadowOf(main).clickMenuItem(R.id.nav_survey);
        Intent survey = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyMonkeyFragment.class.getName(), survey.getComponent().getClassName());
        assertEquals("K7Q2ZP9", survey.getStringExtra("collectorHash"));
    }

    @Test
    public void neededFragmentEventsOpensEvents() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Stores a sign-in directly instead of going through LoginActivity, since only
        // MainActivity's start is under test here.
        ctx.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("campus", "NY").putInt("login", 1).apply();
        // With the extra set to events, onCreate shows EventsFragment instead of announcements.
        Intent intent = new Intent(ctx, MainActivity.class).putExtra("neededFragment", "events");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventsFragment);
        assertEquals("Events", main.getSupportActionBar().getTitle());
        awaitList(main, R.id.events_list);
    }
}
