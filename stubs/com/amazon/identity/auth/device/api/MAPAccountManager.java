// Stand-in for the device sign-in service's account manager. There is no account until the host
// (the start program or a test, never app code) calls addAccount; removeAccount takes it away.
package com.amazon.identity.auth.device.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MAPAccountManager {

    /** Registered accounts, in the order the host added them; the first one is the primary. */
    private static final List<String> ACCOUNTS = new ArrayList<>();

    public MAPAccountManager(Context context) {
    }

    /**
     * @return the primary account, or null when no account is registered
     */
    public String getAccount() {
        synchronized (ACCOUNTS) {
            return ACCOUNTS.isEmpty() ? null : ACCOUNTS.get(0);
        }
    }

    /**
     * Host side: registers an account. The stand-in sends no broadcast; a host that wants the
     * app told sends the account-added intent itself.
     */
    public static void addAccount(String account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        synchronized (ACCOUNTS) {
            if (!ACCOUNTS.contains(account)) {
                ACCOUNTS.add(account);
            }
        }
    }

    /**
     * Host side: removes an account together with its attributes.
     */
    public static void removeAccount(String account) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.remove(account);
        }
        CustomerAttributeStore.removeAttributes(account);
    }

    static boolean hasAccount(String account) {
        synchronized (ACCOUNTS) {
            return account != null && ACCOUNTS.contains(account);
        }
    }
}
