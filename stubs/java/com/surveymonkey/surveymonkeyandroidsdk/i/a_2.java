package com.surveymonkey.surveymonkeyandroidsdk.i;

/** Stand-in for the survey SDK's error: the survey could not be had. */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
