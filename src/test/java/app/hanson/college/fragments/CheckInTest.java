/*
 * Drives the check-in screen under Robolectric. A shadow replaces the barcode detector, so any
 * frame fed to the fragment's detector yields the code the test chose. Helpers open the screen
 * from the menu, fire the camera surface's creation, build check-in codes and read the stub's
 * check-in count by posting once more. Each test signs in, opens the fragment and only then scans,
 * because the shadow reads its static code only when a frame is received. Results are checked
 * through shown texts, the saved NEXT_CHECKIN time, the stub's count and the scanning line's drawn
 * positions.
 */
package app.hanson.college.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import app.base.core.config.ApiConfig;
import app.hanson.college.AppTest;
import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.hanson.college.views.Scanning;
import app.net.callback.AttendanceCallback;
import app.network.AttendanceRequest;

/** Job 7: QR check-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckInTest.CameraSeesCode.class)
public class CheckInTest extends AppTest {

    /** There is no camera nor Play services' decoder here: the detector finds the code the test shows. */
    @Implements(BarcodeDetector.class)
    public static class CameraSeesCode {
        /**
         * Static so that scan can set it before a frame reaches detect; detect reads whatever
         * value it holds at that moment.
         */
        static String code;

        /**
         * Replaces detect for every BarcodeDetector, so any frame, even a 1x1 bitmap, yields
         * exactly one barcode at key 0 whose displayValue is the current code.
         */
        @Implementation
        protected SparseArray<Barcode> detect(Frame frame) {
            Barcode barcode = new Barcode();
            barcode.displayValue = code;
            SparseArray<Barcode> barcodes = new SparseArray<>();
            barcodes.put(0, barcode);
            return barcodes;
        }
    }

    /**
     * Sets the code before pushing the frame, because detect reads it only then. The bitmap's
     * content never matters, since the shadow ignores the frame. Effects on the screen may come
     * later, so callers idle the main looper or await afterwards.
     */
    private static void scan(CheckInFragment checkIn, String code) {
        CameraSeesCode.code = code;
        checkIn.barcodeDetector.receiveFrame(new Frame.Builder()
                .setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).build());
    }

    /**
     * Idling the main looper lets the menu's fragment transaction run before the container is
     * read. The cast fails if another fragment is shown there.
     */
    private static CheckInFragment openCheckIn(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.nav_checkin);
        ShadowLooper.idleMainLooper();
        return (CheckInFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Robolectric's fake holder never creates a surface by itself, so each registered callback's
     * surfaceCreated is called directly. The tests show this is the point where the fragment
     * either builds its camera source or asks for permission.
     */
    private static void surfaceCreated(CheckInFragment checkIn) {
        SurfaceView view = checkIn.getView().findViewById(R.id.camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /**
     * Only the scan time, in epoch seconds, and the user code vary. Tests make malformed codes by
     * replacing the other segments.
     */
    private static String qr(long scanTime, String userCode) {
        return "https://x.example/P4711/CCPG101/D2030-03-04/E12/L01:30/U/" + scanTime + "/u1/" + userCode;
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given text exactly.
     * Returns the first match in child order, or null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only the activity's own window is searched, so a dialog, which has its own window, is not
     * found here.
     */
    private static boolean shows(MainActivity main, String text) {
        return find(main.getWindow().getDecorView(), text) != null;
    }

    /** Posts the code once more itself and returns the stub's count of its check-ins. */
    private static int checkInsAfterOneMore(Context context, String userCode) throws Exception {
        // A one-element array lets the anonymous callback hand the response back. An error becomes
        // an empty JSON object, so the await still ends and the getJSONObject call below throws
        // instead of the test hanging.
        final String[] answer = new String[1];
        new AttendanceRequest(ApiConfig.ATTENDANCE_URL, userCode, context, new AttendanceCallback() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = "{}";
            }
        }).send();
        await("the stub's answer", () -> answer[0] != null);
        return new JSONObject(answer[0]).getJSONObject("data").getInt("check_ins");
    }

    @Test
    public void scanOfTheCurrentCodePostsTheCheckIn() throws Exception {
        // Granting the camera permission and registering camera 0 lets surfaceCreated build a
        // camera source. The permission test runs without either and sees no source.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        final MainActivity main = signIn("H10000001", "maple2024");
        CheckInFragment checkIn = openCheckIn(main);
        surfaceCreated(checkIn);
        assertNotNull(checkIn.cameraSource);
        // Taken through the helper, so before already counts one extra post of this user code.
        int before = checkInsAfterOneMore(main, "UC7F3K2Q9X");

        // Seconds, the unit shared by the code's time segment and the saved NEXT_CHECKIN.
        long now = System.currentTimeMillis() / 1000;
        scan(checkIn, qr(now, "UC7F3K2Q9X"));
        ShadowLooper.idleMainLooper();
        // nothing is said, and the camera not stopped, before the answer
        assertTrue(checkIn.getView().findViewById(R.id.camera_view).isShown());
        await("SUCCESS CHECK-IN", () -> shows(main, "SUCCESS CHECK-IN"));
        // One post comes from the scan and one from this helper. For example, if before was 4, the
        // scan makes 5 and this call reads 6.
        assertEquals(before + 2, checkInsAfterOneMore(main, "UC7F3K2Q9X"));
        // L01:30 is 5400 seconds
        assertEquals(now + 5400, main.getSharedPreferences("CHECKIN", Context.MODE_PRIVATE).getInt("NEXT_CHECKIN", 0));
    }

    @Test
    public void oldCodeOrScanAgainBeforeNextCheckInPostsNothing() throws Exception {
        // No camera is granted or started here: scan feeds the detector directly, so only
        // decoding, the time rules and posting are under test.
        final MainActivity main = signIn("H30000003", "pacific33");
        long now = System.currentTimeMillis() / 1000;
        CheckInFragment checkIn = openCheckIn(main);
        // a code whose duration, event or time is not a number is no check-in code
        scan(checkIn, qr(now, "UC9T2W5Y3Z").replace("L01:30", "L1h"));
        scan(checkIn, qr(now - 86400, "UC9T2W5Y3Z").replace("E12", "Enext"));
        // A time of 12 seconds after the epoch, and then a code a day old, are well formed but
        // old. Neither may post or save a next check-in time.
        scan(checkIn, qr(12, "UC9T2W5Y3Z"));
        scan(checkIn, qr(now - 86400, "UC9T2W5Y3Z"));
        // None of the four scans saved NEXT_CHECKIN or showed the already-checked-in message, so
        // each was dropped before any check-in step.
        assertFalse(main.getSharedPreferences("CHECKIN", Context.MODE_PRIVATE).contains("NEXT_CHECKIN"));
        assertFalse(shows(main, "YOU ALREADY CHECKED IN"));
        scan(checkIn, qr(now, "UC9T2W5Y3Z"));
        await("SUCCESS CHECK-IN", () -> shows(main, "SUCCESS CHECK-IN"));
        // after includes this helper's own post as well as the scan's.
        int after = checkInsAfterOneMore(main, "UC9T2W5Y3Z");

        // A fresh activity reads the same shared preferences, so the NEXT_CHECKIN saved by the
        // first scan must block this scan although the fragment is new.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(openCheckIn(later), qr(now, "UC9T2W5Y3Z"));
        ShadowLooper.idleMainLooper();
        assertTrue(shows(later, "YOU ALREADY CHECKED IN"));
        // Only the helper's post is added, which proves the blocked scan posted nothing.
        assertEquals(after + 1, checkInsAfterOneMore(later, "UC9T2W5Y3Z"));
        assertFalse(shows(later, "SUCCESS CHECK-IN"));
    }

    @Test
    public void withoutCameraPermissionAsksAndARefusedCodeShowsTheErrorDialog() throws Exception {
        // No camera permission is granted in this test, so the fragment must request it instead of
        // building a camera source.
        MainActivity main = signIn("H20000002", "brampton22");
        CheckInFragment checkIn = openCheckIn(main);
        surfaceCreated(checkIn);
        assertNull(checkIn.cameraSource);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // refused once: the snackbar's OK asks again
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale flag set, a second surface creation shows the snackbar. Idling lets
        // it appear before its OK button is searched.
        surfaceCreated(checkIn);
        ShadowLooper.idleMainLooper();
        find(main.getWindow().getDecorView(), "OK").performClick();
        // A new request object, not equal contents, shows that the permission was asked a second
        // time.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());

        // A current, well-formed code whose user code the server refuses.
        scan(checkIn, qr(System.currentTimeMillis() / 1000, "UC0NOSUCH0"));
        await("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Campus Login Error", shadowOf(dialog).getTitle());
        assertFalse(main.getSharedPreferences("CHECKIN", Context.MODE_PRIVATE).contains("NEXT_CHECKIN"));
        // The negative button must close the dialog and put a new CheckInFragment instance in the
        // container, checked below by identity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CheckInFragment && shown != checkIn);
    }

    @Test
    public void scanningLineSweepsDownAndBack() {
        // The view draws on a stub canvas 20 wide and 12 high that records only the start y of
        // each drawn line.
        Scanning line = new Scanning(RuntimeEnvironment.getApplication());
        final List<Float> drawnAt = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public int getHeight() {
                return 12;
            }

            @Override
            public int getWidth() {
                return 20;
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawnAt.add(startY);
            }
        };
        for (int step = 0; step < 8; step++) {
            line.onDraw(canvas);
            ShadowLooper.idleMainLooper();
        }
        // The line moves 5 per draw and turns at the edges: 0, 5, 10, then 15 is held at the
        // height 12 and the direction flips, giving 7 and 2; then -3 is held at 0, it flips again,
        // and 5 follows.
        assertEquals(Arrays.asList(0f, 5f, 10f, 12f, 7f, 2f, 0f, 5f), drawnAt);
    }
}
