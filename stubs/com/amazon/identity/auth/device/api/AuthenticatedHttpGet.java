// Stand-in for the device sign-in service's authenticated HTTP GET: an ordinary HttpClient
// request, sent as it is.
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpGet;

public class AuthenticatedHttpGet extends HttpGet {

    public AuthenticatedHttpGet(String url, AuthenticationMethod authenticationMethod) {
        super(url);
    }
}
