package com.surveymonkey.surveymonkeyandroidsdk;

/** Stand-in for the survey SDK (not served here): k0 is the tag of the survey fragment. */
public class e {
    public static final String k0 = "survey_fragment";
}
