/*
 * Implements Proxy with empty bodies: every operation ignores its arguments, has no effect and
 * writes no log output, and balance always returns 0. It holds no state, so one instance can serve
 * any number of calls in any order. It differs from LoggingProxy only in that LoggingProxy also
 * records each call.
 */
package com.cymenex.companion.remote.proxy;

import com.cymenex.companion.companioncommon.ApiException;
import com.cymenex.companion.remote.TransactionData;

import java.util.Date;

public class NullProxy implements Proxy {

    @Override
    public int balance(String terminalID, String reference, String narrative, TransactionData transactionData, String transactionID, Date transactionDate) throws ApiException {
        // Zero is returned for every input, nulls included, and no ApiException is ever thrown
        // although the signature allows one.
        return 0;
    }

    /**
     * None of the void overrides declares ApiException, so none can throw it; callers going
     * through the Proxy type still have to handle it.
     */
    @Override
    public void deduct(String terminalID, String reference, Integer requestAmount, String narrative, String transactionType, TransactionData transactionData, String transactionID, Date transactionDate) {

    }

    @Override
    public void deductAdjustment(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {

    }

    @Override
    public void deductReversal(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {

    }

    @Override
    public void loadAdjustment(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {

    }

    @Override
    public void loadReversal(String terminalID, String reference, Integer requestAmount, String narrative, TransactionData transactionData, String referenceID, Date referenceDate, String transactionID, Date transactionDate) {

    }

    @Override
    public void validatePIN(String terminalID, String reference, String PINBlock, String transactionID, Date transactionDate) {

    }

    @Override
    public void stop(String terminalID, String reference, String voucherNumber, String stopReason, TransactionData transactionData, String transactionID, Date transactionDate) {

    }
}
