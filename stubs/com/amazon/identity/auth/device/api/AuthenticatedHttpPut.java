// Stand-in for the device sign-in service's authenticated HTTP PUT: an ordinary HttpClient
// request, sent as it is.
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpPut;

public class AuthenticatedHttpPut extends HttpPut {

    public AuthenticatedHttpPut(String url, AuthenticationMethod authenticationMethod) {
        super(url);
    }
}
