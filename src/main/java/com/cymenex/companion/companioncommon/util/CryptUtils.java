package com.cymenex.companion.companioncommon.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Checksums of API calls. */
public class CryptUtils {
    /**
     * Every Java SE platform must provide HmacSHA256, so the checked exceptions in getMac are not
     * expected in practice.
     */
    private static final String ALGORITHM = "HmacSHA256";

    private CryptUtils() {
    }

    /** An HMAC-SHA256 keyed with the password's UTF-8 bytes. */
    public static Mac getMac(String password) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return mac;
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked so callers need no try block for a failure they cannot handle.
            throw new IllegalStateException(e);
        }
    }

    /** The lower-case hex HMAC of the call's name followed by its parameters. */
    public static String checksum(Mac mac, String name, Object... parameters) {
        // doFinal resets the Mac, so one Mac can sign calls one after another, but not from
        // several threads at once.
        byte[] hmac = mac.doFinal(StringUtils.deepConcat(name, parameters).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac) {
            // Each byte becomes two hex digits, with negative bytes shown unsigned (-1 gives
            // "ff"), so a 32-byte HMAC gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
