/*
 * Implements Proxy by writing each call to one debug-level log line and doing nothing else: no
 * request goes anywhere, the void methods return right after logging, and balance always answers
 * 0. Each message starts with the method name, followed by every argument as name = [value], so a
 * log entry can be matched to the call that made it. All methods share the single static logger.
 * The class holds no other state and needs no call order.
 */
package com.cymenex.companion.remote.proxy;

import com.cymenex.companion.companioncommon.ApiException;
import com.cymenex.companion.remote.TransactionData;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingProxy implements Proxy {

    /**
     * The logger category is the literal "Proxy", not this class's name, so debug must be enabled
     * for "Proxy" for these lines to appear. Any other code that asks SLF4J for "Proxy" gets and
     * writes to this same logger.
     */
    private final static Logger logger = LoggerFactory.getLogger("Proxy");


    @Override
    public int balance(String terminalID, String reference, String narrative, TransactionData transactionData, String transactionID, Date transactionDate) throws ApiException {
        // The message is concatenated before debug is called, so each argument's toString runs on
        // every call even when debug output is off; this includes TransactionData's toString. A
        // null argument prints as null inside its brackets.
        logger.debug("balance - terminalID = [" + terminalID + "], reference = [" + reference + "], narrative = [" + narrative + "], transactionData = [" + transactionData + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");
        // A fixed 0 is returned without consulting anything, so callers get a zero balance and
        // never an ApiException from this class, despite the throws clause.
        return 0;
    }

    /**
     * Unlike the interface, this override and those below declare no ApiException, which Java
     * allows when overriding. Code holding a LoggingProxy directly need not catch it, while code
     * calling through Proxy still must.
     */
    @Override
    public void deduct(String terminalID, String reference, Integer requestAmount, String narrative, String transactionType, TransactionData transactionData, String transactionID, Date transactionDate) {
        logger.debug("deduct - terminalID = [" + terminalID + "], reference = [" + reference + "], requestAmount = [" + requestAmount + "], narrative = [" + narrative + "], transactionType = [" + transactionType + "], transactionData = [" + transactionData + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");

    }

    @Override
    public void deductAdjustment(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {
        logger.debug("deductAdjustment - terminalID = [" + terminalID + "], reference = [" + reference + "], requestAmount = [" + requestAmount + "], narrative = [" + narrative + "], transactionData = [" + transactionData + "], referenceID = [" + referenceID + "], referenceDate = [" + referenceDate + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");

    }

    @Override
    public void deductReversal(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {
        logger.debug("deductReversal - terminalID = [" + terminalID + "], reference = [" + reference + "], requestAmount = [" + requestAmount + "], narrative = [" + narrative + "], transactionData = [" + transactionData + "], referenceID = [" + referenceID + "], referenceDate = [" + referenceDate + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");

    }

    @Override
    public void loadAdjustment(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {
        logger.debug("loadAdjustment - terminalID = [" + terminalID + "], reference = [" + reference + "], requestAmount = [" + requestAmount + "], narrative = [" + narrative + "], transactionData = [" + transactionData + "], referenceID = [" + referenceID + "], referenceDate = [" + referenceDate + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");

    }

    @Override
    public void loadReversal(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {
        logger.debug("loadReversal - terminalID = [" + terminalID + "], reference = [" + reference + "], requestAmount = [" + requestAmount + "], narrative = [" + narrative + "], transactionData = [" + transactionData + "], referenceID = [" + referenceID + "], referenceDate = [" + referenceDate + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");

    }

    /**
     * The masked value is "****" whatever the block's length, or null when none was passed. The
     * log therefore shows only whether a PIN block was supplied.
     */
    @Override
    public void validatePIN(String terminalID, String reference, String PINBlock, String transactionID, Date transactionDate) {

        // the PIN block itself is never written to the log
        logger.debug("validatePIN - terminalID = [" + terminalID + "], reference = [" + reference + "], PINBlock = [" + (PINBlock == null ? null : "****") + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");


    }

    /**
     * As with the other operations, stop is only recorded, and voucherNumber and stopReason appear
     * in the log as given.
     */
    @Override
    public void stop(String terminalID, String reference, String voucherNumber, String stopReason, TransactionData transactionData, String transactionID, Date transactionDate) {
        logger.debug("stop - terminalID = [" + terminalID + "], reference = [" + reference + "], voucherNumber = [" + voucherNumber + "], stopReason = [" + stopReason + "], transactionData = [" + transactionData + "], transactionID = [" + transactionID + "], transactionDate = [" + transactionDate + "]");

    }
}
