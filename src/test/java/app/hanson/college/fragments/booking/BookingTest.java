/*
 * Drives the booking screens of a signed-in MainActivity under Robolectric against the stub
 * server, and checks both what they show and what reaches the server. The helpers build on each
 * other: booking() opens the screen, cases() waits for the category list, openCourseSelection()
 * opens a case's dialog, pickDate() fires the calendar pick and waits for that day's employees,
 * tap() clicks rows by their rendered text, and book() presses the positive button. appointments()
 * opens the My appointments tab and waits for a fresh fragment to finish loading. The stub server
 * keeps appointments in memory across tests, so a booking made in one test is still there in later
 * ones.
 */
package app.hanson.college.fragments.booking;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.base.core.adapter.booking.CategoryAdapter;
import app.base.core.adapter.booking.EmployeeAdapter;
import app.base.core.config.ApiConfig;
import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.model.booking.Booking;

/**
 * Booking: cases, my appointments and the booking dialog against the stub. Only H50000005 books
 * (case 11 with Hannah Kowalski on 2030-03-11 10:30) and only H60000006's 7001 is moved (to
 * 2030-03-04 10:30); other dates here are never booked.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTest {

    /**
     * Format template for the single appointment row one account holds: case, employee, start and
     * room on separate lines, with %s filled by the start time.
     */
    private static final String SOFIA = "Course Selection\nOlivia Bennett\n2030-03-04 %s\nA-114";

    /**
     * Signs in, then picks the booking entry of the navigation menu. The screen fills
     * asynchronously, so callers read views only after cases() or appointments() has waited.
     */
    private static MainActivity booking(String hid, String password) throws Exception {
        MainActivity main = signIn(hid, password);
        shadowOf(main).clickMenuItem(R.id.nav_booking);
        return main;
    }

    /**
     * Waits for both the view and its adapter. The adapter is what carries the fetched categories,
     * and expanding or reading children before it is set would find nothing.
     */
    private static ExpandableListView cases(MainActivity main) throws Exception {
        await("cases", () -> main.findViewById(R.id.categoryCases_expandableListView) != null
                && ((ExpandableListView) main.findViewById(R.id.categoryCases_expandableListView)).getExpandableListAdapter() != null);
        return main.findViewById(R.id.categoryCases_expandableListView);
    }

    /** Taps Course Selection (Academic Advising). */
    private static AlertDialog openCourseSelection(MainActivity main) throws Exception {
        ExpandableListView list = cases(main);
        // Group 0, child 0 is the first case of the first category, which casesAreListedByCategory
        // pins to Course Selection under Academic Advising.
        list.expandGroup(0);
        // The child row is built here with a null convertView, and its own click listener is
        // fired. That row listener is what opens the dialog; the list's child-click callback is
        // not used.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        // Runs the posted work so the dialog is showing before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the day in the dialog's calendar, zero-based month as CalendarView reports it. */
    private static ListView pickDate(AlertDialog dialog, int year, int month, int day) throws Exception {
        CalendarView calendar = dialog.findViewById(R.id.appointment_calender);
        // The listener the dialog registered sits on CalendarView's internal delegate and is
        // reached by private field name. Calling it stands in for a user tap on a day; if those
        // internal names differ, getField fails.
        CalendarView.OnDateChangeListener listener =
                ReflectionHelpers.getField(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, year, month, day);
        ListView employees = dialog.findViewById(R.id.appointment_employees);
        // An EmployeeAdapter on the list means the day's schedule fetch has answered. The "No
        // available employee" placeholder row also arrives through this adapter.
        await("employees", () -> employees.getAdapter() instanceof EmployeeAdapter);
        return employees;
    }

    private static String text(View row) {
        TextView second = row.findViewById(android.R.id.text2);
        // Rows that have no text2 view give only their text1, for example a bare employee name or
        // slot time.
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + (second == null ? "" : "\n" + second.getText());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet gives an empty list rather than failing. This is the case for
        // the time list before any employee is picked.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void tap(ListView list, String row) {
        int i = rows(list).indexOf(row);
        // The failure message includes every row shown, so a mismatch shows what was there
        // instead.
        assertTrue(row + " in " + rows(list), i >= 0);
        // The position is passed as the item id too, so an adapter that keys on the id sees the
        // same index.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static void book(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens My appointments and waits for the new list's fetch. */
    private static ListView appointments(MainActivity main) throws Exception {
        FragmentManager fm = main.getSupportFragmentManager();
        // Kept so the wait below can require a different fragment. Otherwise the previous
        // fragment's already-hidden progress bar would pass at once and its stale rows would be
        // read.
        Fragment before = fm.findFragmentByTag("STUDENT_APPOINTMENTS");
        await("bottom navigation", () -> main.findViewById(R.id.booked) != null);
        main.findViewById(R.id.booked).performClick();
        await("appointments", () -> {
            Fragment f = fm.findFragmentByTag("STUDENT_APPOINTMENTS");
            // A GONE progress bar means this new fragment's fetch has answered.
            return f != before && f != null && f.getView() != null
                    && f.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        return fm.findFragmentByTag("STUDENT_APPOINTMENTS").getView().findViewById(R.id.appointment_list);
    }

    private static void assertNothingBooked(AlertDialog dialog) {
        assertTrue(dialog.isShowing());
        // Any booking that ran would have logged under this tag or shown a toast. Robolectric
        // clears both logs and toasts between tests, so they reflect this test only.
        assertTrue(ShadowLog.getLogsForTag("BookAppointmentTask").isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void casesAreListedByCategory() throws Exception {
        MainActivity main = booking("H50000005", "booking55");
        ExpandableListView list = cases(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.booking_container) instanceof CaseListFragment);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertTrue(adapter instanceof CategoryAdapter);
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.append(text(adapter.getGroupView(g, false, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                shown.append(", ").append(text(adapter.getChildView(g, c, false, null, list)));
            }
            shown.append("; ");
        }
        // Each group is followed by its cases, joined with ", ", and every group ends with "; ",
        // so both order and grouping are checked.
        assertEquals("Academic Advising, Course Selection, Program Transfer; Student Services, Housing Support, "
                + "Financial Aid; International Office, Study Permit Letter; ", shown.toString());
    }

    @Test
    public void myAppointmentsAreListed() throws Exception {
        List<String> rows = rows(appointments(booking("H60000006", "appoint66")));
        // 7001 at 09:00, or at 10:30 once the rebook test has moved it.
        assertEquals(1, rows.size());
        // Either time is accepted because bookingFromAnAppointmentMovesIt may already have moved
        // the appointment in the server's memory.
        assertTrue(rows.get(0), rows.get(0).matches(String.format(SOFIA, "(09:00|10:30)")));
    }

    @Test
    public void noAppointmentsShowsTheEmptyText() throws Exception {
        ListView list = appointments(booking("H15000015", "noappts15"));
        TextView empty = (TextView) list.getEmptyView();
        // The empty view must be the booking_empty text, and it must be visible rather than merely
        // attached.
        assertEquals(R.id.booking_empty, empty.getId());
        assertTrue(empty.isShown());
        assertEquals("You have no appointments", empty.getText().toString());
    }

    @Test
    public void bookingFromACaseReachesTheServer() throws Exception {
        MainActivity main = booking("H50000005", "booking55");
        AlertDialog dialog = openCourseSelection(main);
        // The month is zero-based, so 2 here shows up as 03 in the slot strings below.
        ListView employees = pickDate(dialog, 2030, 2, 11);
        assertEquals(asList("Olivia Bennett", "Hannah Kowalski"), rows(employees));
        tap(employees, "Hannah Kowalski");
        ListView times = dialog.findViewById(R.id.appointment_available_time);
        // The stub lists the employee's working slots that are still free, stepping by the case
        // length.
        assertEquals(asList("2030-03-11 10:00", "2030-03-11 10:30", "2030-03-11 11:00"), rows(times));
        tap(times, "2030-03-11 10:30");
        book(dialog);
        await("booked", () -> !dialog.isShowing());
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());

        AlertDialog again = openCourseSelection(main);
        tap(pickDate(again, 2030, 2, 11), "Hannah Kowalski");
        // Only the booked slot disappears and its neighbours stay, because the stub counts slots
        // that merely touch as not overlapping.
        assertEquals(asList("2030-03-11 10:00", "2030-03-11 11:00"), rows((ListView) again.findViewById(R.id.appointment_available_time)));
        // The room in the row is the employee's room, which the stub puts into each appointment it
        // describes.
        assertTrue(rows(appointments(main)).contains("Course Selection\nHannah Kowalski\n2030-03-11 10:30\nC-310"));
    }

    @Test
    public void bookingFromAnAppointmentMovesIt() throws Exception {
        MainActivity main = booking("H60000006", "appoint66");
        ListView list = appointments(main);
        assertEquals(singletonList(String.format(SOFIA, "09:00")), rows(list));
        // Tapping an existing appointment opens the dialog for moving it rather than for a new
        // booking.
        list.getAdapter().getView(0, null, list).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(pickDate(dialog, 2030, 2, 4), "Olivia Bennett");
        book(dialog); // no new time picked yet
        assertNothingBooked(dialog);
        tap((ListView) dialog.findViewById(R.id.appointment_available_time), "2030-03-04 10:30");
        book(dialog);
        await("booked", () -> !dialog.isShowing());
        // Each pass opens a new My appointments fragment, so the list is fetched again until the
        // server reports the new time.
        await("moved", () -> rows(appointments(main)).equals(singletonList(String.format(SOFIA, "10:30"))));
    }

    @Test
    public void bookDoesNothingUntilEmployeeAndTimeArePicked() throws Exception {
        AlertDialog dialog = openCourseSelection(booking("H50000005", "booking55"));
        book(dialog);
        assertNothingBooked(dialog);
        ListView employees = pickDate(dialog, 2030, 2, 18);
        tap(employees, "Olivia Bennett");
        book(dialog);
        assertNothingBooked(dialog);
        // a time picked for another employee, or on another day, is no pick
        ListView times = dialog.findViewById(R.id.appointment_available_time);
        tap(times, "2030-03-18 09:00");
        // Switching employees after picking a time must drop that time pick.
        tap(employees, "Hannah Kowalski");
        book(dialog);
        assertNothingBooked(dialog);
        tap(times, "2030-03-18 10:00");
        // Picking another day reloads the employees, so both the earlier employee and time picks
        // no longer count.
        pickDate(dialog, 2030, 2, 25);
        book(dialog);
        assertNothingBooked(dialog);
    }

    @Test
    public void aRefusedCancelBooksNothingNew() throws Exception {
        MainActivity main = signIn("H50000005", "booking55");
        // Its id is expected to be unknown to the server, so the cancel step of the move is
        // refused. The test then expects a FAILED toast, an open dialog and no booking task.
        new AppointmentDialog(main, new Booking(9999, 11, "Course Selection", "Olivia Bennett", null, "A-114",
                "2030-03-18 09:00", Booking.BookingStatus.BOOKED)).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(pickDate(dialog, 2030, 2, 25), "Olivia Bennett");
        tap((ListView) dialog.findViewById(R.id.appointment_available_time), "2030-03-25 09:00");
        book(dialog);
        await("the refused cancel", () -> "FAILED".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("BookAppointmentTask").isEmpty());
    }

    /** Opens a list, goes back before its answer comes, and waits for that answer. */
    private static void leaveBeforeTheAnswer(MainActivity main, Runnable open) throws Exception {
        FragmentManager fm = main.getSupportFragmentManager();
        open.run();
        // Run twice so that a transaction queued while the first pass ran is also committed before
        // the container's fragment is read.
        fm.executePendingTransactions();
        fm.executePendingTransactions();
        // Captured before leaving, because the fragment's view is the one the late answer will
        // still reach.
        View progress = fm.findFragmentById(R.id.booking_container).getView().findViewById(R.id.progressBar);
        // Going back while the fetch is still pending.
        main.onBackPressed();
        fm.executePendingTransactions();
        // The late answer hides the progress bar of the fragment that was left. The test passes if
        // that happens without an exception.
        await("the left list's answer", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aDayWithNoOneFreeShowsThePlaceholderRow() throws Exception {
        AlertDialog dialog = openCourseSelection(booking("H50000005", "booking55"));
        ListView employees = pickDate(dialog, 2030, 2, 10);
        assertEquals(singletonList("No available employee"), rows(employees));
        tap(employees, "No available employee");
        assertEquals(0, rows((ListView) dialog.findViewById(R.id.appointment_available_time)).size());
        book(dialog);
        assertNothingBooked(dialog);
    }

    @Test
    public void aFailedCasesFetchShowsTheServerErrorAndAnswersAfterLeavingAreNoCrash() throws Exception {
        String endpoint = ApiConfig.casesEndpoint;
        // The stub answers any unknown booking route with a 404, which drives the server-error
        // path.
        ApiConfig.casesEndpoint = "https://campus-portal.example/api/v1/booking/no-such-list";
        try {
            MainActivity main = booking("H60000006", "appoint66");
            await("server error", () -> main.findViewById(R.id.swiperefresh_no_internet) != null);
            View error = main.findViewById(R.id.swiperefresh_no_internet);
            assertTrue(error.isShown());
            // The error screen must sit directly in parentFrameLayout.
            assertEquals(main.findViewById(R.id.parentFrameLayout), error.getParent());
            // The first call leaves the case list early; the next one leaves My appointments
            // early.
            leaveBeforeTheAnswer(main, () -> shadowOf(main).clickMenuItem(R.id.nav_booking));
            leaveBeforeTheAnswer(main, () -> main.findViewById(R.id.booked).performClick());
        } finally {
            // ApiConfig.casesEndpoint is static and outlives this test, so it is restored even
            // when an assertion fails.
            ApiConfig.casesEndpoint = endpoint;
        }
    }

    @Test
    public void offlineShowsRetryWhichRebuildsBooking() throws Exception {
        MainActivity main = signIn("H50000005", "booking55");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored for the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.nav_booking);
        await("retry screen", () -> main.findViewById(R.id.angry_btn) != null);
        assertTrue(main.findViewById(R.id.angry_btn).isShown());
        // While offline, the retry screen takes the place of the booking container.
        assertNull(main.findViewById(R.id.booking_container));
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.angry_btn).performClick();
        // After retry, the screen is built again and loads all three categories.
        assertEquals(3, cases(main).getExpandableListAdapter().getGroupCount());
    }
}
