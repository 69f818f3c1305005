/*
 * Receives an authentication call's raw response text, or the failure exception.
 */
package app.net.callback;

public interface AuthCallback {
    void onSuccess(String response);
    void onError(Exception e);
}
