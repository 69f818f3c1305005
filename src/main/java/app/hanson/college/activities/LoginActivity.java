/*
 * Signs a student in with an ID of the form H plus eight digits and a password, and keeps the
 * returned profile in the private "login" preferences file. onCreate first checks the stored login
 * flag and goes straight to MainActivity when it is set. Otherwise it sets up the field icons, an
 * ID field that adds the "H" prefix itself, and a login button that checks the input before
 * sending a LoginRequest. A successful response goes to saveUserData, which stores the profile and
 * the flag and then reuses the same redirect check, so the flag has to be written before that
 * call.
 */
package app.hanson.college.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.hanson.college.R;

import app.network.LoginRequest;

import app.net.callback.AuthCallback;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText userField, passwordField;
    private TextView errorView;
    private Button loginButton;
    /**
     * Assigned in onCreate before any other method reads it.
     */
    private SharedPreferences preferences;

    //save user profile information
    private void saveUserData(String json) {
        try {
            // Expects {"data": {...}}. id, hid, campus and name are read with getString, so a
            // missing one throws into the catch, while keys already applied stay saved. The other
            // fields are stored as "" when absent; note that "avatar" comes from "picture" and
            // "programme" from "program".
            JSONObject data = new JSONObject(json);
            JSONObject dataObject = data.getJSONObject("data");
            preferences.edit().putString("account_id", dataObject.getString("id")).apply();
            preferences.edit().putString("hanson_id", dataObject.getString("hid")).apply();
            preferences.edit().putString("campus", dataObject.getString("campus")).apply();
            preferences.edit().putString("name", dataObject.getString("name")).apply();
            preferences.edit().putString("surname", dataObject.optString("surname")).apply();
            preferences.edit().putString("gender", dataObject.optString("gender")).apply();
            preferences.edit().putString("avatar", dataObject.optString("picture")).apply();
            preferences.edit().putString("programme", dataObject.optString("program")).apply();
            preferences.edit().putString("group", dataObject.optString("group")).apply();
            //mark that user logged in
            preferences.edit().putInt("login", 1).apply();
            //return user to the app
            redirectIfLoggedIn();

        } catch (JSONException e) {
            e.printStackTrace();
            showError("An error occurred, please try again later");
        }
    }

    //authenticates user
    private void login(String id, String password) {
        // Any failure reported by the request shows the same message, whatever its cause. Success
        // passes the raw response body to saveUserData.
        LoginRequest request = new LoginRequest(id, password, this, new AuthCallback() {
            @Override
            public void onError(Exception e) {
                showError("No such user or wrong password");
            }

            @Override
            public void onSuccess(String response) {
                Log.e("Response", response);
                saveUserData(response);
            }
        });
        request.send();
    }

    //show authentication error
    private void showError(String error) {
        errorView.setText(error);
    }

    //open MainActivity
    private void openMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    //check before opening MainActivity
    private void redirectIfLoggedIn() {
        // Only saveUserData stores 1 under "login"; an absent key or any other value keeps the
        // user on this screen.
        if (preferences.contains("login") && preferences.getInt("login", 0) == 1) {
            openMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Fetched before redirectIfLoggedIn because that check reads it.
        preferences = getApplicationContext().getSharedPreferences("login", Context.MODE_PRIVATE);

        redirectIfLoggedIn();

        userField = (EditText) findViewById(R.id.user_uid);
        passwordField = (EditText) findViewById(R.id.pwd);
        errorView = (TextView) findViewById(R.id.error_TextView);
        loginButton = (Button) findViewById(R.id.login_btn);

        // add icons
        final float scale = this.getResources().getDisplayMetrics().density;

        Drawable usrIcon = getResources().getDrawable(R.drawable.ic_user);
        Drawable passwordIcon = getResources().getDrawable(R.drawable.ic_password);


        // Converts 24 dp to pixels, for example 48 × 48 at density 2.0 or 72 × 72 at 3.0.
        // setCompoundDrawables uses the drawables' bounds, so these must be set first.
        int width = Math.round(24 * scale); //24 is the icon size provided
        int height = Math.round(24 * scale);//24 is the icon size provided
        usrIcon.setBounds(0, 0, width, height);
        passwordIcon.setBounds(0, 0, width, height);

        userField.setCompoundDrawables(usrIcon, null, null, null);
        passwordField.setCompoundDrawables(passwordIcon, null, null, null);

        userField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading digit gets an "H" in front, so typing "1" gives "H1". The insert fires
                // afterTextChanged again, but the first character is then 'H', so the prefix is
                // added once. The cursor is moved to the end because the insert happened in front
                // of it.
                if (s.length() >= 1 && Character.isDigit(s.charAt(0))) {
                    s.insert(0, "H");
                    int pos = userField.length();
                    Selection.setSelection(userField.getText(), pos);
                }

                // Nine characters is a full ID such as "H12345678", so focus moves on to the
                // password field.
                if (s.length() == 9) {
                    passwordField.requestFocus();
                }
            }
        });

        //validate the authentication data and authenticate user
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userField.getText().toString();
                String password = passwordField.getText().toString();

                // Emptiness is checked before format, so an empty field gets the fill-all-fields
                // message. "H1234567", with seven digits, fails the format check and gets the
                // format message.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
                    if (Pattern.matches("^H[0-9]{8}$", userId)) {
                        login(userId, password);
                    } else {
                        showError(getResources().getString(R.string.Login_has_to_be_in_format_H12345678));
                    }
                } else {
                    showError(getResources().getString(R.string.all_fields_have_to_be_filled));
                }
            }
        });
    }
}
