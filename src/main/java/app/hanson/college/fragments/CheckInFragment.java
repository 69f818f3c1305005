/*
 * Scans a QR code with the back camera and submits an attendance request when the code's fields
 * pass a set of checks. onCreateView sets up a SurfaceView whose creation starts a CameraSource,
 * or asks for camera permission. It also sets up a barcode processor that matches each detection
 * against fixed patterns to fill the code fields. A detection counts as a repeat while the stored
 * NEXT_CHECKIN has not passed; otherwise checkInIfEligible validates the fields, stores a new
 * NEXT_CHECKIN in the "CHECKIN" preferences and calls submitCheckIn. context and prefs are
 * assigned only in onActivityCreated, which the callbacks read when they fire.
 */
package app.hanson.college.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;
import app.hanson.college.views.Scanning;

import app.base.core.config.ApiConfig;
import app.campus.core.util.TimeUtils;
import app.net.callback.AttendanceCallback;
import app.network.AttendanceRequest;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckInFragment extends Fragment {

    /**
     * Set in onActivityCreated and read by the camera and request callbacks; it is null before
     * then.
     */
    Context context;
    SurfaceView cameraView;
    Scanning scanningLine;
    BarcodeDetector barcodeDetector;
    /**
     * Assigned only after start() succeeds in surfaceCreated. It stays null if permission is
     * missing or the start fails, and the null checks elsewhere then skip it.
     */
    CameraSource cameraSource;
    private SharedPreferences prefs;

    /**
     * Counts submissions. It starts at 1, each submitCheckIn adds one and only an error takes one
     * away. checkInIfEligible requires at most 1, so it lets one request through at a time and
     * none after a success in this instance.
     */
    private int pendingCheckIns = 1;
    private int eventCode;
    /**
     * Filled from the most recent QR code; a pattern that finds nothing leaves the value from an
     * earlier scan in place.
     */
    private String registrationId = null;
    private String courseCode = null;
    private String lastCheckinCode = null;
    private String dateCode = null;
    private String lastCheckinTime = null;
    private String userCode = null;

    /**
     * On error, the counter and the stored NEXT_CHECKIN are rolled back so that a rescan can try
     * again, and a dialog offers a fresh CheckInFragment or a return to MainActivity. On success,
     * a Snackbar confirms and its ok action pops the back stack.
     */
    private void submitCheckIn(final View v) {
        pendingCheckIns++;
        new AttendanceRequest(ApiConfig.ATTENDANCE_URL, userCode, context, new AttendanceCallback() {
            @Override
            public void onError(Exception e) {
                pendingCheckIns--;
                // With the key removed, the next scan reads the default 0, which any current time
                // exceeds, so the repeat check no longer blocks.
                prefs.edit().remove("NEXT_CHECKIN").apply();
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
                errorDialog.setTitle("Campus Login Error");
                errorDialog.setMessage("Server is not available");
                errorDialog.setNegativeButton("TRY AGAIN",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // The new instance starts with pendingCheckIns at 1 and empty fields,
                            // and its camera starts again when its surface is created.
                            ft.replace(R.id.container, new CheckInFragment());
                            ft.commit();
                        }
                    });

                errorDialog.setPositiveButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Starts a new MainActivity without finishing the current one.
                            startActivity(new Intent(context, MainActivity.class));
                        }
                    });

                errorDialog.create().show();
            }

            @Override
            public void onSuccess(String response) {
                final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "SUCCESS CHECK-IN", Snackbar.LENGTH_LONG);
                snackbar.setAction("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                        getFragmentManager().popBackStack();
                    }
                });
                snackbar.show();
            }
        }).send();
    }

    // the scanned check-in time must share its leading digits with the current time
    private void checkInIfEligible(final View v) {
        // Every scanned field except eventCode and userCode must be non-empty. The seven-digit
        // check compares prefixes of the current time in milliseconds and of the scanned value: a
        // current time of 1234567890123 and a scanned "1234567000" both give 1234567, so the check
        // passes. Integer.parseInt throws NumberFormatException for a ten-digit value above
        // 2147483647.
        if (registrationId != null && !registrationId.isEmpty()
                && courseCode != null && !courseCode.isEmpty()
                && lastCheckinTime != null && !lastCheckinTime.isEmpty()
                && lastCheckinCode != null && !lastCheckinCode.isEmpty()
                && dateCode != null && !dateCode.isEmpty()
                && Integer.parseInt(
                        String.valueOf(System.currentTimeMillis()).substring(0, 7)) ==
                        Integer.parseInt(lastCheckinTime.substring(0, 7))
                    && pendingCheckIns <= 1) {
            // NEXT_CHECKIN is the scanned time plus the duration TimeUtils.parseDuration derives
            // from the dd:dd-shaped lastCheckinCode. receiveDetections later compares this value
            // with the current time in seconds.
            prefs.edit().putInt("NEXT_CHECKIN", Integer.parseInt(lastCheckinTime) +
                    TimeUtils.parseDuration(lastCheckinCode)).apply();
            Log.e("LAST_CHECKIN", String.valueOf(Integer.parseInt(lastCheckinTime)
                    +
                    TimeUtils.parseDuration(lastCheckinCode)));
            submitCheckIn(v);
        }
    }

    /**
     * Uses request code 2 on both paths. When no rationale is needed, permission is requested
     * directly; otherwise an indefinite Snackbar explains why, and its OK action makes the same
     * request.
     */
    private void requestCameraPermission() {
        Log.w(CheckInFragment.class.getName(), "Camera permission is not granted. Requesting permission");
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(getActivity(), permissions, 2);
            return;
        }
        final View.OnClickListener listener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(getActivity(), permissions, 2);
                    }
                };
        Snackbar.make(getActivity().findViewById(android.R.id.content), "Camera access is needed to scan the check-in code",
                Snackbar.LENGTH_INDEFINITE).setAction("OK", listener).show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View view = inflater.inflate(R.layout.fragment_qregistration, container, false);

        scanningLine = view.findViewById(R.id.scanningLine);
        cameraView = view.findViewById(R.id.camera_view);
        scanningLine.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.VISIBLE);

        BarcodeDetector.Builder barcodeDetectorBuilder = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.QR_CODE);
        barcodeDetector = barcodeDetectorBuilder.build();
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        CameraSource.Builder cameraSourceBuilder = new CameraSource.Builder(context, barcodeDetector);
                        cameraSourceBuilder
                            .setRequestedPreviewSize(Resources.getSystem().getDisplayMetrics().widthPixels,Resources.getSystem().getDisplayMetrics().heightPixels)
                                .setAutoFocusEnabled(true)
                                .setFacing(CameraSource.CAMERA_FACING_BACK);
                        CameraSource startedSource = cameraSourceBuilder.build();
                        startedSource.start(cameraView.getHolder());
                        cameraSource = startedSource;

                    } else {
                        requestCameraPermission();
                    }
                } catch (IOException e) {
                    // start() throws IOException when the camera cannot be opened. The error is
                    // only logged, and cameraSource stays unset because the assignment comes after
                    // start().
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Frees the camera when the surface goes away; the field still refers to the
                // released instance.
                if (cameraSource != null) {
                    cameraSource.release();
                }
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first detected code is read when several are in view.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // QR CODE PATTERNS
                    Pattern regIdPattern = Pattern.compile("(?<=\\/P).+?(?=\\/C)");
                    Pattern courseCodepattern = Pattern.compile("(?<=\\/C).+?(?=\\/D)");
                    Pattern eventCodePattern = Pattern.compile("(?<=\\/E)\\d{1,9}(?=\\/)");
                    Pattern lastCheckinPattern = Pattern.compile("(?<=\\/L)\\d\\d:\\d\\d");
                    Pattern dateCodePattern = Pattern.compile("(?<=\\/D).{10}");
                    Pattern lastCheckinTimePattern = Pattern.compile("(?<=\\/U\\/)\\d{7,10}(?=\\/)");
                    Pattern userCodePattern = Pattern.compile("(?<=\\/u1\\/).+");

                    Matcher regIdMatcher = regIdPattern.matcher(barcodes.valueAt(0).displayValue);
                    Matcher courseCodeMatcher = courseCodepattern.matcher(barcodes.valueAt(0).displayValue);
                    Matcher eventCodeMatcher = eventCodePattern.matcher(barcodes.valueAt(0).displayValue);
                    Matcher lastCheckinMatcher = lastCheckinPattern.matcher(barcodes.valueAt(0).displayValue);
                    Matcher dateCodeMatcher = dateCodePattern.matcher(barcodes.valueAt(0).displayValue);
                    Matcher lastCheckinTimeMatcher = lastCheckinTimePattern.matcher(barcodes.valueAt(0).displayValue);
                    Matcher userCodeMatcher = userCodePattern.matcher(barcodes.valueAt(0).displayValue);

                    if (regIdMatcher.find()) {
                        registrationId = regIdMatcher.group();
                    }

                    if (courseCodeMatcher.find()) {
                        courseCode = courseCodeMatcher.group();
                    }

                    if (eventCodeMatcher.find()) {
                        // At most nine digits are matched, so this parseInt cannot overflow.
                        eventCode = Integer.parseInt(eventCodeMatcher.group());
                    }
                    if (lastCheckinMatcher.find()) {
                        lastCheckinCode = lastCheckinMatcher.group();
                    }

                    if (dateCodeMatcher.find()) {
                        dateCode = dateCodeMatcher.group();
                    }
                    if (lastCheckinTimeMatcher.find()) {
                        lastCheckinTime = lastCheckinTimeMatcher.group();
                    }
                    if (userCodeMatcher.find()) {
                        userCode = userCodeMatcher.group();
                    }

                    // A missing key reads as 0. While the current time in seconds is at or below
                    // the stored value, the scan counts as a repeat and nothing is submitted.
                    final int nextCheckin = prefs.getInt("NEXT_CHECKIN", 0);
                    if (System.currentTimeMillis() / 1000L <= nextCheckin) {
                        showAlreadyCheckedIn();
                    }
                    else {
                        checkInIfEligible(view);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();

        // A private preferences file shared by every instance of this fragment, so a stored
        // NEXT_CHECKIN outlives the fragment and blocks rescans until it passes.
        prefs = context.getSharedPreferences("CHECKIN", Context.MODE_PRIVATE);
    }

    /**
     * Hides the preview and stops the camera through a Handler on the main looper, so the view
     * changes run on the UI thread even though this is reached from the detection processor. The
     * Snackbar's OK action pops the back stack, as on the success path.
     */
    public void showAlreadyCheckedIn() {
        if (cameraSource != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the Runnable because the camera may be released between
                    // posting and running.
                    if (cameraSource != null) {
                        try {
                            scanningLine.setVisibility(View.GONE);
                            cameraView.setVisibility(View.GONE);
                            cameraSource.stop();
                        }catch (NullPointerException e){
                            // views or camera already released
                        }
                    }
                }
            });
        }
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "YOU ALREADY CHECKED IN", Snackbar.LENGTH_LONG);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                getFragmentManager().popBackStack();
            }
        });
        snackbar.show();
    }
}
