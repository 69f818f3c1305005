/*
 * Holds process-wide static state: two portal endpoints and profile strings that
 * MainActivity.readProfile overwrites on each onCreate. Until then, and for any key missing from
 * the preferences, the profile fields are null.
 */
package app.base.core.config;

/**
 * The signed-in user's profile, copied from the "login" preferences by MainActivity, and the
 * portal's addresses. The student card reads its rows from these.
 */
public class ApiConfig {
    public static final String ATTENDANCE_URL = "https://campus-portal.example/api/v1/attendance";

    /**
     * Not final, so code can reassign it at run time; FetchCategoriesTask takes its URL as a
     * parameter.
     */
    public static String casesEndpoint = "https://campus-portal.example/api/v1/booking/cases";

    public static String campus;
    public static String userId;
    public static String studentId;
    public static String firstName;
    public static String lastName;

    public static String hansonId;
    public static String programme;
    public static String group;
    public static String gender;
    public static String avatar;
}
