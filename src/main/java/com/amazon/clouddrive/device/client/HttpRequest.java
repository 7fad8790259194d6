/*
 * Holds the five parts of a request exactly as given, with no checks or copies; the maps are kept
 * by reference, so later changes the caller makes to them show through getParameters.
 */
package com.amazon.clouddrive.device.client;

import java.util.Map;

/**
 * An HTTP request the service asks the client to send (used for the upload of file bytes).
 */
public class HttpRequest {

    /**
     * resourcePath, headers and methodName have no getter, so nothing outside the class reads
     * them.
     */
    private final String resourcePath;
    private final Map<String, String> parameters;
    private final Map<String, String> headers;
    private final String methodName;
    private final String endpoint;

    public HttpRequest(String resourcePath, Map<String, String> parameters,
            Map<String, String> headers, String methodName, String endpoint) {
        this.resourcePath = resourcePath;
        this.parameters = parameters;
        this.headers = headers;
        this.methodName = methodName;
        this.endpoint = endpoint;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
