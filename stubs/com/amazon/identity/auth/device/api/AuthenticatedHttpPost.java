// Stand-in for the device sign-in service's authenticated HTTP POST: an ordinary HttpClient
// request, sent as it is.
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpPost;

public class AuthenticatedHttpPost extends HttpPost {

    public AuthenticatedHttpPost(String url, AuthenticationMethod authenticationMethod) {
        super(url);
    }
}
