package app.net.callback;

/**
 * An empty interface whose instances AccountRegistry collects; it declares no callbacks.
 */
public interface AccountListener {
}
