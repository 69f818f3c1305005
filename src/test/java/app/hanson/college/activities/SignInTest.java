/*
 * Checks LoginActivity against the stub server. A good sign-in stores the profile in the "login"
 * preferences and starts MainActivity, which then copies the campus into ApiConfig. The ID field
 * completes an eight-digit entry and moves focus to the password. Empty, malformed and refused
 * entries each show their own message in the error view, and none of them stores a sign-in.
 */
package app.hanson.college.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.core.config.ApiConfig;
import app.hanson.college.AppTest;
import app.hanson.college.R;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String error(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.error_TextView)).getText().toString();
    }

    @Test
    public void signInSavesProfileAndOpensMainWithCampus() throws Exception {
        // ApiConfig fields are static and outlive a test, so campus is cleared to show that
        // MainActivity sets it in this test.
        ApiConfig.campus = null;
        LoginActivity login = login();
        submitSignIn(login, "H10000001", "maple2024");
        await("sign-in", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // kept in history, so back from a screen it opens returns to it
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);

        SharedPreferences p = login.getSharedPreferences("login", Context.MODE_PRIVATE);
        String[][] expected = {{"account_id", "1001"}, {"hanson_id", "H10000001"}, {"campus", "NY"},
                {"name", "Amelia"}, {"surname", "Okafor"}, {"gender", "F"},
                {"avatar", "https://college.example/avatars/amelia.png"},
                {"programme", "Computer Programming"}, {"group", "CP-2A"}};
        // Each check uses the key's name as its failure message, so a wrong value says which key
        // it came from.
        for (String[] kv : expected) assertEquals(kv[0], kv[1], p.getString(kv[0], null));
        // login is stored as the int 1, the same flag LauncherTest sets to stand for a stored
        // sign-in.
        assertEquals(1, p.getInt("login", 0));

        // readProfile copies the campus only when MainActivity is built, which the next line
        // checks.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("NY", ApiConfig.campus);
        await("announcements", () -> ((RecyclerView) main.findViewById(R.id.announcements_list)).getAdapter() != null);
    }

    @Test
    public void typingEightDigitsAddsHAndMovesToPassword() {
        LoginActivity login = login();
        EditText user = login.findViewById(R.id.user_uid);
        // Focus starts on the ID field so that its move to the password field can be seen.
        user.requestFocus();
        user.setText("12345678");
        // Eight digits, such as 12345678, turn into H12345678 as soon as they are typed, with no
        // click needed.
        assertEquals("H12345678", user.getText().toString());
        assertTrue(login.findViewById(R.id.pwd).isFocused());
    }

    @Test
    public void badEntriesShowTheirMessages() throws Exception {
        final LoginActivity login = login();
        String empty = login.getString(R.string.all_fields_have_to_be_filled);
        // The first three cases are rejected before any request, so their message is there right
        // after the click, with no await.
        submitSignIn(login, "", "");
        assertEquals(empty, error(login));
        submitSignIn(login, "H12345678", "");
        assertEquals(empty, error(login));
        // H123 is too short for an H followed by eight digits, so the format message replaces the
        // empty-field one.
        submitSignIn(login, "H123", "secret");
        assertEquals(login.getString(R.string.Login_has_to_be_in_format_H12345678), error(login));

        // A well-formed ID with a wrong password passes the local checks and reaches the stub
        // server, whose refusal text appears in the error view.
        submitSignIn(login, "H10000001", "wrong-password");
        await("refusal", () -> "No such user or wrong password".equals(error(login)));
        assertFalse(login.isFinishing());
        // A refused sign-in must store no login flag, so the next launch still shows the form.
        assertFalse(login.getSharedPreferences("login", Context.MODE_PRIVATE).contains("login"));
    }
}
