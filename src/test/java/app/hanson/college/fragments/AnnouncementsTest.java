/*
 * Tests the announcements section against the stub server, and the AnnouncementAdapter on its own.
 * Campus data decides what a signed-in user sees: rows with or without an image strip, an empty
 * view for a campus with none, or, with no network, a retry screen. Its button swaps in a fresh
 * fragment, and pull-to-refresh with the network back restores the list. A RecyclerView creates
 * child rows only during layout, so the helpers lay views out on a fixed 1080 by 1920 pixel area
 * before reading rows.
 */
package app.hanson.college.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.hanson.college.adapters.recycler.AnnouncementAdapter;
import app.model.EventGroup;

/** Job 3: the campus's announcements, the empty view and the offline retry screen. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest extends AppTest {

    /**
     * Measures and lays out at exactly 1080 by 1920 so a RecyclerView creates its child rows;
     * without this it has none to read.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Waits for the list's answer, lays it out and returns its rows by title. */
    private static Map<String, View> rows(MainActivity main) throws Exception {
        final RecyclerView list = main.findViewById(R.id.announcements_list);
        await("announcements", () -> list.getAdapter() != null);
        layout(list);
        // Rows are keyed by title, so two announcements with the same title collapse into one
        // entry.
        Map<String, View> rows = new HashMap<>();
        // Only rows that fit in the laid-out area exist as children.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.announcement_title)).getText().toString(), row);
        }
        // Matching the adapter's count turns a row that did not fit in 1920 pixels, or a duplicate
        // title, into a failure.
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void showsTheCampusAnnouncementsWithTheirImages() throws Exception {
        // This user's campus has two announcements, one with three images and one with none.
        MainActivity main = signIn("H10000001", "maple2024");
        Map<String, View> rows = rows(main);
        // The keys serve as the failure message, so a mismatch names the titles actually shown.
        assertEquals(rows.keySet().toString(), 2, rows.size());
        assertTrue(main.findViewById(R.id.announcements_list).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.empty_announcements).getVisibility());

        View orientation = rows.get("Winter Orientation Week");
        assertTrue(((TextView) orientation.findViewById(R.id.announcement_description)).getText().toString()
                .startsWith("Meet your program coordinators"));
        final RecyclerView images = orientation.findViewById(R.id.image_list);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(3, images.getAdapter().getItemCount());
        // A strip of several images carries one item decoration; the single-image strip in the
        // offline test has none.
        assertEquals(1, images.getItemDecorationCount());
        // The inner strip also has to be laid out, or it has no image views to read.
        layout(images);
        final ImageView first = (ImageView) images.getChildAt(0);
        // The image loads asynchronously, so the test waits for its drawable; the Glide teardown
        // in the shared setup keeps a load from an earlier test out of this wait.
        await("an announcement image", () -> first.getDrawable() != null);

        View library = rows.get("Library Hours Extended");
        assertEquals("During exam weeks the North York library stays open until 11 pm, Monday to Saturday.",
                ((TextView) library.findViewById(R.id.announcement_description)).getText().toString());
        // An announcement without images hides the strip completely rather than showing an empty
        // one.
        assertEquals(View.GONE, library.findViewById(R.id.image_list).getVisibility());
    }

    @Test
    public void aCampusWithoutAnnouncementsShowsTheEmptyView() throws Exception {
        // This user's campus has no announcements on the stub server.
        final MainActivity van = signIn("H30000003", "pacific33");
        await("the empty view", () -> van.findViewById(R.id.empty_announcements).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, van.findViewById(R.id.announcements_list).getVisibility());
        // The adapter is still set, with zero items; only the visibility of the list and the empty
        // view changes.
        assertEquals(0, ((RecyclerView) van.findViewById(R.id.announcements_list)).getAdapter().getItemCount());
    }

    @Test
    public void offlineShowsTheRetryScreenWhoseButtonAndRefreshRebuildIt() throws Exception {
        // A third campus, whose single announcement is checked after the network returns.
        final MainActivity main = signIn("H20000002", "brampton22");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later; with null as the active
        // network, ConnectionChecker.isConnected returns false.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The section is reopened while offline.
        shadowOf(main).clickMenuItem(R.id.nav_announcements);
        // The test polls until the retry button exists, since the new fragment's view appears only
        // after its commit runs.
        await("the retry screen", () -> main.findViewById(R.id.angry_btn) != null);
        final Fragment offline = shown(main);
        assertTrue(main.findViewById(R.id.angry_btn).isShown());
        // Offline, the list view is not in the hierarchy at all, not merely hidden.
        assertEquals(null, main.findViewById(R.id.announcements_list));

        // Retry while still offline puts a new AnnouncementsFragment in place of the old one, and
        // it shows the retry screen again.
        main.findViewById(R.id.angry_btn).performClick();
        // Compares instances, since the class stays the same.
        await("a new fragment", () -> shown(main) != offline);
        assertTrue(shown(main) instanceof AnnouncementsFragment);
        assertTrue(main.findViewById(R.id.angry_btn).isShown());

        // The network is restored before the refresh, so the rebuilt section can load its list.
        shadowOf(cm).setActiveNetworkInfo(network);
        // The pull-to-refresh layout wraps the retry screen; firing its listener is what reloads
        // the section here.
        refresh(main.findViewById(R.id.swiperefresh_no_internet));
        await("announcements again", () -> main.findViewById(R.id.announcements_list) != null);
        Map<String, View> rows = rows(main);
        assertEquals(rows.keySet().toString(), 1, rows.size());
        // one image: a strip without dots
        RecyclerView images = rows.get("Brampton Career Fair").findViewById(R.id.image_list);
        assertEquals(1, images.getAdapter().getItemCount());
        assertEquals(0, images.getItemDecorationCount());
    }

    @Test
    public void aRecycledRowShowsWhatItsNewAnnouncementHas() {
        Context context = RuntimeEnvironment.getApplication();
        // Three items are bound in turn to one holder, as happens to a recycled row: the first has
        // no text or images, the second has two images and the third has one.
        ArrayList<EventGroup> items = new ArrayList<>(Arrays.asList(
                new EventGroup("No text", null, null, "author", "2031-01-01"),
                new EventGroup("Two images", "Text", new ArrayList<>(Arrays.asList("/a.png", "/b.png")), "author", "2031-01-01"),
                new EventGroup("One image", "Text", new ArrayList<>(Arrays.asList("/a.png")), "author", "2031-01-01")));
        AnnouncementAdapter adapter = new AnnouncementAdapter(items, context);
        // The holder is created once and reused for every bind below.
        AnnouncementAdapter.AnnouncementViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        RecyclerView images = holder.itemView.findViewById(R.id.image_list);
        adapter.onBindViewHolder(holder, 0);
        // After the item with no text or images, binding the two-image item must make the
        // description and the strip visible again.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.announcement_description).getVisibility());
        assertEquals(View.VISIBLE, images.getVisibility());
        // Binding the same item twice must leave one decoration, not two.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(1, images.getItemDecorationCount());
        // Moving to the one-image item must remove the decoration left by the earlier binds.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(0, images.getItemDecorationCount());
    }

    /** Pulls to refresh: SwipeRefreshLayout calls its listener when the user lets go. */
    static void refresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is a private field read by reflection, so this depends on
        // SwipeRefreshLayout naming it mListener; getDeclaredField throws NoSuchFieldException if
        // it does not.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
