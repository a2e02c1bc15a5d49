/*
 * Checks how TransactionData parses KLV text: it reads fields out of a run of key, length and
 * value entries, names which part of a bad entry it refuses, requires a capture mode, and prints
 * unknown codes and absent fields in toString.
 */
package com.cymenex.companion.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cymenex.companion.remote.TransactionData.CaptureMode;
import com.cymenex.companion.remote.TransactionData.Field;
import com.cymenex.companion.remote.TransactionData.FeeType;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.Test;

public class TransactionDataTest {

    @Test
    public void splitsKeysLengthsAndValues() throws Exception {
        // Read as a three-character key, a two-digit length and that many value characters, this
        // is 026 04 5411, 250 03 ADJ, 252 02 35 and 253 04 1234.
        TransactionData data = new TransactionData("02604541125003ADJ2520235253041234");
        assertEquals("5411", data.get(Field.MerchantCategoryCode));
        assertEquals(CaptureMode.ADJ, data.getCaptureMode());
        assertEquals(FeeType.PINTriesExceeded, data.getFeeType());
        assertEquals("1234", data.get(Field.LastFourDigits));
    }

    @Test
    public void refusesAKlvCutShortOrWithABadLength() {
        // Each case pairs with the refusal at the same index: a key cut to two characters, a
        // length cut to one, a length that is not digits, a length running into the value, and a
        // length of five with only three characters left.
        String[] malformed = {"25003EMV25", "25003EMV2500", "250x3EMV", "2503EMV", "25005EMV"};
        String[] refusal = {"Type invalid", "Length invalid", "Length invalid", "Length invalid", "Value invalid"};
        for (int i = 0; i < malformed.length; i++) {
            String klv = malformed[i];
            XmlRpcException e = assertThrows(klv, XmlRpcException.class, () -> new TransactionData(klv));
            assertTrue(e.getMessage(), e.getMessage().startsWith(refusal[i]));
        }
    }

    /**
     * 2520231 has no capture-mode entry under key 250, while 25003ATM has one with a name that is
     * not a capture mode.
     */
    @Test
    public void refusesAMissingOrUnknownCaptureMode() {
        // valueOf refuses a null or unknown name
        for (String klv : new String[] {"2520231", "25003ATM"})
            assertThrows(klv, RuntimeException.class, () -> new TransactionData(klv));
    }

    @Test
    public void printsAnUnknownFeeTypeByItsCodeAndAnAbsentFieldAsUnknown() throws Exception {
        // MAG prints under its long name Magstripe, and toString lists all six fields whether or
        // not the text has an entry for them.
        TransactionData data = new TransactionData("25003MAG2520299");
        assertNull(data.getFeeType());
        assertEquals("TransactionData: {MerchantCategoryCode = unknown, PINBlock = unknown, CaptureMode = Magstripe, "
                + "Network = unknown, FeeType = Unknown(99), LastFourDigits = unknown}", data.toString());
    }
}
