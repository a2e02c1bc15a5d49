package com.cymenex.companion.companioncommon;

import java.util.Map;

/** Outcome of an API call, written into every response or thrown as a fault. */
public enum ApiStatus {
    Approved(0, "Approved"),
    /**
     * The codes and descriptions go out on the wire, in responses and in faults, so clients depend
     * on them staying as they are.
     */
    AuthenticationFailed(1, "Authentication Failed");

    final int code;
    final String description;

    private ApiStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /** Writes this status into a response as responseCode and responseDescription. */
    public void stamp(Map<String, Object> response) {
        // Every approved response carries responseCode 0 and responseDescription "Approved".
        response.put("responseCode", code);
        response.put("responseDescription", description);
    }

    /**
     * Never returns normally; the void return only lets callers write it as a statement.
     */
    public void throwAPIException() throws ApiException {
        throw new ApiException(this);
    }
}
