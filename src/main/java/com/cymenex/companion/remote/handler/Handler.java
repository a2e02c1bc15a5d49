/*
 * Implements the remote API calls that RemoteAPIServlet publishes by reflection, each returning an
 * XML-RPC struct. Every method first runs validate, which recomputes a checksum from the method
 * name and the other arguments in their declared order. On a mismatch it calls
 * ApiStatus.AuthenticationFailed.throwAPIException. A call that passes parses its transaction data
 * into TransactionData where present, forwards to whatever Proxy Server currently holds, and
 * stamps Approved into a fresh response map.
 */
package com.cymenex.companion.remote.handler;

import com.cymenex.companion.companioncommon.ApiStatus;
import com.cymenex.companion.companioncommon.util.CryptUtils;
import com.cymenex.companion.remote.Server;
import com.cymenex.companion.remote.TransactionData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;

/** Implementation of the Cymenex Remote APIs. */
// TODO logging!!
public class Handler {

    /**
     * A public no-argument constructor is needed because the XML-RPC mapping creates Handler
     * instances by reflection.
     */
    public Handler() {
    	System.out.println("Handler created.");
    }

    public Map<String, Object> Balance(String terminalID, String reference, String narrative, String transactionData, String transactionID,
                               Date transactionDate, String checksum) throws XmlRpcException {
        // The checksum is checked before any parsing, so a call with a wrong checksum never
        // reaches the KLV parser or the proxy. The arguments after checksum must follow the
        // signature order minus checksum, since the caller hashed them in that order.
        validate(Method.Balance, checksum, terminalID, reference, narrative, transactionData, transactionID, transactionDate);
        // Malformed transactionData raises XmlRpcException from the TransactionData constructor,
        // and a bad capture mode raises a runtime exception, before the proxy is reached.
        int currentBalance = Server.getProxy().balance(terminalID, reference, narrative, new TransactionData(transactionData),
                transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        // The proxy's int result is boxed into the struct under the name balanceAmount; the other
        // money calls return only the status.
        response.put("balanceAmount", currentBalance);
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> Deduct(String terminalID, String reference, Integer requestAmount, String narrative,
                              String transactionType, String transactionData, String transactionID, Date transactionDate, String checksum)
                              throws XmlRpcException {
        // requestAmount and transactionType sit between reference and narrative in both the
        // signature and the hash. Reordering either side changes the digest, and every call then
        // fails authentication.
        validate(Method.Deduct, checksum, terminalID, reference, requestAmount, narrative, transactionType, transactionData,
                transactionID, transactionDate);
        Server.getProxy().deduct(terminalID, reference, requestAmount, narrative, transactionType,
                new TransactionData(transactionData), transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> DeductAdjustment(String terminalID, String reference, Integer requestAmount, String narrative,
                                        String transactionData, String referenceID, Date referenceDate, String transactionID,
                                        Date transactionDate, String checksum) throws XmlRpcException {
        // The adjustment and reversal methods all hash referenceID and referenceDate between
        // transactionData and transactionID, matching their signatures.
        validate(Method.DeductAdjustment, checksum, terminalID, reference, requestAmount, narrative, transactionData,
                referenceID, referenceDate, transactionID, transactionDate);
        Server.getProxy().deductAdjustment(terminalID, reference, requestAmount, narrative,
                new TransactionData(transactionData), referenceID, referenceDate, transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> DeductReversal(String terminalID, String reference, Integer requestAmount, String narrative,
                              String transactionData, String referenceID, Date referenceDate, String transactionID,
                              Date transactionDate, String checksum) throws XmlRpcException {
        validate(Method.DeductReversal, checksum, terminalID, reference, requestAmount, narrative, transactionData, referenceID,
                referenceDate, transactionID, transactionDate);
        Server.getProxy().deductReversal(terminalID, reference, requestAmount, narrative, new TransactionData(transactionData),
                referenceID, referenceDate, transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> LoadAdjustment(String terminalID, String reference, Integer requestAmount, String narrative,
                               String transactionData, String referenceID, Date referenceDate, String transactionID,
                               Date transactionDate, String checksum) throws XmlRpcException {
        validate(Method.LoadAdjustment, checksum, terminalID, reference, requestAmount, narrative, transactionData, referenceID,
                referenceDate, transactionID, transactionDate);
        Server.getProxy().loadAdjustment(terminalID, reference, requestAmount, narrative, new TransactionData(transactionData),
                referenceID, referenceDate, transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> LoadReversal(String terminalID, String reference, Integer requestAmount, String narrative,
                                    String transactionData, String referenceID, Date referenceDate, String transactionID,
                                    Date transactionDate, String checksum) throws XmlRpcException {
        validate(Method.LoadReversal, checksum, terminalID, reference, requestAmount, narrative, transactionData, referenceID,
                referenceDate, transactionID, transactionDate);
        Server.getProxy().loadReversal(terminalID, reference, requestAmount, narrative, new TransactionData(transactionData),
                referenceID, referenceDate, transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> ValidatePIN(String terminalID, String reference, String PINBlock, String transactionID,
                                       Date transactionDate, String checksum) throws XmlRpcException {
        // ValidatePIN takes no transactionData, so no TransactionData is parsed and the PIN block
        // is forwarded as received.
        validate(Method.ValidatePIN, checksum, terminalID, reference, PINBlock, transactionID, transactionDate);
        Server.getProxy().validatePIN(terminalID, reference, PINBlock, transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        // Unlike the other methods, this one echoes the request identifiers, including the
        // received checksum, back in the response.
        response.put("terminalID", terminalID);
        response.put("reference", reference);
        response.put("transactionID", transactionID);
        response.put("transactionDate", transactionDate);
        response.put("checksum", checksum);
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> Stop(String terminalID, String reference, String voucherNumber, String stopReason,
                           String transactionData, String transactionID, Date transactionDate, String checksum)
                           throws XmlRpcException {
        validate(Method.Stop, checksum, terminalID, reference, voucherNumber, stopReason, transactionData, transactionID,
                transactionDate);
        // Stop forwards voucherNumber and stopReason along with the parsed transaction data;
        // nothing from the proxy goes into the response.
        Server.getProxy().stop(terminalID, reference, voucherNumber, stopReason, new TransactionData(transactionData),
                transactionID, transactionDate);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    
    public Map<String, Object> Alive(String terminalID, String checksum) throws XmlRpcException {
        // Alive reaches no proxy; a matching checksum alone produces Approved.
        validate(Method.Alive, checksum, terminalID);
        Map<String, Object> response = new HashMap<>();
        ApiStatus.Approved.stamp(response);
        return response;
    }
    

    /**
     * Reads Server.getConfig() and passes its password through CryptUtils.getMac on every call, so
     * replacing the config affects the next request. The enum's name() is part of the digest, so a
     * Method constant must keep the same name as the client's method.
     */
    private void validate(Enum method, String checksum, Object... parameters) throws XmlRpcException {
        String expectedChecksum =
                CryptUtils.checksum(CryptUtils.getMac(Server.getConfig().getPassword()), method.name(), parameters);
        // A null checksum argument throws NullPointerException here instead of reaching the
        // authentication-failure path.
        if (!checksum.equals(expectedChecksum)) {
            System.out.println("Checksum of '" + method + "' failed! Received: " + checksum);
            ApiStatus.AuthenticationFailed.throwAPIException();
        }
    }
}
