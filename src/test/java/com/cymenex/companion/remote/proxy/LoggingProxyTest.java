package com.cymenex.companion.remote.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymenex.companion.remote.RemoteClient;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class LoggingProxyTest {

    @Test
    public void eachCallWritesOneDebugLineAndValidatePinHidesThePinBlock() throws Exception {
        Set<String> methods = new HashSet<>();
        // Each String argument is "arg" and its position, so the PIN block of validatePIN is "arg2".
        String err = RemoteClient.errOf(() -> {
            // Each method's first parameter is taken to be the terminal ID, which every line must
            // show as [arg0]; parameters that are not String get null.
            for (Method method : Proxy.class.getMethods()) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++)
                    args[i] = method.getParameterTypes()[i] == String.class ? "arg" + i : null;
                method.invoke(new LoggingProxy(), args);
                methods.add(method.getName());
            }
        });
        String[] lines = err.trim().split("\\R");
        // One line per distinct method name; removing each parsed name from the set also catches a
        // name that is logged twice.
        assertEquals(err, methods.size(), lines.length);
        for (String line : lines) {
            // 14 is the length of "DEBUG Proxy - ", so the method name starts right after it.
            String method = line.substring(line.indexOf("DEBUG Proxy - ") + 14, line.indexOf(" - terminalID = [arg0]"));
            assertTrue(line, methods.remove(method));
            if (method.equals("validatePIN")) {
                assertTrue(line, line.contains("PINBlock = [****]"));
                assertFalse(line, line.contains("arg2"));
            }
        }
    }
}
