/*
 * Reports a text result as a string, or the exception on failure.
 */
package app.net.callback;

public interface TextCallback {
    void onSuccess(String response);
    void onError(Exception e);
}
