package com.cymenex.companion.companioncommon;

import org.apache.xmlrpc.XmlRpcException;

/** Refusal of an API call; the XML-RPC caller gets a fault with the status's code and text. */
public class ApiException extends XmlRpcException {

    public ApiException(ApiStatus status) {
        // The fault's code and message come from the status, so a caller can tell refusals apart
        // by code alone.
        super(status.code, status.description);
    }
}
