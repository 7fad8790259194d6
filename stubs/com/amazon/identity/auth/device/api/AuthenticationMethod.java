// Stand-in for the device sign-in service's request signing method. The stand-in signs nothing:
// it names the account a request is made for in one header, which a stand-in server checks
// against the accounts the sign-in service holds.
package com.amazon.identity.auth.device.api;

import org.apache.http.HttpRequest;

public final class AuthenticationMethod {

    /** The header in which an authenticated request names its account. */
    public static final String ACCOUNT_HEADER = "X-MAP-Account";

    private final String account;
    private final AuthenticationType type;

    AuthenticationMethod(String account, AuthenticationType type) {
        this.account = account;
        this.type = type;
    }

    /** Marks the request as made for this method's account; without an account it stays as it is. */
    void authenticate(HttpRequest request) {
        if (account != null) {
            request.setHeader(ACCOUNT_HEADER, account);
        }
    }

    /**
     * Server side: whether a request's {@link #ACCOUNT_HEADER} value names a registered account.
     */
    public static boolean isRegisteredAccount(String headerValue) {
        return MAPAccountManager.hasAccount(headerValue);
    }

    @Override
    public String toString() {
        return "AuthenticationMethod{account=" + account + ", type=" + type + "}";
    }
}
