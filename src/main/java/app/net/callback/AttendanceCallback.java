/*
 * Receives an attendance call's raw response text, or the failure exception.
 */
package app.net.callback;

public interface AttendanceCallback {
    void onSuccess(String response);
    void onError(Exception e);
}
