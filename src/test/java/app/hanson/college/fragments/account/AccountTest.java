/*
 * Checks the account screens: the student's profile card with its rows, gender icon and avatar,
 * the offline retry path, and the change-password dialog with its local checks and its server
 * result. Tests sign in, open the account item from the menu and wait for the card or the dialog.
 * openPasswordDialog goes through the account screen, its account button and then the
 * change-password button. The password tests use one stub account, whose password the first one
 * changes on the server.
 */
package app.hanson.college.fragments.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.activities.LoginActivity;
import app.hanson.college.activities.MainActivity;

/** Jobs 11 (profile) and 12 (change password). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * String.valueOf turns a null text into text instead of throwing.
     */
    private static String text(MainActivity main, int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    /**
     * Compares the resource id the drawable was created from, because drawables cannot be compared
     * directly.
     */
    private static int genderIcon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.row3_img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The card must exist and be shown, since a card view can be present while hidden.
     */
    private static void awaitCard(final MainActivity main) throws Exception {
        await("the student's card", () -> main.findViewById(R.id.profile_cardView_for_student) != null
                && main.findViewById(R.id.profile_cardView_for_student).isShown());
    }

    @Test
    public void accountShowsTheStudentsCard() throws Exception {
        final MainActivity main = signIn("H10000001", "maple2024");
        shadowOf(main).clickMenuItem(R.id.nav_account);
        awaitCard(main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.account_container) instanceof ProfileListFragment);
        assertEquals("H10000001", text(main, R.id.row1_text));
        assertEquals("Computer Programming", text(main, R.id.row2_text));
        assertEquals("CP-2A", text(main, R.id.row3_text));
        // This student's profile gives the female group icon; the other account gives the male
        // one.
        assertEquals(R.drawable.ic_group_female, genderIcon(main));
        final ImageView avatar = main.findViewById(R.id.profile_avatar);
        // The avatar arrives after the card, so it is awaited separately.
        await("the avatar", () -> avatar.getDrawable() != null);
    }

    @Test
    public void offlineRetryShowsTheStudentsOwnCardWithTheMaleIcon() throws Exception {
        final MainActivity main = signIn("H20000002", "brampton22");
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the account screen offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        shadowOf(main).clickMenuItem(R.id.nav_account);
        ShadowLooper.idleMainLooper();
        View retry = main.findViewById(R.id.angry_btn);
        assertTrue(retry.isShown());

        shadowOf(manager).setActiveNetworkInfo(online);
        retry.performClick();
        awaitCard(main);
        // After a retry the profile list sits in the main container, not in account_container as
        // it does on the menu path.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProfileListFragment);
        // Only the student's card shows; the team member's card stays hidden.
        assertFalse(main.findViewById(R.id.profile_cardView_for_teamMember).isShown());
        assertEquals("H20000002", text(main, R.id.row1_text));
        assertEquals(R.drawable.ic_group_male, genderIcon(main));
    }

    private static AlertDialog openPasswordDialog(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.nav_account);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.account).performClick();
        ShadowLooper.idleMainLooper();
        // The account button must swap the account container to ChangePasswordFragment before its
        // change-password button can be found.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.account_container) instanceof ChangePasswordFragment);
        main.findViewById(R.id.change_password).performClick();
        ShadowLooper.idleMainLooper();
        // The test holds no other reference to the dialog, so it takes the latest one and casts it
        // to the support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void submit(AlertDialog dialog, String current, String next, String confirmation) {
        ((TextView) dialog.findViewById(R.id.current_password)).setText(current);
        ((TextView) dialog.findViewById(R.id.new_password)).setText(next);
        ((TextView) dialog.findViewById(R.id.confirm_password)).setText(confirmation);
        // Idling the looper after the click lets any check or dismissal run before the caller
        // asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changedPasswordHoldsOnTheServer() throws Exception {
        MainActivity main = signIn("H40000004", "oldpass44");
        final AlertDialog dialog = openPasswordDialog(main);
        submit(dialog, "oldpass44", "newpass44", "newpass44");
        await("the change", () -> "PASSWORD HAS BEEN CHANGED".equals(ShadowToast.getTextOfLatestToast()));
        // A successful change closes the dialog.
        assertFalse(dialog.isShowing());

        // signed out, the new password signs in and the old one is refused
        main.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
        // This sign-in must pass with the new password.
        signIn("H40000004", "newpass44");
        main.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
        // Built directly, so that the old password's refusal can be read from the login screen's
        // error text.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submitSignIn(login, "H40000004", "oldpass44");
        await("the refusal", () -> "No such user or wrong password".equals(
                String.valueOf(((TextView) login.findViewById(R.id.error_TextView)).getText())));
    }

    @Test
    public void dialogSendsNoBadEntryAndKeepsAWrongCurrentPassword() throws Exception {
        // signed in as H40000004 (its password may have changed already in this JVM)
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("account_id", "1004").putString("hanson_id", "H40000004").putString("campus", "NY")
                .putInt("login", 1).commit();
        // With those preferences MainActivity opens as signed in, so the current password never
        // has to be known.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openPasswordDialog(main);
        submit(dialog, "wrongpw", "abcdef", "abcdeg");
        // A mismatched confirmation puts its error on the confirm field's layout.
        assertEquals("Passwords must to be the same", String.valueOf(
                ((TextInputLayout) dialog.findViewById(R.id.dialog_confirm_password_input_layout)).getError()));
        // A four-letter new password and then a one-letter current password are also held back.
        submit(dialog, "wrongpw", "abcd", "abcd");
        submit(dialog, "x", "abcdef", "abcdef");
        assertTrue(dialog.isShowing());
        // No toast at all proves that none of the three entries was sent.
        assertEquals(0, ShadowToast.shownToastCount());

        // a matching entry drops the mismatch error, so this one is sent and refused
        submit(dialog, "wrongpw", "abcdef", "abcdef");
        await("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("TRY AGAIN", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, the refusal; the dialog stays open so the entry can be corrected.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
    }
}
