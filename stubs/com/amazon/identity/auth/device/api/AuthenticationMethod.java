// Stand-in for the device sign-in service's request signing method. The stand-in signs nothing:
// it only names the account and scheme a request is made for.
package com.amazon.identity.auth.device.api;

public final class AuthenticationMethod {

    private final String account;
    private final AuthenticationType type;

    AuthenticationMethod(String account, AuthenticationType type) {
        this.account = account;
        this.type = type;
    }

    @Override
    public String toString() {
        return "AuthenticationMethod{account=" + account + ", type=" + type + "}";
    }
}
