/*
 * Signals completion only, with no result value and no error path.
 */
package app.net.callback;

public interface VoidCallback {
    void onDone();
}
