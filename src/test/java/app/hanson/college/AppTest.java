/*
 * Base class for the Robolectric tests: a @Before step that readies the stub server and resets
 * Glide, a polling helper that drives the main looper until a condition holds, and sign-in helpers
 * that go through the real LoginActivity screen. Robolectric runs the main looper only when a test
 * drives it, so tests call await after an action instead of asserting right away.
 */
package app.hanson.college;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.Callable;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.hanson.college.activities.LoginActivity;
import app.hanson.college.activities.MainActivity;
import stub.StubServer;

/** What the app's tests share: the stub server, waiting for answers, and signing in. */
public abstract class AppTest {

    @Before
    public void startStubServer() {
        StubServer.ensureStarted();
        // Glide outlives a test; a load left running by an earlier test would never finish here
        Glide.tearDown();
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        // The deadline is 10000 ms from now, and the condition is checked before the deadline, so
        // it is always checked at least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks already posted to the main looper, such as answers delivered since
            // the last pass, before the condition is checked.
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            // fail throws AssertionError, so the loop ends here once the deadline has passed.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // The 20 ms sleep gives background threads time to work between passes.
            Thread.sleep(20);
        }
    }

    /** Types the Hanson ID and password into LoginActivity and returns the activity it starts. */
    public static void submitSignIn(LoginActivity login, String hansonId, String password) {
        ((EditText) login.findViewById(R.id.user_uid)).setText(hansonId);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        // The click only starts the sign-in; callers wait for its result with await.
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Signs in through LoginActivity against the stub server and opens MainActivity as it asks. */
    public static MainActivity signIn(String hansonId, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitSignIn(login, hansonId, password);
        // LoginActivity finishes itself once sign-in succeeds, which is the signal to stop
        // waiting.
        await("sign-in", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        // MainActivity is built from the intent LoginActivity started, so its extras and flags are
        // the ones the app really sends.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
