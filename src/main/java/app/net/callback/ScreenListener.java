package app.net.callback;

/**
 * Adds nothing to AccountListener, so AccountRegistry accepts it like any other listener.
 */
public interface ScreenListener extends AccountListener {
}
