// Stand-in for the device sign-in service's authenticated HTTP POST: an ordinary HttpClient
// request that names, in a header, the account it is made for (AuthenticationMethod.ACCOUNT_HEADER).
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpPost;

public class AuthenticatedHttpPost extends HttpPost {

    public AuthenticatedHttpPost(String url, AuthenticationMethod authenticationMethod) {
        super(url);
        if (authenticationMethod != null) {
            authenticationMethod.authenticate(this);
        }
    }
}
