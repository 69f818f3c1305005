/*
 * Same contract of a success string or an error exception, for callers in the view package.
 */
package app.net.callback.view;

public interface ViewCallback {
    void onSuccess(String response);
    void onError(Exception e);
}
