/*
 * Pins CryptUtils.checksum to fixed hex HMACs: one over a bare call name and argument, one over a
 * parameter array that holds a date.
 */
package com.cymenex.companion.companioncommon.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Mac;

import org.junit.Test;

public class CryptUtilsTest {

    @Test
    public void checksumsMatchTheReferenceValues() {
        // The same Mac serves both checks; doFinal resets it after each use, so the second
        // checksum does not depend on the first.
        Mac mac = CryptUtils.getMac("PASSWORD_PLACEHOLDER");
        assertEquals("62697319a6baed5fa4d7af6ab541fe55bb8f4ac2b6ee9f35f776a999851c567d",
                CryptUtils.checksum(mac, "Alive", "T1"));
        // Handler passes the parameters as one array; the date is signed in its wire form.
        Object[] parameters = {"T1", "R1", "1234ABCD", "TX7",
                new GregorianCalendar(2026, Calendar.DECEMBER, 12, 10, 30).getTime()};
        // The calendar and the formatter in deepConcat both use the default time zone, so the
        // signed text of the date is the same on any machine.
        assertEquals("40536a20d4dec607a5a05f5419c016f08b1ebaf51711c398301a5c5fa58ccdf3",
                CryptUtils.checksum(mac, "ValidatePIN", parameters));
    }
}
