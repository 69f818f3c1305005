/*
 * Checks the events screen reached from the navigation menu: its list rows, the details activity a
 * row starts, the sold-out and price display, and the empty, offline and late-answer cases. Each
 * test signs in as a student of one campus, so the events the stub returns differ per account.
 * rows collects the list's rows keyed by their shown title. open follows a tapped row to the
 * details activity, which Robolectric builds from the captured intent. Loads that finish later are
 * waited on with await and are never assumed done after one looper pass.
 */
package app.hanson.college.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.activities.EventbriteDetailsActivity;
import app.hanson.college.activities.MainActivity;
import app.model.Event;
import app.network.EventLoader;

/** Jobs 4 and 5: the campus's events from the menu, their details, the empty and offline screens. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends AppTest {

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the tree.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up anywhere in the activity's window.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Signs in, opens Events from the menu and returns its rows by shown title. */
    private static Map<String, View> rows(final MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.nav_events);
        // The list can exist before any events arrive; a set adapter is what shows that loading
        // ended.
        await("events", () -> main.findViewById(R.id.events_list) != null
                && ((ListView) main.findViewById(R.id.events_list)).getAdapter() != null);
        assertEquals("Events", main.getSupportActionBar().getTitle());
        ListView list = main.findViewById(R.id.events_list);
        Map<String, View> rows = new HashMap<>();
        // A null convertView makes the adapter build a fresh row for each position. Rows with
        // equal titles overwrite each other in the map, so the size checks count distinct titles.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.eventbrite_title), row);
        }
        return rows;
    }

    /** Taps the row and opens the details it starts, once the venue and tickets have arrived. */
    private static EventbriteDetailsActivity open(MainActivity main, View row) throws Exception {
        // Under Robolectric the click only records the started intent; the details activity has to
        // be built from it here.
        row.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EventbriteDetailsActivity.class.getName(), started.getComponent().getClassName());
        final EventbriteDetailsActivity details =
                Robolectric.buildActivity(EventbriteDetailsActivity.class, started).setup().get();
        // An empty ticket text means the details have not arrived yet.
        await("tickets", () -> text(details, R.id.eventbrite_ticket_text).length() > 0);
        return details;
    }

    @Test
    public void listsTheLiveEventsOfTheCampusOnly() throws Exception {
        Map<String, View> rows = rows(signIn("H10000001", "maple2024"));
        // The message lists the titles on failure. Only two rows may appear, so every other event
        // the stub holds must be left out.
        assertEquals(rows.keySet().toString(), 2, rows.size());

        View bbq = rows.get("Welcome Back BBQ");
        // A long description is cut and ends with the marker, while the workshop's short one below
        // is shown whole.
        assertEquals("Start the winter term with burgers, veggie skewers and music on the North York patio. "
                + "Clubs and stud...>>>", text(bbq, R.id.eventbrite_description));
        // The row's date text keeps a trailing space.
        assertEquals("Jan 20 3:00 PM ", text(bbq, R.id.eventbrite_date_text));
        assertNotNull(((ImageView) bbq.findViewById(R.id.eventbrite_img)).getDrawable());

        // no logo: the default one
        View workshop = rows.get("Resume Writing Workshop");
        assertEquals("Bring your resume and leave with a better one.", text(workshop, R.id.eventbrite_description));
        assertEquals("Dec 18 5:00 PM ", text(workshop, R.id.eventbrite_date_text));
        assertNotNull(((ImageView) workshop.findViewById(R.id.eventbrite_img)).getDrawable());
    }

    @Test
    public void detailsShowTheEventWithItsVenuePriceAndTicketsLeft() throws Exception {
        MainActivity main = signIn("H10000001", "maple2024");
        EventbriteDetailsActivity details = open(main, rows(main).get("Resume Writing Workshop"));
        // The toolbar title joins the campus name and the event name.
        assertEquals("North York Campus - Resume Writing Workshop",
                ((CollapsingToolbarLayout) details.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals("Bring your resume and leave with a better one.", text(details, R.id.eventbrite_deteils_description));
        // The details give the full start and end, unlike the row's short end date.
        assertEquals("December 14, 2026 9:00 AM – December 18, 2026 5:00 PM", text(details, R.id.eventbrite_date_text));
        assertEquals("1 Campus Way, North York, ON M3J 0A1", text(details, R.id.eventbrite_details_location_text));
        assertEquals("10", text(details, R.id.eventbrite_price_text));
        assertEquals("28", text(details, R.id.eventbrite_ticket_text));

        Button ticket = details.findViewById(R.id.eventbrite_details_get_ticket);
        // The button stays clickable while tickets are left, and a tap opens the event's ticket
        // page with ACTION_VIEW.
        assertTrue(ticket.isClickable());
        ticket.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.eventbrite.com/e/resume-writing-workshop-710000000102#tickets", view.getDataString());

        // Back and the home button both start MainActivity rather than only finishing, so the next
        // started intent is checked after each.
        details.onBackPressed();
        assertBackToEvents(shadowOf(details).getNextStartedActivity());
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertBackToEvents(shadowOf(details).getNextStartedActivity());
    }

    private static void assertBackToEvents(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must name the events screen to return to.
        assertEquals("events", intent.getStringExtra("neededFragment"));
    }

    @Test
    public void aSoldOutEventGreysItsButton() throws Exception {
        MainActivity main = signIn("H20000002", "brampton22");
        Map<String, View> rows = rows(main);
        // Another campus gets its own two events, one of them sold out.
        assertEquals(rows.keySet().toString(), 2, rows.size());
        assertTrue(rows.containsKey("Study Skills Session"));
        EventbriteDetailsActivity details = open(main, rows.get("Spring Networking Night"));
        assertEquals("25", text(details, R.id.eventbrite_price_text));
        // Zero tickets left turns the button to SOLD OUT, grey and not clickable.
        assertEquals("0", text(details, R.id.eventbrite_ticket_text));
        Button ticket = details.findViewById(R.id.eventbrite_details_get_ticket);
        assertEquals("SOLD OUT", ticket.getText().toString());
        assertEquals(Color.GRAY, ticket.getCurrentTextColor());
        assertFalse(ticket.isClickable());
    }

    @Test
    public void aPriceShowsItsWholeAmount() throws Exception {
        MainActivity main = signIn("H30000003", "pacific33");
        EventbriteDetailsActivity details = open(main, rows(main).get("Harbour Walk Social"));
        // CA$7.50
        assertEquals("7", text(details, R.id.eventbrite_price_text));
    }

    @Test
    public void aFailedFetchIsNoEmptyList() throws Exception {
        // The loader's callback adds to this list, so its first element is whatever the loader
        // delivered.
        final List<ArrayList<Event>> answers = new ArrayList<>();
        new EventLoader(answers::add).execute("https://www.eventbriteapi.com/v3/organizations/NO_SUCH_ORGANIZATION/events/?token=T");
        await("the answer", () -> !answers.isEmpty());
        // A failed fetch must deliver null, which the screen can tell apart from a campus with no
        // events.
        assertNull(answers.get(0));
    }

    @Test
    public void eventsArrivingAfterTheScreenIsLeftAreNoCrash() throws Exception {
        MainActivity main = signIn("H10000001", "maple2024");
        shadowOf(main).clickMenuItem(R.id.nav_events);
        // Running the transaction at once lets the progress bar be read while events are still
        // loading, and the screen is then left before they arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        final View progress = main.findViewById(R.id.progressBar_event);
        shadowOf(main).clickMenuItem(R.id.nav_portal);
        main.getSupportFragmentManager().executePendingTransactions();
        // The detached progress bar is hidden when the late answer is handled; the test passes if
        // that happens without a crash.
        await("the left screen's events", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aCampusWithoutLiveEventsShowsTheEmptyView() throws Exception {
        // This account's campus has no live events in the stub.
        final MainActivity main = signIn("H31000031", "harbour31");
        shadowOf(main).clickMenuItem(R.id.nav_events);
        await("the empty view", () -> main.findViewById(R.id.empty_event) != null
                && main.findViewById(R.id.empty_event).getVisibility() == View.VISIBLE);
        // With no events, both the list and the progress bar are hidden, and only the empty view
        // shows.
        assertEquals(View.GONE, main.findViewById(R.id.events_list).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar_event).getVisibility());
    }

    @Test
    public void offlineShowsTheRetryScreen() throws Exception {
        final MainActivity main = signIn("H10000001", "maple2024");
        // A null active network is how these tests make the app offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.nav_events);
        await("the retry screen", () -> main.findViewById(R.id.angry_btn) != null);
        assertTrue(main.findViewById(R.id.angry_btn).isShown());
        // Offline, the events list is never inflated, so findViewById returns null.
        assertEquals(null, main.findViewById(R.id.events_list));
    }
}
