/*
 * Declares the eight operations a transaction back end must accept: a balance query, deduct, two
 * adjustments, two reversals, PIN validation and stop. Every operation takes terminalID,
 * reference, transactionID and transactionDate, all but validatePIN also carry TransactionData,
 * and each may throw ApiException.
 */
package com.cymenex.companion.remote.proxy;

import com.cymenex.companion.companioncommon.ApiException;
import com.cymenex.companion.remote.TransactionData;

import java.util.Date;

public interface Proxy {

    /**
     * balance is the only operation that returns a value; both implementations shown return 0 for
     * it.
     */
    int balance(String terminalID,
                String reference,
                String narrative,
                TransactionData transactionData,
                String transactionID,
                Date transactionDate) throws ApiException;

    /**
     * requestAmount is a boxed Integer, so it may be null, and neither implementation shown
     * unboxes it. deduct is the only operation that takes a transactionType string.
     */
    void deduct(String terminalID,
                String reference,
                Integer requestAmount,
                String narrative,
                String transactionType,
                TransactionData transactionData,
                String transactionID,
                Date transactionDate) throws ApiException;

    /**
     * deductAdjustment, deductReversal, loadAdjustment and loadReversal share one parameter list.
     * It is the deduct list without transactionType, plus referenceID and referenceDate, which are
     * kept separate from this call's own transactionID and transactionDate.
     */
    void deductAdjustment(String terminalID,
                          String reference,
                          Integer requestAmount,
                          String narrative,
                          TransactionData transactionData,
                          String referenceID,
                          Date referenceDate,
                          String transactionID,
                          Date transactionDate) throws ApiException;

    void deductReversal(String terminalID,
                        String reference,
                        Integer requestAmount,
                        String narrative,
                        TransactionData transactionData,
                        String referenceID,
                        Date referenceDate,
                        String transactionID,
                        Date transactionDate) throws ApiException;

    void loadAdjustment(String terminalID,
                        String reference,
                        Integer requestAmount,
                        String narrative,
                        TransactionData transactionData,
                        String referenceID,
                        Date referenceDate,
                        String transactionID,
                        Date transactionDate) throws ApiException;

    void loadReversal(String terminalID,
                      String reference,
                      Integer requestAmount,
                      String narrative,
                      TransactionData transactionData,
                      String referenceID,
                      Date referenceDate,
                      String transactionID,
                      Date transactionDate) throws ApiException;

    /**
     * validatePIN takes no amount and no TransactionData. PINBlock arrives as a plain String, and
     * LoggingProxy masks it before logging.
     */
    void validatePIN(String terminalID, String reference, String PINBlock, String transactionID, Date transactionDate) throws ApiException;


    /**
     * stop takes a voucherNumber and a stopReason but no amount.
     */
    void stop(String terminalID, String reference, String voucherNumber, String stopReason, TransactionData transactionData, String transactionID, Date transactionDate) throws ApiException;

}
