/*
 * An activity, not a fragment, that shows a survey for the collectorHash extra of its launching
 * intent. On first creation it colors the status bar and adds the fragment returned by
 * g.a(collectorHash) to the content view under tag e.k0. The two a callbacks each show a toast and
 * then start MainActivity.
 */
package app.hanson.college.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.hanson.college.R;
import app.hanson.college.activities.MainActivity;

import com.surveymonkey.surveymonkeyandroidsdk.e;
import com.surveymonkey.surveymonkeyandroidsdk.f;
import com.surveymonkey.surveymonkeyandroidsdk.g;

import org.json.JSONObject;

public class SurveyMonkeyFragment extends FragmentActivity implements f {

    private String collectorHash;

    /**
     * Every error reported here gives the same "Error" toast; the error object is never read.
     */
    @Override
    public void a(com.surveymonkey.surveymonkeyandroidsdk.i.a_2 error) {
        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
        goToMainActivity();
    }

    /**
     * The JSONObject is not read; only the toast and the navigation follow.
     */
    @Override
    public void a(JSONObject results) {
        Toast.makeText(SurveyMonkeyFragment.this, "Thanks!", Toast.LENGTH_LONG).show();
        goToMainActivity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        collectorHash = getIntent().getStringExtra("collectorHash");

        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the added fragment on its own, so the fragment is added only once.
        if (bundle == null) {
            // let the window draw the status bar background
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // getColor(int) on a Context needs API 23, hence the version check; older devices keep
            // the theme's status bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(getColor(R.color.colorPrimaryDark));
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, g.a(collectorHash), e.k0);
            fragmentTransaction.commit();
        }
    }

    /**
     * Starts a new MainActivity without finishing this activity.
     */
    private void goToMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }
}
