package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.surveymonkey.surveymonkeyandroidsdk.i.a_2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Stand-in for the survey SDK's fragment (not served here): it asks the survey host for the
 * collector's survey and tells its activity, an f, the answers or an error.
 */
public class g extends Fragment {
    private static final String SURVEY_HOST = "https://survey.example/r/";

    public static Fragment a(String collectorHash) {
        Bundle args = new Bundle();
        args.putString("collectorHash", collectorHash);
        g fragment = new g();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String collectorHash = getArguments().getString("collectorHash");
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    result = new JSONObject(fetch(SURVEY_HOST + collectorHash));
                } catch (Exception e) {
                    result = new a_2(String.valueOf(e.getMessage()));
                }
                final Object outcome = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        f host = (f) getActivity();
                        if (host == null) return;
                        if (outcome instanceof JSONObject) host.a((JSONObject) outcome);
                        else host.a((a_2) outcome);
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("No survey for this collector: " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
