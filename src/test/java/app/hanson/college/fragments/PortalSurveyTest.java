/*
 * Checks the portal web screen and the survey screen. signedIn waits for the first section's list
 * so that its late answer cannot disturb later checks. assertPortalLoads checks the portal URL and
 * then, by firing onPageFinished itself, the script that fills in the ID. The survey tests build
 * the survey activity from an intent, wait for its closing toast and check that it goes back to
 * MainActivity.
 */
package app.hanson.college.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import com.surveymonkey.surveymonkeyandroidsdk.e;

@RunWith(RobolectricTestRunner.class)
public class PortalSurveyTest extends AppTest {
    /**
     * The web view must load exactly this URL, trailing slash included, and onPageFinished is
     * called with it.
     */
    private static final String PORTAL = "https://campus-portal.example/";

    /** Signs in and waits for the first section's answer, which would otherwise come in later. */
    private static MainActivity signedIn() throws Exception {
        final MainActivity main = signIn("H10000001", "maple2024");
        await("announcements", () -> ((RecyclerView) main.findViewById(R.id.announcements_list)).getAdapter() != null);
        return main;
    }

    /** The portal's web view loads its URL, and after a page its login script fills in the ID. */
    private static void assertPortalLoads(MainActivity main) {
        WebView web = main.findViewById(R.id.web_view);
        assertEquals(PORTAL, shadowOf(web).getLastLoadedUrl());
        // Robolectric's web view loads no page, so the client's onPageFinished is called by hand
        // to make the script load.
        shadowOf(web).getWebViewClient().onPageFinished(web, PORTAL);
        String script = shadowOf(web).getLastLoadedUrl();
        // The ID must appear as a quoted call argument inside a javascript: URL; the message shows
        // the script on failure.
        assertTrue(script, script.startsWith("javascript:") && script.contains("(\"H10000001\")"));
    }

    @Test
    public void portalLoadsAndFillsInHansonId() throws Exception {
        MainActivity main = signedIn();
        shadowOf(main).clickMenuItem(R.id.nav_portal);
        ShadowLooper.idleMainLooper();
        // The portal screen sets its own action bar title.
        assertEquals("Northfield", main.getSupportActionBar().getTitle());
        assertPortalLoads(main);
    }

    @Test
    public void offlinePortalRetryRebuildsWithSameUrlAndId() throws Exception {
        MainActivity main = signedIn();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.nav_portal);
        ShadowLooper.idleMainLooper();
        // Offline, no web view is built and the retry button is shown instead.
        assertNull(main.findViewById(R.id.web_view));
        assertTrue(main.findViewById(R.id.angry_btn).isShown());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry must build a new PortalWebFragment that loads the same URL and fills in the same
        // ID.
        main.findViewById(R.id.angry_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PortalWebFragment);
        assertPortalLoads(main);
    }

    private static void surveyEndsWith(Intent start, final String toast) throws Exception {
        SurveyMonkeyFragment survey = Robolectric.buildActivity(SurveyMonkeyFragment.class, start).setup().get();
        // setup must have added the fragment under this tag before the survey runs.
        assertNotNull(survey.getSupportFragmentManager().findFragmentByTag(e.k0));
        await("survey", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Both the finished and the failed survey must start MainActivity again.
        Intent next = shadowOf(survey).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void surveyFromMenuThanksAndReturns() throws Exception {
        MainActivity main = signedIn();
        shadowOf(main).clickMenuItem(R.id.nav_survey);
        surveyEndsWith(shadowOf(main).getNextStartedActivity(), "Thanks!");
    }

    @Test
    public void unknownCollectorSaysErrorAndReturns() throws Exception {
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // An unknown collectorHash ends with the Error toast but still goes back to MainActivity.
        surveyEndsWith(new Intent(ctx, SurveyMonkeyFragment.class).putExtra("collectorHash", "ZZ00ZZ0"), "Error");
    }
}
