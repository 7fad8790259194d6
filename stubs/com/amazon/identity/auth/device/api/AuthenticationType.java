// Stand-in for the device sign-in service's request signing schemes.
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    OAuth,
    ADPAuthenticator
}
