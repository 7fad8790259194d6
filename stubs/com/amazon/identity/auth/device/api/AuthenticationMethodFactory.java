// Stand-in for the device sign-in service's factory of request signing methods.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {

    private final String account;

    /**
     * @param account the account to sign for; may be null when none is registered
     */
    public AuthenticationMethodFactory(Context context, String account) {
        this.account = account;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(account, type);
    }
}
