/*
 * Receives an announcement fetch's raw response text, or the failure exception.
 */
package app.net.callback;

public interface AnnouncementCallback {
    void onSuccess(String response);
    void onError(Exception e);
}
