/*
 * A lazily created, process-wide singleton holding registered AccountListener objects in the order
 * they were added.
 */
package app.base.core.connection.account;

import java.util.ArrayList;
import java.util.List;

import app.net.callback.AccountListener;

/**
 * Keeps the screens that show the signed-in account.
 */
public class AccountRegistry {
    private static AccountRegistry instance;
    private final List<AccountListener> listeners = new ArrayList<>();

    /**
     * synchronized, so two threads calling it at once for the first time still get a single
     * instance.
     */
    public static synchronized AccountRegistry getInstance() {
        if (instance == null) {
            instance = new AccountRegistry();
        }
        return instance;
    }

    public void addListener(AccountListener listener) {
        // Adding the same listener twice keeps two entries, and removeListener then drops only the
        // first of them.
        listeners.add(listener);
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }
}
