/*
 * Starts the app as the launcher does, from the package's launch intent, and checks both first
 * screens: the sign-in form when nothing is stored, and a direct hand-off to MainActivity's
 * announcements when the "login" preferences already mark a sign-in. Native graphics mode makes
 * views draw real pixels, which picture() saves as PNG files under target once each check has
 * passed.
 */
package app.hanson.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.hanson.college.activities.LoginActivity;
import app.hanson.college.activities.MainActivity;
import app.hanson.college.fragments.AnnouncementsFragment;

/** The app as the launcher starts it; also the README's start command, which writes pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

    private static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the test fails if the launcher activity stops being
        // LoginActivity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static void picture(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The window has a size only once the activity is set up and laid out; a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void withoutSignInShowsTheSignInForm() throws Exception {
        Intent launch = launcherIntent();
        // The launch intent has to name LoginActivity; the activity is then built from that same
        // intent.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(login.findViewById(R.id.user_uid).isShown());
        assertTrue(login.findViewById(R.id.login_btn).isShown());
        picture(login, "screen-login.png");
    }

    @Test
    public void storedSignInGoesOnToAnnouncements() throws Exception {
        // A campus plus login set to 1 stands for an earlier sign-in; apply updates the in-memory
        // preferences at once, so the activity built next reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("campus", "NY").putInt("login", 1).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup().get();
        // With a stored sign-in, LoginActivity finishes during setup and starts MainActivity
        // without waiting for the form.
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The launch intent carries no neededFragment extra, so onCreate's default branch puts
        // announcements in the container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AnnouncementsFragment);
        assertEquals("Announcements", main.getSupportActionBar().getTitle());
        // The test waits until the list is shown and has its adapter, so the picture shows loaded
        // rows rather than an empty screen.
        await("announcements", () -> main.findViewById(R.id.announcements_list).isShown()
                && ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.announcements_list)).getAdapter() != null);
        picture(main, "screen-main.png");
    }
}
