package com.cymenex.companion.companioncommon.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** String helpers. */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * The parts' text run together with no separator; arrays are run together element by element
     * and dates are written in the XML-RPC wire form in the default time zone.
     */
    public static String deepConcat(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            // Only Object[] is flattened; a primitive array such as int[] is appended by its
            // toString.
            if (part instanceof Object[]) {
                text.append(deepConcat((Object[]) part));
            } else if (part instanceof Date) {
                // SimpleDateFormat keeps mutable state, so one is made per date rather than
                // shared. Hours are 24-hour and no zone is written.
                text.append(new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss").format((Date) part));
            } else {
                // A null part is appended as "null".
                text.append(part);
            }
        }
        return text.toString();
    }
}
