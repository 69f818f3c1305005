package com.surveymonkey.surveymonkeyandroidsdk;

import com.surveymonkey.surveymonkeyandroidsdk.i.a_2;

import org.json.JSONObject;

/** Stand-in for the survey SDK: the host activity hears how the survey ended. */
public interface f {
    void a(a_2 error);

    void a(JSONObject results);
}
