/*
 * Drives the XML-RPC handler end to end through the shared test server, with the Proxy replaced by
 * a stub that records each call. Each test signs its calls as a client would. It then checks the
 * status stamped on the response, what reached the stub and in what argument order, and that
 * altered or malformed calls are refused before the stub sees them. The server and its port last
 * across tests, but JUnit builds a new instance for each test, so the calls list and the failure
 * start empty every time.
 */
package com.cymenex.companion.remote.handler;

import static com.cymenex.companion.remote.RemoteClient.call;
import static com.cymenex.companion.remote.RemoteClient.execute;
import static com.cymenex.companion.remote.RemoteClient.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cymenex.companion.companioncommon.ApiException;
import com.cymenex.companion.companioncommon.ApiStatus;
import com.cymenex.companion.remote.RemoteClient;
import com.cymenex.companion.remote.Server;
import com.cymenex.companion.remote.TransactionData;
import com.cymenex.companion.remote.proxy.Proxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class HandlerTest {
    /**
     * Capture mode EMV and fee code 31, which the balance test expects to parse as
     * InsufficientFunds.
     */
    private static final String KLV = "25003EMV2520231";
    /**
     * Both instants are whole seconds (multiples of 1000 ms), so they survive the second-precision
     * XML-RPC date form and compare equal after the round trip.
     */
    private static final Date TRANSACTION_DATE = new Date(1_800_000_000_000L);
    private static final Date REFERENCE_DATE = new Date(1_700_000_000_000L);

    /** Each call the Proxy received: its method name, then its arguments. */
    private final List<List<Object>> calls = new ArrayList<>();
    /**
     * When set, the stub records the call first and then throws this, to test errors that come
     * from the Proxy.
     */
    private ApiException failure;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Only the first test actually starts the server; later ones get the same port back. The
        // stub is replaced before every test so it writes to this instance's calls list.
        port = RemoteClient.start();
        Server.setProxy((Proxy) java.lang.reflect.Proxy.newProxyInstance(Proxy.class.getClassLoader(),
                new Class<?>[] {Proxy.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    call.addAll(Arrays.asList(args));
                    calls.add(call);
                    if (failure != null)
                        throw failure;
                    // Methods that return int, such as balance, answer 42, which comes back as
                    // balanceAmount; all other methods get null.
                    return method.getReturnType() == int.class ? 42 : null;
                }));
    }

    private static void assertApproved(Map<String, Object> response) {
        assertEquals(0, response.get("responseCode"));
        assertEquals("Approved", response.get("responseDescription"));
    }

    /** Compares through toString, since TransactionData has no equals. */
    private void assertReceived(Object... expected) {
        // Only the latest call is checked, so a loop can assert each call right after making it.
        assertEquals(Arrays.asList(expected).toString(), calls.get(calls.size() - 1).toString());
    }

    /**
     * The fault carries the status's code and text, so the expected values come from an
     * ApiException built from the same status.
     */
    private static void assertAuthenticationFailed(ThrowingRunnable call) {
        XmlRpcException e = assertThrows(XmlRpcException.class, call);
        ApiException expected = new ApiException(ApiStatus.AuthenticationFailed);
        assertEquals(expected.code, e.code);
        assertEquals(expected.getMessage(), e.getMessage());
    }

    @Test
    public void balanceAnswersTheProxysBalanceWithTheParsedTransactionData() throws Exception {
        Map<String, Object> response = call(port, "Balance", "T1", "R1", "narrative", KLV, "TX1", TRANSACTION_DATE);
        assertApproved(response);
        assertEquals(42, response.get("balanceAmount"));
        // Index 0 is the method name, so index 4 is the fourth argument, the parsed KLV.
        TransactionData data = (TransactionData) calls.get(0).get(4);
        assertEquals(TransactionData.CaptureMode.EMV, data.getCaptureMode());
        assertEquals(TransactionData.FeeType.InsufficientFunds, data.getFeeType());
    }

    @Test
    public void deductsAndLoadsReachTheirOwnProxyMethodWithArgumentsInOrder() throws Exception {
        TransactionData data = new TransactionData(KLV);
        assertApproved(call(port, "Deduct", "T1", "R1", 500, "narrative", "Sale", KLV, "TX1", TRANSACTION_DATE));
        assertReceived("deduct", "T1", "R1", 500, "narrative", "Sale", data, "TX1", TRANSACTION_DATE);
        for (Method method : Arrays.asList(Method.DeductAdjustment, Method.DeductReversal, Method.LoadAdjustment,
                Method.LoadReversal)) {
            assertApproved(call(port, method.name(), "T1", "R1", 500, "narrative", KLV, "REF1", REFERENCE_DATE, "TX1",
                    TRANSACTION_DATE));
            // The Proxy method is the API name with its first letter lower-cased, so
            // DeductAdjustment becomes deductAdjustment.
            String proxyMethod = Character.toLowerCase(method.name().charAt(0)) + method.name().substring(1);
            assertReceived(proxyMethod, "T1", "R1", 500, "narrative", data, "REF1", REFERENCE_DATE, "TX1",
                    TRANSACTION_DATE);
        }
    }

    @Test
    public void validatePinEchoesTheRequestAndStopReachesTheProxy() throws Exception {
        Map<String, Object> response = call(port, "ValidatePIN", "T1", "R1", "1234ABCD", "TX1", TRANSACTION_DATE);
        assertApproved(response);
        assertEquals("T1", response.get("terminalID"));
        assertEquals("R1", response.get("reference"));
        assertEquals("TX1", response.get("transactionID"));
        assertEquals(TRANSACTION_DATE, response.get("transactionDate"));
        // The response's checksum is the one signed over the request's own arguments, PIN block
        // included.
        assertEquals(sign("ValidatePIN", "T1", "R1", "1234ABCD", "TX1", TRANSACTION_DATE), response.get("checksum"));
        assertReceived("validatePIN", "T1", "R1", "1234ABCD", "TX1", TRANSACTION_DATE);

        assertApproved(call(port, "Stop", "T1", "R1", "V1", "Lost", KLV, "TX1", TRANSACTION_DATE));
        assertReceived("stop", "T1", "R1", "V1", "Lost", new TransactionData(KLV), "TX1", TRANSACTION_DATE);
    }

    @Test
    public void aliveAnswersUnderBothNamesWithoutReachingTheProxy() throws Exception {
        // Both names are signed over the bare name, because call drops everything up to the first
        // dot.
        assertApproved(call(port, "Alive", "T1"));
        assertApproved(call(port, "Handler.Alive", "T1"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aCallChangedAfterSigningIsRefusedBeforeTheProxy() throws Exception {
        // Signed for terminal T1 but sent as T2, so the checksum no longer matches the arguments.
        String checksum = sign("Balance", "T1", "R1", "narrative", KLV, "TX1", TRANSACTION_DATE);
        assertAuthenticationFailed(() -> execute(port, "Balance", "T2", "R1", "narrative", KLV, "TX1", TRANSACTION_DATE,
                checksum));
        assertTrue(calls.isEmpty());

        // Reusing the Balance checksum for ValidatePIN is also refused; what the server prints
        // must then name the method but never show the PIN block.
        String printed = RemoteClient.outOf(() -> assertAuthenticationFailed(() -> execute(port, "ValidatePIN", "T1", "R1",
                "1234ABCD", "TX1", TRANSACTION_DATE, checksum)));
        assertTrue(printed, printed.contains("ValidatePIN") && !printed.contains("1234ABCD"));
    }

    @Test
    public void anApiExceptionFromTheProxyReachesTheCaller() throws Exception {
        failure = new ApiException(ApiStatus.AuthenticationFailed);
        // The stub records the call before it throws, so exactly one recorded call shows the Proxy
        // was reached and its fault passed through.
        assertAuthenticationFailed(() -> call(port, "Handler.Stop", "T1", "R1", "V1", "Lost", KLV, "TX1", TRANSACTION_DATE));
        assertEquals(1, calls.size());
    }

    @Test
    public void aSignedCallWithAMalformedKlvIsRefused() throws Exception {
        // 25003EM declares three value characters but only two remain; the call is correctly
        // signed, so the KLV alone causes the refusal.
        XmlRpcException e = assertThrows(XmlRpcException.class,
                () -> call(port, "Balance", "T1", "R1", "narrative", "25003EM", "TX1", TRANSACTION_DATE));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Value invalid"));
        assertTrue(calls.isEmpty());
    }
}
