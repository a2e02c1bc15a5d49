/*
 * Checks that the web app's ProxyInstaller, when its context starts, installs the proxy class
 * named by the customerProxyClass init parameter and that calls are answered through it. It also
 * checks that stopping the context puts back the proxy that was set before, and that a class name
 * which fails to load leaves a LoggingProxy.
 */
package com.cymenex.companion.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cymenex.companion.remote.proxy.LoggingProxy;
import com.cymenex.companion.remote.proxy.NullProxy;
import com.cymenex.companion.remote.proxy.Proxy;

import java.util.Date;

import javax.servlet.ServletContextEvent;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class ProxyInstallerTest {

    @Test
    public void theWebAppInstallsTheNamedProxyAnswersThroughItAndPutsTheEarlierOneBack() throws Exception {
        // A separate NullProxy is set first, so the final assertSame can tell the earlier proxy
        // being put back from a new one being installed.
        Proxy earlier = new NullProxy();
        Server.setProxy(earlier);
        // Port 0 lets Jetty take any free port; the real port is read from the connector only
        // after start.
        org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(0);
        WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
        jetty.setHandler(webApp);
        // Logs go to System.err, so the start, the call and the stop all run inside the capture.
        String err = RemoteClient.errOf(() -> {
            jetty.start();
            try {
                assertEquals(webApp.getInitParameter("customerProxyClass"), Server.getProxy().getClass().getName());
                int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
                Object balance = RemoteClient.call(port, "Balance", "T1", "R1", "narrative", "25003NFC", "TX1", new Date(0))
                        .get("balanceAmount");
                assertEquals(0, balance);
            } finally {
                jetty.stop();
            }
        });
        // No WARN from ProxyInstaller means the named class loaded; the DEBUG line shows the
        // installed proxy logged the balance call for terminal T1.
        assertFalse(err, err.contains("WARN " + ProxyInstaller.class.getName()));
        assertTrue(err, err.contains("DEBUG Proxy - balance - terminalID = [T1]"));
        assertSame(earlier, Server.getProxy());
    }

    @Test
    public void aClassNameThatDoesNotLoadLeavesLoggingProxy() throws Exception {
        Server.setProxy(new NullProxy());
        ContextHandler context = new ContextHandler();
        context.setInitParameter("customerProxyClass", "com.cymenex.companion.remote.proxy.MissingProxy");
        // Only contextInitialized runs, with no destroy step, so whatever it installed is still in
        // place for the assertion.
        new ProxyInstaller().contextInitialized(new ServletContextEvent(context.getServletContext()));
        assertTrue(Server.getProxy() instanceof LoggingProxy);
    }
}
