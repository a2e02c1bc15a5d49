/*
 * Parses and holds a string of concatenated key-length-value records describing a transaction. The
 * constructor checks the framing with validate before klvSplit cuts the string into a key-to-value
 * map. It then calls the fee-type and capture-mode getters, so construction fails when the
 * capture-mode field is missing or is not a CaptureMode name. Field maps readable names to
 * three-character keys, and FeeType and CaptureMode turn coded values into the descriptions that
 * toString prints for every Field.
 */
package com.cymenex.companion.remote;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Transaction context. A KLV encoded Map representation. Read-only.
 */
public class TransactionData {
    private final Map<String, String> klvFields;

    public TransactionData(String klv) throws XmlRpcException {
        // validate must run first because klvSplit does no bounds or digit checks and would throw
        // StringIndexOutOfBoundsException or NumberFormatException on malformed input.
        validate(klv);
        klvFields = klvSplit(klv);
        validateFields();
    }

    /** Fails if the fee type or capture mode cannot be parsed. */
    private void validateFields() {
        // getFeeType returns null rather than throwing for a missing or unknown code, so only
        // getCaptureMode can reject the data. It throws NullPointerException when key 250 is
        // absent and IllegalArgumentException for a code like "CHIP".
        getFeeType();
        getCaptureMode();
    }

    /** Enumeration of the KLV fields with {@link #get(Field)} method. */
    public enum Field {
        /** Merchant Category Code. */
        MerchantCategoryCode("026"),
        /** PIN block. */
        PINBlock("052"),
        /** One of {@link CaptureMode}. */
        CaptureMode("250"),
        /** Network. */
        Network("251"),
        /** One of {@link FeeType}. */
        FeeType("252"),
        /** Last four digits. */
        LastFourDigits("253");

        private final String key;

        private Field(String key) {
            this.key = key;
        }

        /**
         * Returns null when the key is absent from the parsed map.
         */
        private String get(Map<String, String> entries) {
            return entries.get(key);
        }
    }

    public String get(Field field) {
        return klvFields.get(field.key);
    }

    /**
     * Reads each record as a three-character key, a two-digit decimal length and that many value
     * characters. For example, "25003EMV2520231" gives 250 → "EMV" and then 252 → "31". A repeated
     * key keeps its last value.
     */
    private Map<String, String> klvSplit(String klv) {
        Map<String, String> map = new HashMap<>();
        int pos = 0;
        while (pos < klv.length()) {
            String key = klv.substring(pos, pos + 3);
            pos += 3;
            int length = Integer.parseInt(klv.substring(pos, pos + 2));
            pos += 2;
            String value = klv.substring(pos, pos + length);
            pos += length;
            map.put(key, value);
        }
        return map;
    }

    public enum FeeType {
        None("0", "None"),
        InsufficientFunds("31", "Insufficient Funds"),
        WithdrawalLimitExceeded("32", "Withdrawal Limit Exceeded"),
        SecurityViolation("33", "Security Violation"),
        TransactionNotSupported("34", "Transaction Not Supported"),
        PINTriesExceeded("35", "PIN Tries Exceeded"),
        InvalidPIN("36", "Invalid PIN"),
        PINLengthError("37", "PIN Length Error"),
        ExpiredCard("38", "Expired Card");

        private final String type;
        private final String description;

        private FeeType(String type, String description) {
            this.type = type;
            this.description = description;
        }

        /**
         * Filled once when the enum initializes, keyed by the code string. Codes match exactly, so
         * "00" does not find None, whose code is "0".
         */
        private static final Map<String, FeeType> lookup = new HashMap<>();
        static {
            for (FeeType t : FeeType.values())
                lookup.put(t.type, t);
        }

        private static FeeType lookup(String code) {
            return lookup.get(code);
        }
    }

    /**
     * The fee type, or null if the field is absent or the code is unknown.
     */
    public FeeType getFeeType() {
        return FeeType.lookup(Field.FeeType.get(klvFields));
    }

    public enum CaptureMode {
        MAG("Magstripe"),
        MAN("Manual"),
        EMV("Chip"),
        OB("On Behalf"),
        ECOM("E-Commerce"),
        NFC("Contactless"),
        ADJ("Adjustment");

        private final String description;

        private CaptureMode(String description) {
            this.description = description;
        }
    }

    /**
     * The capture mode named by the capture mode field.
     */
    public CaptureMode getCaptureMode() {
        return CaptureMode.valueOf(Field.CaptureMode.get(klvFields));
    }

    /**
     * Formats one field for toString. A missing field prints "unknown", an unrecognised fee code
     * such as "99" prints "Unknown(99)", fee and capture codes print their descriptions, and every
     * other field prints its raw value.
     */
    private String asString(Field field, String klvValue) {
        if (klvValue == null)
            return "unknown";

        switch (field) {
            case FeeType:
                FeeType type = FeeType.lookup(klvValue);
                if (type == null)
                    return "Unknown(" + klvValue + ")";
                return type.description;
            case CaptureMode:
                return CaptureMode.valueOf(klvValue).description;
            default:
                return klvValue;
        }
    }

    @Override
    public String toString() {
        return "TransactionData: "
                + Arrays
                .stream(Field.values())
                .map(klv -> klv.name() + " = " + asString(klv, klv.get(klvFields)))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    private static final Pattern INTEGER = Pattern.compile("^\\d+$");

    /**
     * Walks the same records klvSplit will, checking that each key, length and value fits inside
     * the string; an empty string passes and yields an empty map. For example, "25003EM" reads key
     * 250 and length 03, then fails with "Value invalid at position 5" because 5 + 3 exceeds 7.
     */
    private void validate(String klv) throws XmlRpcException {
        if (klv == null)
            throw new XmlRpcException("Null KLV");
        int length;
        for (int pos = 0; pos < klv.length(); pos += length) {
            if (pos + 3 > klv.length())
                throw new XmlRpcException("Type invalid at position " + pos + " in (" + klv + ")");
            pos += 3;

            // Requiring exactly two digits keeps Integer.parseInt from accepting a signed length
            // such as "-1", which would move pos backwards.
            if (pos + 2 > klv.length() || !INTEGER.matcher(klv.substring(pos, pos + 2)).matches())
                throw new XmlRpcException("Length invalid at position " + pos + " in (" + klv + ")");
            length = Integer.parseInt(klv.substring(pos, pos + 2));
            pos += 2;

            if (pos + length > klv.length())
                throw new XmlRpcException("Value invalid at position " + pos + " in (" + klv + ")");
        }
    }
}
