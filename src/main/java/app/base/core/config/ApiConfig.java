package app.base.core.config;

/**
 * The signed-in user's profile, copied from the "login" preferences by MainActivity, and the
 * portal's addresses. The student card reads its rows from title (Hanson ID), email (programme),
 * picture (group), program (gender) and phone (avatar address).
 */
public class ApiConfig {
    public static final String ATTENDANCE_URL = "https://campus-portal.example/api/v1/attendance";

    public static String casesEndpoint = "https://campus-portal.example/api/v1/booking/cases";

    public static String campus;
    public static String userId;
    public static String studentId;
    public static String firstName;
    public static String lastName;

    public static String title;
    public static String email;
    public static String picture;
    public static String program;
    public static String phone;
}
